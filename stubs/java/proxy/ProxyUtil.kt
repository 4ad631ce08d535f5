// Stand-in for proxy.ProxyUtil (the API-proxy SDK the Gemini client goes through; not part of this
// program). No proxy backend or integrity token here: proxyInterceptor sends requests for
// generativelanguage.googleapis.com to the scheme/host/port named by the JVM system property
// "gemini.base_url" (e.g. http://127.0.0.1:8931), keeping path and query (unset: the call fails, it
// never goes to Google); baseInterceptor and the holder's lazyTotoManager interceptor pass requests
// through unchanged.
package proxy

import android.content.Context
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import java.io.IOException

object ProxyUtil {
    class Holder {
        /** Stands for the proxy's token manager: an interceptor that passes requests through. */
        val lazyTotoManager: Lazy<Interceptor> = lazy { Interceptor { chain -> chain.proceed(chain.request()) } }
    }

    @JvmStatic
    var holder: Holder? = null
        private set

    @JvmStatic
    val baseInterceptor: Interceptor = Interceptor { chain -> chain.proceed(chain.request()) }

    @JvmStatic
    val proxyInterceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()
        val base = System.getProperty("gemini.base_url")
        if (request.url.host != "generativelanguage.googleapis.com") {
            chain.proceed(request)
        } else if (base.isNullOrEmpty()) {
            throw IOException("gemini.base_url is not set: no Gemini address on this machine")
        } else {
            val target = base.toHttpUrl()
            val url = request.url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

    @JvmStatic
    fun initialize(context: Context) {
        holder = Holder()
    }
}
