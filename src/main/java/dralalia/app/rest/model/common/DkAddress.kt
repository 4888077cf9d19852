package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName as JsonField

class DkAddress {


    class AddressData {

        @JsonField("name")
        var userName: String? = null

        @JsonField("phone")
        var userPhone: String? = null

    }

    /**
     * name and phone are read from inside the JSON "data" object.
     */
    @JsonField("data")
    var addrData: AddressData? = null

}
