/*
 * Serves as the WebChromeClient for two hosts, chosen by the constructor: kind 0 for a
 * WebViewActivity and kind 1 for a HomeFragment. Every callback branches on that kind and casts
 * host to match. JavaScript alert and confirm calls become non-cancelable SingleButtonDialog or
 * TwoButtonDialog instances, whose buttons settle the JsResult through JsDialogCallback; the
 * activity uses callback kinds 0 and 1, and the fragment uses 2 and 3. Popup windows are created
 * through the WebViewTransport handshake. In the fragment case the popup gets an AppWebViewClient
 * of kind 1 that points back at this object, so its links reach the fragment's activity launcher.
 * Progress reaching 100 hides the pb_progress view in either host.
 */
package app.webview

import android.os.Message
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.log.DebugLog
import dralalia.app.R
import dralalia.app.ui.activity.WebViewActivity
import dralalia.app.ui.frag.home.HomeFragment
import dralalia.app.ui.widget.DkWebView
import app.dialog.SingleButtonDialog
import app.dialog.TwoButtonDialog

/**
 * The constructor is private, so kind and host only come as the pairs (0, activity) and (1,
 * fragment) made by the public constructors, and the casts below rely on that pairing.
 */
class AppChromeClient private constructor(private val kind: Int, val host: Any) : WebChromeClient() {

    constructor(owner: WebViewActivity) : this(0, owner)

    constructor(owner: HomeFragment, unused: DkWebView) : this(1, owner)

    override fun onCloseWindow(window: WebView) {
        when (kind) {
            // Popup window of the home page: hide and destroy it
            1 -> {
                DebugLog.log()
                window.visibility = View.GONE
                window.destroy()
                super.onCloseWindow(window)
            }
            else -> super.onCloseWindow(window)
        }
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        when (kind) {
            0 -> {
                DebugLog.log()
                val newView = WebView(host as WebViewActivity)
                // resultMsg must be non-null here, or !! throws. Its obj carries the
                // WebViewTransport, and setting the new view and then sending the message hands
                // that view to the opener as the new window.
                val transport = resultMsg!!.obj as WebView.WebViewTransport
                transport.setWebView(newView)
                resultMsg.sendToTarget()
            }
            // Popup WebView whose links are opened in WebViewActivity
            else -> {
                view.url
                DebugLog.log()
                val newView = WebView(view.context)
                val transport = resultMsg!!.obj as WebView.WebViewTransport
                transport.setWebView(newView)
                resultMsg.sendToTarget()
                // This is assigned after the message is sent. The kind-1 client receives this
                // object as its host and reaches the HomeFragment through the public host
                // property.
                newView.webViewClient = AppWebViewClient(1, this)
                return true
            }
        }
        // Returning true tells WebView that a new window was supplied through resultMsg.
        return true
    }

    override fun onJsAlert(view: WebView, url: String?, message: String?, result: JsResult?): Boolean {
        when (kind) {
            0 -> {
                val activity = host as WebViewActivity
                if (!activity.isFinishing) {
                    // An alert has one button, so JsDialogCallback kind 0 confirms whatever button
                    // index arrives.
                    val dialog = SingleButtonDialog(message, activity.getString(R.string.ok), JsDialogCallback(result, 0))
                    // Because the dialog is not cancelable, back presses and outside touches
                    // cannot close it without a button answering the JsResult.
                    dialog.isCancelable = false
                    dialog.show(activity.getSupportFragmentManager(), "COMMON_ALERT_TAG")
                }
                // Returning true means WebView shows no alert of its own.
                return true
            }
            else -> {
                val fragment = host as HomeFragment
                if (!fragment.requireActivity().isFinishing) {
                    val dialog = SingleButtonDialog(message, fragment.getString(R.string.ok),
                        JsDialogCallback(result, 2))
                    dialog.isCancelable = false
                    dialog.show(fragment.parentFragmentManager, "COMMON_ALERT_TAG")
                }
                return true
            }
        }
    }

    override fun onJsConfirm(view: WebView, url: String?, message: String?, result: JsResult?): Boolean {
        when (kind) {
            0 -> {
                val activity = host as WebViewActivity
                if (!activity.isFinishing) {
                    val dialog = TwoButtonDialog(message, activity.getString(R.string.ok),
                        activity.getString(R.string.cancel), JsDialogCallback(result, 1))
                    dialog.isCancelable = false
                    dialog.show(activity.getSupportFragmentManager(), "COMMON_CONFIRM_TAG")
                }
                return true
            }
            else -> {
                val fragment = host as HomeFragment
                if (!fragment.requireActivity().isFinishing) {
                    val dialog = TwoButtonDialog(message, fragment.getString(R.string.ok),
                        fragment.getString(R.string.cancel), JsDialogCallback(result, 3))
                    dialog.isCancelable = false
                    dialog.show(fragment.parentFragmentManager, "COMMON_CONFIRM_TAG")
                }
                return true
            }
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        when (kind) {
            // Hide the progress bar once loading is complete
            0 -> {
                // Values below 100 leave the bar as it is. In the activity case
                // AppWebViewClient.onPageStarted shows it again.
                if (newProgress >= 100) {
                    val progressBar = (host as WebViewActivity).findViewById<View?>(R.id.pb_progress)
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE)
                    }
                }
                super.onProgressChanged(view, newProgress)
            }
            else -> {
                if (newProgress >= 100) {
                    (host as HomeFragment).hideView(R.id.pb_progress)
                }
                super.onProgressChanged(view, newProgress)
            }
        }
    }
}
