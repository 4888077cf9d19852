/*
 * Applies one of eight bundled NanumSquare OTF assets as this view's typeface. The font comes from
 * the integer font_style XML attribute at inflation, or from a FontType passed to setType later,
 * which replaces the constructor's choice. Both paths use the same eight files: four weights (L,
 * R, B, EB), each as a plain file and an OTF_ac file.
 */
package dralalia.app.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import app.font.FontType
import dralalia.app.R
import androidx.appcompat.widget.AppCompatTextView

class DkTextView : AppCompatTextView {

    // ^ REGION: constructor
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Holds the raw attribute value; only 0 to 7 select a file.
        var weight: Int

        // Both default style arguments are 0, so only values from the XML attributes and the theme
        // are read.
        val typedArray: TypedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.FontAttributes, 0, 0)
        // FontAttributes_font_style is the weight. When the attribute is absent, the default 0
        // selects NanumSquareL.otf.
        weight = typedArray.getInteger(R.styleable.FontAttributes_font_style, 0)

        // Even values pick the plain file and odd values the OTF_ac file of the same weight, with
        // weight rising every two steps; for example 5 gives NanumSquareOTF_acB.otf. Any other
        // value, such as 9 or -1, leaves the inherited typeface unchanged.
        when (weight) {
            // ^ 나눔스퀘어 L
            0 -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareL.otf")
            }
            // ^ 나눔스퀘어 ACL
            1 -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareOTF_acL.otf")
            }
            // ^ 나눔스퀘어 R
            2 -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareR.otf")
            }
            // ^ 나눔스퀘어 ACR
            3 -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareOTF_acR.otf")
            }
            // ^ 나눔스퀘어 B
            4 -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareB.otf")
            }
            // ^ 나눔스퀘어 ACB
            5 -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareOTF_acB.otf")
            }
            // ^ 나눔스퀘어 EB
            6 -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareEB.otf")
            }
            // ^ 나눔스퀘어 ACEB
            7 -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareOTF_acEB.otf")
            }
            else -> {}
        }

        // Recycling returns the array for reuse, so it must come after the last read.
        typedArray.recycle()

    }
    // ^ END REGION: constructor

    // ^ REGION: setType
    fun setType(type: FontType?) {
        // A null type throws NotImplementedError instead of keeping the current typeface, and a
        // FontType constant without a branch leaves the typeface unchanged. Each AC constant maps
        // to the plain file and each ROUND constant to the OTF_ac file of the same weight.
        when (type ?: throw NotImplementedError()) {
            // ^ LIGHT
            FontType.SQUIRE_AC_LIGHT -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareL.otf")
            }
            // ^ LIGHT
            FontType.SQUIRE_ROUND_LIGHT -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareOTF_acL.otf")
            }
            // ^ REGULAR
            FontType.SQUIRE_AC_REGULAR -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareR.otf")
            }
            // ^ REGULAR
            FontType.SQUIRE_ROUND_REGULAR -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareOTF_acR.otf")
            }
            // ^ BOLD
            FontType.SQUIRE_AC_BOLD -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareB.otf")
            }
            // ^ BOLD
            FontType.SQUIRE_ROUND_BOLD -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareOTF_acB.otf")
            }
            // ^ EXTEND_BOLD
            FontType.SQUIRE_AC_EXTRA_BOLD -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareEB.otf")
            }
            // ^ EXTEND_BOLD
            FontType.SQUIRE_ROUND_EXTRA_BOLD -> {
                typeface = Typeface.createFromAsset(context.assets, "NanumSquareOTF_acEB.otf")
            }

        }
    }
    // ^ END REGION: setType

    private fun setType(context: Context) {
        // Loads the regular-weight file, the same one as font_style 2, through the given context's
        // assets.
        typeface =
            Typeface.createFromAsset(context.assets, "NanumSquareR.otf")
    }
}
