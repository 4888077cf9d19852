/*
 * Runs the splash screen: it checks for root, starts a system-info fetch through LoginViewModel,
 * stores a Basic authorization header in shared preferences, styles four description lines, and
 * routes dialog and permission callbacks into delayed navigation or exit. initFragment builds
 * viewModel and its observer and writes the header. initActivity then reads viewModel to launch
 * fetchSysInfo, so it relies on initFragment having run first. Result handling and button actions
 * go through FragmentResultObserver, SplashActionLambda and HeaderInjector, each given this
 * fragment and a numeric code. A market-page helper opens the store listing and then finishes the
 * activities of the task.
 */
package dralalia.app.ui.frag.home

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.ui.BaseFragment
import app.ui.LoginViewModelFactory
import app.binding.LayoutBinding
import app.ui.callback.FragmentResultObserver
import app.ui.callback.SplashActionLambda
import app.data.RootDetector
import dralalia.app.R
import app.dialog.SingleButtonDialog
import app.ext.IntentLauncher
import app.font.FontFamilySpan
import kotlinx.coroutines.launch
import app.log.DebugLog
import login.LoginViewModel
import login.fetchSysInfo
import app.network.ApiClient
import spannable.SpannableBuilder
import app.common.HeaderInjector
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SplashFragment : BaseFragment<LayoutBinding>() {
    /**
     * Set in initFragment; reading it before then throws UninitializedPropertyAccessException,
     * which is why initActivity must run after initFragment.
     */
    lateinit var viewModel: LoginViewModel

    /**
     * Filled in onRootViewReady, where position i pairs with entry i of the description_title and
     * description arrays, so both arrays need at least four entries.
     */
    val textViewIds = arrayOf(
        R.id.sentence_restart,
        R.id.sentence_enable_notification,
        R.id.sentence_enable_permission,
        R.id.sentence_enable_permission2
    )

    /**
     * Read once when the fragment is constructed; a null prefs object and a missing key both fall
     * back to "Y", so the flag is true unless some value other than y or Y is stored.
     */
    val isFirstTimeLaunch: Boolean =
        "Y".equals(RootDetector.prefs?.getString("FIRST_TIME_LAUNCH_FLAG", "Y") ?: "Y", true)

    /**
     * A rooted device gets a blocking dialog and never reaches login. Otherwise the system-info
     * fetch starts, or a login error dialog is shown.
     */
    override fun initActivity() {
        val activity = hostActivity
        if (activity != null) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations so the
            // splash layout can draw under them; it is skipped when there is no host activity.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        if (RootDetector.isDeviceRooted(requireContext())) {
            val dialog = SingleButtonDialog(
                getString(R.string.rooting_error),
                getString(R.string.verify),
                SplashActionLambda(this, 4)
            )
            dialog.isCancelable = false
            dialog.show(parentFragmentManager, "COMMON_CONFIRM_TAG")
        } else {
            val connectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when no network is active, which is why the condition
            // below checks for null before reading typeName and detailedState.
            val networkInfo = connectivityManager.activeNetworkInfo

            // Fetch the system info when a mobile, wifi or ethernet network is connected, or when the device is not rooted
            if (networkInfo != null && ("mobile".equals(
                    networkInfo.typeName,
                    ignoreCase = true
                ) || "wifi".equals(
                    networkInfo.typeName,
                    ignoreCase = true
                ) || "eth".equals(
                    networkInfo.typeName,
                    ignoreCase = true
                )) && networkInfo.detailedState.compareTo(NetworkInfo.DetailedState.CONNECTED) == 0 || !RootDetector.isDeviceRooted(
                    requireContext()
                )
            ) {
                // Captured before launching, so the coroutine never calls requireContext later,
                // when the fragment may be detached and that call would throw.
                val context = requireContext()
                // Runs in the view model's scope, so the fetch is cancelled when the view model is
                // cleared rather than with this fragment's view; the result arrives through
                // sysInfoResultLive.
                viewModel.viewModelScope.launch {
                    fetchSysInfo(viewModel, context)
                }
            } else {
                val dialog = SingleButtonDialog(
                    getString(R.string.rooting_login_error),
                    getString(R.string.verify),
                    SplashActionLambda(this, 5)
                )
                dialog.isCancelable = false
                dialog.show(parentFragmentManager, "COMMON_CONFIRM_TAG")
            }
        }
    }

    override fun initFragment() {
        viewModel =
            ViewModelProvider(this, LoginViewModelFactory(ApiClient.getApi())).get(
                LoginViewModel::class.java
            )
        // The fragment itself is the lifecycle owner, so updates are delivered only while it is at
        // least started.
        viewModel.sysInfoResultLive.observe(
            this, FragmentResultObserver(
                this, 1
            )
        )
        // Produces a 14-digit local-time stamp from year down to seconds; the same string is both
        // signed and appended to the header.
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())

        val timestamp = dateFormat.format(Date(System.currentTimeMillis()))

        // Basic authorization header built from the client id, a signature of the timestamp and the timestamp
        var appSignature: String? = null
        try {
            val hmac = RootDetector.hmacSha1Hex("YOUR_CLIENT_ID" + timestamp)
            // The layout is user:id;hmac;timestamp, and this becomes the Base64 payload after
            // "Basic ".
            val basic = "YOUR_CLIENT_USER" + ":" + "YOUR_CLIENT_ID" + ";" + hmac + ";" + timestamp
            // NO_WRAP keeps the encoded text on one line, because a line break inside a header
            // value would split it.
            appSignature = Base64.encodeToString(
                basic.toByteArray(
                    Charsets.UTF_8
                ), Base64.NO_WRAP
            )
            appSignature = "Basic $appSignature"
        } catch (e: SignatureException) {
            DebugLog.logError()
        } catch (e: NoSuchAlgorithmException) {
            DebugLog.logError()
        } catch (e: InvalidKeyException) {
            DebugLog.logError()
        }
        DebugLog.logInfo()

        // commit writes synchronously and returns only after the value is persisted; when prefs is
        // null, the write is skipped without any error.
        RootDetector.prefs?.edit()?.putString("APP_AUTHORIZATION", appSignature ?: "")?.commit()

        RootDetector.prefs?.edit()?.putString("APP_AUTHORIZATION", appSignature ?: "")?.commit()
    }

    override fun initViews(view: View) {
    }

    override fun onRootViewReady(
        rootView: View
    ) {
        // The safe call skips a missing view, so a layout without the button still loads.
        findView(R.id.bt_navigate)
            ?.let { IntentLauncher.setClickAction(it, SplashActionLambda(this, 0)) }
        findView(R.id.title)?.let {
            val descriptionTitles: Array<String> = resources.getStringArray(R.array.description_title)
            val descriptions: Array<String> = resources.getStringArray(R.array.description)
            textViewIds.forEachIndexed { index, id ->
                val textView = it.findViewById<TextView>(id)
                textView?.let { textView ->
                    val spannableBuilder = SpannableBuilder(11).apply {
                        append(
                            descriptionTitles[index],
                            FontFamilySpan(
                                Typeface.createFromAsset(
                                    requireContext().assets,
                                    "NanumSquareOTF_acB.otf"
                                )
                            ),
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.dk_de_label_description_head
                                )
                            )
                        )
                        append(
                            " ${descriptions[index]}",
                            FontFamilySpan(
                                Typeface.createFromAsset(
                                    requireContext().assets,
                                    "NanumSquareOTF_acR.otf"
                                )
                            ),
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.dk_de_label_description_head
                                )
                            )
                        )
                    }
                    val spannableString =
                        SpannableStringBuilder(spannableBuilder.text.toString()).apply {
                            spannableBuilder.spans.forEach { style ->
                                style.styles.forEach {
                                    // EXCLUSIVE_EXCLUSIVE keeps a span from growing when text is
                                    // inserted at either edge.
                                    setSpan(
                                        it,
                                        style.start,
                                        style.start + style.text.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                            }
                        }
                    textView.text = spannableString
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fr_splash

    /**
     * Grant and denial take the same path, so navigation goes ahead 50 ms later whichever the user
     * chose.
     */
    override fun onSecondPermissionGranted() {
        postDelayedNavigation(50)
    }

    override fun onSecondPermissionDenied() {
        postDelayedNavigation(50)
    }

    /**
     * Posts to the main looper, so the runnable runs on the UI thread whichever thread calls this;
     * a new Handler is created for each call.
     */
    fun postDelayedNavigation(delayMillis: Long) {
        Handler(Looper.getMainLooper())
            .postDelayed(HeaderInjector(12, this), delayMillis)
    }

    fun showErrorDialog(
        msg: String,
    ) {
        // requireActivity throws if the fragment is no longer attached; if the activity is
        // attached but finishing, no dialog is shown.
        if (!requireActivity().isFinishing) {
            showAlertDialog(
                msg,
                getString(R.string.verify),
                SplashActionLambda(this, 6)
            )
        }
    }

    fun openMarketPage() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=${requireActivity().packageName}")))
        } catch (e: ActivityNotFoundException) {
            DebugLog.logError()
        }
        // Runs whether or not the store opened, finishing this activity and those below it in the
        // task that share its affinity.
        requireActivity().finishAffinity()
    }
}
