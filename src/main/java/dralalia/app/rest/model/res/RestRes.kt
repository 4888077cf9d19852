package dralalia.app.rest.model.res

import com.google.gson.annotations.SerializedName

// rest api 응답 공통 베이스
open class RestRes<T> {
    // 응답 데이터
    var data: T? = null

    // 응답 메타 데이터
    @SerializedName("meta")
    var meta: RestMeta? = null

    // 응답 성공 여부
    val isSuccess: Boolean
        get() = meta?.let { isResponseSuccess(it) } ?: false

}
