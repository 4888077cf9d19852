// Stand-in for appcompat's package-private CascadingMenuPopup: its submenu hover handler (mSubMenuHoverHandler) and shown menus (mShowingMenus).
package app.menu

import android.os.Handler

class MenuPopup(
    /** Handler the hover tasks are posted to, with the hovered menu as token. */
    val handler: Handler,
    /** The popups shown, outermost first. */
    val popups: List<PopupEntry>
)
