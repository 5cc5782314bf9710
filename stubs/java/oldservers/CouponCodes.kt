/*
 * Replacement for the coupon-codes server (setting `servers.coupon.codes.base.url`, path /codes),
 * which cannot be had. Written from the LMCouponCodes*Loader requests and JSON bindings: every GET
 * carries `timestamp` and `sig` (hex HMAC-SHA1 of the timestamp under `api.config.coupon.codes.key`)
 * and a `limit`; answers are Solr-style `{"response":{"numFound","start","docs":[...]}}`, the top
 * coupons grouped by retailer (`grouped.RetailerIDStr.groups[].doclist`), the categories as a JSON
 * text in `related_categories`. It serves a catalogue of merchants and coupons that tests and the
 * start add to, counts each code's redirects (`/redirect?url=`) as its popularity and sends the
 * browser on to the merchant's page; the merchants' logos are plain one-colour images (`/images/`).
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

class CouponCodes(server: HttpServer, var key: String = "coupon-codes-key") {
    class Merchant(val name: String) {
        val normalizedName = name.lowercase().replace(Regex("[^a-z0-9]"), "")
        val imageUrl = "http://localhost:8090/codes/images/$normalizedName.png"
    }

    class Coupon(
        val id: String, val merchant: Merchant, val summary: String, val code: String? = null,
        val category: Category? = null, val description: String = summary, val url: String = "http://localhost:8090/shop",
        val expiry: String = "2030-12-31T00:00:00Z", val exclusive: Boolean = false, val freeShipping: Boolean = false,
        var popularity: Double = 0.0
    )

    class Category(val id: String, val name: String)

    val merchants = mutableListOf<Merchant>()
    val coupons = mutableListOf<Coupon>()
    val categories = mutableListOf<Category>()
    private val json = ObjectMapper()

    init {
        server.createContext("/codes") { handle(it) }
    }

    fun merchant(name: String) = merchants.firstOrNull { it.name == name } ?: Merchant(name).also { merchants += it }

    fun category(id: String, name: String) = categories.firstOrNull { it.id == id } ?: Category(id, name).also { categories += it }

    fun coupon(merchant: String, summary: String, code: String? = null, category: Category? = null) =
        Coupon("${coupons.size + 1}", merchant(merchant), summary, code, category).also { coupons += it }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
        val path = exchange.requestURI.path.removePrefix("/codes").trim('/').split("/")
        if (path == listOf("redirect")) return redirect(exchange, query)
        if (path[0] == "images") return logo(exchange, path.last().removeSuffix(".png"))
        val body: Any? = if (query["sig"] != sign(query["timestamp"].orEmpty())) null else {
            val limit = query["limit"]?.toInt() ?: Int.MAX_VALUE
            val byPopularity = coupons.sortedByDescending { it.popularity }
            when {
                path == listOf("coupons") -> grouped(byPopularity.groupBy { it.merchant }.values.take(limit))
                path == listOf("merchants") -> response(merchants.sortedByDescending { m -> coupons.filter { it.merchant == m }
                    .sumOf { it.popularity } }.take(limit).map(::merchantDoc))
                path == listOf("categories") -> response(listOf(mapOf("related_categories" to
                    json.writeValueAsString(categories.map { mapOf("id" to it.id, "name" to it.name) }))))
                path.size == 3 && path[0] == "categories" && path[2] == "coupons" ->
                    response(byPopularity.filter { it.category?.id == path[1] }.take(limit).map(::doc))
                path.size == 3 && path[0] == "merchants" && path[2] == "coupons" ->
                    response(byPopularity.filter { it.merchant.normalizedName == path[1] }.take(limit).map(::doc))
                path.size == 3 && path[0] == "search" && path[1] == "coupons" -> response(byPopularity.filter {
                    listOf(it.merchant.name, it.summary, it.description).any { text -> text.contains(path[2], true) }
                }.take(limit).map(::doc))
                path.size == 3 && path[0] == "search" && path[1] == "merchants" ->
                    response(merchants.filter { it.name.contains(path[2], true) }.take(limit).map(::merchantDoc))
                else -> Unit
            }
        }
        val (status, bytes) = when (body) {
            null -> 401 to ByteArray(0)
            Unit -> 404 to ByteArray(0)
            else -> 200 to json.writeValueAsBytes(body)
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A merchant's logo: one solid colour per merchant. */
    private fun logo(exchange: HttpExchange, name: String) = exchange.use {
        if (merchants.none { it.normalizedName == name }) return@use exchange.sendResponseHeaders(404, -1)
        val picture = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().run { color = Color.getHSBColor(Math.floorMod(name.hashCode(), 12) / 12f, 0.5f, 0.8f); fillRect(0, 0, 64, 64); dispose() }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A code used: its popularity grows, and the browser goes on to the merchant's page. */
    private fun redirect(exchange: HttpExchange, query: Map<String, String>) {
        val url = query["url"].orEmpty()
        coupons.filter { it.url == url }.forEach { it.popularity++ }
        exchange.responseHeaders.add("Location", url)
        exchange.sendResponseHeaders(302, -1)
        exchange.close()
    }

    private fun sign(timestamp: String) = Mac.getInstance("HmacSHA1").run {
        init(SecretKeySpec(key.toByteArray(), "HmacSHA1"))
        doFinal(timestamp.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun response(docs: List<Any>) = mapOf("response" to mapOf("numFound" to docs.size, "start" to 0, "docs" to docs))

    private fun grouped(groups: List<List<Coupon>>) = mapOf("grouped" to mapOf("RetailerIDStr" to mapOf(
        "matches" to groups.sumOf { it.size },
        "groups" to groups.map { mapOf("groupValue" to it[0].merchant.normalizedName,
            "doclist" to mapOf("numFound" to it.size, "start" to 0, "docs" to it.map(::doc))) })))

    private fun merchantDoc(m: Merchant) = mapOf("Name" to m.name, "NormalizedName" to m.normalizedName,
        "MerchantImgUrlSm" to m.imageUrl, "MerchantImgUrlLg" to m.imageUrl)

    internal fun doc(c: Coupon) = mapOf("ID" to c.id, "MerchantName" to c.merchant.name,
        "NormalizedMerchantName" to c.merchant.normalizedName, "MerchantImgUrlSm" to c.merchant.imageUrl,
        "MerchantImgUrlLg" to c.merchant.imageUrl, "RetailerID" to merchants.indexOf(c.merchant) + 1,
        "Summary" to c.summary, "Description" to c.description, "Code" to c.code, "URL" to c.url,
        "CategoryName" to c.category?.name, "StartDate" to "2020-01-01T00:00:00Z", "ExpiryDate" to c.expiry,
        "exclusive_offer" to if (c.exclusive) "1" else "0", "Freeship" to if (c.freeShipping) 1 else 0,
        "Popularity" to c.popularity)
}
