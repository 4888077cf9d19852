package dralalia.app.rest.model.res

import com.google.gson.annotations.SerializedName as JsonField

// 응답 메타 데이터
class RestMeta {
    /**
     * Success is decided only by comparing this to "20000".
     */
    @JsonField("code")
    var code: String? = null

    @JsonField("message")
    var message: String? = null

    @JsonField("msg")
    var msg: String? = null
}
