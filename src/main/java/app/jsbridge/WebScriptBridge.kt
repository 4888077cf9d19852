/*
 * Exposes native actions to pages in the app's WebView through methods marked
 * @JavascriptInterface. Each method parses its JSON argument into ScriptData, acts through the
 * attached HomeFragment, shared preferences or an Android intent, and may answer by naming a
 * JavaScript function for invokeCallback. String results are wrapped in single quotes so the page
 * receives a string literal, while booleans and the comma-joined location are passed bare.
 * homeFragment must be assigned before the page calls any method, because every method reaches it.
 */
package app.jsbridge

import picker.AddressPicker

import app.permission.RxPermission

import app.data.AuthPrefs
import app.data.JsonUtils
import app.data.RootDetector
import common.BrightType
import common.SessionMode

import app.log.DebugLog

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.widget.Toast

import dralalia.app.R
import dralalia.app.rest.model.common.GeoLocation
import dralalia.app.rest.model.common.ScriptData
import dralalia.app.ui.activity.WebViewActivity
import dralalia.app.ui.frag.home.HomeFragment

/**
 * App Service WebView JS 브릿지.
 * 이 클래스의 public 메서드는 난독화 처리되지 않아야 합니다(JS에서 직접 호출).
 */
class WebScriptBridge {

    /**
     * Set by the owner before the page runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var homeFragment: HomeFragment

    /**
     * Sends func and an already formatted value to the page through the fragment. Callers add any
     * quoting and escaping themselves.
     */
    fun invokeCallback(func: String, value: String) {
        homeFragment.invokeJsCallback(func, value)
    }

    @JavascriptInterface
    fun fn_bright(jsonStr: String) {
        DebugLog.debug()
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        // Only "Y", in any case, gives MAX. Any other value, including a null data field, restores
        // the current brightness.
        val isOn = "Y".equals(scriptData.data, ignoreCase = true)
        val fragment = homeFragment
        if (isOn)
            fragment.setScreenBrightness(BrightType.MAX)
        else
            fragment.setScreenBrightness(BrightType.CURRENT)
    }

    @JavascriptInterface
    fun fn_callBack(jsonStr: String) {
        val fragment = homeFragment
        // Without the permission, this call only asks for it and returns. The contact picker opens
        // on a later call, once the permission is held.
        if (!fragment.hasPermission(Manifest.permission.READ_CONTACTS)) {
            RxPermission(fragment.requireActivity())
                .setRationaleTitle(fragment.getString(R.string.perm_title_contacts))
                .setRationaleMessage("주소록 접근 권한을 허용해주세요.")
                .setPermissions(Manifest.permission.READ_CONTACTS)
                .request()
                .subscribe(
                    io.reactivex.functions.Consumer {
                        DebugLog.debug()
                    },
                    io.reactivex.functions.Consumer {
                        DebugLog.error()
                        // On error the WebView goes back to its home page.
                        homeFragment.returnToWebHome()
                    }
                )
            return
        }
        val callback = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        DebugLog.debug()
        // 주소록에서 선택한 전화번호를 전달받을 콜백
        fragment.addressPicker = AddressPicker(this, callback)
        val intent = Intent(Intent.ACTION_PICK)
        intent.data = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        // The pick result comes back to the fragment under request code 200001.
        fragment.startActivityForResult(intent, 200001, null)
    }

    @JavascriptInterface
    fun fn_callUrl(jsonStr: String) {
        DebugLog.debug()
        val naviUrl = JsonUtils.fromJson(ScriptData::class.java, jsonStr).data
        // A request with no data is ignored.
        if (naviUrl == null) { return }
        homeFragment.openUrl(naviUrl)
    }

