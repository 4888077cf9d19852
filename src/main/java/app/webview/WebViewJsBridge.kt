/*
 * Exposes methods to the web page's JavaScript, each of which ends the held activity. One closes
 * it at once. One parses a payment result and shows a non-cancelable dialog whose button finishes
 * the activity. One returns a redirect URL read from JSON as the activity result.
 */
package app.webview

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.webkit.JavascriptInterface
import app.data.JsonUtils
import app.dialog.SingleButtonDialog
import app.log.DebugLog
import dralalia.app.R
import dralalia.app.rest.model.common.ScriptData
import dralalia.app.ui.activity.WebViewActivity

class WebViewJsBridge(
    val activity: WebViewActivity
) {

    @JavascriptInterface
    fun BestClose() {
        DebugLog.trace()
        activity.finish()
    }

    /**
     * result has the form code|message. Example: "20000|Paid" shows "Paid", and its OK button
     * returns the result with RESULT_OK through WebViewResultLambda mode 0. "500|Declined" shows
     * "Declined" and only finishes the activity. The first field must parse as an integer.
     */
    @JavascriptInterface
    fun Result(result: String) {
        DebugLog.trace()
        // A null or empty result shows a generic error dialog, and pressing OK finishes the
        // activity without setting a result.
        if (TextUtils.isEmpty(result)) {
            val message = activity.getString(R.string.dlg_msg_unknown_error)
            val okLabel = activity.getString(R.string.dlg_btn_ok)
            SingleButtonDialog(message, okLabel, FinishActivityLambda(activity, 0))
                .also { dialog ->
                    dialog.isCancelable = false
                    dialog.show(
                        activity.getSupportFragmentManager(),
                        "COMMON_ALERT_TAG"
                    )
                }
            return
        }

        val fields = result.split("|").toTypedArray()
        val code: Int? = if (fields.isNotEmpty()) fields[0].toInt() else 0
        // 20000 is the code of a completed payment
        if (code != 20000) {
            val message = if (fields.size >= 2) fields[1] else ""
            val okLabel = activity.getString(R.string.dlg_btn_ok)
            SingleButtonDialog(message, okLabel, FinishActivityLambda(activity, 1))
                .also { dialog ->
                    dialog.isCancelable = false
                    dialog.show(
                        activity.getSupportFragmentManager(),
                        "COMMON_ALERT_TAG"
                    )
                }
            return
        }

        val message = if (fields.size >= 2) fields[1] else ""
        val okLabel = activity.getString(R.string.dlg_btn_ok)
        WebViewResultLambda(0, activity, result)
            .let { lambda ->
                SingleButtonDialog(message, okLabel) { lambda(it) }.let { dialog ->
                    dialog.isCancelable = false
                    dialog.show(
                        activity.getSupportFragmentManager(),
                        "COMMON_ALERT_TAG"
                    )
                }
            }
    }

    @JavascriptInterface
    fun fn_winClose(jsonStr: String) {
        DebugLog.trace()
        // If the JSON yields null, the activity stays open and no result is set.
        val data: ScriptData? = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        if (data != null) {
            val intent = Intent()
            intent.putExtra("STRING_DATA", data.redirectUrl)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }
}
