package styleable

import dralalia.app.R

/**
 * The app's styleables under the names the widgets read them by: index 0 of dkTextViewAttrs is
 * font_style (the same styleable as DkButton's and DkEditText's FontAttributes), index 0 of
 * snsButtonAttrs is SnsButton's image.
 */
object StyleableAttributes {
    @JvmField
    val dkTextViewAttrs: IntArray = R.styleable.FontAttributes

    @JvmField
    val snsButtonAttrs: IntArray = R.styleable.SnsButton
}
