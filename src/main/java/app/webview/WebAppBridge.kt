/*
 * Exposes methods that page JavaScript can call on a WebViewActivity: closing it with a redirect
 * URL as the activity result, reading the stored location and push token, and showing toasts.
 * Values go back to the page through evaluateJs, which builds a javascript: URL that calls the
 * page's callback. JavascriptInterface methods run on a WebView background thread, so UI work is
 * moved over with runOnUiThread or a post to the WebView.
 */
package app.webview

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.widget.Toast
import app.data.JsonUtils
import app.data.RootDetector
import app.log.DebugLog
import dralalia.app.rest.model.common.GeoLocation
import dralalia.app.rest.model.common.ScriptData
import dralalia.app.ui.activity.WebViewActivity

class WebAppBridge(val activity: WebViewActivity) {

    @JavascriptInterface
    fun fn_winClose(jsonStr: String) {
        DebugLog.log()
        // If fromJson yields null, nothing happens. Otherwise redirectUrl becomes the STRING_DATA
        // result before the activity finishes.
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
        // This uses the ScriptData the activity already holds. When there is none, STRING_DATA is
        // null.
        intent.putExtra("STRING_DATA", activity.scriptData?.redirectUrl)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

    @JavascriptInterface
    fun finish() {
        activity.finish()
    }

    @JavascriptInterface
    fun fn_location(jsonStr: String) {
        DebugLog.log()
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        val prefs = RootDetector.prefs
        val geoData = prefs?.getString("GEO_LOCATION", "{}") ?: "{}"
        // An empty stored string gives a default GeoLocation. The fallback "{}" is not empty, so
        // it is parsed.
        val geoLocation: GeoLocation = if (TextUtils.isEmpty(geoData)) {
            GeoLocation()
        } else {
            JsonUtils.fromJson(GeoLocation::class.java, geoData) as GeoLocation
        }
        if (scriptData.hasCallbackFunction()) {
            // For example, latitude 37.5 and longitude 127.0 give 37.5,127.0, which evaluateJs
            // turns into two numeric arguments of the callback.
            val location = geoLocation.latitude.toString() + "," + geoLocation.longitude.toString()
            evaluateJs(scriptData.callbackFunc, location)
        }
    }

    @JavascriptInterface
    fun getPushToken(jsonStr: String) {
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        val prefs = RootDetector.prefs
        val token = prefs?.getString("FCM_TOKEN", "") ?: ""
        DebugLog.log()
        // The token is wrapped in single quotes so the callback gets one string argument, for
        // example cb('abc'). A missing token gives cb('').
        evaluateJs(scriptData.callbackFunc, "'$token'")
    }

    @JavascriptInterface
    fun toast(message: String) {
        activity.runOnUiThread { Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
    }

    fun evaluateJs(func: String, value: String) {
        // value is pasted into the call unchanged, so callers supply ready JavaScript arguments.
        // The load is posted because bridge calls arrive off the UI thread.
        activity.mWebView.post { activity.mWebView.loadUrl("javascript:$func($value)") }
    }
}
