/*
 * Hosts the app's main WebView screen, with a native login form shown or hidden over it. Page
 * loads, back navigation, push links and login-state changes all go through loadUrl. loadUrl first
 * rewrites the WebView cookies through applySessionCookies, then posts the load to the view, and
 * it reads the JWT_TOKEN preference on every call to decide whether the session counts as logged
 * in. initFragment registers three broadcast receivers, and onDestroy unregisters them. initViews
 * configures the WebView, stores a device id under DEVICE_ADID and only then loads the start page.
 * Results from other activities come back through activity-result launchers and onActivityResult,
 * and reach the page as JavaScript calls through invokeJsCallback.
 */
package dralalia.app.ui.frag.home

import app.binding.HomeFragmentBinding
import app.data.ApiUrls
import app.data.AuthPrefs
import common.BrightType
import app.data.JsonUtils
import app.data.RootDetector
import common.SessionMode
import app.data.UrlPatterns
import dralalia.app.DkApp
import dralalia.app.R
import dralalia.app.rest.model.common.DkAddress
import dralalia.app.rest.model.common.GeoLocation
import dralalia.app.rest.model.common.ScriptData
import dralalia.app.ui.widget.DkWebView
import app.ext.setOnSingleClickListener
import app.jsbridge.WebScriptBridge
import app.notify.LocationService
import app.log.DebugLog
import login.LoginViewModel
import app.network.ApiClient
import picker.AddressPicker
import push.PushHolder
import app.ui.BaseFragment
import app.ui.LoginViewModelFactory
import app.ui.callback.FragmentResultObserver
import app.network.RequestDispatcher
import app.webview.AppChromeClient
import app.webview.HomeWebViewClient
import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.nio.charset.Charset
import java.util.UUID

class HomeFragment : BaseFragment<HomeFragmentBinding>(), View.OnKeyListener {

