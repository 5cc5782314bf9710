/*
 * Reads a token expiration from the current token's text: "never" gives Never, and any other text
 * is parsed with the context's date format into OnDate. A parse failure is rethrown as an
 * InvalidFormatException holding the raw text, which wrapError maps to an InvalidValue error.
 */
package com.obletix.ciapp.common.json.jackson

import com.obletix.ciapp.account.model.M2TokenModel
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.exc.InvalidFormatException

class M2TokenExpirationDeserializer : StdDeserializer<M2TokenModel.Expiration>(M2TokenModel.Expiration::class.java) {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): M2TokenModel.Expiration {
        // A null parser also yields Never.
        p?: return M2TokenModel.Expiration.Never
        val expiration = p.text
        return when (expiration) {
            "never" -> M2TokenModel.Expiration.Never
            else -> try {
                val date = ctxt?.parseDate(expiration)
                M2TokenModel.Expiration.OnDate(date!!)
            }
            // Wrap this into an exception JacksonJsonConverter.wrapError can handle
            catch (e: IllegalArgumentException) {
                throw InvalidFormatException(p, "", expiration, M2TokenModel.Expiration::class.java)
            }
        }
    }
}
