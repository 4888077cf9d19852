package app.data2

import android.text.TextUtils
import app.data.AuthPrefs
import app.data.RootDetector
import app.log.DebugLog
import l3.B_2
import l3.p_2
import l3.x_2
import l3.y_2
import l3.z_2
import p3.h_2
import p3.j_2
import q3.d_2
import q3.f
import t1.e_2
import t3.l_2
import z3.q_2
import java.io.IOException
import java.net.ProtocolException

/**
 * type 为 0 时给请求添加认证相关的请求头，否则向服务器写入请求并读取响应
 */
class AuthInterceptor(val type: Int) : p_2 {

    /**
     * Type 0 only adds headers and passes the request on. Any other type never calls chain.b, so
     * it ends the chain and must be placed last.
     */
    override fun a(chain: f): z_2 {
        when (type) {
            0 -> {
                val jwtToken = AuthPrefs.getJwtToken()
                var accessToken: String
                if (TextUtils.isEmpty(AuthPrefs.getJwtToken())) {
                    accessToken = ""
                } else {
                    accessToken = "Bearer " + AuthPrefs.getJwtToken()
                }

                var authorization = AuthPrefs.getAuthorization()
                DebugLog.log()
                val originalRequest = chain.f
                val requestBuilder = originalRequest.h()
                requestBuilder.a("Content-Type", "application/json;charset=utf-8")
                requestBuilder.a("X-dralalia-app-id", "SAMPLEAPP")
                requestBuilder.a("X-dralalia-app-type", "A")
                requestBuilder.a(
                    "X-dralalia-app-version",
                    RootDetector.prefs?.getString("APP_VERSION", "2.5.3") ?: "2.5.3"
                )
                // Authorization is always added, even when empty. The access-token header is added
                // only when a JWT is stored.
                requestBuilder.a("Authorization", authorization)
                if (!TextUtils.isEmpty(jwtToken)) {
                    requestBuilder.a("X-dralalia-access-token", accessToken)
                }
                requestBuilder.i(originalRequest.f as String, originalRequest.m as x_2?)
                return chain.b(requestBuilder.c())
            }
        }

        // Any type other than 0 needs chain.e set, or this throws NullPointerException.
        val exchange = chain.e!!
        val request = chain.f
        val requestBody = request.m as x_2?
        val sentRequestMillis = System.currentTimeMillis()

        val call = exchange.c as h_2
        val codec = exchange.f as d_2
        try {
            // Each IOException here and below goes to exchange.w before being rethrown, so the
            // caller still sees the original error.
            codec.a(request)
        } catch (e: IOException) {
            exchange.w(e)
            throw e
        }

        val connection = exchange.b as j_2
        var responseBuilder: y_2? = null
        if (l_2.C(request.f as String) && requestBody != null) {
            // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
            // Continue" response before transmitting the request body. If we don't get that, return what
            // we did get (such as a 4xx response) without ever transmitting the request body.
            if ("100-continue".equals(request.g("Expect"), ignoreCase = true)) {
                try {
                    codec.flushRequest()
                } catch (e: IOException) {
                    exchange.w(e)
                    throw e
                }
                responseBuilder = exchange.u(true)
            }

            if (responseBuilder == null) {
                // Write the request body if the "Expect: 100-continue" expectation was met.
                val contentLength = requestBody.a()
                val delegate = codec.b(request, contentLength)
                val bufferedRequestBody = q_2(p3.b_2(exchange, delegate, contentLength))

                //真正写入request body
                requestBody.c(bufferedRequestBody)
                bufferedRequestBody.close()
            } else {
                call.g(exchange, true, false, null)
                if (connection.f == null) {
                    // If the "Expect: 100-continue" expectation wasn't met, prevent the HTTP/1 connection
                    // from being reused. Otherwise we're still obligated to transmit the request body to
                    // leave the connection in a consistent state.
                    codec.g().k()
                }
            }
        } else {
            call.g(exchange, true, false, null)
        }

        try {
            codec.c()
        } catch (e: IOException) {
            exchange.w(e)
            throw e
        }
        // Still null when there was no body, or when the 100-continue expectation was met. In both
        // cases the status line has not been read yet.
        if (responseBuilder == null) {
            responseBuilder = exchange.u(false)!!
        }
        responseBuilder.a = request
        responseBuilder.e = connection.d
        responseBuilder.k = sentRequestMillis
        responseBuilder.l = System.currentTimeMillis()
        var response = responseBuilder.a()
        var code = response.f
        if (code == 100) {
            // Server sent a 100-continue even though we did not request one. Try again to read the
            // actual response status.
            responseBuilder = exchange.u(false)!!
            responseBuilder.a = request
            responseBuilder.e = connection.d
            responseBuilder.k = sentRequestMillis
            responseBuilder.l = System.currentTimeMillis()
            response = responseBuilder.a()
            code = response.f
        }

        val builder = response.h()
        val body = try {
            val contentType = z_2.a("Content-Type", response)
            val contentLength = codec.f(response)
            val rawSource = codec.d(response)
            B_2(contentType, contentLength, e_2.b(p3.c_2(exchange, rawSource, contentLength)))
        } catch (e: IOException) {
            exchange.w(e)
            throw e
        }
        builder.g = body
        response = builder.a()

        // Either header check matching "close", case-insensitively, is enough to run
        // codec.g().k().
        if ("close".equals(response.b.g("Connection"), ignoreCase = true) ||
            "close".equals(z_2.a("Connection", response), ignoreCase = true)
        ) {
            codec.g().k()
        }
        // 204 and 205 must carry no body. A missing body or an unknown length (-1) passes, and any
        // positive length throws.
        if (code == 204 || code == 205) {
            val responseBody = response.n
            if ((responseBody?.a() ?: -1L) > 0L) {
                throw ProtocolException(
                    "HTTP $code had non-zero Content-Length: ${responseBody?.a()}"
                )
            }
        }
        return response
    }
}
