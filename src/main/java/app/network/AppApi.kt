/*
 * Declares the two POST endpoints the app calls through Retrofit. Each is a suspend function whose
 * response body is parsed into RestRes.
 */
package app.network

import retrofit2.http.Body
import retrofit2.http.POST
import dralalia.app.rest.model.req.LoginReq
import dralalia.app.rest.model.res.LoginRes
import dralalia.app.rest.model.res.RestRes
import dralalia.app.rest.model.res.SysInfo

interface AppApi {

    @POST("/app/api/v2/account/login")
    suspend fun login(@Body loginReq: LoginReq): RestRes<LoginRes>

    /**
     * Sends no request body.
     */
    @POST("/app/api/v2/sysinfo")
    suspend fun getSysInfo(): RestRes<SysInfo>

}
