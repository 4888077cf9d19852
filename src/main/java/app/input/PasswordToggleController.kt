package app.input

import android.widget.EditText

/** A password field with a show/hide toggle: ClickActionListener flips [passwordField]'s masking, then calls [update]. */
interface PasswordToggleController {
    val passwordField: EditText?

    fun update()
}
