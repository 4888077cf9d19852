/*
 * Shows a message with a single button as a dialog fragment. onStart resizes the window from the
 * display width whenever the dialog starts. onCreateView inflates the layout, verifies five
 * required child views, then binds the message, an optional label and the click handler. The click
 * passes 1 to onClick and then dismisses the dialog.
 */
package app.dialog

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import bindings.SingleButtonBinding

import dralalia.app.R
import dralalia.app.ui.widget.DkButton
import dralalia.app.ui.widget.DkTextView

import app.ext.setClick
import androidx.viewbinding.ViewBindings

class SingleButtonDialog(
    var message: String?,
    var buttonText: String?,
    val onClick: (Int) -> Any?
) : DialogFragment() {
    private lateinit var binding: SingleButtonBinding
    override fun onStart() {
        super.onStart()

        // 기기 화면의 90% 사이즈로 DialogFragment 지정
        val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        // On a 1080-pixel-wide display the width set below is 972, since 1080 × 0.9 = 972.0 and
        // toInt drops any fraction.
        windowManager.defaultDisplay.getSize(size)

        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        val deviceWidth = size.x

        params?.width = (deviceWidth * 0.9).toInt()
        dialog?.window?.attributes = params as WindowManager.LayoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.dlg_single_button, container, false)
        // Id of the required child view being looked up; reported when it is missing
        var missingId = R.id.btn_first
        // Lookups run in a fixed order and each one first records its id, so a null result leaves
        // the block through the label with missingId naming the first absent view.
        run bind@{
            // btn_first only has to exist; the binding wraps btn_second as its button.
            if (ViewBindings.findChildViewById<DkButton>(view, R.id.btn_first) == null) return@bind
            missingId = R.id.btn_second
            val button = ViewBindings.findChildViewById<DkButton>(view, R.id.btn_second) ?: return@bind
            missingId = R.id.dlg_button_bar
            if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.dlg_button_bar) == null) return@bind
            missingId = R.id.dlg_content
            if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.dlg_content) == null) return@bind
            missingId = R.id.dlg_message
            val textView = ViewBindings.findChildViewById<DkTextView>(view, R.id.dlg_message) ?: return@bind

            binding = SingleButtonBinding(view as ConstraintLayout, button, textView)
            binding.messageView.text = message
            binding.button.run {
                // A null buttonText keeps the label defined in the layout.
                buttonText?.let { text = it }
                setClick {
                    onClick(1)

                    dismiss()
                }
            }
            // Only a completed binding reaches this return; any failed lookup falls through to the
            // throw below.
            return view
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
