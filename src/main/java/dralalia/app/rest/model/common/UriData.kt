/*
 * Holds a link entry parsed by Gson, with every field defaulting to an empty string. string()
 * renders the fields for logs.
 */
package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName

class UriData {

    @SerializedName("title")
    var title: String = ""

    @SerializedName("link")
    var link: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("redirectUrl")
    var redirectUrl: String = ""

    fun string() : String {
        return "UriData(title='$title', link='$link', type=$type, redirectUrl='$redirectUrl')"
    }
}
