/*
 * Builds a Retrofit proxy for the service interface T the first time client is read. Connect and
 * read timeouts come from configuration. OkHttp runs application interceptors in the order they
 * are added, so the server error interceptor is outermost and wraps the caller's interceptors, the
 * header interceptor and the logging interceptor, which is innermost. Responses are converted by
 * the shared Jackson object mapper and adapted for RxJava 3.
 */
package com.obletix.ciapp.common.network.retrofit

import app.config.keys.ConfigReader
import app.config.keys.ConfigKey.NetworkKey
import network.headers.AppHeadersInterceptor
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.json.jackson.JacksonJsonConverter
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.network.model.BaseServerErrorNetworkModel
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import java.util.concurrent.TimeUnit

open class RetrofitRequestClient<T, E : BaseServerErrorNetworkModel<*>>(
    apiServiceClass: Class<T>,
    errorModelClass: Class<E>,
    private val baseUrl: String,
    vararg interceptors: Interceptor
) {
    private val configProvider: ConfigReader by lazyInject()
    /**
     * The configured number is truncated to Long and applied as seconds at the timeout calls
     * below.
     */
    private val connectTimeOut: Long by lazy { configProvider.read<Number>(NetworkKey.RetrofitKey.ConnectTimeoutKey).toLong() }
    private val readTimeOut: Long by lazy { configProvider.read<Number>(NetworkKey.RetrofitKey.ReadTimeoutKey).toLong() }
    private val clientBuilder: OkHttpClient.Builder by lazy { OkHttpClient.Builder() }
    /**
     * Because this is lazy, the builder is configured and built only once, on first access.
     */
    val client: T by lazy {
        QLog.logVerbose("Network", false)
        clientBuilder.apply {
            addInterceptor(RetrofitServerErrorInterceptor(errorModelClass))
            interceptors.forEach(::addInterceptor)
            addInterceptor(AppHeadersInterceptor())
            addInterceptor(RetrofitLoggingInterceptor())
            connectTimeout(connectTimeOut, TimeUnit.SECONDS)
            readTimeout(readTimeOut, TimeUnit.SECONDS)
        }
        Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/").not()) "${baseUrl}/" else baseUrl) // Always add a '/' char
            .callFactory(clientBuilder.build())
            .addConverterFactory(JacksonConverterFactory.create(JacksonJsonConverter.objectMapper))
            .addCallAdapterFactory(RxJava3CallAdapterWrapperFactory())
            .validateEagerly(true)
            .build().create(apiServiceClass)
    }
}
