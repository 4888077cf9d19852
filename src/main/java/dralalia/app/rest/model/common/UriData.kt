package dralalia.app.rest.model.common

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Every field starts as an empty string, not null.
 */
class UriData {

    @JsonField("title")
    var title: String = ""

    @JsonField("link")
    var link: String = ""

    @JsonField("type")
    var type: String = ""

    @JsonField("redirectUrl")
    var redirectUrl: String = ""

    fun string() : String {
        return "UriData(title='$title', link='$link', type=$type, redirectUrl='$redirectUrl')"
    }
}
