/*
 * Gson model for a coordinate pair with an address; missing fields default to zero or empty.
 */
package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName

data class GeoLocation(

    @SerializedName("lat")
    val latitude: Double = 0.0,

    @SerializedName("lon")
    val longitude: Double = 0.0,

    @SerializedName("addr")
    val address: String = ""

) {

    /**
     * Both values must be above zero, so the defaults or any negative value, such as latitude
     * -33.9, count as no coordinates.
     */
    fun hasCoordinates(): Boolean = latitude > 0.0 && longitude > 0.0

    fun string(): String {
        return "GeoLocation(" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ')'
    }


}
