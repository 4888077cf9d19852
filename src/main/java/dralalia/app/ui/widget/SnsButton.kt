/*
 * Builds an image-only button by inflating the sns_button layout as its single child, binding its
 * sns_img view and showing the drawable from the sns_src XML attribute.
 */
package dralalia.app.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import bindings.SnsButtonBinding
import dralalia.app.R
import androidx.viewbinding.ViewBindings

class SnsButton : RelativeLayout {

    lateinit var binding: SnsButtonBinding
    // ^ REGION: constructor
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Passing false and then calling addView attaches the inflated root exactly once, as a
        // child of this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.sns_button, this, false)
        addView(view)
        // Construction fails fast, naming the resource, if the layout lacks sns_img.
        val imageView = ViewBindings.findChildViewById<ImageView>(view, R.id.sns_img)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.sns_img)
            )
        // 루트 뷰는 RelativeLayout 이어야 한다
        val root = view as RelativeLayout
        binding = SnsButtonBinding(26, imageView)

        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SnsButton)
        // SnsButton_sns_src is the image. An absent attribute yields null, which clears the image.
        val img = typedArray.getDrawable(R.styleable.SnsButton_sns_src)
        binding.snsImg.setImageDrawable(img)
        // Recycled only after the drawable has been read.
        typedArray.recycle()
    }
    // ^ END REGION: constructor
}
