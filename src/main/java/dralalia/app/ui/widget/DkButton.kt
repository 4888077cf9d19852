/*
 * Button that takes its typeface from bundled font assets, chosen either by the font_style XML
 * attribute at inflation or later by setType with a FontType. Both paths map to the same eight
 * assets in the same order, so font_style value n and the nth FontType branch load the same file.
 * Each selection creates a new Typeface from assets and replaces the current one.
 */
package dralalia.app.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import dralalia.app.R
import app.font.FontType
import androidx.appcompat.widget.AppCompatButton

/**
 * The only constructor takes (Context, AttributeSet?), so it serves XML inflation; code that
 * creates the button must pass attrs, which may be null.
 */
class DkButton : AppCompatButton {

    constructor(
        context: Context, attrs: AttributeSet?
    ) : super(context, attrs) {
        // Reads the attribute through the theme with no default style attribute or resource, so
        // only the view's own attrs and the theme can supply it.
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.FontAttributes,
            0, 0
        ).apply {
            // The font style attribute selects one of the bundled font assets
            when (getInteger(
                R.styleable.FontAttributes_font_style, 0
            )) {
                // An unset attribute reads as 0 and loads this first asset; a value outside 0 to 7
                // matches no branch and leaves the inherited typeface in place.
                0 -> typeface = Typeface.createFromAsset(
                    context.assets,
                    "NanumSquareL.otf"
                )

                1 -> typeface = Typeface.createFromAsset(
                    context.assets,
                    "NanumSquareOTF_acL.otf"
                )

                2 -> typeface = Typeface.createFromAsset(
                    context.assets,
                    "NanumSquareR.otf"
                )

                3 -> typeface = Typeface.createFromAsset(
                    context.assets,
                    "NanumSquareOTF_acR.otf"
                )

                4 -> typeface = Typeface.createFromAsset(
                    context.assets,
                    "NanumSquareB.otf"
                )

                5 -> typeface = Typeface.createFromAsset(
                    context.assets,
                    "NanumSquareOTF_acB.otf"
                )

                6 -> typeface = Typeface.createFromAsset(
                    context.assets,
                    "NanumSquareEB.otf"
                )

                7 -> typeface = Typeface.createFromAsset(
                    context.assets,
                    "NanumSquareOTF_acEB.otf"
                )
            }
            // Returns the TypedArray to the system for reuse, so it must come after getInteger,
            // and the array must not be touched afterwards.
            recycle()
        }
    }

    private fun setType(context: Context) {
        typeface = Typeface.createFromAsset(context.assets, "NanumSquareR.otf")
    }

    /**
     * Each branch follows the constructor's index order; for example SQUIRE_ROUND_BOLD loads the
     * same asset as font_style 5, replacing whatever typeface was set before.
     */
    fun setType(type: FontType?) {
        when (type) {
            FontType.SQUIRE_AC_LIGHT -> typeface = Typeface.createFromAsset(
                context.assets,
                "NanumSquareL.otf"
            )

            FontType.SQUIRE_ROUND_LIGHT -> typeface = Typeface.createFromAsset(
                context.assets,
                "NanumSquareOTF_acL.otf"
            )

            FontType.SQUIRE_AC_REGULAR -> typeface = Typeface.createFromAsset(
                context.assets,
                "NanumSquareR.otf"
            )

            FontType.SQUIRE_ROUND_REGULAR -> typeface = Typeface.createFromAsset(
                context.assets,
                "NanumSquareOTF_acR.otf"
            )

            FontType.SQUIRE_AC_BOLD -> typeface = Typeface.createFromAsset(
                context.assets,
                "NanumSquareB.otf"
            )

            FontType.SQUIRE_ROUND_BOLD -> typeface = Typeface.createFromAsset(
                context.assets,
                "NanumSquareOTF_acB.otf"
            )

            FontType.SQUIRE_AC_EXTRA_BOLD -> typeface = Typeface.createFromAsset(
                context.assets,
                "NanumSquareEB.otf"
            )

            FontType.SQUIRE_ROUND_EXTRA_BOLD -> typeface = Typeface.createFromAsset(
                context.assets,
                "NanumSquareOTF_acEB.otf"
            )

            // A null type throws NotImplementedError rather than keeping the current typeface, so
            // callers must pass a value.
            null -> throw NotImplementedError()
        }
    }
}
