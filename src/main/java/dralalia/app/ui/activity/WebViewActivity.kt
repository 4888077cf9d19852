package dralalia.app.ui.activity

import app.data.RootDetector

import app.ui.PortraitActivity

import app.webview.WebAppBridge
import app.webview.AppChromeClient
import app.webview.AppWebViewClient
import app.webview.WebAppWindowBridge
import app.webview.WebViewJsBridge
import app.webview.CookieSyncRunnable
import app.webview.UrlLoadRunnable

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.databinding.DataBindingUtil

import dralalia.app.R
import dralalia.app.rest.model.common.ScriptData
import dralalia.app.rest.model.common.UriData
import dralalia.app.ui.widget.DkWebView

import app.binding.WebViewBinding

import app.log.DebugLog

import java.net.URISyntaxException
import java.net.URLDecoder
import java.nio.charset.Charset

class WebViewActivity : PortraitActivity(), View.OnKeyListener {

    companion object {
        const val DEFAULT_FLAG = 0

        private val DEFAULT_CHARSET: Charset = Charset.forName("UTF-8")

        fun findParamValue(findParamString: String?, queryParamPair: MutableList<String>): String {
            val matches: MutableList<String> = ArrayList<String>()
            for (item in queryParamPair) {
                if (item.startsWith(findParamString!!)) matches.add(item)
            }
            return if (matches.isEmpty()) "" else matches[0].replace("$findParamString=", "")
        }
    }

    lateinit var mWebView: DkWebView
    /**
     * Assigned only when STRING_DATA is present and is not ORDER_POST; initViews checks
     * isInitialized before reading it.
     */
    lateinit var uriData: UriData
    /**
     * Set from OBJECT_DATA on the ORDER_POST path and, when non-null, takes priority over uriData
     * for the first load.
     */
    var scriptData: ScriptData? = null

