package bindings

import android.widget.ImageView

/**
 * Views of the sns_button layout that SnsButton keeps: the image (R.id.sns_img). [kind] is the
 * binding number the caller passes (26).
 */
class SnsButtonBinding(@JvmField val kind: Int, @JvmField val snsImg: ImageView)
