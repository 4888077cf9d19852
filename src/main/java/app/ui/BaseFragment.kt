/*
 * Inflates the layout named by getLayoutId, keeps its data binding and root view, and runs
 * subclass hooks at fixed lifecycle points. initFragment runs in onCreate, onRootViewReady in
 * onCreateView, initClickListeners then initViews in onViewCreated, and initActivity in
 * onActivityCreated. The permission callbacks do nothing by default and are called from
 * PermissionResultHandler according to its kind.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.dialog.SingleButtonDialog
import app.ext.onClick
import app.log.DebugLog
import app.notify.LocationService
import dralalia.app.R
import androidx.databinding.ViewDataBinding

/**
 * The overrides below are final except onDestroyView; subclasses customise through the open hooks
 * and getLayoutId.
 */
abstract class BaseFragment<T : ViewDataBinding> : Fragment() {

    /**
     * Set in onActivityCreated, which the fragment lifecycle runs after onViewCreated, so it is
     * still null during onRootViewReady, initClickListeners and initViews.
     */
    var hostActivity: AbstractContentActivity? = null
    protected var rootView: View? = null
    protected var dataBinding: T? = null
    lateinit var viewBinding: ViewBinding
    protected var locationService: LocationService? = null

    @LayoutRes
    protected open fun getLayoutId(): Int {
        // onCreateView calls this, so a subclass that does not override it fails with
        // IllegalStateException when its view is created.
        throw IllegalStateException(
            String.format(
                "This method must be implements in a sub class %s.",
                "getLayoutId()"
            )
        )
    }

    /**
     * Throws ClassCastException when the host activity is not an AbstractContentActivity.
     */
    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostActivity = requireActivity() as AbstractContentActivity
        initActivity()
    }

    open fun initActivity() {}

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFragment()
    }

    protected open fun initFragment() {}

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        ): View? {
        val layoutId = getLayoutId()
        // inflate the layout and bind it through the generated binder mapper
        val view = inflater.inflate(layoutId, container, false)
        // The cast is unchecked, so T must be the binding class generated for this layout; a
        // mismatch only shows where dataBinding is used as T.
        dataBinding = DataBindingUtil.bind<ViewDataBinding>(view, layoutId) as T?
        rootView = dataBinding?.root
        // The !! throws when bind produced no binding, so the layout has to be a data-binding
        // layout.
        onRootViewReady(rootView!!)
        return rootView
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding = DataBindingUtil.getBinding<ViewDataBinding>(view)
        initClickListeners(view)
        initViews(view)
    }

    protected open fun initClickListeners(view: View) {
        val closeView = view.findViewById<View>(R.id.close)
        if (closeView != null) {
            // Kind 6 reaches the else branch of PermissionResultHandler.invoke, so when the
            // handler runs it calls the host activity's onBackPressed.
            closeView.onClick(PermissionResultHandler(this, 6))
        }
    }

    open fun initViews(view: View) {}
    protected open fun onRootViewReady(rootView: View) {}

    fun findView(@IdRes viewId: Int): View? {
        return rootView?.findViewById(viewId)
    }

    override fun onDestroyView() {
        // Cleared before super; rootView itself stays set.
        dataBinding = null
        super.onDestroyView()
    }

    fun showAlertDialog(msg: String, btnTxt: String, onclick: (Any?) -> Unit) {
        // requireActivity throws if the fragment is detached; while the activity is finishing,
        // nothing is shown and onclick never runs.
        if (!requireActivity().isFinishing) {
            SingleButtonDialog(msg, btnTxt, onclick).apply {
                isCancelable = false
                // Not cancelable, so a back press or an outside touch does not dismiss it.
                show(this@BaseFragment.parentFragmentManager, "COMMON_ALERT_TAG")
            }
        }
    }

    fun hideView(@IdRes id: Int) {
        findView(id)?.visibility = View.GONE
    }

    fun hasPermission(perm: String) =
        ContextCompat.checkSelfPermission(requireContext(), perm) ==
                PackageManager.PERMISSION_GRANTED

    fun openUrl(url: String) {
        try {
            requireActivity().startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
        } catch (ex: ActivityNotFoundException) {
            // A URL that no installed app can open is only logged, and the caller gets no error.
            DebugLog.log()
        }
    }

    /**
     * PermissionResultHandler calls this for kind 0 on a granted result, and calls the denied hook
     * below for kind 0 when not granted and always for kind 1.
     */
    open fun onFirstPermissionGranted() {
    }

    open fun onFirstPermissionDenied() {

    }

    /**
     * Called for kinds 2 and 4 on a granted result; the denied hook below covers those kinds when
     * not granted, and always covers kinds 3 and 5.
     */
    open fun onSecondPermissionGranted() {}

    open fun onSecondPermissionDenied() {}
}
