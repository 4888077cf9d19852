/*
 * Settles a JavaScript dialog's JsResult from the reported button index: kinds 0 and 2 confirm
 * regardless of index, other kinds confirm on index 0 and cancel otherwise, and a null result is
 * left alone.
 */
package app.webview

import android.webkit.JsResult

class JsDialogCallback(private val result: JsResult?, private val kind: Int) : (Int) -> Unit {
    override fun invoke(which: Int) {
        when (kind) {
            0 -> {
                result?.confirm()
            }
            1 -> if (which == 0) result?.confirm() else result?.cancel()
            2 -> {
                result?.confirm()
            }
            else -> if (which == 0) result?.confirm() else result?.cancel()
        }
    }
}
