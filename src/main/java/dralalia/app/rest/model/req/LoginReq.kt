package dralalia.app.rest.model.req

import com.google.gson.annotations.SerializedName as JsonField
import android.os.Parcel
import android.os.Parcelable

data class LoginReq(

    @JsonField("user_id")
    val userId: String,

    @JsonField("password")
    val password: String,

    @JsonField("login_type")
    val loginType: String = "D",

    @JsonField("udid")
    var udid: String? = "",

    @JsonField("push_token")
    val pushToken: String

) : Parcelable {

    override fun toString(): String {
        return "LoginReq(userId=$userId, password=$password, loginType=$loginType, udid=$udid, pushToken=$pushToken)"
    }

    fun string(): String {
        return "LoginReq(userId='$userId', password='$password', loginType='$loginType', udid=$udid, pushToken='$pushToken')"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the positional read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(password)
        dest.writeString(loginType)
        dest.writeString(udid)
        dest.writeString(pushToken)
    }

    companion object CREATOR : Parcelable.Creator<LoginReq> {
        override fun createFromParcel(parcel: Parcel): LoginReq {
            // Only udid is read without !!, so it is the one field allowed to come back null; the
            // others throw if missing.
            return LoginReq(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<LoginReq?> {
            return arrayOfNulls(size)
        }
    }
}
