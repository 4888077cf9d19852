package app.network2

import D3.a_2
import D3.o_2
import dralalia.app.rest.model.req.LoginReq
import dralalia.app.rest.model.res.LoginRes
import dralalia.app.rest.model.res.RestRes
import dralalia.app.rest.model.res.SysInfo

interface AppApi {

    @o_2("/app/api/v2/account/login")
    suspend fun login(@a_2 loginReq: LoginReq): RestRes<LoginRes>

    @o_2("/app/api/v2/sysinfo")
    suspend fun getSysInfo(): RestRes<SysInfo>

}
