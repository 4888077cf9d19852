/*
 * Deprecated model for an order action, holding a link, a request type, a redirect URL and the
 * order details in OrderValue. Gson fills it from JSON, and it round-trips through a Parcel with
 * value written first as a nested Parcelable.
 */
package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

@Deprecated(message = "ScriptData로 이관")
class OrderData(): Parcelable {
    @SerializedName("value")
    var value : OrderValue? = null

    @SerializedName("link")
    var link : String? = null

    @SerializedName("type")
    var type : String? = null

    @SerializedName("redirectUrl")
    var redirectUrl: String? = null

    /**
     * The match ignores case, so POST or Post also count; a null type gives false.
     */
    fun isPost() : Boolean = "post".equals(type, true)

    constructor(parcel: Parcel) : this() {
        // The class loader lets the nested OrderValue be found; reads must follow the write order
        // of value, link, type, redirectUrl.
        value = parcel.readParcelable(OrderValue::class.java.classLoader)
        link = parcel.readString()
        type = parcel.readString()
        redirectUrl = parcel.readString()
    }

    fun string(): String{

        return "\nOrderData(\n" +
                "\tvalue=" + value?.string() +
                ", \n\tlink=" + link +
                ", type=" + type +
                ", isPost=" + isPost() +
                "\n)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(value, flags)
        parcel.writeString(link)
        parcel.writeString(type)
        parcel.writeString(redirectUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderData> {
        override fun createFromParcel(parcel: Parcel): OrderData {
            return OrderData(parcel)
        }

        override fun newArray(size: Int): Array<OrderData?> {
            return arrayOfNulls(size)
        }
    }


}
