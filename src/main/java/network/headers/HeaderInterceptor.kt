package network.headers

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

abstract class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
        // addHeader appends rather than replaces, so an existing header with the same name gets a
        // second value.
        headers(originalRequest).forEach { (key, value) -> requestBuilder.addHeader(key, value) }
        return chain.proceed(requestBuilder.build())
    }

    /**
     * Given a [Request] supply a map of headers to add to the request.
     */
    abstract fun headers(request: Request): Map<String, String>
}
