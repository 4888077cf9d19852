package app.network

import retrofit2.http.Body
import retrofit2.http.POST
import dralalia.app.rest.model.req.LoginReq
import dralalia.app.rest.model.res.LoginRes
import dralalia.app.rest.model.res.RestRes
import dralalia.app.rest.model.res.SysInfo
import retrofit2.http.POST as o_2
import retrofit2.http.Body as a_2

interface AppApi {

    @o_2("/app/api/v2/account/login")
    suspend fun login(@a_2 loginReq: LoginReq): RestRes<LoginRes>

    @o_2("/app/api/v2/sysinfo")
    suspend fun getSysInfo(): RestRes<SysInfo>

}
