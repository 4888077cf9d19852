package dralalia.app.rest.model.res

import com.google.gson.annotations.SerializedName
import java.net.URLDecoder

// 로그인 응답 데이터
class LoginRes {
    // 엑세스토큰
    @SerializedName("access_token")
    var accessToken: String = ""

    // 푸쉬 수신동의 여부
    @SerializedName("agree_receive_push")
    var agreeReceivePush: Boolean = false

    // 충전식 발급 가능 수량
    @SerializedName("charge_card_amount")
    var chargeCardAmount = -1

    // 무인사 이용 동의 여부
    @SerializedName("is_confirm_uas")
    var isConfirmUas: Boolean = false

    // 로그인 타입 (기본값 D)
    @SerializedName("login_type")
    var loginType: String = "D"

    // 최대 가용 포인트
    @SerializedName("max_reward_point")
    var maxRewardPoint = 0

    // 가용 포인트
    @SerializedName("reward_point")
    var rewardPoint = 0

    // 사용자 이름, 이름 인코딩 해서 내려옴
    @SerializedName("user_name")
    var userName: String? = null

    // 이름 디코딩
    fun decodeUserName(): String = URLDecoder.decode(userName ?: "", Charsets.UTF_8.name())

    /**
     * Logs the encoded user_name next to its UTF-8 decoded form. URLDecoder turns '+' into a space
     * and "%20" into a space, so the two values can differ even for plain names.
     */
    fun string(): String {
        return "LoginRes(accessToken='$accessToken', agreeReceivePush=$agreeReceivePush, chargeCardAmount=$chargeCardAmount, isConfirmUas=$isConfirmUas, loginType='$loginType', maxRewardPoint=$maxRewardPoint, rewardPoint=$rewardPoint, userName=$userName, userName(decode)=${decodeUserName()})"
    }
}
