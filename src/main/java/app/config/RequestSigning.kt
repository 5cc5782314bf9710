package app.config

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okio.Buffer
import okhttp3.RequestBody

/**
 * HMAC-SHA1 of [data] under [secret], Base64 without line breaks, as sent in oauth_signature.
 */
fun sign(data: String, secret: String): String {
    val mac = Mac.getInstance("HmacSHA1")
    mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA1"))
    return Base64.encodeToString(mac.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
}

/**
 * The request body as UTF-8 text, or null when there is none.
 */
fun bodyAsString(body: RequestBody?): String? =
    body?.let { Buffer().apply { it.writeTo(this) }.readUtf8() }
