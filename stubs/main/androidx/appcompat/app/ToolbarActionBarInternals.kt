// Stand-in for ToolbarActionBar's package-private members: the action bar behind its toolbar menu listener
// (mMenuClicker) and its window callback (mWindowCallback), which no public member exposes.
@file:JvmName("ToolbarActionBarInternals")

package androidx.appcompat.app

import androidx.appcompat.view.WindowCallbackWrapper
import androidx.appcompat.widget.Toolbar

/** The ToolbarActionBar whose menu listener (ToolbarActionBar.mMenuClicker) this is: its outer instance. */
val Toolbar.OnMenuItemClickListener.owner: ActionBar
    get() = javaClass.getDeclaredField("this\$0").let {
        it.isAccessible = true
        it.get(this) as ActionBar
    }

/**
 * ToolbarActionBar.mWindowCallback, the callback the action bar forwards menu selections to: the
 * AppCompatDelegate's window callback, a WindowCallbackWrapper around the activity's own.
 */
val ActionBar.windowCallback: WindowCallbackWrapper
    get() = (this as ToolbarActionBar).mWindowCallback as WindowCallbackWrapper
