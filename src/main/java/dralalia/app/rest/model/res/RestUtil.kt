package dralalia.app.rest.model.res

// 서버 응답코드 확인 공통
fun isResponseStatusSuccess(statusCode: Int): Boolean = statusCode == 20000

/**
 * A null meta or a null code is never success.
 */
fun isResponseSuccess(resMeta: RestMeta?): Boolean = "20000" == (resMeta?.code ?: "")
