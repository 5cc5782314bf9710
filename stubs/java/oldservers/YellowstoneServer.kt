/*
 * Replacement of the secure print registration service (`servers.yellowstone.base.url`, SOAP 1.2
 * `mobile.asmx`), which cannot be had: GetRegistrationStatus answers the registration status of a
 * print hardware id (-1 not registered, 1 registered, 14 restricted) from the devices registered
 * with it; a device registers by SMS, which no device here can send, so none is. A hardware id
 * comes only from the Play licence check. It records what it gets.
 */
package oldservers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class YellowstoneServer(private val path: String = "/yellowstone/") {
    /** One request: its operation and the fields of its payload. */
    class Request(val operation: String, val fields: Map<String, String>)

    val requests = CopyOnWriteArrayList<Request>()
    private val registrations = ConcurrentHashMap<String, Int>()

    fun install(server: HttpServer) {
        server.createContext("${path}mobile.asmx") { exchange ->
            val operation = exchange.requestURI.rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("op=") }?.substringAfter('=')
            val body = String(exchange.requestBody.readBytes())
            val fields = Regex("<(\\w+)>([^<]*)</\\1>").findAll(body).associate { it.groupValues[1] to unescape(it.groupValues[2]) }
            if (operation != "GetRegistrationStatus" || fields["HardwareId"].isNullOrEmpty()) {
                answer(exchange, 500, "unknown operation or no hardware id")
            } else {
                requests += Request(operation, fields)
                val status = registrations[fields.getValue("HardwareId")] ?: -1
                answer(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">" +
                    "<soap:Body><${operation}Response><${operation}Result>&lt;Status&gt;$status&lt;/Status&gt;</${operation}Result>" +
                    "</${operation}Response></soap:Body></soap:Envelope>")
            }
        }
    }

    private fun unescape(text: String) = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")

    private fun answer(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/soap+xml; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
}