    /**
     * Held here for code outside this class to set and read; nothing in this class reads it.
     */
    var scriptData: ScriptData? = null
    override fun getLayoutId(): Int = R.layout.fr_home
    lateinit var dralaLiaViewModel: LoginViewModel
    var webView: DkWebView? = null
    var jsBridge: WebScriptBridge? = null
    /**
     * Only while this is non-null does a 200001 result in onActivityResult get forwarded to the
     * page.
     */
    var addressPicker: AddressPicker? = null
    /**
     * Main-looper handler, used to reset exitPending 2000 ms after the first back press on the
     * main page.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun initActivity() {
        // Removing FLAG_LAYOUT_NO_LIMITS keeps the content within the screen's normal layout area
        // rather than drawing past its bounds.
        hostActivity?.window?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            it.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
    }
    override fun initFragment() {
        val factory = LoginViewModelFactory(ApiClient.getApi())
        val provider = ViewModelProvider(this, factory)
        dralaLiaViewModel = provider.get(LoginViewModel::class.java)
        // Seeds the view model's webUrl, which the layout can read through the state binding set
        // in initViews.
        dralaLiaViewModel.webUrl.value = RootDetector.getWebUrl()

        // These receivers are registered against the fragment's context here and removed in
        // onDestroy, so the two calls must stay paired. RECEIVER_NOT_EXPORTED limits them to
        // broadcasts sent from within the app.
        ContextCompat.registerReceiver(
            requireContext(), authReceiver, IntentFilter("AUTHORIZATION_UPDATE_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            requireContext(), pushReceiver, IntentFilter("dralalia.app.action.PUSH_RECEIVE_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // The back press reaches this fragment as a local broadcast with action onBackPressed,
        // which backPressReceiver turns into handleBackPress.
        val localBroadcastManager = LocalBroadcastManager.getInstance(requireContext())
        val backPressFilter = IntentFilter("onBackPressed")
        localBroadcastManager.registerReceiver(backPressReceiver, backPressFilter)
    }
    override fun initViews(view: View) {
        dataBinding?.homeFragment = this
        dataBinding?.state = dralaLiaViewModel

        // A location service is created only when at least one of the location permissions is
        // already granted. Otherwise onSecondPermissionGranted creates it later.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
                locationService = LocationService(requireContext())
            }
        }

        dralaLiaViewModel.loginResult.observe(viewLifecycleOwner, FragmentResultObserver(this, 0))

        // The home web view: settings, clients and the page's "android" bridge
        webView = dataBinding?.webView
        webView?.let { view ->
            view.settings.apply {
                // JavaScript, DOM storage and multiple windows are enabled so the page can run
                // scripts, keep storage and open windows, which the chrome client then handles.
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                setSupportMultipleWindows(true)
            }
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                // Third-party cookies are accepted for this view as well, in addition to the
                // first-party cookies set by setCookies.
                setAcceptThirdPartyCookies(view, true)
            }
            view.webViewClient = HomeWebViewClient(this, view)
            view.webChromeClient = AppChromeClient(this, view)
            // The bridge gets a back-reference to this fragment. onActivityResult uses that
            // homeFragment reference to call invokeJsCallback.
            jsBridge = WebScriptBridge().also { it.homeFragment = this }
            view.addJavascriptInterface(jsBridge!!, "android")
            view.setOnKeyListener(this)
        }

        // Applies cookies and sets login-form visibility before any page is loaded.
        checkLoginState()

        // Runs last in initViews, after DEVICE_ADID is stored. loadUrl reapplies the cookies at
        // that point, so the first page load carries the udid and X-DRALALIA-STORE cookies built
        // from the new id.
        val onReady = {
            loadUrl(RootDetector.getWebUrl())
        }

        // Device id built from the serial number and ANDROID_ID, stored Base64-encoded
        val appContext = DkApp.instance
        // Serial stays empty unless READ_PHONE_STATE is granted. With an empty serial,
        // "".hashCode() is 0, so leastSigBits is 0.
        var serial: String? = ""
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (TextUtils.isEmpty(serial)) {
                serial = Build.SERIAL
            }
            if (TextUtils.isEmpty(serial)) {
                serial = ""
            }
        }
        val serialPart = StringBuilder("").append(serial).toString()
        val androidId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        // The ANDROID_ID hash is widened to Long with sign extension and becomes the UUID's high
        // half.
        val mostSigBits = StringBuilder("").append(if (TextUtils.isEmpty(androidId)) "" else androidId).toString().hashCode().toLong()
        // Shifting by 32 puts the serial hash in the upper half of the low 64 bits. The lowest 32
        // bits are therefore always zero, so the UUID string always ends in eight "0" digits.
        val leastSigBits = serialPart.hashCode().toLong() shl 32
        val encodedId: String? = Base64.encodeToString(
            UUID(mostSigBits, leastSigBits).toString().toByteArray(Charset.defaultCharset()), Base64.NO_WRAP
        )
        String(Base64.decode(encodedId ?: "", Base64.NO_WRAP), Charsets.UTF_8)
        DebugLog.log()
        val deviceId = encodedId ?: ""
        // commit() writes synchronously, so applySessionCookies reads the new id when onReady
        // calls loadUrl right after this.
        RootDetector.prefs?.edit()?.putString("DEVICE_ADID", deviceId)?.commit()

        onReady()

    }

    override fun onFirstPermissionGranted() {
        DebugLog.log()
    }

    override fun onFirstPermissionDenied() {
        DebugLog.log()
    }

    /**
     * Gives a second chance to create the location service after the user grants a location
     * permission on a later request.
     */
    override fun onSecondPermissionGranted() {
        DebugLog.log()
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationService = LocationService(requireContext())
        }
    }

    override fun onSecondPermissionDenied() {
        DebugLog.log()
    }
    override fun initClickListeners(view: View) {
        // Only the view with id textView is wired here; all of its clicks are routed through
        // onMenuClick.
        view.findViewById<View>(R.id.textView)?.let {
            it.setOnSingleClickListener { clicked -> onMenuClick(clicked) }
        }
    }

    /**
     * Reruns checkLoginState whenever an authorization-update broadcast arrives, so cookies and
     * the login form follow the stored token.
     */
    val authReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("AUTHORIZATION_UPDATE_ACTION" == intent?.action) {
                checkLoginState()
            }
        }
    }

    /**
     * Loads the pending push link and clears the shared holder only when a link is present. Push
     * data without a link stays in the holder until onResume clears it.
     */
    val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("dralalia.app.action.PUSH_RECEIVE_ACTION" == intent?.action) {
                val holder = PushHolder.dataHolder
                val pushData = holder.pushData
                if (pushData != null && pushData.hasLink()) {
                    loadUrl(pushData.link ?: RootDetector.getWebUrl())
                    holder.pushData = null
                }
            }
        }
    }

    val backPressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("onBackPressed" == intent?.action) {
                handleBackPress()
            }
        }
    }

    /**
     * True for 2000 ms after the first back press on the main page; a second press within that
     * window finishes the app's task stack.
     */
    var exitPending = false

    /**
     * Back navigation is decided from the current URL, in this order. First, a URL ending in
     * /order/info, with or without a trailing slash, goes to the start page. Next, a raw URL
     * ending in /pay, /order, /mypage or /menu also goes to the start page. If the URL matches
     * MAIN_PAGE_REGEX, a double press exits the app. Anything else goes back in the WebView
     * history.
     */
    fun handleBackPress() {
        webView?.let {
            DebugLog.log()
            it.url?.removeSuffix("/")?.let {
                if (it.endsWith("/order/info")) {
                    loadUrl(RootDetector.getWebUrl())

                    return
                }
            }

            // Unlike the check above, this one uses the URL as it is, so ".../pay" matches but
            // ".../pay/" does not.
            it.url?.let {
                if (it.endsWith("/pay") || it.endsWith(
                        "/order"
                    ) || it.endsWith(
                        "/mypage"
                    ) || it.endsWith("/menu")
                ) {
                    loadUrl(RootDetector.getWebUrl())

                    return
                }
            }

            if (it.url?.let {
                    UrlPatterns.MAIN_PAGE_REGEX.matches(it)
                } == true) {
                if (exitPending) {
                    requireActivity().finishAffinity()
                } else {
                    Toast.makeText(
                        requireContext(),
                        R.string.back_press_exit_app,
                        Toast.LENGTH_SHORT
                    ).show()
                    exitPending = true
                    mainHandler.postDelayed({ exitPending = false }, 2000)
                }
            } else {
                it.goBack()
            }
        }
    }

    /**
     * With a stored token, all existing cookies are first cleared (FIRST_LAUNCH), the login form
     * is hidden and login cookies are set. With no token, the form is shown and default cookies
     * are set.
     */
    fun checkLoginState() {
        val hasJwtToken = (RootDetector.prefs?.getString("JWT_TOKEN", "") ?: "").length > 0
        if (hasJwtToken) {
            applySessionCookies(SessionMode.FIRST_LAUNCH)
        }
        setLoginFormVisible(!hasJwtToken)

        val mode = if (hasJwtToken) SessionMode.LOGIN else SessionMode.DEFAULT
        applySessionCookies(mode)
    }

    // The web page asked for the native login form
    fun showLogin(visible: Boolean) {
        setLoginFormVisible(visible)
    }

    // The contacts permission request failed: back to the web home page
    fun returnToWebHome() {
        loadUrl(RootDetector.getWebUrl())
    }

    /**
     * Clears both text fields and the credentials held in the view model; the password is replaced
     * by an empty char array.
     */
    fun clearInputs() {
        dataBinding?.includedLayout?.idEditText?.setText("")
        dataBinding?.includedLayout?.passwordEditText?.setText("")
        dralaLiaViewModel.userId = ""
        dralaLiaViewModel.password = CharArray(0)
    }

    /**
     * Cookies are refreshed before every load. The load itself is posted to the view's queue, so
     * this can be called from receivers and bridge callbacks.
     */
    fun loadUrl(url: String) {
        val hasJwtToken = (RootDetector.prefs?.getString("JWT_TOKEN", "") ?: "").length > 0
        val mode = if (hasJwtToken) SessionMode.LOGIN else SessionMode.DEFAULT
        applySessionCookies(mode)
        webView?.let { view -> view.post { view.loadUrl(url) } }
    }

    fun onMenuClick(view: View) {
        // Every click, whichever branch it takes, ends by hiding the soft keyboard for the clicked
        // view's window.
        DebugLog.log(view.id, R.id.res_0x7f0a011d_layout_main_webview)
        when (view.id) {
            R.id.res_0x7f0a011d_layout_main_webview -> {
                // This id is not handled in getMenuPath, so it falls to that method's else branch
                // and loads buildWebUrl("").
                loadUrl(getMenuPath(view.id))
                setLoginFormVisible(false)
            }
            R.id.res_0x7f0a011c_layout_login_btn_login -> {
                dralaLiaViewModel.login(requireContext())
            }
            R.id.res_0x7f0a003e_browse_item_join, R.id.res_0x7f0a003d_browse_item_find_id, R.id.res_0x7f0a0042_browse_item_find_pw -> {
                loadUrl(getMenuPath(view.id))
                setLoginFormVisible(false)
            }
            // Ids listed in this branch and the survey branch below do nothing here apart from the
            // keyboard hide that follows.
            R.id.res_0x7f0a003c_browse_image_back, R.id.res_0x7f0a003b_browse_image_comment, R.id.res_0x7f0a003f_browse_image_sound, R.id.res_0x7f0a0041_browse_image_share -> {
            }
            R.id.res_0x7f0a0043_browse_item_repost -> {
                setLoginFormVisible(true)
            }
            R.id.res_0x7f0a0040_browse_image_survey_close, R.id.res_0x7f0a0048_browse_item_zero_survey -> {
            }
            else -> {
                DebugLog.log()
            }
        }

        requireContext().getSystemService(Context.INPUT_METHOD_SERVICE).let {
            val imm = it as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * funcParam is inserted as-is between the parentheses, so callers must quote and escape string
     * arguments themselves, as onActivityResult does with escapeJsString.
     */
    fun invokeJsCallback(callbackFunc: String, funcParam: String) {
        val jsCallbackJs = "javascript:${callbackFunc}(${funcParam})"
        DebugLog.log()
        webView?.post { webView?.loadUrl(jsCallbackJs) }
    }

    fun escapeJsString(value: String): String {
        // The extra 16 chars of capacity leave room for a few escapes before the builder has to
        // grow.
        val sb = StringBuilder(value.length + 16)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '%' -> sb.append("\\x25")
                '<' -> sb.append("\\x3c")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    fun setScreenBrightness(brightType: BrightType) {
        requireActivity().runOnUiThread {
            val window = requireActivity().window
            val params = window.attributes
            // CURRENT hands brightness back to the system setting; any other type forces full
            // brightness for this window.
            params.screenBrightness = if (brightType == BrightType.CURRENT) {
                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            } else {
                WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
            }
            window.attributes = params
        }
    }

    var activityLauncher: ActivityResultLauncher<Intent>? = null
    // Popups and ORDER_POST pages open WebViewActivity through this; its result loads STRING_DATA or reloads
    val webViewActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), RequestDispatcher(0, this))
    /**
     * Result code 200001 carries a selected name and value. They are wrapped as userName and
     * userPhone in a DkAddress, turned into JSON, escaped, single-quoted and passed to the page
     * callback named by the picker's script.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    var selectedName = bundle.getString("selectedName")
                    var selectedData = bundle.getString("selectedData")

                    addressPicker?.let {
                        val addressData = DkAddress.AddressData()
                        addressData.userName = selectedName
                        addressData.userPhone = selectedData
                        val address = DkAddress()
                        address.addrData = addressData
                        val json = JsonUtils.toJson(address)
                        val param = "'${escapeJsString(json)}'"
                        (it.bridge as WebScriptBridge).homeFragment.invokeJsCallback((it.script as ScriptData).selectCallbackFunc(), param)
                    }

                }
            }
        }
    }

    /**
     * Only the key-down of BACK is consumed. The key-up and every other key return false and pass
     * on to normal handling.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?) = when {
        event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK -> {
            handleBackPress()

            true
        }
        else -> {
            false
        }
    }
    override fun onAttach(context: Context) {
        // Registration happens in onAttach, before the fragment is created, as activity-result
        // registration requires. A RESULT_OK result re-evaluates the login state.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                checkLoginState()
            }
        }

        super.onAttach(context)
    }

    override fun onResume() {
        // Push data is consumed once here. A link is loaded only for a push that arrived in the
        // background and has a link, but the holder is cleared in every case.
        val holder = PushHolder.dataHolder
        val pushData = holder.pushData
        if (pushData != null) {
            if (pushData.fromBackground && pushData.hasLink()) {
                val link = (pushData.link ?: RootDetector.getWebUrl())
                loadUrl(link)
            }
            holder.pushData = null
        }

        super.onResume()
    }

    override fun onDestroy() {
        // Undoes the registrations from initFragment and stops location updates. Any exception
        // from these calls is ignored so that super.onDestroy still runs.
        try {
            requireContext().unregisterReceiver(authReceiver)
            requireContext().unregisterReceiver(pushReceiver)

            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(backPressReceiver)

            val service = locationService
            if (service != null) {
                service.locationManager?.removeUpdates(service)
            }
            locationService = null
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    /**
     * Posted to the UI thread because it is also called from receivers and bridge callbacks.
     */
    fun setLoginFormVisible(visible: Boolean) {
        requireActivity().runOnUiThread {
            dataBinding?.includedLayout?.root?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Builds 16 name=value cookie strings, plus auth when an authorization value exists. LOGIN
     * adds a second accessToken entry after the first, and setCookies applies the list in order.
     * FIRST_LAUNCH sets nothing; it removes all cookies and session cookies, then flushes.
     */
    fun applySessionCookies(sessionMode: SessionMode) {
        var accessToken = AuthPrefs.getJwtToken()
        var udid = RootDetector.prefs?.getString("DEVICE_ADID", "") ?: ""
        var authorization = AuthPrefs.getAuthorization()
        // A missing stored location falls back to a default GeoLocation, so the latitude and
        // longitude cookies are always present.
        var geoLocation = AuthPrefs.getGeoLocation() ?: GeoLocation()

        val osVersion = "os=${Build.VERSION.RELEASE}"
        val appVersion = "app_version=${AuthPrefs.getAppVersion()}"
        val appType = "app_type=A"
        val isApp = "isApp=Y"
        val udidCookie = "udid=${udid}"
        val latitude = "latitude=${geoLocation.latitude}"
        val longitude = "longitude=${geoLocation.longitude}"
        val accessTokenCookie = "accessToken=${AuthPrefs.getJwtToken()}"
        val xAppId = "X-DRALALIA-APP-ID=dralalia"
        val xAppType = "X-DRALALIA-APP-TYPE=A"
        val xAccessToken = "X-DRALALIA-ACCESS-TOKEN=${accessToken}"
        val xAuthToken = "X-DRALALIA-AUTH-TOKEN=DRALALIA_APP"
        val xAppVersion = "X-DRALALIA-APP-VERSION=${AuthPrefs.getAppVersion()}"
        val xStore = "X-DRALALIA-STORE=${udid}"
        val xChannel = "X-DRALALIA-CHANNEL=A"
        val authorizationCookie = "Authorization=${authorization}"
        val cookies = mutableListOf(
            osVersion, appVersion, appType, isApp, udidCookie, latitude, longitude, accessTokenCookie,
            xAppId, xAppType, xAccessToken, xAuthToken, xAppVersion, xStore, xChannel, authorizationCookie
        )

        if (!TextUtils.isEmpty(authorization)) {
            cookies.add("auth=${authorization}")
        }

        when(sessionMode) {
            SessionMode.LOGIN -> {
                val safeToken = AuthPrefs.getJwtToken()
                cookies.add("accessToken=${safeToken}")
                setCookies(cookies)
            }
            SessionMode.DEFAULT -> {
                setCookies(cookies)
            }
            SessionMode.FIRST_LAUNCH -> {
                var manager = CookieManager.getInstance()

                manager.removeAllCookies { }
                manager.removeSessionCookies { }
                manager.flush()
            }
        }
    }

    /**
     * Every cookie is set against the same host URL from RootDetector.getHost(ApiUrls.COOKIE). The
     * callbacks only log.
     */
    fun setCookies(cookies: MutableList<String>) {
        val manager = CookieManager.getInstance()
        manager.acceptCookie()
        for (cookie in cookies) {
            val url = RootDetector.getHost(ApiUrls.COOKIE)
            val callback = ValueCallback<Boolean> { DebugLog.log() }
            manager.setCookie(url, cookie, callback)
        }
    }

    companion object {
        /**
         * Maps the join, find-id and find-pw ids to their paths. Any other id yields
         * buildWebUrl("").
         */
        fun getMenuPath(id: Int): String {
            return RootDetector.buildWebUrl(
                when(id) {
                    R.id.res_0x7f0a003e_browse_item_join -> {
                        "/join/step1"
                    }
                    R.id.res_0x7f0a003d_browse_item_find_id -> {
                        "/join/findId"
                    }
                    R.id.res_0x7f0a0042_browse_item_find_pw -> {
                        "/join/findPw"
                    }
                    else -> {
                        ""
                    }
                }

            )
        }
    }

    override fun onDestroyView() {
        // stopLoading is posted to the view's queue, so it runs after work already queued on the
        // view, such as posted loads.
        webView?.let { view -> view.post { view.stopLoading() } }
        super.onDestroyView()
    }

}
