/*
 * Finishes the held activity when invoked, the same way in both modes, after casting the argument
 * to a number and discarding it; a null or non-numeric argument throws before finish runs.
 */
package app.webview

import dralalia.app.ui.activity.WebViewActivity

class FinishActivityLambda(
    val activity: WebViewActivity,
    val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                (value as Number).toInt()
                activity.finish()
            }
            else -> {
                (value as Number).toInt()
                activity.finish()
            }
        }
    }
}
