// Stand-in for OkHttp's RealInterceptorChain.exchange, which OkHttp 4 keeps Kotlin-internal (JVM name getExchange$okhttp).
package app.data;

import okhttp3.Interceptor;
import okhttp3.internal.connection.Exchange;
import okhttp3.internal.http.RealInterceptorChain;

public final class ChainExchange {
    private ChainExchange() {
    }

    /** The chain's exchange: null in an application interceptor's chain, set in a network interceptor's. */
    public static Exchange of(Interceptor.Chain chain) {
        return ((RealInterceptorChain) chain).getExchange$okhttp();
    }
}
