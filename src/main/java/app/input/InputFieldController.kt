package app.input

import android.widget.EditText

/** A text field with a clear action: ClickActionListener (type 2) clears [editText], then calls [update]. */
interface InputFieldController {
    val editText: EditText?

    fun update()
}
