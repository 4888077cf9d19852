/*
 * Checks the user id and password, builds a login request with a device hash and push token, calls
 * the login API in viewModelScope, and reports each stage to loginResult as a Resource. Callers
 * set userId and call setPassword before login, since buildLoginReq reads both fields at request
 * time. loginResultState and sysInfoResultLive refer to the same LiveData objects as loginResult
 * and sysInfoResultHolder.
 */
package login

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.RootDetector
import dralalia.app.DkApp
import dralalia.app.R
import dralalia.app.rest.model.req.LoginReq
import app.log.DebugLog
import app.network.AppApi
import app.data.Resource
import app.data.Status
import java.util.Objects
import java.util.UUID
import java.util.regex.Pattern
import kotlinx.coroutines.launch

class LoginViewModel(api: AppApi) : ViewModel() {
    val api: AppApi
    var userId: CharSequence = ""

    var password: CharArray = charArrayOf()
    val webUrl: MutableLiveData<Any> = MutableLiveData()
    val loginResult: MutableLiveData<Any> = MutableLiveData()
    /**
     * Same object as loginResult, so observers of either name receive every posted value.
     */
    val loginResultState: MutableLiveData<Any> = loginResult
    val sysInfoResultHolder: MutableLiveData<Any> = MutableLiveData()
    val sysInfoResultLive: MutableLiveData<Any> = sysInfoResultHolder


    init {
        this.api = api
    }

    // the device id is derived from the serial number and ANDROID_ID
    private fun buildLoginReq(): LoginReq {
        var deviceId = ""
        val uuid = ""
        val serial = ""
        val androidId = ""
        val ctx: Context = DkApp.instance
        // Build.SERIAL is read only when READ_PHONE_STATE is granted.
        if (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            deviceId = (if (TextUtils.isEmpty(serial))
                Build.SERIAL
            else serial)
            if (TextUtils.isEmpty(deviceId)) deviceId = uuid
        }
        deviceId += uuid

        val secureAndroidId = Settings.Secure.getString(
            ctx.getContentResolver(),
            Settings.Secure.ANDROID_ID
        )
        // TextUtils.isEmpty also treats a null ANDROID_ID as empty, so the fallback covers both
        // cases.
        val androidIdPart = androidId + (if (TextUtils.isEmpty(secureAndroidId)) androidId else secureAndroidId)
        // mostSigBits is the sign-extended hash of androidIdPart. leastSigBits is deviceId's hash
        // shifted left 32, so its low 32 bits are always zero; a hash of 1 gives 0x100000000.
        val uuidHash = UUID(
            androidIdPart.hashCode().toLong(),
            (deviceId.hashCode().toLong() shl 32)
        ).toString()
        // A null RootDetector.prefs or a missing key becomes an empty token below.
        val fcmToken = RootDetector.prefs?.getString("FCM_TOKEN", "")
        val loginReq = LoginReq(
            userId.toString(),
            String(password),
            udid = uuidHash,
            pushToken = fcmToken ?: ""
        )
        return loginReq
    }

    fun setPassword(value: CharSequence) {
        Objects.toString(value)
        DebugLog.log()
        // The password is kept as a char array, and buildLoginReq and login turn it back into a
        // String when they need it.
        password = value.toString().toCharArray()
    }

    // checks the input first, then logs in
    fun login(ctx: Context) {
        // 0 means the user id is empty, 1 means the password is empty, and 2 means the password
        // fails the pattern. The pattern needs a digit, a lowercase letter, no whitespace and 4 to
        // 14 characters: "abc1" matches, while "ABC1" has no lowercase letter and gets 2.
        val error: Int = if (TextUtils.isEmpty(userId)) {
            0
        } else {
            val pwd = String(password)
            if (TextUtils.isEmpty(pwd)) {
                1
            } else if (!Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=[\\S]+$).{4,14}$").matcher(pwd).matches()) {
                2
            } else {
                -1
            }
        }

        // an empty user id or password stops here
        if (error in 0..1) {
            val resource = Resource<Any>(
                Status.ERROR, null,
                ctx.getString(R.string.err_input)
            )
            loginResult.postValue(resource)
            return
        }

        // If the input field check passes, try to get a response from the login API
        viewModelScope.launch {
            // LOADING is posted first so observers can show progress. postValue can be called from
            // any thread.
            loginResult.postValue(Resource<Any>(Status.LOADING, null, null))
            try {
                val loginReq = buildLoginReq()
                loginReq.string()
                DebugLog.log()

                val restRes = api.login(loginReq)
                // A successful response carries restRes.data. Any other response posts err_auth
                // and returns before the err_server post below.
                if (restRes.isSuccess) {
                    loginResult.postValue(Resource(Status.SUCCESS, restRes.data, null))
                    return@launch
                }
                loginResult.postValue(
                    Resource<Any>(
                        Status.ERROR, null,
                        ctx.getString(R.string.err_auth)
                    )
                )
                return@launch
            } catch (e: Exception) {
            }
            // Reached only when building the request or calling the API throws.
            loginResult.postValue(
                Resource<Any>(
                    Status.ERROR, null,
                    ctx.getString(R.string.err_server)
                )
            )
        }
    }
}
