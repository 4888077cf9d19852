package bindings

import android.widget.RelativeLayout
import dralalia.app.ui.widget.DkButton
import dralalia.app.ui.widget.DkTextView

/**
 * Views of the two-button dialog layout (0x7f0c0030): the negative button (0x7f09006e), the
 * positive button (0x7f09006f) and the message (0x7f0900b8), under a RelativeLayout root.
 */
class IncludedBindings(
    @JvmField val root: RelativeLayout,
    @JvmField val negativeButton: DkButton,
    @JvmField val positiveButton: DkButton,
    @JvmField val messageView: DkTextView
)
