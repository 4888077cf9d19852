/*
 * Routes navigation for the home fragment's WebView and refreshes app headers on non-static
 * requests. Links that match either known URL pattern load through the fragment, and all other
 * links go to an external app. A page start shows a progress bar, a page finish persists cookies,
 * and request interception posts headers to the WebView's UI thread.
 */
package app.webview

import app.log.DebugLog
import app.common.HeaderInjector
import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.data.AuthPrefs
import app.data.RootDetector
import app.data.UrlPatterns
import app.ext.IntentLauncher
import dralalia.app.R
import dralalia.app.ui.frag.home.HomeFragment
import dralalia.app.ui.widget.DkWebView

class HomeWebViewClient(
    val homeFragment: HomeFragment,
    val webView: DkWebView
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = handleUrl(url)

    /**
     * A null request becomes the text "null" here, not null, so it reaches the pattern checks
     * instead of the null return.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = handleUrl(request?.url.toString())

    fun handleUrl(url: String?): Boolean {
        DebugLog.log()

        // Returning false lets the WebView load the URL itself.
        if (url == null) return false

        if (!UrlPatterns.DIRECT_LINK_REGEX.matches(url) && !UrlPatterns.FALLBACK_LINK_REGEX.matches(url)) {
            // For this send-link intent, only the "intent:" prefix is stripped before launching.
            if (url.contains("intent:kakaolink://send")) {
                try {
                    IntentLauncher.launch(homeFragment.requireContext(), url.replace("intent:", ""))
                } catch (e: ActivityNotFoundException) {
                    DebugLog.log()
                }
                return true
            }
            try {
                IntentLauncher.launch(homeFragment.requireContext(), url)
            } catch (e: ActivityNotFoundException) {
                DebugLog.log()
            }
            // True is returned even if no app handled the link, so the WebView never loads it.
            return true
        }
        homeFragment.loadUrl(url)

        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        homeFragment.findView(R.id.pb_progress)?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Writes in-memory cookies to persistent storage after every page.
        CookieManager.getInstance().flush()
        view?.url
        DebugLog.log()
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        if (url != null) {
            var isStaticResource = false
            // This is a substring match in which only the extension is lowercased, and the URL is
            // checked as it stands.
            for (staticExtension in RootDetector.STATIC_EXTENSIONS) {
                val ext = staticExtension.lowercase()
                if (url.contains(ext)) {
                    isStaticResource = true
                    break
                }
            }

            // Only non-static requests refresh the app headers on the web view
            if (!isStaticResource) {
                val accessToken = AuthPrefs.getJwtToken()
                val authorization = AuthPrefs.getAuthorization()
                // Falls back to an empty store value when the prefs or the key are missing.
                val adid = RootDetector.prefs?.getString("DEVICE_ADID", "") ?: ""
                val headers = mutableListOf(
                    "X-DRALALIA-APP-ID=dralalia",
                    "X-DRALALIA-APP-TYPE=A",
                    "X-DRALALIA-ACCESS-TOKEN=${accessToken}",
                    "X-DRALALIA-AUTH-TOKEN=DRALALIA_APP",
                    "X-DRALALIA-APP-VERSION=${AuthPrefs.getAppVersion()}",
                    "X-DRALALIA-STORE=${adid}",
                    "X-DRALALIA-CHANNEL=A",
                    "Authorization=${authorization}"
                )

                // This callback runs off the UI thread, so header injection is posted to the view.
                webView.post(HeaderInjector(5, headers))
            }
        }

        // The intercepted request itself is left unaltered, and super's result is returned.
        return super.shouldInterceptRequest(view, url)
    }
}
