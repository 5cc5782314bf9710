/*
 * Replacement of the older app's show & save and Samsung Wallet servers (settings:
 * servers.show.and.save.base.url, servers.samsung.wallet.base.url), which cannot be had:
 * /cc/passbook.json (the show & save offers), and, signed as LMSamsungWalletLoader signs (sig: HMAC-SHA1
 * in hex of the timestamp under api.config.wallet.samsung.key), /cc/samsungoffers (the wallet offers),
 * /cc/isdevicesupported (deviceinfo: the device model) and /cc/samsungbatchadd (cids, uuid: adds the
 * offers to the installation's wallet, answering a ticket per offer); the merchants' logos are plain
 * one-colour images at /showandsave/images/. It keeps the offers and the tickets it issued, by installation.
 */
package oldservers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

class WalletServer(private val key: String = "samsung-wallet-key") {
    /** [expiry]: MM/dd/yyyy, as the loaders parse it. */
    class Offer(val id: String, val merchant: String, val summary: String, val description: String = "",
                val expiry: String = "12/31/2099", val imageUrl: String = "http://localhost:8090/showandsave/images/$id.png")
    class Ticket(val offerId: String, val ticketId: String)

    val offers = CopyOnWriteArrayList<Offer>()
    val unsupportedModels: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** The tickets issued, by installation id (uuid). */
    val wallets = ConcurrentHashMap<String, MutableList<Ticket>>()

    fun install(server: HttpServer) {
        server.createContext("/showandsave/cc/passbook.json") { it.answer(200, offerList()) }
        server.createContext("/wallet/cc/") { serve(it) }
        server.createContext("/showandsave/images/") { exchange ->
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
            exchange.use { it.responseHeaders.add("Content-Type", "image/png"); it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.write(png) }
        }
    }

    private fun serve(exchange: HttpExchange) {
        val params = form(exchange.requestURI.rawQuery) + form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val timestamp = params["timestamp"].orEmpty()
        if (params["sig"] != hmac(timestamp)) return exchange.answer(403, "{\"status\":\"0\"}")
        when (exchange.requestURI.path.substringAfterLast('/')) {
            "samsungoffers" -> exchange.answer(200, offerList())
            "isdevicesupported" -> exchange.answer(200, "{\"result\":${params["deviceinfo"] !in unsupportedModels}}")
            "samsungbatchadd" -> {
                val wallet = wallets.getOrPut(params["uuid"].orEmpty()) { CopyOnWriteArrayList() }
                val answers = params["cids"].orEmpty().split(',').map { cid ->
                    if (offers.none { it.id == cid }) "{\"status\":\"0\",\"cid\":${q(cid)},\"message\":\"Unknown offer\"}"
                    else {
                        val ticket = wallet.firstOrNull { it.offerId == cid } ?: Ticket(cid, "TICKET-$cid-${wallets.values.sumOf { it.size } + 1}").also { wallet += it }
                        "{\"status\":\"1\",\"cid\":${q(cid)},\"ticketId\":${q(ticket.ticketId)}}"
                    }
                }
                exchange.answer(200, "{\"status\":\"1\",\"response\":[${answers.joinToString(",")}]}")
            }
            else -> exchange.answer(404, "{}")
        }
    }

    private fun offerList() = offers.joinToString(",", "{\"hashMapList\":[", "]}") {
        "{\"ID\":${q(it.id)},\"Description\":${q(it.description)},\"ExpiryDateStr\":${q(it.expiry)},\"pass_title_kv_tag\":${q(it.summary)}," +
            "\"MerchantName\":${q(it.merchant)},\"MerchantImgUrlLg\":${q(it.imageUrl)},\"Summary\":${q(it.summary)}}"
    }

    private fun hmac(data: String) = Mac.getInstance("HmacSHA1").run {
        init(SecretKeySpec(key.toByteArray(), "HmacSHA1"))
        doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun form(text: String?) = text.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}
