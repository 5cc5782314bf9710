/*
 * Each factory call builds a new OkHttpClient and Retrofit with the SDK's shared Gson and
 * RxErrorHandlingCallAdapterFactory; the factories differ only in base URL and headers. Header
 * interceptors read SdkStore on every request, so a changed API key or access token also applies
 * to services that were already created.
 */
package com.velnemex.sdk.core.services

import com.velnemex.sdk.SharedApplication
import com.velnemex.sdk.core.errors.RxErrorHandlingCallAdapterFactory
import com.velnemex.sdk.core.stores.SdkStore
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the SDK's Retrofit clients. The base URL is the one saved in SdkStore when there is one,
 * else the one of the current environment.
 */
object RestClient {

	private fun baseUrl(useCDN: Boolean): String {
		val store = SdkStore.getInstance()
		// With useCDN, a saved CDN URL comes first and the saved API URL second; the environment
		// decides only when neither is saved.
		val saved = if (useCDN) store.cdnApiBaseUrl ?: store.apiBaseUrl else store.apiBaseUrl
		return saved ?: store.environment.getApiBaseUrl(useCDN)
	}

	private fun header(name: String, value: () -> String?) = Interceptor { chain ->
		val builder = chain.request().newBuilder()
		// A null value leaves the header out instead of sending it empty.
		value()?.let { builder.header(name, it) }
		chain.proceed(builder.build())
	}

	private fun client(vararg interceptors: Interceptor): OkHttpClient {
		// Connections time out after 30 s and reads after 60 s; interceptors run in the order
		// given.
		val builder = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
		interceptors.forEach { builder.addInterceptor(it) }
		return builder.build()
	}

	private fun <T> create(service: Class<T>, baseUrl: String, client: OkHttpClient): T = Retrofit.Builder()
			.baseUrl(baseUrl)
			.client(client)
			.addConverterFactory(GsonConverterFactory.create(SharedApplication.getInstance().gson))
			.addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
			.build()
			.create(service)

	private val apiKey = header("x-api-key") { SdkStore.getInstance().apiKey }

	fun <T> createAuthenticatedApi(service: Class<T>, useCDN: Boolean): T =
			create(service, baseUrl(useCDN), client(apiKey, header("Authorization") { SdkStore.getInstance().accessToken?.let { "Bearer $it" } }))

	fun <T> createUnauthenticatedApi(service: Class<T>, useCDN: Boolean): T = create(service, baseUrl(useCDN), client(apiKey))

	fun <T> createConnectApi(service: Class<T>): T = create(service, baseUrl(false), client(apiKey))

	/** Uploads go to signed URLs, which carry their own authorization. */
	fun <T> createUploadApi(service: Class<T>): T = create(service, baseUrl(false), client())
}
