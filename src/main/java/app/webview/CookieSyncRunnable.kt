/*
 * For kind 0, copies the app's tokens, version and stored device ad id into the WebView cookie
 * store for the web URL from RootDetector, then flushes them; other kinds do nothing.
 * AppWebViewClient posts it to the WebView before non-static requests.
 */
package app.webview

import android.webkit.CookieManager
import app.data.AuthPrefs
import app.data.RootDetector

class CookieSyncRunnable(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Hands the app's auth and device values to the WebView as cookies
            0 -> {
                val accessToken = AuthPrefs.getJwtToken()
                val authorization = AuthPrefs.getAuthorization()
                AuthPrefs.getGeoLocation()
                val prefs = RootDetector.prefs
                // A missing preferences object or key gives an empty string, so the store cookie
                // is still set with nothing after the equals sign.
                val adid = prefs?.getString("DEVICE_ADID", "") ?: ""
                val cookies = mutableListOf(
                    "X-DRALALIA-APP-ID=dralalia",
                    "X-DRALALIA-APP-TYPE=A",
                    "X-DRALALIA-ACCESS-TOKEN=$accessToken",
                    "X-DRALALIA-AUTH-TOKEN=DRALALIA_APP",
                    "X-DRALALIA-APP-VERSION=" + AuthPrefs.getAppVersion(),
                    "X-DRALALIA-STORE=$adid",
                    "X-DRALALIA-CHANNEL=A",
                    "Authorization=$authorization"
                )
                CookieManager.getInstance().acceptCookie()
                val cookieManager = CookieManager.getInstance()
                val iterator = cookies.iterator()
                while (iterator.hasNext()) {
                    val cookie = iterator.next()
                    // Each name=value string is set on the same URL one at a time, and the
                    // completion callback ignores its result.
                    cookieManager.setCookie(RootDetector.getWebUrl(), cookie) { }
                }
                // flush writes the cookies to persistent storage, so they outlive the process.
                cookieManager.flush()
            }
            // Nothing to do for the other kind
            else -> {
            }
        }
    }
}
