/*
 * Handles a click by switching on an integer code and casting the stored target to the type that
 * code expects: 0 goes back from a tutorial fragment's activity, 2 clears an input field, 3 runs
 * an action, and any other value toggles password masking.
 */
package app.ui.listener

import android.text.method.PasswordTransformationMethod
import android.view.View
import app.input.ActionController
import app.input.InputFieldController
import app.input.PasswordToggleController
import com.google.android.material.datepicker.MaterialDatePicker
import dralalia.app.ui.frag.extra.TutorialFragment

class ClickActionListener(
    val type: Int,
    val target: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A target of the wrong type for its code fails with ClassCastException only when the view
        // is clicked.
        when (type) {
            0 -> (target as TutorialFragment).requireActivity().onBackPressed()
            1 -> {
                (target as MaterialDatePicker<*>).selection
                throw NullPointerException()
            }
            2 -> (target as InputFieldController).let { ctrl ->
                ctrl.editText?.let { editText ->
                    editText.text?.clear()
                    ctrl.update()
                }
            }
            3 -> (target as ActionController).execute()
            else -> (target as PasswordToggleController).let { ctrl ->
                ctrl.passwordField?.let { field ->
                    val pos = field.selectionEnd
                    if (field.transformationMethod is PasswordTransformationMethod) field.transformationMethod = null
                    else field.transformationMethod = PasswordTransformationMethod.getInstance()
                    if (pos >= 0) field.setSelection(pos)
                    ctrl.update()
                }
            }
        }
    }
}
