/*
 * Holds a response's status code and messages; isResponseSuccess accepts only code "20000".
 */
package dralalia.app.rest.model.res

import com.google.gson.annotations.SerializedName

// 응답 메타 데이터
class RestMeta {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("msg")
    var msg: String? = null
}
