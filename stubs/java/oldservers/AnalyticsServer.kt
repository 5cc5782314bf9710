/*
 * Replacement of the older app's analytics servers, which cannot be had: the Countly server at
 * `servers.analytics.host` (its request API, `<host>/i`: sessions begun and ended, events with
 * their count and segmentation) and the user-action tracking upload at `mobile.uat.path`
 * (the tracking database, posted whole). It records what it gets and answers as they do.
 */
package oldservers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class AnalyticsServer(private val countlyPath: String = "/analytics", private val uatPath: String = "/uat") {
    /** One Countly request: its parameters (app_key, device_id, begin_session ...). */
    class CountlyRequest(val parameters: Map<String, String>) {
        val deviceId get() = parameters["device_id"]
        val eventKeys: List<String>
            get() = parameters["events"]?.let { JSONArray(it) }
                ?.let { events -> (0 until events.length()).map { events.getJSONObject(it).getString("key") } }
                ?: emptyList()
    }

    /** One tracking upload: the device's parameters (did, osn, appv ...) and the database it sent. */
    class Upload(val parameters: Map<String, String>, val database: ByteArray)

    val countly = CopyOnWriteArrayList<CountlyRequest>()
    val uploads = CopyOnWriteArrayList<Upload>()

    /** The keys of all events recorded, in the order they came. */
    val eventKeys get() = countly.flatMap { it.eventKeys }

    fun install(server: HttpServer) {
        server.createContext("$countlyPath/i") { exchange ->
            val parameters = query(exchange)
            if (parameters["app_key"].isNullOrEmpty() || parameters["device_id"].isNullOrEmpty()) {
                answer(exchange, 400, """{"result":"Missing parameter \"app_key\" or \"device_id\""}""")
            } else {
                countly += CountlyRequest(parameters)
                answer(exchange, 200, """{"result":"Success"}""")
            }
        }
        server.createContext(uatPath) { exchange ->
            val body = exchange.requestBody.readBytes()
            if (exchange.requestMethod != "POST" || body.isEmpty()) {
                answer(exchange, 400, "")
            } else {
                uploads += Upload(query(exchange), body)
                answer(exchange, 200, "")
            }
        }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (name, value) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun answer(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
}
