package androidx.activity

import android.os.Build
import androidx.fragment.app.D_2

class h_2(val c: n_2, val b: Int) : androidx.lifecycle.r_2 {
    override fun a(source: androidx.lifecycle.t_2, event: androidx.lifecycle.m_2) {
        when (b) {
            0 -> { // ON_DESTROY cleanup
                if (event == androidx.lifecycle.m_2.ON_DESTROY) {
                    (c as D_2).mContextAwareHelper.b = null
                    if (!c.isChangingConfigurations()) (c as D_2).getViewModelStore().a()
                    (c.mReportFullyDrawnExecutor as m_2).let { executor ->
                        executor.f.getWindow().getDecorView().let { decor ->
                            decor.removeCallbacks(executor)
                            decor.getViewTreeObserver().removeOnDrawListener(executor)
                        }
                    }            }
            }
            1 -> { // ON_STOP
                if (event == androidx.lifecycle.m_2.ON_STOP) {
                    (c as D_2).getWindow()?.peekDecorView()?.cancelPendingInputEvents()
                }
            }
            2 -> { // ensure the view model store, then stop observing
                c.ensureViewModelStore()
                c.getLifecycle().b(this)
            }
            else -> { // back dispatcher
                if (event == androidx.lifecycle.m_2.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                    c.mOnBackPressedDispatcher.let { dispatcher ->
                        dispatcher.e = j_2.a(source as n_2)
                        dispatcher.b(dispatcher.g)
                    }            }
            }
        }
    }
}
