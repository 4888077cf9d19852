/*
 * Declares what a content activity subclass must provide: a layout resource id and a view setup
 * step. performClick throws IllegalStateException unless a subclass overrides it.
 */
package app.ui

import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

abstract class AbstractContentActivity : AppCompatActivity() {
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    open fun performClick(view: View) {
        throw IllegalStateException(
            String.format(
                "This method must be implements in a sub class %s.",
                "performClick(view)"
            )
        )
    }

}
