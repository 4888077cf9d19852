/*
 * Handles page loading for a WebView in two modes chosen by kind: kind 0 has a WebViewActivity
 * host, and kind 1 has an AppChromeClient host, as created for popup windows. In kind 0 it shows
 * the pb_progress bar when a page starts and hides it on error. It also asks the user about
 * certificate errors through a TwoButtonDialog and pushes cookies through CookieSyncRunnable
 * before non-static requests. Navigation is routed to finishing the activity, the mail app or the
 * activity's handleExternalUrl. In kind 1 every overridden callback falls back to WebViewClient
 * except link navigation, which goes to the HomeFragment's activity launcher so the popup itself
 * never navigates.
 */
package app.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.listener.ActionLambda
import app.common.HeaderInjector
import app.data.RootDetector
import app.log.DebugLog
import app.dialog.TwoButtonDialog
import dralalia.app.R
import dralalia.app.ui.activity.WebViewActivity
import dralalia.app.ui.frag.home.HomeFragment
import java.util.Objects

/**
 * host must be a WebViewActivity for kind 0 and an AppChromeClient for any other kind, because the
 * casts below depend on that pairing.
 */
class AppWebViewClient(private val kind: Int, private val host: Any) : WebViewClient() {

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        when (kind) {
            0 -> {
                // The bar is looked up on each call and may be absent, so a null view is skipped.
                val progressBar = (host as WebViewActivity).findViewById<android.view.View?>(R.id.pb_progress)
                if (progressBar != null) {
                    progressBar.setVisibility(android.view.View.GONE)
                }
                DebugLog.log()
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
            else -> super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        when (kind) {
            // Forwards to the legacy error callback
            0 -> {
                // error and request must be non-null on this path, or !! throws.
                Objects.toString(error!!.getDescription())
                DebugLog.log()
                val code = error.errorCode
                val description = error.getDescription().toString()
                val url = request!!.url.toString()
                // This calls the four-argument overload of this class, so the kind-0 bar hiding
                // and logging are shared by both error callbacks.
                onReceivedError(view, code, description, url)
            }
            else -> super.onReceivedError(view, request, error)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        when (kind) {
            0 -> {
                super.onPageFinished(view, url)
            }
            else -> super.onPageFinished(view, url)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (kind) {
            // Show the progress bar at page start
            0 -> {
                // super is not called on this path. The bar is hidden again by
                // AppChromeClient.onProgressChanged at 100 or by onReceivedError.
                val progressBar = (host as WebViewActivity).findViewById<android.view.View?>(R.id.pb_progress)
                if (progressBar != null) {
                    progressBar.setVisibility(android.view.View.VISIBLE)
                }
            }
            else -> super.onPageStarted(view, url, favicon)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        when (kind) {
            // Tells the user of a certificate error; the page is not loaded over it
            0 -> {
                val activity = host as WebViewActivity
                // Not-yet-valid, expired, host-mismatch and untrusted certificates share one
                // message, and any other primary error gets the general message. A null error
                // yields an empty message.
                val message = if (error != null) {
                    when (error.getPrimaryError()) {
                        SslError.SSL_NOTYETVALID -> activity.getString(R.string.msg_ssl_untrusted)
                        SslError.SSL_EXPIRED -> activity.getString(R.string.msg_ssl_untrusted)
                        SslError.SSL_IDMISMATCH -> activity.getString(R.string.msg_ssl_untrusted)
                        SslError.SSL_UNTRUSTED -> activity.getString(R.string.msg_ssl_untrusted)
                        else -> activity.getString(R.string.msg_ssl_error)
                    }
                } else ""
                if (!activity.isFinishing) {
                    val dialog = TwoButtonDialog(message, activity.getString(R.string.dlg_btn_ssl_ok),
                        activity.getString(R.string.dlg_btn_ssl_cancel)) { ActionLambda(1, handler)(it) }
                    dialog.isCancelable = false
                    dialog.show(activity.getSupportFragmentManager(), "COMMON_CONFIRM_TAG")
                } else {
                    // With the activity finishing, no dialog is shown and the default
                    // WebViewClient handling applies, which cancels the load.
                    super.onReceivedSslError(view, handler, error)
                }
            }
            else -> super.onReceivedSslError(view, handler, error)
        }
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        when (kind) {
            // Syncs the cookies for every non-static request
            0 -> {
                val response = super.shouldInterceptRequest(view, url)
                if (url != null) {
                    // A URL counts as static when it contains any lowercased entry of
                    // RootDetector.STATIC_EXTENSIONS anywhere, not only at the end. For an entry
                    // such as .css, both a/style.css and a/style.css?v=2 match, and they return
                    // before any cookie work.
                    val extensions = RootDetector.STATIC_EXTENSIONS
                    for (i in extensions.indices) {
                        if (url.contains(extensions[i].lowercase())) {
                            return response
                        }
                    }
                    response?.statusCode
                    DebugLog.log()
                    val activity = host as WebViewActivity
                    // shouldInterceptRequest is called on a background thread, so the cookie sync
                    // is posted to the activity's WebView. It is queued again for every request
                    // that reaches here.
                    activity.mWebView.post(CookieSyncRunnable(0))
                    // Five endpoints match by path suffix and two by substring, because those two
                    // patterns include the start of a query string.
                    if (url.endsWith("/app/web/smartorder/order/to/pay/v2") || url.endsWith("/app/web/chargecard/pay") || url.endsWith("/app/api/v2/menu/to/order") || url.endsWith("/app/api/v2/smartorder/cart/count") || url.endsWith("/app/api/v2/menu/category_info") || url.contains("/app/api/v2/menu/detail?code") || url.contains("/app/api/v2/smartorder/order?orderinfo_id")) {
                        // For these endpoints, only a non-null response with a status other than
                        // 200 posts HeaderInjector(4, webView). Every path still returns the same
                        // response.
                        if (response != null && response.statusCode != 200) {
                            val webView = activity.mWebView
                            val runnable = HeaderInjector(4, webView)
                            webView.post(runnable)
                        }
                        return response
                    }
                    return response
                }
                return response
            }
            else -> return super.shouldInterceptRequest(view, url)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        when (kind) {
            // URL dispatch: close on cancel, mailto, market and external links
            0 -> {
                DebugLog.log()
                // A null or empty URL is consumed with true, so nothing loads.
                if (TextUtils.isEmpty(url)) return true
                // Either of the two cancel endpoints ends the activity instead of loading.
                if (url != null && (url.endsWith("/app/web/smartorder/None") || url.endsWith("/app/web/smartorder/pay_cancel"))) {
                    DebugLog.log()
                    (host as WebViewActivity).finish()
                    return true
                }
                // Past the isEmpty check url cannot be null, so !! does not throw here.
                if (url!!.startsWith("http://") || url.startsWith("https://")) {
                    // Store, download-page and .apk links go to handleExternalUrl, and its result
                    // is returned. Other web links go to super, whose default false lets the
                    // WebView load them.
                    return if (url.contains("http://market.android.com") || url.contains("http://m.ahnlab.com/kr/site/download") || url.endsWith(".apk")) {
                        (host as WebViewActivity).handleExternalUrl(url)
                    }
                    else {
                        DebugLog.log()
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }
                if (url.startsWith("mailto:")) {
                    // When no app handles the mail intent, a short toast is shown instead of a
                    // crash. super's result is returned in both cases.
                    try {
                        (host as WebViewActivity).startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        val message = (host as WebViewActivity).getString(R.string.msg_no_mail_app)
                        Toast.makeText(host as WebViewActivity, message, Toast.LENGTH_SHORT).show()
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
                if (url.startsWith("tel:")) {
                    // tel links are consumed with true, and nothing is started for them.
                    return true
                }
                // Any other scheme goes to the activity's handleExternalUrl, whose return value
                // decides whether the WebView loads it.
                return (host as WebViewActivity).handleExternalUrl(url)
            }
            // Opens the link in WebViewActivity
            else -> {
                DebugLog.log()
                // On this path host is the kind-1 AppChromeClient, and its own host is the
                // HomeFragment.
                val outerClient = host as AppChromeClient
                val fragment = outerClient.host as HomeFragment
                DebugLog.log()
                if (url != null) {
                    // The link travels in the STRING_DATA extra, the same key the bridges use for
                    // redirect URLs.
                    fragment.webViewActivityResultLauncher.launch(Intent(fragment.requireContext(), WebViewActivity::class.java).apply {
                        putExtra("STRING_DATA", url)
                    })
                }
                // True keeps the popup from loading the link, and a null URL is consumed the same
                // way.
                return true
            }
        }
    }
}
