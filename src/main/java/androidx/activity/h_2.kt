package androidx.activity

import android.os.Build
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.fragment.app.FragmentActivity as D_2

class h_2(val c: ComponentActivity, val b: Int) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (b) {
            0 -> { // ON_DESTROY cleanup
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (c as FragmentActivity).contextAwareHelper.clearAvailableContext()
                    if (!c.isChangingConfigurations()) (c as FragmentActivity).viewModelStore.clear()
                    c.reportFullyDrawnExecutor.let { executor ->
                        c.getWindow().getDecorView().let { decor ->
                            decor.removeCallbacks(executor as Runnable)
                            decor.getViewTreeObserver().removeOnDrawListener(executor as ViewTreeObserver.OnDrawListener)
                        }
                    }            }
            }
            1 -> { // ON_STOP
                if (event == Lifecycle.Event.ON_STOP) {
                    (c as D_2).getWindow()?.peekDecorView()?.cancelPendingInputEvents()
                }
            }
            2 -> { // ensure the view model store, then stop observing
                c.viewModelStore // ensures the view model store
                c.lifecycle.removeObserver(this)
            }
            else -> { // back dispatcher
                if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                    c.onBackPressedDispatcher.let { dispatcher ->
                        dispatcher.setOnBackInvokedDispatcher((source as ComponentActivity).getOnBackInvokedDispatcher())
                    }            }
            }
        }
    }
}
