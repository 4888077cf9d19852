/*
 * Receives a WebView ValueCallback result, casts it to a nullable Boolean, and logs that the
 * callback fired.
 */
package app.ui.callback

import android.webkit.ValueCallback
import app.log.DebugLog

class CookieSyncCallback(
    private val cookies: String
) : ValueCallback<Any?> {

    override fun onReceiveValue(value: Any?) {
        val result = value as Boolean?
        DebugLog.log()
    }
}
