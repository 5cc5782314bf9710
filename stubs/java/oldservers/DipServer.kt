/*
 * Replacement of the DIP print host (`servers.dip.base.url`), which cannot be had: the coupon carts
 * (`CreateCart.ashx`, `GetCartCoupons.ashx`) and the coupons' print images (`GetPrint.aspx`). Each
 * request carries its parameters encoded under the partner's DIP keys (`p` the pid, `z` the encoded
 * "key=value,..." text, `tr` the transaction), which it decodes with the settings' pid and keys.
 * A cart keeps the coupon ids it was made with; a print image is a coupon of 6.1 x 2.6 in at
 * 300 dpi (1830 x 780 PNG), framed, with the coupon id as bars. It records what it gets.
 */
package oldservers

import com.obletix.mobile.manager.print.LMDipDataObfuscryptionator
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class DipServer(
    pid: Int = PID.toInt(), shortKey: String = "dip-short-key",
    longKey: String = "cVfiPn3LxpI0oKvFswOeY79AND18Xbzd4jE2kBTqtRUauGQmJlS6WZMgHh5yC",
    private val path: String = "/dip"
) {
    /** One request: the endpoint and its decoded parameters (lowercase keys: c, t, h, b, k ...). */
    class Request(val endpoint: String, val parameters: Map<String, String>)

    val requests = CopyOnWriteArrayList<Request>()
    /** Carts by token: their coupon ids. */
    val carts = ConcurrentHashMap<String, List<String>>()
    private val decoder = LMDipDataObfuscryptionator(pid, shortKey, longKey)

    /** The coupon ids whose print images were sent. */
    val printedCoupons get() = requests.filter { it.endpoint == "GetPrint.aspx" }.mapNotNull { it.parameters["c"] }

    fun install(server: HttpServer) {
        server.createContext("$path/") { exchange ->
            val endpoint = exchange.requestURI.path.removePrefix("$path/")
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val parameters = query["z"]?.let { decoder.decode(it) }?.split(',')?.filter { it.contains('=') }
                ?.associate { it.substringBefore('=') to it.substringAfter('=') }
            if (parameters == null || query["p"] != decoder.pid.toString()) {
                answer(exchange, 400, "text/plain", "bad request".toByteArray())
                return@createContext
            }
            requests += Request(endpoint, parameters)
            when (endpoint) {
                "CreateCart.ashx" -> {
                    val token = UUID.randomUUID().toString()
                    carts[token] = parameters["b"].orEmpty().split('|').filter { it.isNotEmpty() }
                    answer(exchange, 200, "application/json", cart(token).toByteArray())
                }
                "GetCartCoupons.ashx" -> {
                    val token = parameters["k"].orEmpty()
                    answer(exchange, 200, "application/json",
                        (if (carts.containsKey(token)) cart(token) else """{"ErrorCode":"404","ErrorString":"no such cart"}""").toByteArray())
                }
                "GetPrint.aspx" -> {
                    val coupon = parameters["c"]?.toLongOrNull()
                    if (coupon == null) answer(exchange, 400, "text/plain", "no coupon".toByteArray())
                    else answer(exchange, 200, "image/png", couponImage(coupon))
                }
                else -> answer(exchange, 404, "text/plain", "not found".toByteArray())
            }
        }
    }

    private fun cart(token: String) = """{"CartToken":"$token","TimeStamp":"${System.currentTimeMillis()}","ErrorCode":"0",""" +
        """"Coupons":[${carts.getValue(token).joinToString(",") { """{"CouponId":"$it","Available":1,"Status":"OK"}""" }}]}"""

    /** A framed coupon with its id's digits as bars (one bar more than the digit, for each digit). */
    private fun couponImage(coupon: Long): ByteArray {
        val image = BufferedImage(1830, 780, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.WHITE
        graphics.fillRect(0, 0, image.width, image.height)
        graphics.color = Color.BLACK
        for (inset in 0 until 8) graphics.drawRect(inset, inset, image.width - 1 - 2 * inset, image.height - 1 - 2 * inset)
        var x = 60
        for (digit in coupon.toString()) {
            repeat(digit - '0' + 1) {
                graphics.fillRect(x, 520, 6, 200)
                x += 14
            }
            x += 30
        }
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun answer(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
        exchange.close()
    }
}
