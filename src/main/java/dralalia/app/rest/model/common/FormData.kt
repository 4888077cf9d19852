/*
 * Collects a target URL and form fields; adding a key twice keeps the last value, and clear resets
 * both.
 */
package dralalia.app.rest.model.common

class FormData {
    var actionUrl: String? = null
    val formField: MutableMap<String, String> = mutableMapOf<String, String>()
    fun add(key: String, value: String){

        formField[key] = value
    }

    fun clear() {
        actionUrl = null
        formField.clear()
    }
}
