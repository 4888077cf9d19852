/*
 * Holds the login request body that Gson serializes with snake_case keys, and it can also travel
 * in a Parcel. loginType defaults to "D" and udid is the only nullable field. Both the writer and
 * createFromParcel use the order userId, password, loginType, udid, pushToken.
 */
package dralalia.app.rest.model.req

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class LoginReq(

    @SerializedName("user_id")
    val userId: String,

    @SerializedName("password")
    val password: String,

    @SerializedName("login_type")
    val loginType: String = "D",

    @SerializedName("udid")
    var udid: String? = "",

    @SerializedName("push_token")
    val pushToken: String

) : Parcelable {

    /**
     * Overrides the generated data-class text. string() gives the same fields but quotes the
     * string values.
     */
    override fun toString(): String {
        return "LoginReq(userId=$userId, password=$password, loginType=$loginType, udid=$udid, pushToken=$pushToken)"
    }

    fun string(): String {
        return "LoginReq(userId='$userId', password='$password', loginType='$loginType', udid=$udid, pushToken='$pushToken')"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(password)
        dest.writeString(loginType)
        // writeString accepts null here, which keeps the nullable udid intact across the parcel.
        dest.writeString(udid)
        dest.writeString(pushToken)
    }

    companion object CREATOR : Parcelable.Creator<LoginReq> {
        /**
         * Arguments are read positionally in the write order. Each !! throws a
         * NullPointerException if that slot holds null, and only udid may come back as null.
         */
        override fun createFromParcel(parcel: Parcel): LoginReq {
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