    @JavascriptInterface
    fun fn_directCall(jsonStr: String) {
        val fragment = homeFragment
        // JavaScript interface methods run off the main thread. That is why the Toast in the else
        // branch is posted with runOnUiThread.
        if (fragment.hasPermission(Manifest.permission.CALL_PHONE)) {
            val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + scriptData.phoneNumber))
            fragment.startActivity(intent)
        } else {
            fragment.hostActivity?.runOnUiThread {
                Toast.makeText(fragment.requireContext(), "전화 걸기 권한이 없습니다.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @JavascriptInterface
    fun fn_directLogin(jsonStr: String) {
        val scriptData: ScriptData? = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        val fragment = homeFragment
        if (scriptData != null) {
            // The parsed request stays on the fragment so it can still be used after the login
            // started below.
            fragment.scriptData = scriptData
            val viewModel = fragment.dralaLiaViewModel
            viewModel.userId = scriptData.loginId
            viewModel.setPassword(scriptData.loginPw)
            viewModel.login(fragment.requireContext())
        }
    }

    @JavascriptInterface
    fun fn_fcmToken(jsonStr: String) {
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        // If prefs is null or holds no token, the page gets the empty literal ''.
        val token = RootDetector.prefs?.getString("FCM_TOKEN", "") ?: ""
        DebugLog.debug()
        invokeCallback(scriptData.selectCallbackFunc(), "'$token'")
    }

    @JavascriptInterface
    fun fn_location(jsonStr: String) {
        DebugLog.debug()
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        // When the key is missing, "{}" is parsed into a GeoLocation. An empty stored string falls
        // back to a default-constructed GeoLocation.
        val geoStr = RootDetector.prefs?.getString("GEO_LOCATION", "{}") ?: "{}"
        val location = if (TextUtils.isEmpty(geoStr)) GeoLocation() else JsonUtils.fromJson(GeoLocation::class.java, geoStr)
        if (scriptData.hasCallbackFunction()) {
            // The value is sent unquoted as "latitude,longitude", unlike getLocation, which sends
            // the whole GeoLocation as a quoted JSON string.
            invokeCallback(
                scriptData.callbackFunc,
                "${location.latitude},${location.longitude}"
            )
        }
    }

    @JavascriptInterface
    fun fn_login() {
        homeFragment.showLogin(true)
    }

    @JavascriptInterface
    fun fn_logout() {
        val fragment = homeFragment
        // Session cookies are reset to the first-launch state, and the stored JWT and device id
        // are blanked, before checkLoginState and the reload of the web URL see the new state.
        fragment.applySessionCookies(SessionMode.FIRST_LAUNCH)
        RootDetector.prefs?.edit()?.putString("JWT_TOKEN", "")?.commit()
        AuthPrefs.clearSession()
        RootDetector.prefs?.edit()?.putString("DEVICE_ADID", "")?.commit()
        fragment.checkLoginState()
        AuthPrefs.clearSession()
        fragment.loadUrl(RootDetector.getWebUrl())
    }

    @JavascriptInterface
    fun fn_winOpen(jsonStr: String) {
        DebugLog.debug()
        val scriptData: ScriptData? = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        if (scriptData == null) { return }
        scriptData.string()
        DebugLog.debug()
        val fragment = homeFragment
        val launcher = fragment.webViewActivityResultLauncher
        val intent = Intent(fragment.requireContext(), WebViewActivity::class.java)
        val bundle = Bundle()
        // WebViewActivity receives the whole ScriptData as a Parcelable, together with the fixed
        // mode string "ORDER_POST". Its result returns through the fragment's launcher.
        bundle.putParcelable("OBJECT_DATA", scriptData)
        bundle.putString("STRING_DATA", "ORDER_POST")
        intent.putExtras(bundle)
        launcher.launch(intent)
    }

    @JavascriptInterface
    fun getJson(jsonStr: String) {
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        val value = RootDetector.prefs?.getString(scriptData.key, "") ?: ""
        // The stored text is escaped before it is quoted. After
        // setJson('{"key":"k","callbackFunc":"cb"}'), a getJson call for key k gets back that
        // whole JSON text, not just one field.
        invokeCallback(scriptData.callbackFunc, "'${homeFragment.escapeJsString(value)}'")
    }

    @JavascriptInterface
    fun getLocation(jsonStr: String) {
        DebugLog.debug()
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        val geoStr = RootDetector.prefs?.getString("GEO_LOCATION", "{}") ?: "{}"
        val location = if (TextUtils.isEmpty(geoStr)) GeoLocation() else JsonUtils.fromJson(GeoLocation::class.java, geoStr)
        val value = JsonUtils.toJson(location)
        if (scriptData.hasCallbackFunction()) {
            invokeCallback(scriptData.callbackFunc, "'$value'")
        }
    }

    @JavascriptInterface
    fun getPushToken(jsonStr: String) {
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        val token = RootDetector.prefs?.getString("FCM_TOKEN", "") ?: ""
        DebugLog.debug()
        invokeCallback(scriptData.callbackFunc, "'$token'")
    }

    @JavascriptInterface
    fun getVersion(jsonStr: String) {
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        val fragment = homeFragment
        var versionName: String? = null
        try {
            val ctx = fragment.requireContext()
            val pm = ctx.packageManager
            // A missing package throws NameNotFoundException. That case and a null versionName
            // both become "unknown".
            val packageInfo = pm.getPackageInfo(ctx.packageName, PackageManager.GET_META_DATA)
            versionName = packageInfo?.versionName
        } catch (ignore: PackageManager.NameNotFoundException) {}
        if (versionName == null) { versionName = "unknown" }
        invokeCallback(scriptData.callbackFunc, "'$versionName'")
    }

    @JavascriptInterface
    fun openUrlEx(jsonStr: String) {
        DebugLog.debug()
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        // Requests without a URL return before the callback, so the page hears nothing.
        if (!scriptData.hasUrl()) { return }
        homeFragment.openUrl(scriptData.url)
        if (scriptData.hasCallbackFunction()) {
            invokeCallback(scriptData.callbackFunc, "true")
        }
    }

    @JavascriptInterface
    fun resetScreenBrightness() {
        homeFragment.setScreenBrightness(BrightType.CURRENT)
    }

    @JavascriptInterface
    fun setJson(jsonStr: String) {
        DebugLog.debug()
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        var success = false
        // 전달받은 JSON 원문 전체를 key 로 저장
        RootDetector.prefs?.edit()?.putString(scriptData.key, jsonStr)?.let { success = it.commit() }
        if (scriptData.hasCallbackFunction()) {
            invokeCallback(scriptData.callbackFunc, "$success")
        }
    }

    @JavascriptInterface
    fun setMaxScreenBrightness() {
        homeFragment.setScreenBrightness(BrightType.MAX)
    }

    @JavascriptInterface
    fun shareURL(jsonStr: String) {
        DebugLog.debug()
        val scriptData = JsonUtils.fromJson(ScriptData::class.java, jsonStr)
        if (!scriptData.hasUrl()) { return }
        val fragment = homeFragment
        try {
            val context: Context = fragment.requireActivity()
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, scriptData.title)
            // The description and URL are joined with a newline and then trimmed. An empty
            // description gives only the URL, because the leading newline is trimmed away.
            intent.putExtra(Intent.EXTRA_TEXT, "${scriptData.desc}\n${scriptData.url}".trim())
            context.startActivity(Intent.createChooser(intent, fragment.getString(R.string.share_title)))
        } catch (e: ActivityNotFoundException) {
            // When no activity can handle the share, the error is only logged, and the callback
            // below still reports true.
            DebugLog.error()
        }
        if (scriptData.hasCallbackFunction()) {
            invokeCallback(scriptData.callbackFunc, "true")
        }
    }

    @JavascriptInterface
    fun terminate(value: String) {
        // The argument is ignored. The call finishes the activity that hosts the fragment.
        homeFragment.requireActivity().finish()
    }
}
