/*
 * Wraps RetrofitRequestClient for the M2 host. It builds the typed API client lazily with the
 * configured host URL, uses M2ServerErrorNetworkModel as the error body type and places the header
 * interceptor ahead of any interceptors the caller supplies.
 */
package com.obletix.ciapp.common.network.retrofit

import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import com.obletix.ciapp.common.network.model.M2ServerErrorNetworkModel
import kotlin.LazyThreadSafetyMode
import okhttp3.Interceptor
import org.koin.core.context.KoinContextHandler

internal class M2RetrofitRequestClient<out T>(
    apiServiceClass: Class<T>,
    vararg interceptors: Interceptor
) {
    private val settings: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ConfigReader>()
    }

    /**
     * Built once per instance on first access, so the base URL is read at that moment rather than
     * at construction.
     */
    val client: T by lazy {
        val url = settings.read(ConfigKey.NetworkKey.RiqKey.RiqHostUrlKey) as String
        // The signing interceptor always runs first
        val hInterceptors = mutableListOf<Interceptor>(M2RetrofitHeaderInterceptor()).apply {
            addAll(interceptors)
        }

        RetrofitRequestClient(
            apiServiceClass = apiServiceClass,
            errorModelClass = M2ServerErrorNetworkModel::class.java,
            baseUrl = url,
            interceptors = *hInterceptors.toTypedArray()
        ).client
    }
}
