/*
 * Turns network failures and unsuccessful HTTP responses into errors. A failure thrown while the
 * chain proceeds is posted as a NetworkCallError event and rethrown. A response outside the 2xx
 * range is read as an error body, mapped to the given error model, bound to the status code and
 * thrown, so callers never receive it as a normal response.
 */
package com.obletix.ciapp.common.network.retrofit

import app.dashboard.events.ActivateOfferEvents
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.extensions.deserializeJson
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.network.model.BaseServerErrorNetworkModel
import com.obletix.ciapp.common.reporting.ErrorEvent
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

class RetrofitServerErrorInterceptor<T : BaseServerErrorNetworkModel<*>>(private val modelClass: Class<T>) :
    Interceptor {
    private val errorReporter: ActivateOfferEvents by lazyInject()

    override fun intercept(chain: Interceptor.Chain): Response {
        // Logs the current thread name with each call.
        QLog.logVerbose("Network", false, "thread" to Thread.currentThread().name)
        val realChain = chain as RealInterceptorChain
        val request = realChain.request()
        return runCatching { realChain.proceed(request) }
            .onFailure { exception ->
                errorReporter.post(ErrorEvent.NetworkCallError(AppException.NetworkCallError(exception)))
            }
            .getOrThrow()
            .also { response ->
                if (response.isSuccessful.not()) {
                    // string() reads and closes the body, so it cannot be read again afterwards.
                    val errorMessage = response.body()?.string()
                    // When the body is missing or deserializeJson yields null, a default instance
                    // is made, which needs a no-argument constructor.
                    val errorModel = errorMessage?.deserializeJson(modelClass)
                        ?: modelClass.newInstance()
                    // For a 404, the model is bound with 404 and the result of bind is thrown.
                    throw errorModel.bind(response.code())
                }
            }
    }
}