    override fun initViews() {
        supportActionBar?.hide()
        val stringData = intent.extras?.getString("STRING_DATA") ?: ""
        if ("ORDER_POST" == stringData) {
            scriptData = intent.extras?.getParcelable("OBJECT_DATA")
        } else {
            val args = intent.getStringExtra("STRING_DATA")
            args?.let { data ->
                val queryParamPair = data.replace("app://openPopupWebView?", "").split("&")
                uriData = UriData().apply {
                    title = URLDecoder.decode(findParamValue("title", queryParamPair.toMutableList()), "UTF-8")
                    link = findParamValue("link", queryParamPair.toMutableList())
                    type = findParamValue("type", queryParamPair.toMutableList())
                    redirectUrl = findParamValue("redirectUrl", queryParamPair.toMutableList())
                }
                uriData.string()
                DebugLog.log()
            } ?: run {
                Toast.makeText(this, "정보가 유효하지 않습니다.", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        val binding: WebViewBinding = DataBindingUtil.setContentView(this, R.layout.at_webview)
        mWebView = binding.webView
        mWebView.isFocusable = true
        setFinishOnTouchOutside(true)
        mWebView.webViewClient = AppWebViewClient(0, this)
        // Where a setting is assigned more than once, such as cache mode and wide viewport, the
        // last assignment is the one in effect.
        mWebView.apply {
            settings.javaScriptEnabled = true
            settings.setJavaScriptCanOpenWindowsAutomatically(true)
            settings.domStorageEnabled = true
            settings.setSupportMultipleWindows(true)
            settings.setUseWideViewPort(true)
            settings.setLoadWithOverviewMode(true)
            settings.domStorageEnabled = true
            settings.setAllowFileAccess(true)
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
            settings.setLoadsImagesAutomatically(true)
            settings.setDatabaseEnabled(true)
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
            settings.setEnableSmoothTransition(true)
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
            settings.setGeolocationEnabled(true)
            settings.setTextZoom(100)
            settings.setSupportZoom(true)
            settings.setBuiltInZoomControls(true)
            settings.setDisplayZoomControls(false)
            settings.setUseWideViewPort(false)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                setAcceptThirdPartyCookies(mWebView, true);
            }
        }
        mWebView.requestDisallowInterceptTouchEvent(true)
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        WebView.setWebContentsDebuggingEnabled(false)
        // Posted before any load, so the cookie sync runs ahead of the UrlLoadRunnable queued by
        // loadUrl at the end of this method.
        mWebView.post(CookieSyncRunnable(0))
        mWebView.webChromeClient = AppChromeClient(this)
        // Page scripts reach each bridge object under its given name, e.g. window.android, on
        // every page this WebView loads.
        mWebView.addJavascriptInterface(WebAppBridge(this), "android")
        mWebView.addJavascriptInterface(WebAppWindowBridge(this), "hybrid")
        mWebView.addJavascriptInterface(WebViewJsBridge(this), "TeleditApp")
        mWebView.isFocusableInTouchMode = true
        mWebView.requestFocus()
        mWebView.clearCache(true)
        mWebView.clearHistory()
        mWebView.setOnKeyListener(this)
        if (scriptData != null) {
            // A ScriptData with a null link loads an empty string.
            loadUrl(scriptData?.link ?: "")
        } else if (::uriData.isInitialized) {
            uriData.link?.let { loadUrl(it) }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.at_webview
    }

    /**
     * WebView에 URL을 로드
     */
    fun loadUrl(url: String) {
        // View.post queues the load on the UI thread's message queue, so it runs there whichever
        // thread calls this.
        mWebView.post(UrlLoadRunnable(mWebView, url, 0))
    }

    /**
     * 결제/보안 앱 스킴은 외부 앱으로 넘기고, 그 외에는 WebView에 로드
     */
    fun handleExternalUrl(url: String?): Boolean {
        // Any URL containing or starting with one of these payment, security-app or store patterns
        // goes to another app. A null URL matches none of them and falls to the else branch, which
        // loads an empty string.
        if (url?.contains("cloudpay") == true
            || url?.contains("hanaansim") == true || url?.contains("citispayapp") == true
            || url?.contains("citicardapp") == true || url?.contains("mvaccine") == true
            || url?.contains("com.TouchEn.mVaccine.webs") == true || url?.contains("market://") == true
            || url?.contains("smartpay") == true || url?.contains("com.ahnlab.v3mobileplus") == true
            || url?.contains("droidxantivirus") == true || url?.contains("v3mobile") == true
            || url?.endsWith(".apk") == true || url?.contains("market://")  == true
            || url?.contains("ansimclick") == true || url?.contains("market://details?id=com.shcard.smartpay") == true
            || url?.contains("shinhan-sr-ansimclick://") == true || url?.contains("http://m.ahnlab.com/kr/site/download") == true
            || url?.contains("com.lotte.lottesmartpay") == true || url?.startsWith("lottesmartpay://") == true
            || url?.contains("http://market.android.com") == true || url?.contains("smhyundaiansimclick://") == true
            || url?.contains("smshinhanansimclick://") == true || url?.contains("smshinhancardusim://") == true
            || url?.contains("smartwall://") == true || url?.contains("appfree://") == true || url?.startsWith("kb-acp://") == true
            || url?.startsWith("intent://") == true || url?.startsWith("ahnlabv3mobileplus") == true
            || url?.contains("smhyundaiansimclick") == true || url?.contains("smshinhanansimclick") == true
            || url?.contains("shinhan-sr-ansimclick") == true || url?.contains("vguard") == true
            || url?.contains("vguardstart") == true || url?.contains("vguardend") == true
            || url?.contains("droidx3host") == true || url?.contains("mpocket.online.ansimclick") == true
            || url?.contains("hdcardappcardansimclick") == true ||  url?.contains("nhappcardansimclick") == true
            || url?.contains("nonghyupcardansimclick") == true ||  url?.contains("tswansimclick") == true
            || url?.contains("payco") == true ||  url?.contains("samsungpay") == true
        ) {
            var intent: Intent? = null
            try {
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    // a web page names no component or selector of its own
                    intent?.let { it.component = null; it.selector = null; startActivity(it) }
                    return true
                } catch (ex: URISyntaxException) {
                    ex.message
                    DebugLog.log()
                    return true
                } catch (e: ActivityNotFoundException) {
                    intent?.`package`?.let {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$it")))
                    }
                    return true
                }
            } catch (marketError: ActivityNotFoundException) {
                DebugLog.log()
                if (url?.startsWith("vguardend://") == true) {
                    "WebViewActivity -> Skip : $url"
                    DebugLog.log()
                    return true
                }
                return false
            }
        } else {
            loadUrl(url ?: "")
            return false
        }
    }

    /**
     * Acts only on back-key down events and returns false otherwise, so other keys and key-up
     * events keep their default handling.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if ((event?.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            when {
                // A null URL passes every check here, since null?.contains(...) != true and null
                // != the built URL are both true, so it takes the history branch.
                mWebView.url?.contains("/orderinfo/confirm") != true
                        && mWebView.url?.contains("/orderinfo/detail") != true
                        && mWebView.url?.contains("/Danal/WebAuth/Web/Start.php") != true
                        && mWebView.url?.contains("/Danal/WebAuth/Web/Start2.php") != true
                        && mWebView.url?.contains("/Danal/WebAuth/Web/Deliver2.php") != true
                        && mWebView.url?.contains("redirect") != true
                        && mWebView.url != RootDetector.buildWebUrl("/app/web/chargecard/pay")
                        && mWebView.url?.contains(RootDetector.buildWebUrl("/order_info")) != true -> {
                    // Goes back within the WebView while it has history; at the first page the
                    // activity's own back handling runs.
                    when (mWebView.canGoBack()) {
                        true -> mWebView.goBack()
                        else -> super.onBackPressed()
                    }
                    return true
                }
                else -> {
                    // On the listed order, authentication, redirect and charge-card pages, back
                    // skips the page history and goes straight to the activity's back handling.
                    super.onBackPressed()
                    return true
                }
            }
        }
        return false
    }
}
