package bindings

import android.widget.RelativeLayout
import dralalia.app.ui.widget.DkButton
import dralalia.app.ui.widget.DkTextView

/**
 * Views of the two-button dialog layout (dlg_two_button): the negative button (btn_first), the
 * positive button (btn_second) and the message (dlg_message), under a RelativeLayout root.
 */
class TwoButtonBinding(
    @JvmField val root: RelativeLayout,
    @JvmField val negativeButton: DkButton,
    @JvmField val positiveButton: DkButton,
    @JvmField val messageView: DkTextView
)
