package bindings

import androidx.constraintlayout.widget.ConstraintLayout
import dralalia.app.ui.widget.DkButton
import dralalia.app.ui.widget.DkTextView

/**
 * Views of the single-button dialog layout (0x7f0c002f) that SingleButtonDialog keeps: the button
 * (0x7f09006f) and the message (0x7f0900b8), under a ConstraintLayout root.
 */
class SingleButtonBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val button: DkButton,
    @JvmField val messageView: DkTextView
)
