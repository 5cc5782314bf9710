/*
 * Replacement host for the older app's outside servers, which cannot be had: the settings
 * (res/xml/app_config_defaults.xml) put each of them on localhost:8090 under a path of its own.
 * One JDK HttpServer on 127.0.0.1 holds them all; each replacement is a file of its own in this
 * folder that serves its path (install). Started by the tests and the start command; `main(port)`
 * starts it alone.
 */
package oldservers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** The settings' partner id (api.config.pid), which the servers check and encode as the app sends it. */
const val PID = "10019"

internal fun q(text: String) = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

internal fun HttpExchange.answer(code: Int, json: String) = use {
    val bytes = json.toByteArray()
    responseHeaders.add("Content-Type", "application/json")
    sendResponseHeaders(code, bytes.size.toLong())
    responseBody.write(bytes)
}

class OldServers(port: Int = 8090) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val analytics = AnalyticsServer().also { it.install(server) }
    val couponCodes = CouponCodes(server)
    val dip = DipServer().also { it.install(server) }
    val yellowstone = YellowstoneServer().also { it.install(server) }
    val yub = Yub(server)
    /** The accounts (log in, register, reset password), whose operations join the SOAP engines below. */
    val accounts = AccountsServer()
    val cardLinked = CardLinked(server, yub, accounts)
    val cprEcommerceOffers = CprEcommerceOffers(server, couponCodes, cardLinked)

    val port: Int get() = server.address.port

    /** The offers (cpr) and the clip/couponweb SOAP engines, over one catalogue (OfferCatalogue.kt), which starts with its sample. */
    val offers = OfferCatalogue().sample().also { c -> CprOffers(c).install(server); listOf(PrintEngine(c), LoyaltyCardServiceEngine(c), RegistrationEngine(c), DigitalSolutionsService(c)).forEach { accounts.join(it); it.install(server) } }

    val wallet = WalletServer().also { it.install(server) }
    val geofences = GeofencesServer().also { it.install(server) }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    OldServers(args.firstOrNull()?.toInt() ?: 8090).start()
}
