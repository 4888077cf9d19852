// Stand-in for the package-private menu fields of ActionMenuView and Toolbar (mMenuBuilderCallback,
// mOnMenuItemClickListener, mMenuHostHelper) and the Toolbar behind Toolbar's menu-view listener, which no public member exposes.
@file:JvmName("ToolbarMenuInternals")

package androidx.appcompat.widget

import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.MenuHostHelper

/** ActionMenuView.mMenuBuilderCallback, set by setMenuCallbacks. */
val ActionMenuView.menuBuilderCallback: MenuBuilder.Callback?
    get() = mMenuBuilderCallback

/** ActionMenuView.mOnMenuItemClickListener, set by setOnMenuItemClickListener. */
val ActionMenuView.menuItemClickListener: ActionMenuView.OnMenuItemClickListener?
    get() = mOnMenuItemClickListener

/** The Toolbar whose menu-view listener (Toolbar.mMenuViewItemClickListener) this is: its outer instance. */
val ActionMenuView.OnMenuItemClickListener.toolbar: Toolbar
    get() = javaClass.getDeclaredField("this\$0").let {
        it.isAccessible = true
        it.get(this) as Toolbar
    }

/** Toolbar.mMenuHostHelper, which holds the menu providers added to the toolbar. */
val Toolbar.menuHostHelper: MenuHostHelper
    get() = mMenuHostHelper

/** Toolbar.mOnMenuItemClickListener, set by setOnMenuItemClickListener. */
val Toolbar.menuItemClickListener: Toolbar.OnMenuItemClickListener?
    get() = mOnMenuItemClickListener
