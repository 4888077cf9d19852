/*
 * Gives page JavaScript a second bridge to the same WebViewActivity, with the same close, finish
 * and toast behavior as WebAppBridge but no location or token access. Closing with JSON sets
 * RESULT_OK with the parsed redirectUrl in STRING_DATA, while the no-argument form uses the
 * activity's scriptData. getHtml takes a string and only logs the call.
 */
package app.webview

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface
import android.widget.Toast
import app.data.JsonUtils
import app.log.DebugLog
import dralalia.app.rest.model.common.ScriptData
import dralalia.app.ui.activity.WebViewActivity

class WebAppWindowBridge(val activity: WebViewActivity) {

    @JavascriptInterface
    fun fn_winClose(jsonStr: String) {
        DebugLog.log()
        val scriptData: ScriptData? = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        if (scriptData != null) {
            val intent = Intent()
            intent.putExtra("STRING_DATA", scriptData.redirectUrl)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }
    }

    @JavascriptInterface
    fun fn_winClose() {
        val intent = Intent()
        intent.putExtra("STRING_DATA", activity.scriptData?.redirectUrl)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    @JavascriptInterface
    fun finish() {
        activity.finish()
    }

    @JavascriptInterface
    fun getHtml(html: String) {
        DebugLog.log()
    }

    @JavascriptInterface
    fun toast(message: String) {
        // runOnUiThread is needed because bridge calls arrive on a background thread and toasts
        // must be shown from the UI thread.
        activity.runOnUiThread { Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
    }
}
