package app.common

import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import app.menu.PopupEntry

/**
 * A task posted for later. Kind 4 is the submenu hover task of a cascading menu popup: it closes the
 * popup after the hovered one (next), then opens the hovered item's submenu, if it has one.
 */
class DeferredTask(
    val kind: Int,
    val owner: Any?,
    val next: PopupEntry?,
    val item: MenuItem,
    val menu: MenuBuilder
) : Runnable {
    override fun run() {
        // Close any other submenus that might be open at the current or a deeper level.
        next?.menu?.close(false)
        // Then open the selected submenu, if there is one; the menu stays open while it opens.
        if (item.isEnabled && item.hasSubMenu()) {
            menu.performItemAction(item, MenuBuilder.FLAG_KEEP_OPEN_ON_SUBMENU_OPENED)
        }
    }
}
