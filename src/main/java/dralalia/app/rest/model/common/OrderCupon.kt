/*
 * Holds the coupon ids chosen for one menu item; Gson reads it from JSON, and it can be written to
 * a Parcel.
 */
package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

class OrderCupon() : Parcelable {
    @SerializedName("user_coupon_ids")
    var userCouponIds: List<String> = arrayListOf()

    @SerializedName("smartorder_menu_id")
    var smartOrderMenuId: String? = null

    /**
     * Reads fields in the order writeToParcel writes them; only smartOrderMenuId travels, so
     * userCouponIds keeps its empty default.
     */
    constructor(parcel: Parcel) : this() {
        smartOrderMenuId = parcel.readString()
    }


    fun string(): String {
        return "OrderCupon(" +
                "smartOrderMenuId=" + smartOrderMenuId +
                ", userCouponIds=" + userCouponIds +
                ')'
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(smartOrderMenuId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the name Android looks up to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<OrderCupon> {
        override fun createFromParcel(parcel: Parcel): OrderCupon {
            return OrderCupon(parcel)
        }

        override fun newArray(size: Int): Array<OrderCupon?> {
            return arrayOfNulls(size)
        }
    }
}
