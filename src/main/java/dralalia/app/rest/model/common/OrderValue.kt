/*
 * Order details: store and order ids, the orderer's name and mobile, carrier and payment method,
 * plus per-menu coupon lists. Gson maps the snake_case JSON keys onto these fields, and string
 * builds a readable dump. The Parcel path carries only the six string fields, in a fixed order.
 */
package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName

import app.data.JsonUtils

import android.os.Parcel
import android.os.Parcelable

class OrderValue(): Parcelable {

    @SerializedName("order_menu_coupon")
    var orderMenuCoupon: List<OrderCupon> = arrayListOf()

    @SerializedName("store_code")
    var storeCode: String? = null

    @SerializedName("orderinfo_id")
    var orderinfoId: String? = null

    @SerializedName("order_user_name")
    var orderUserName: String? = null

    @SerializedName("order_user_mobile")
    var orderUserMobile: String? = null

    @SerializedName("carrier_package")
    var carrierPackage: String? = null

    @SerializedName("pay_method")
    var payMethod: String? = null

    /**
     * Must read in exactly the order writeToParcel writes: storeCode, orderinfoId, orderUserName,
     * orderUserMobile, carrierPackage, payMethod. orderMenuCoupon is not in the parcel, so it
     * stays an empty list.
     */
    constructor(parcel: Parcel) : this() {
        storeCode = parcel.readString()
        orderinfoId = parcel.readString()
        orderUserName = parcel.readString()
        orderUserMobile = parcel.readString()
        carrierPackage = parcel.readString()
        payMethod = parcel.readString()
    }


    fun string(): String {
        // Coupons are rendered by JsonUtils.toJson rather than by their own string, so the whole
        // nested list appears in one call.
        return "OrderValue(" +
                "\n\t\tstoreCode=" + storeCode +
                ", orderinfoId=" + orderinfoId +
                ", orderUserName=" + orderUserName +
                ", orderUserMobile=" + orderUserMobile +
                ", carrierPackage=" + carrierPackage +
                ", payMethod=" + payMethod +
                ", orderMenuCoupon=" + JsonUtils.toJson(orderMenuCoupon) +
                "\n\t)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(storeCode)
        parcel.writeString(orderinfoId)
        parcel.writeString(orderUserName)
        parcel.writeString(orderUserMobile)
        parcel.writeString(carrierPackage)
        parcel.writeString(payMethod)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderValue> {
        override fun createFromParcel(parcel: Parcel): OrderValue {
            return OrderValue(parcel)
        }

        override fun newArray(size: Int): Array<OrderValue?> {
            return arrayOfNulls(size)
        }
    }
}
