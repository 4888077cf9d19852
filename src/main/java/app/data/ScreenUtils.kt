package app.data

import android.content.Context
import android.util.DisplayMetrics

object ScreenUtils {

    /**
     * Converts a length in pixels to density-independent pixels for this screen's density: at
     * 480 dpi, 1080 px gives 360 dp.
     */
    fun convertPixels(context: Context, px: Int): Float {
        return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }
}
