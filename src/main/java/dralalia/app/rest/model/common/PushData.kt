/*
 * Push notification payload read by Gson; fromBackground, link, pushHistoryId, pushSubType and
 * image are filled only from JSON. The Parcel path carries five fields (title, body, pushImg,
 * pushType and orderNumInSore) in that order, and the Parcel constructor must mirror it.
 */
package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * 푸시 알림 데이터
 */
class PushData() : Parcelable {

    /**
     * Defaults to false when the JSON lacks the key.
     */
    @SerializedName("fromBackground")
    var fromBackground: Boolean = false

    /**
     * 이동할 Link 주소
     */
    @SerializedName("link")
    var link: String? = null

    /**
     * 푸시 이력 ID
     */
    @SerializedName("push_history_id")
    var pushHistoryId: String? = null

    /**
     * 푸시 구분자
     */
    @SerializedName("push_sub_type")
    var pushSubType: String? = null

    /**
     * 알림 제목
     */
    @SerializedName("title")
    var title: String? = null

    @SerializedName("image")
    var image: String? = null

    /**
     * 알림 내용
     */
    @SerializedName("body")
    var body: String? = null
    /**
     * 이미지 경로
     */
    @SerializedName("push_img")
    var pushImg: String? = null


    @SerializedName("push_type")
    var pushType: String? = null

    @SerializedName("order_num_in_store")
    var orderNumInSore: String? = null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        body = parcel.readString()
        pushImg = parcel.readString()
        pushType = parcel.readString()
        orderNumInSore = parcel.readString()

    }

    /**
     * The write order matches the Parcel constructor; changing one side without the other shifts
     * every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeString(pushImg)
        parcel.writeString(pushType)
        parcel.writeString(orderNumInSore)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * TextUtils.isEmpty is true for null or empty text, so hasLink is false for both and true for
     * any other text, even spaces.
     */
    fun hasLink(): Boolean
    { return !TextUtils.isEmpty(link) }


    companion object CREATOR : Parcelable.Creator<PushData> {
        override fun createFromParcel(parcel: Parcel): PushData {
            return PushData(parcel)
        }

        override fun newArray(size: Int): Array<PushData?> {
            return arrayOfNulls(size)
        }
    }
}
