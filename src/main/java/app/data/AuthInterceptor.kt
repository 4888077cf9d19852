package app.data

import android.text.TextUtils
import app.log.DebugLog
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okio.buffer
import java.io.IOException
import java.net.ProtocolException

/**
 * type 为 0 时给请求添加认证相关的请求头，否则向服务器写入请求并读取响应
 */
class AuthInterceptor(val type: Int) : Interceptor {

    /**
     * Type 0 only adds headers and passes the request on. Any other type never calls chain.proceed,
     * so it ends the chain and must be placed last.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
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
                val originalRequest = chain.request()
                val requestBuilder = originalRequest.newBuilder()
                requestBuilder.addHeader("Content-Type", "application/json;charset=utf-8")
                requestBuilder.addHeader("X-dralalia-app-id", "SAMPLEAPP")
                requestBuilder.addHeader("X-dralalia-app-type", "A")
                requestBuilder.addHeader(
                    "X-dralalia-app-version",
                    RootDetector.prefs?.getString("APP_VERSION", "2.5.3") ?: "2.5.3"
                )
                // Authorization is always added, even when empty. The access-token header is added
                // only when a JWT is stored.
                requestBuilder.addHeader("Authorization", authorization)
                if (!TextUtils.isEmpty(jwtToken)) {
                    requestBuilder.addHeader("X-dralalia-access-token", accessToken)
                }
                requestBuilder.method(originalRequest.method, originalRequest.body)
                return chain.proceed(requestBuilder.build())
            }
        }

        // Any type other than 0 needs the chain's exchange set (a network interceptor's chain), or
        // this throws NullPointerException.
        val exchange = ChainExchange.of(chain)!!
        val request = chain.request()
        val requestBody = request.body
        val sentRequestMillis = System.currentTimeMillis()

        // Each IOException here and below is recorded by the exchange (its failure tracking) before
        // being rethrown, so the caller still sees the original error.
        exchange.writeRequestHeaders(request)

        val connection = chain.connection()!!
        var responseBuilder: Response.Builder? = null
        if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
            // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
            // Continue" response before transmitting the request body. If we don't get that, return what
            // we did get (such as a 4xx response) without ever transmitting the request body.
            if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                exchange.flushRequest()
                responseBuilder = exchange.readResponseHeaders(true)
            }

            if (responseBuilder == null) {
                // Write the request body if the "Expect: 100-continue" expectation was met.
                // The exchange's sink counts the body's contentLength() bytes.
                val delegate = exchange.createRequestBody(request, false)
                val bufferedRequestBody = delegate.buffer()

                //真正写入request body
                requestBody.writeTo(bufferedRequestBody)
                bufferedRequestBody.close()
            } else {
                exchange.noRequestBody()
                // Only an HTTP/2 connection is multiplexed.
                if (connection.protocol() != Protocol.HTTP_2 && connection.protocol() != Protocol.H2_PRIOR_KNOWLEDGE) {
                    // If the "Expect: 100-continue" expectation wasn't met, prevent the HTTP/1 connection
                    // from being reused. Otherwise we're still obligated to transmit the request body to
                    // leave the connection in a consistent state.
                    exchange.noNewExchangesOnConnection()
                }
            }
        } else {
            exchange.noRequestBody()
        }

        exchange.finishRequest()
        // Still null when there was no body, or when the 100-continue expectation was met. In both
        // cases the status line has not been read yet.
        if (responseBuilder == null) {
            responseBuilder = exchange.readResponseHeaders(false)!!
        }
        responseBuilder.request(request)
        responseBuilder.handshake(connection.handshake())
        responseBuilder.sentRequestAtMillis(sentRequestMillis)
        responseBuilder.receivedResponseAtMillis(System.currentTimeMillis())
        var response = responseBuilder.build()
        var code = response.code
        if (code == 100) {
            // Server sent a 100-continue even though we did not request one. Try again to read the
            // actual response status.
            responseBuilder = exchange.readResponseHeaders(false)!!
            responseBuilder.request(request)
            responseBuilder.handshake(connection.handshake())
            responseBuilder.sentRequestAtMillis(sentRequestMillis)
            responseBuilder.receivedResponseAtMillis(System.currentTimeMillis())
            response = responseBuilder.build()
            code = response.code
        }

        val builder = response.newBuilder()
        // The body keeps the response's Content-Type and reported length, read through the exchange.
        val body = exchange.openResponseBody(response)
        builder.body(body)
        response = builder.build()

        // Either header check matching "close", case-insensitively, is enough to stop new
        // exchanges on the connection.
        if ("close".equals(response.request.header("Connection"), ignoreCase = true) ||
            "close".equals(response.header("Connection"), ignoreCase = true)
        ) {
            exchange.noNewExchangesOnConnection()
        }
        // 204 and 205 must carry no body. A missing body or an unknown length (-1) passes, and any
        // positive length throws.
        if (code == 204 || code == 205) {
            val responseBody = response.body
            if ((responseBody?.contentLength() ?: -1L) > 0L) {
                throw ProtocolException(
                    "HTTP $code had non-zero Content-Length: ${responseBody?.contentLength()}"
                )
            }
        }
        return response
    }
}
