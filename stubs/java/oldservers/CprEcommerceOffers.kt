/*
 * Replacement for the cpr offers server's best online offers list (setting `servers.cpr.base.url`, path
 * /cpr/offers/{pid}/ecommerce), which cannot be had; cpr's other lists are other files'. Written from
 * LMCPRLoader's request (`gwauth_token` = `api.config.clip.partner.token`, `ts`, and `sig`, the hex HMAC-SHA1
 * under `api.config.long.key` of "|key=value" over the other parameters in key order) and
 * LMMixOfferBestOfferJsonBinding: `{"offers":[{"type":"codes"|"cliq","offer":{...}}]}`. The best offers are
 * the other replacements' own: the coupon-codes server's most popular codes and the card-linked server's
 * offers, taken in turn.
 */
package oldservers

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class CprEcommerceOffers(server: HttpServer, codes: CouponCodes, cardLinked: CardLinked, pid: String = PID,
                         var partnerToken: String = "clip-partner-token", var longKey: String = "long-key") {
    private val json = ObjectMapper()

    init {
        server.createContext("/cpr/offers/$pid/ecommerce") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
            val signed = query.filterKeys { it != "sig" }.toSortedMap().entries.joinToString("") { "|${it.key}=${it.value}" }
            val (status, body) = if (query["gwauth_token"] != partnerToken || query["sig"] != sign(signed)) 401 to null else {
                val best = codes.coupons.sortedByDescending { it.popularity }.map { mapOf("type" to "codes", "offer" to codes.doc(it)) }
                val cliq = cardLinked.offers.map { mapOf("type" to "cliq", "offer" to cardLinked.doc(it, 0)) }
                200 to mapOf("offers" to (0 until maxOf(best.size, cliq.size)).flatMap { listOfNotNull(best.getOrNull(it), cliq.getOrNull(it)) })
            }
            val bytes = if (body == null) ByteArray(0) else json.writeValueAsBytes(body)
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun sign(text: String) = Mac.getInstance("HmacSHA1").run {
        init(SecretKeySpec(longKey.toByteArray(), "HmacSHA1"))
        doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
