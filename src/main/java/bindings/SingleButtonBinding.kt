package bindings

import androidx.constraintlayout.widget.ConstraintLayout
import dralalia.app.ui.widget.DkButton
import dralalia.app.ui.widget.DkTextView

/**
 * Views of the single-button dialog layout (dlg_single_button) that SingleButtonDialog keeps: the
 * button (btn_second) and the message (dlg_message), under a ConstraintLayout root.
 */
class SingleButtonBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val button: DkButton,
    @JvmField val messageView: DkTextView
)
