/*
 * One observer class does four jobs, chosen by kind. On destroy, it clears the available context
 * and removes the fully-drawn executor's callback and draw listener from the decor view; it also
 * clears the view model store unless the activity is changing configurations. On stop, it cancels
 * pending input events on the decor view. Kind 2 touches the view model store once and then
 * detaches. Any other kind, on create from API 33, links the back-pressed dispatcher to the
 * activity's back-invoked dispatcher.
 */
package androidx.activity

import android.os.Build
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ActivityLifecycleObserver(val activity: ComponentActivity, val kind: Int) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> { // ON_DESTROY cleanup
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (activity as FragmentActivity).contextAwareHelper.clearAvailableContext()
                    // During a configuration change the store is kept, so the recreated activity
                    // gets the same view models.
                    if (!activity.isChangingConfigurations()) (activity as FragmentActivity).viewModelStore.clear()
                    activity.reportFullyDrawnExecutor.let { executor ->
                        activity.getWindow().getDecorView().let { decor ->
                            decor.removeCallbacks(executor as Runnable)
                            decor.getViewTreeObserver().removeOnDrawListener(executor as ViewTreeObserver.OnDrawListener)
                        }
                    }            }
            }
            1 -> { // ON_STOP
                if (event == Lifecycle.Event.ON_STOP) {
                    (activity as FragmentActivity).getWindow()?.peekDecorView()?.cancelPendingInputEvents()
                }
            }
            2 -> { // ensure the view model store, then stop observing
                activity.viewModelStore // ensures the view model store
                // Removal happens on the first event of any type, so the store is touched only
                // once.
                activity.lifecycle.removeObserver(this)
            }
            else -> { // back dispatcher
                if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                    activity.onBackPressedDispatcher.let { dispatcher ->
                        dispatcher.setOnBackInvokedDispatcher((source as ComponentActivity).getOnBackInvokedDispatcher())
                    }            }
            }
        }
    }
}
