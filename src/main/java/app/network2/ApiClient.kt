package app.network2

import B2.v_2
import app.data.ApiUrls
import app.data.RootDetector
import app.data2.AuthInterceptor
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import l3.t_2
import l3.u_2

object ApiClient {
    @JvmField
    val api: AppApi

    init {
        val retrofitBuilder = v_2(1)
        retrofitBuilder.b("https://" + RootDetector.getDomain(ApiUrls.API))
        val clientBuilder = t_2()
        val unit = TimeUnit.SECONDS
        clientBuilder.r = m3.b_2.b(unit)
        clientBuilder.t = m3.b_2.b(unit)
        clientBuilder.s = m3.b_2.b(unit)
        clientBuilder.a(y3.b_2())
        clientBuilder.a(AuthInterceptor(0))
        retrofitBuilder.e = u_2(clientBuilder)
        val converterFactories = retrofitBuilder.j as ArrayList<Any?>
        converterFactories.add(C3.a_2.c())
        api = retrofitBuilder.d().f() as AppApi
    }

    @JvmStatic
    fun getApi(): AppApi {
        // The release flag is read, but the fixed host below is always used
        val useReleaseServer: Boolean = RootDetector.prefs?.getString("APP_SERVICE_RELEASED", "")
            ?.equals("Y", ignoreCase = true) == true

        val baseUrl = "https://app.example"

        val retrofitBuilder = v_2(1)
        retrofitBuilder.b(baseUrl)
        val clientBuilder = t_2()
        val unit = TimeUnit.SECONDS
        clientBuilder.r = m3.b_2.b(unit)
        clientBuilder.t = m3.b_2.b(unit)
        clientBuilder.s = m3.b_2.b(unit)
        clientBuilder.a(y3.b_2())
        clientBuilder.a(AuthInterceptor(0))
        retrofitBuilder.e = u_2(clientBuilder)
        val converterFactories = retrofitBuilder.j as ArrayList<Any?>
        converterFactories.add(C3.a_2.c())
        return retrofitBuilder.d().f() as AppApi

    }
}
