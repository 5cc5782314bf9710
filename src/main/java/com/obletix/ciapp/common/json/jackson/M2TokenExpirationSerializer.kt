/*
 * Writes a token expiration to JSON as one string: the literal never for Expiration.Never, or the
 * date of Expiration.OnDate as a UTC timestamp with milliseconds. When Jackson passes a null
 * generator, nothing is written.
 */
package com.obletix.ciapp.common.json.jackson

import com.obletix.ciapp.account.model.M2TokenModel
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class M2TokenExpirationSerializer :
        StdSerializer<M2TokenModel.Expiration>(M2TokenModel.Expiration::class.java) {
    override fun serialize(value: M2TokenModel.Expiration, generator: JsonGenerator?, provider: SerializerProvider?) {
        when (value) {
            is M2TokenModel.Expiration.Never -> generator?.writeString("never")
            is M2TokenModel.Expiration.OnDate -> {
                // A new formatter is built on each call because a shared SimpleDateFormat is not
                // thread-safe; Locale.US keeps the digits ASCII.
                val dateFormat = SimpleDateFormat(calendarFormat, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                generator?.writeString(dateFormat.format(value.date))
            }
        }
    }

    companion object {
        /**
         * The trailing Z is a quoted literal, so it is correct only because the formatter's zone
         * is set to UTC above.
         */
        private const val calendarFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }
}
