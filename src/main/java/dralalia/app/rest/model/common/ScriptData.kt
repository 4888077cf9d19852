/*
 * Holds script parameters that Gson maps from JSON keys and that move between Android components
 * as a Parcelable. The helper methods choose a callback name from two fields, check for a URL or a
 * "post" type, and turn redirectUrl into an absolute address through RootDetector. writeToParcel
 * and the Parcel constructor handle fourteen values in one fixed order, so a new field must go in
 * the same position in both.
 */
package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName
import app.data.RootDetector
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

open class ScriptData() : Parcelable {

    @SerializedName("key")
    var key = ""

    @SerializedName("data")
    var data = ""

    /**
     * The JSON key "callback" fills this field, while the key "callbackFunc" fills callbackFunc01,
     * so a payload may carry the callback name under either key.
     */
    @SerializedName("callback")
    var callbackFunc = ""

    @SerializedName("callbackFunc")
    var callbackFunc01 = ""

    @SerializedName("url")
    var url = ""

    @SerializedName("title")
    var title = ""

    @SerializedName("desc")
    var desc = ""

    @SerializedName("loginId")
    var loginId = ""

    @SerializedName("loginPw")
    var loginPw = ""

    @SerializedName("redirectUrl")
    var redirectUrl = ""

    @SerializedName("phoneNum")
    var phoneNumber = ""

    /**
     * Nullable and sent as a nested Parcelable; it is read back with OrderValue's class loader.
     */
    @SerializedName("value")
    var value : OrderValue? = null

    @SerializedName("link")
    var link : String? = null

    @SerializedName("type")
    var type : String? = null

    /**
     * Prefers the "callback" value and falls back to the "callbackFunc" value, which may itself be
     * empty. For example, callback="" and callbackFunc="onDone" returns "onDone".
     */
    fun selectCallbackFunc() : String {
        return if (!TextUtils.isEmpty(callbackFunc)) {
            callbackFunc
        } else {
            callbackFunc01
        }
    }

    fun hasCallbackFunction() : Boolean  {
        // True when at least one of the two fields is non-empty, which is exactly when
        // selectCallbackFunc returns a non-empty name.
        return !(TextUtils.isEmpty(callbackFunc) && TextUtils.isEmpty(callbackFunc01))
    }

    fun hasUrl() : Boolean {
        return !TextUtils.isEmpty(url)
    }

    fun isPost(): Boolean {
        // The match ignores case, so "POST" also counts, and a null type gives false.
        return "post".equals(type, true)
    }

    // Relative redirect paths are resolved against the web base URL
    fun getRedirectRealUrl(): String {
        // The local copy shadows the property, so the stored redirectUrl is never changed by this
        // call.
        var redirectUrl = redirectUrl
        // Branch order matters. "/" gives the web base URL, an empty value gives a bare "/" that
        // is not resolved, a value starting with "http" is kept as is, and anything else, such as
        // "mypage", goes to RootDetector.buildWebUrl("mypage").
        redirectUrl = if ("/".equals(redirectUrl, true)) {
            RootDetector.getWebUrl()
        } else if (TextUtils.isEmpty(redirectUrl)) {
            "/"
        } else if (redirectUrl.startsWith("http") || redirectUrl.startsWith("https")) {
            redirectUrl
        } else {
            RootDetector.buildWebUrl(redirectUrl)
        }

        return redirectUrl
    }

    /**
     * Builds readable debug text that lists every field by its Kotlin name.
     */
    fun string(): String {
        return "ScriptData(key='$key', data='$data', callbackFunc='$callbackFunc', callbackFunc01='$callbackFunc01', url='$url', title='$title', desc='$desc', loginId='$loginId', loginPw='$loginPw', redirectUrl='$redirectUrl', phoneNumber='$phoneNumber', value=$value, link=$link, type=$type)"
    }

    override fun describeContents() : Int {
        return 0
    }

    /**
     * The write order must match the reads in the Parcel constructor one for one, because Parcel
     * values carry no names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(data)
        dest.writeString(callbackFunc)
        dest.writeString(callbackFunc01)
        dest.writeString(url)
        dest.writeString(title)
        dest.writeString(desc)
        dest.writeString(loginId)
        dest.writeString(loginPw)
        dest.writeString(redirectUrl)
        dest.writeString(phoneNumber)
        dest.writeParcelable(value, flags)
        dest.writeString(link)
        dest.writeString(type)
    }

    /**
     * Android calls this Creator to rebuild ScriptData objects and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ScriptData> {
        override fun createFromParcel(parcel: Parcel) : ScriptData {
            return ScriptData(parcel)
        }

        override fun newArray(size: Int): Array<ScriptData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A null string read from the parcel becomes "" for the non-null fields. Link and type stay
     * nullable and keep a null.
     */
    constructor(parcel: Parcel) : this() {
        key = parcel.readString() ?: ""
        data = parcel.readString() ?: ""
        callbackFunc = parcel.readString() ?: ""
        callbackFunc01 = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        desc = parcel.readString() ?: ""
        loginId = parcel.readString() ?: ""
        loginPw = parcel.readString() ?: ""
        redirectUrl = parcel.readString() ?: ""
        phoneNumber = parcel.readString() ?: ""
        value = parcel.readParcelable(OrderValue::class.java.classLoader)
        link = parcel.readString()
        type = parcel.readString()
    }
}
