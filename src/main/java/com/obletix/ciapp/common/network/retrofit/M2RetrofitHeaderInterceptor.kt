/*
 * Supplies signing headers for each M2 request. It signs the host-relative URL, HTTP method,
 * timestamp and body with the configured private key, and returns the signature with the public
 * key, a nonce and fixed protocol headers.
 */
package com.obletix.ciapp.common.network.retrofit

import android.text.TextUtils
import app.config.bodyAsString
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.config.sign
import auth.key.KeyProvider
import com.obletix.ciapp.common.logger.QLog
import java.security.InvalidKeyException
import kotlin.LazyThreadSafetyMode
import network.headers.HeaderInterceptor
import okhttp3.Request
import org.koin.core.context.KoinContextHandler

class M2RetrofitHeaderInterceptor : HeaderInterceptor() {
    private val apiSettings: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ConfigReader>()
    }
    private val clientInfo: KeyProvider by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<KeyProvider>()
    }

    override fun headers(request: Request): Map<String, String> {

        // The signed path is relative to the configured host
        val url = request.url().toString()
                .replace("${apiSettings.read<String>(ConfigKey.NetworkKey.RiqKey.RiqHostUrlKey)}/", "")

        // The same reading goes into the signed text and the oauth_timestamp header, so both must
        // use this one value.
        val time = System.currentTimeMillis()
        val data = bodyAsString(request.body())

        val consumerKey = apiSettings.read(ConfigKey.NetworkKey.RiqKey.RiqPublicKeyKey) as String
        val method = request.method()
        val secret = apiSettings.read(ConfigKey.NetworkKey.RiqKey.RiqPrivateKeyKey) as String
        // An empty secret or a rejected key gives an empty signature header instead of failing the
        // request.
        val signature = if (TextUtils.isEmpty(secret)) {
            ""
        } else {
            try {
                // For path v1/items, method GET, time 1000 and no body, the signed text is
                // v1/itemsGET1000.
                sign("$url$method$time${data ?: ""}", secret)
            } catch (e: InvalidKeyException) {
                QLog.logError("Network", e) { "Invalid key exception" }
                ""
            }
        }
        // The nonce uses a second clock reading, separate from the signed time, together with the
        // KeyProvider key.
        val unique = System.currentTimeMillis()
        val nonce = "android_ci_app_v6.0.2.201117172r_${clientInfo.getKey()}_$unique"

        return mapOf(
            "oauth_signature" to signature,
            "oauth_timestamp" to time.toString(),
            "oauth_consumer_key" to consumerKey,
            "oauth_signature_method" to "HMAC-SHA1",
            "oauth_nonce" to nonce,
            "oauth_version" to "2.0",
            "Accept" to "application/json"
        )
    }
}
