package dralalia.app.rest.model.res

import com.google.gson.annotations.SerializedName

// 시스템 정보
class SysInfo {
    // 안드로이드 커스텀 URL
    @SerializedName("android_custom_url")
    var androidCustomUrl: String? = null

    // 안드로이드 공지문구
    @SerializedName("android_notice")
    var androidNotice: String? = null

    // 안드로이드 업데이트 타입[102: 강제 업데이트, 103: 시스템 공지]
    @SerializedName("android_update_type")
    var androidUpdateType = 0

    // 안드로이드 버전
    @SerializedName("android_version")
    var androidVersion = 0

    // 앱 심사중 플래그
    @SerializedName("app_review")
    var appReview: String? = null

    // 로컬 버전 값
    var localVersionCode = 0

    // 강제 업데이트 여부
    val isForceUpdate: Boolean
        get() = androidUpdateType == 102

    // 앱시스템 공지 여부
    val isSystemNotice: Boolean
        get() = androidUpdateType == 103

    // 버전 업데이트 여부를 로컬정보와 서버 정보를 비교해 체크한다
    fun isVersionUpdate(): Boolean {
        // Strictly less: local 41, server 42 gives true; equal versions give false.
        return localVersionCode < androidVersion
    }

    /**
     * Omits localVersionCode, the only field without a SerializedName mapping, so it is never read from
     * the response.
     */
    fun string(): String {
        return "SysInfo(androidCustomUrl=$androidCustomUrl, androidNotice=$androidNotice, androidUpdateType=$androidUpdateType, androidVersion=$androidVersion, appReview=$appReview)"
    }
}
