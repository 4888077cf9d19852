/*
 * Shows a message with positive and negative buttons as a dialog fragment. onStart resizes the
 * window from the display width each time the dialog starts. onCreateView inflates the layout,
 * verifies five required child views in order, then binds the message, the labels and the click
 * handlers. Either button reports a code to onClick, 0 for positive and 1 for negative, and then
 * dismisses the dialog.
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
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import bindings.TwoButtonBinding

import dralalia.app.R
import dralalia.app.ui.widget.DkButton
import dralalia.app.ui.widget.DkTextView

import app.ext.setClick
import androidx.viewbinding.ViewBindings

class TwoButtonDialog(
    private val message: String?,
    private val positiveText: String?,
    private val negativeText: String?,
    private val onClick: (Int) -> Any?
) : DialogFragment() {
    private lateinit var binding: TwoButtonBinding

    override fun onStart() {
        super.onStart()

        // 기기 화면의 90% 사이즈로 DialogFragment 지정
        val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        // On a 720-pixel-wide display the width set below is 648, from 720 × 0.9 = 648.0 truncated
        // by toInt.
        windowManager.defaultDisplay.getSize(size)

        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        val deviceWidth = size.x

        params?.width = (deviceWidth * 0.9).toInt()
        dialog?.window?.attributes = params as WindowManager.LayoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.dlg_two_button, container, false)
        // Id of the required child view being looked up; reported when it is missing
        var missingId = R.id.btn_first
        // Each step stores the id it is about to check, so when a lookup returns null the labeled
        // return exits with missingId naming the first absent view.
        run bind@{
            val firstButton = ViewBindings.findChildViewById<DkButton>(view, R.id.btn_first) ?: return@bind
            missingId = R.id.btn_second
            val secondButton = ViewBindings.findChildViewById<DkButton>(view, R.id.btn_second) ?: return@bind
            missingId = R.id.dlg_button_bar
            if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.dlg_button_bar) == null) return@bind
            missingId = R.id.dlg_content
            if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.dlg_content) == null) return@bind
            missingId = R.id.dlg_message
            val textView = ViewBindings.findChildViewById<DkTextView>(view, R.id.dlg_message) ?: return@bind

            // Both buttons and the message view must be found before the binding is built; the
            // button bar and content views are only checked for presence.
            binding = TwoButtonBinding(view as RelativeLayout, firstButton, secondButton, textView)
            binding.messageView.text = message
            binding.negativeButton.setClick {
                onClick(1)
                dismiss()
            }
            binding.positiveButton.setClick {
                onClick(0)
                dismiss()
            }

            binding.run {
                // A null label keeps the button text from the layout; the click handlers set above
                // are unaffected.
                negativeText?.let { negativeButton.text = it }

                positiveText?.let { positiveButton.text = it }
            }

            // Only a completed binding reaches this return; a failed lookup falls through to the
            // throw below.
            return view
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
