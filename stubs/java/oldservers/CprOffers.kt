/*
 * Replacement of the cpr offers server (settings: servers.cpr.base.url), which cannot be had: national,
 * geotargeted and print-at-home offers (GET /offers/{pid}/{pah|s2c|local|all}/{national|geotargeted[/zip]},
 * ?latlng=), coupon emails (POST /offers/{pid}/email_offer) and savings-card activations
 * (POST /activations/{pid}/digital), from the catalogue. Each request is checked as LMCPRLoader signs it:
 * gwauth_token is the clip partner token, ts, and sig the HMAC-SHA1 of the sorted "|key=value" pairs
 * under the long key; an activation's user_token is the HMAC-SHA1 of the user's email under the long key.
 * The offers' pictures (GET /images/{id}.png) are plain placeholders. /offers/{pid}/ecommerce is another file's: a longer context wins.
 */
package oldservers

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import javax.imageio.ImageIO
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class CprOffers(private val catalogue: OfferCatalogue) {
    private val json = ObjectMapper()
    private val keys get() = catalogue.keys

    fun install(server: HttpServer) {
        server.createContext("/cpr/offers/") { serve(it) }
        server.createContext("/cpr/activations/") { serve(it) }
        server.createContext("/cpr/images/") { image(it) }
    }

    /** An offer's picture (image_url_prefix + id.png): a plain placeholder, one solid colour per offer. */
    private fun image(exchange: HttpExchange) = exchange.use {
        val id = exchange.requestURI.path.substringAfterLast("/").removeSuffix(".png")
        if (catalogue.offer(id) == null) return@use exchange.sendResponseHeaders(404, -1)
        val picture = BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().run { color = Color.getHSBColor(id.hashCode() * 0.618f, 0.5f, 0.8f); fillRect(0, 0, 120, 80); dispose() }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun serve(exchange: HttpExchange) = exchange.use {
        val query = query(exchange.requestURI.rawQuery)
        val path = exchange.requestURI.path.removePrefix("/cpr/").split("/")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            !signed(query) -> answer(exchange, 401, mapOf("message" to "Invalid signature"))
            path.size < 3 || path[1] != keys.pid -> answer(exchange, 404, mapOf("message" to "Not found"))
            path[0] == "activations" && path[2] == "digital" -> activate(exchange, body)
            path[0] == "offers" && path[2] == "email_offer" -> email(exchange, query)
            path[0] == "offers" && path.size >= 4 -> offers(exchange, path[2], path[3], path.getOrNull(4), query["latlng"])
            else -> answer(exchange, 404, mapOf("message" to "Not found"))
        }
    }

    private fun offers(exchange: HttpExchange, type: String, scope: String, zip: String?, latlng: String?) {
        val kinds = if (type == "all") setOf("pah", "s2c", "local") else setOf(type)
        val lat = latlng?.substringBefore(",")?.toDoubleOrNull()
        val lng = latlng?.substringAfter(",")?.toDoubleOrNull()
        if (scope == "geotargeted" && type == "local" && zip != null && catalogue.offers.none { it.zip == zip }) {
            return answer(exchange, 200, mapOf("information" to mapOf("message" to "Zipcode not found"), "offers" to emptyList<Any>()))
        }
        val found = catalogue.offers.filter { it.kind in kinds }.filter {
            if (scope == "national") it.zip == null else it.zip != null && it.near(zip, lat, lng)
        }
        answer(exchange, 200, mapOf(
            "image_url_prefix" to "http://localhost:8090/cpr/images/",
            "offers" to found.mapIndexed { slot, offer -> mapOf("offer" to offer(offer, slot)) }))
    }

    private fun offer(offer: Offer, slot: Int) = mapOf(
        "coupon_id" to offer.id, "slot" to slot.toString(), "brand" to offer.brand, "value" to offer.valueCents,
        "type" to when (offer.kind) { "local" -> 23; "s2c" -> 26; else -> 0 },
        "top_level_category_id" to offer.categoryId, "top_level_category_description" to offer.category,
        "category_id" to offer.categoryId, "category_description" to offer.category,
        "offer_summary_top" to offer.summary, "short_description" to offer.description,
        "offer_summary_detail" to "${offer.summary} ${offer.description}", "redemption_text" to "Redeem at checkout",
        "offer_disclaimer" to "Limit one per purchase.", "image_url_suffix" to "${offer.id}.png",
        "activation_date" to System.currentTimeMillis() - DAY, "expiration_date" to System.currentTimeMillis() + 30 * DAY,
        "shutoff_date" to System.currentTimeMillis() + 30 * DAY, "digital_offer" to (offer.kind == "s2c"),
        "stores" to offer.stores.map { mapOf("store_id" to it.id) })

    private fun email(exchange: HttpExchange, query: Map<String, String>) {
        val email = query["email"].orEmpty()
        val coupons = query["coupons"].orEmpty().split(",").filter { it.isNotEmpty() }
        when {
            !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> answer(exchange, 400, mapOf("message" to "Invalid email address"))
            coupons.isEmpty() -> answer(exchange, 400, mapOf("message" to "Bad request"))
            coupons.any { catalogue.offer(it)?.kind != "pah" } -> answer(exchange, 400, mapOf("message" to "Bad coupon id"))
            else -> {
                catalogue.emailsSent += email to coupons
                answer(exchange, 200, mapOf("message" to "Sent offer link"))
            }
        }
    }

    private fun activate(exchange: HttpExchange, body: String) {
        val request = json.readTree(body)
        val token = request.path("user_token").asText()
        val done = mutableListOf<Map<String, Any>>()
        val errors = mutableListOf<Map<String, Any>>()
        for (activation in request.path("activations")) {
            val id = activation.path("coupon_id").asText()
            val date = activation.path("activation_date").asText()
            if (catalogue.offer(id)?.kind == "s2c" && token.matches(Regex("[0-9a-f]{40}"))) {
                catalogue.activated += token to id
                done += mapOf("coupon_id" to id, "activation_date" to date, "serial_number" to "SN$id")
            } else {
                errors += mapOf("coupon_id" to id, "activation_date" to date, "reason" to "Invalid coupon")
            }
        }
        answer(exchange, 200, mapOf("user_token" to token, "activations" to done, "errors" to errors))
    }

    private fun signed(query: Map<String, String>): Boolean {
        if (query["gwauth_token"] != keys.clipPartnerToken || query["ts"] == null) return false
        val signing = query.filterKeys { it != "sig" }.toSortedMap().entries.joinToString("") { "|${it.key}=${it.value}" }
        return query["sig"] == hmacSha1(signing, keys.longKey)
    }

    private fun answer(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = json.writeValueAsBytes(body)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private const val DAY = 24 * 3600 * 1000L

        fun hmacSha1(data: String, key: String): String = Mac.getInstance("HmacSHA1").run {
            init(SecretKeySpec(key.toByteArray(), "HmacSHA1"))
            doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
        }

        fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
    }
}
