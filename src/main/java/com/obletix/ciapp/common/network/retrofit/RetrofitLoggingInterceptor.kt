/*
 * Logs each HTTP exchange under the "Network" tag as it passes through the OkHttp chain. The
 * request line, headers and body are logged before the call proceeds. A thrown failure is logged
 * and rethrown unchanged. A returned response is logged with its status, timing and headers, and
 * with its body only when QLog allows it.
 */
package com.obletix.ciapp.common.network.retrofit

import app.config.bodyAsString
import com.obletix.ciapp.common.logger.QLog
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.RealInterceptorChain

class RetrofitLoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The cast throws ClassCastException if OkHttp hands over any other Chain implementation.
        val realChain = chain as RealInterceptorChain
        val request = realChain.request()
        QLog.logDebug("Network") {
            "<Request>\nMethod=${request.method()}\nUrl=${request.url()}\nHeaders=${getLoggableHeaders(request.headers())}\nBody=${bodyAsString(request.body())}"
        }

        val response = try {
            realChain.proceed(request)
        } catch (t: Throwable) {
            QLog.logError("Network") { "<Error>\nUrl=${request.url()}\nException=${t::class.java.simpleName}\nMessage=\"${t.message}\"" }
            // Rethrowing keeps the exception visible to outer interceptors and to the caller.
            throw t
        }

        return response.also {
            // Duration is the gap between OkHttp's send and receive timestamps, so a request sent
            // at 1000 and answered at 1250 shows "Duration=250ms".
            QLog.logDebug("Network") {
                "<Response>\nUrl=${request.url()}\nResponse=${it.code()}\nMessage=${it.message()}\nDuration=${(it.receivedResponseAtMillis() - it.sentRequestAtMillis())}ms\nHeaders=${getLoggableHeaders(it.headers())}".let { s ->
                    if (QLog.isLoggable(Int.MIN_VALUE)) s + "\nBody=${it.body()?.getLoggableBody()}\n" else s
                }
            }
        }
    }

    /**
     * Header names come from a set, so a repeated header appears once with the value that
     * headers[name] returns; a null Headers prints "null".
     */
    private fun getLoggableHeaders(headers: Headers?): String {
        return headers?.names()?.joinToString(prefix = "{", postfix = "}") {
            "\"$it\":\"${headers[it]}\""
        } ?: "null"
    }

    // Only text and JSON bodies are printed; other content types are shown by their media type.
    private fun ResponseBody.getLoggableBody(): String {
        // Any failure while reading becomes a placeholder string, so logging never breaks the
        // response.
        return try {
            // peek() reads a copy of the buffered source, leaving the body unconsumed for the
            // caller; "application/json" matches on its subtype, and a missing content type prints
            // "<null>".
            when (contentType()?.type()) {
                "text" -> source().peek().readUtf8()
                else -> when (contentType()?.subtype()) {
                    "json" -> source().peek().readUtf8()
                    else -> "<${contentType()}>"
                }
            }
        } catch (t: Throwable) {
            "<Error retrieving response body: \"${t.message}\">"
        }
    }
}
