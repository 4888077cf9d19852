// Stand-in for CoordinatorLayout's private fields mLastInsets and mDrawStatusBarBackground, which no public member sets.
@file:JvmName("CoordinatorInsetFields")

package app.view

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat

private fun coordinatorField(name: String) =
    CoordinatorLayout::class.java.getDeclaredField(name).also { it.isAccessible = true }

/** CoordinatorLayout.mLastInsets, the last insets applied (read publicly through getLastWindowInsets()). */
var CoordinatorLayout.lastInsets: WindowInsetsCompat?
    get() = coordinatorField("mLastInsets").get(this) as WindowInsetsCompat?
    set(value) = coordinatorField("mLastInsets").set(this, value)

/** CoordinatorLayout.mDrawStatusBarBackground, whether onDraw paints the status bar background. */
var CoordinatorLayout.drawStatusBarBackground: Boolean
    get() = coordinatorField("mDrawStatusBarBackground").getBoolean(this)
    set(value) = coordinatorField("mDrawStatusBarBackground").setBoolean(this, value)
