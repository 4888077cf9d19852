// Stand-in for appcompat's package-private CascadingMenuPopup.CascadingMenuInfo: the menu one shown popup displays.
package app.menu

import androidx.appcompat.view.menu.MenuBuilder

class PopupEntry(val menu: MenuBuilder)
