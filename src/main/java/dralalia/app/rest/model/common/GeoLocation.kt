package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName as JsonField

data class GeoLocation(

    @JsonField("lat")
    val latitude: Double = 0.0,

    @JsonField("lon")
    val longitude: Double = 0.0,

    @JsonField("addr")
    val address: String = ""

) {

    /**
     * True only when both values are strictly positive; the 0.0 defaults count as no coordinates,
     * and so do negative values.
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
