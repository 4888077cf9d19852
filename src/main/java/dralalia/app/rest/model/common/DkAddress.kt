/*
 * Gson model for a JSON object whose "data" member holds a user name and phone number, both
 * nullable.
 */
package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName

class DkAddress {


    class AddressData {

        @SerializedName("name")
        var userName: String? = null

        @SerializedName("phone")
        var userPhone: String? = null

    }

    @SerializedName("data")
    var addrData: AddressData? = null

}
