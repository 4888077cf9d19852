/*
 * Builds Retrofit clients for AppApi with an https base URL made from the API host that
 * RootDetector returns. One instance is built when the object is first loaded and is kept in the
 * api field. getApi builds a fresh instance on every call.
 */
package app.network

import app.data.ApiUrls
import app.data.RootDetector
import app.data.AuthInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    @JvmField
    val api: AppApi

    init {
        // Runs once, on first access to ApiClient, so the host is read at that moment.
        api = createApi("https://" + RootDetector.getHost(ApiUrls.API))
    }

    @JvmStatic
    fun getApi(): AppApi {
        // The release flag is read, but the API host below is always used
        val useReleaseServer: Boolean = RootDetector.prefs?.getString("APP_SERVICE_RELEASED", "")
            ?.equals("Y", ignoreCase = true) == true

        val baseUrl = "https://" + RootDetector.getHost(ApiUrls.API)

        return createApi(baseUrl)

    }

    // A new client for each call: 30 s timeouts, logging, the app's headers and Gson.
    private fun createApi(baseUrl: String): AppApi {
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(baseUrl)
        val clientBuilder = OkHttpClient.Builder()
        val unit = TimeUnit.SECONDS
        clientBuilder.connectTimeout(30, unit)
        clientBuilder.readTimeout(30, unit)
        clientBuilder.writeTimeout(30, unit)
        clientBuilder.addInterceptor(HttpLoggingInterceptor())
        // OkHttp runs interceptors in the order they are added, so the logging interceptor sees
        // each request before AuthInterceptor handles it.
        clientBuilder.addInterceptor(AuthInterceptor(0))
        retrofitBuilder.client(clientBuilder.build())
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        return retrofitBuilder.build().create(AppApi::class.java)
    }
}
