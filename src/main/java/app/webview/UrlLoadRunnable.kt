/*
 * Loads a fixed URL into a DkWebView when run. Both kinds do the same thing, so posting it only
 * defers the load.
 */
package app.webview

import dralalia.app.ui.widget.DkWebView

class UrlLoadRunnable(private val webView: DkWebView, private val url: String, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                webView.loadUrl(url)
            }
            else -> webView.loadUrl(url)
        }
    }
}
