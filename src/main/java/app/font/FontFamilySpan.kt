/*
 * Draws and measures spanned text with a given Typeface; both overrides share one helper so
 * measured widths match the drawn text.
 */
package app.font

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class FontFamilySpan(@JvmField val typeface: Typeface?) : TypefaceSpan("") {
    override fun updateDrawState(ds: TextPaint) {
        applyTypefaceStyle(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypefaceStyle(paint, typeface)
    }

    companion object {
        // Fakes the bold/italic style the paint had but the new typeface lacks
        @JvmStatic
        fun applyTypefaceStyle(paint: TextPaint, tf: Typeface?) {
            val oldStyle: Int = paint.typeface?.style ?: 0
            // tf must be non-null. Example: the old style is BOLD_ITALIC (3) and tf is BOLD (1),
            // so fake = 3 and not 1 = 2, and only italic is faked by skewing.
            val fake: Int = oldStyle and tf!!.style.inv()
            if (fake and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }
            if (fake and Typeface.ITALIC != 0) {
                paint.textSkewX = -0.25f
            }
            paint.typeface = tf
        }
    }
}
