/*
 * Replacement of the older app's nearby stores server (cpr, setting servers.cpr.base.url), which cannot
 * be had: GET {cpr}/offers/{pid}/geofences?lat&lng[&user_id][&max], signed as LMCPRLoader signs
 * (gwauth_token, ts, sig: HMAC-SHA1 in hex, under the long key, of the sorted "|key=value" pairs),
 * answered as LMGeoOffersLoader reads it: the stores it holds with their card-linked (CLiQ) and coupon
 * code offers, nearest first, with their distance in miles. It keeps the stores and the requests it got.
 */
package oldservers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class GeofencesServer(
    private val pid: String = PID,
    private val longKey: String = "long-key",
    private val gwauthToken: String = "clip-partner-token",
) {
    class CardLinkedOffer(val id: String, val title: String, val description: String = "")
    class CodeOffer(val id: String, val summary: String, val code: String = "")
    class Store(
        val id: String, val name: String, val latitude: Double, val longitude: Double,
        val street: String = "", val city: String = "", val state: String = "", val zip: String = "",
        val cardLinked: List<CardLinkedOffer> = emptyList(), val codes: List<CodeOffer> = emptyList(),
    )

    val stores = CopyOnWriteArrayList<Store>()
    /** The query parameters of each geofences request. */
    val requests = CopyOnWriteArrayList<Map<String, String>>()

    fun install(server: HttpServer) = server.createContext("/cpr/offers/$pid/geofences") { serve(it) }

    private fun serve(exchange: HttpExchange) {
        val params = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val signed = params.filterKeys { it != "sig" }.toSortedMap().entries.joinToString("") { "|${it.key}=${it.value}" }
        val lat = params["lat"]?.toDoubleOrNull()
        val lng = params["lng"]?.toDoubleOrNull()
        if (params["sig"] != hmac(signed) || params["gwauth_token"] != gwauthToken || lat == null || lng == null) {
            return exchange.answer(403, "{\"response_code\":\"4030\"}")
        }
        requests += params
        val max = params["max"]?.toIntOrNull()?.takeIf { it > 0 } ?: Int.MAX_VALUE
        val nearest = stores.map { it to miles(lat, lng, it.latitude, it.longitude) }.sortedBy { it.second }.take(max)
        exchange.answer(200, nearest.joinToString(",", "{\"response_code\":\"1000\",\"stores\":[", "]}") { (store, distance) ->
            "{\"factual_id\":${q(store.id)},\"name\":${q(store.name)},\"display_name\":${q(store.name)},\"latitude\":${store.latitude}," +
                "\"longitude\":${store.longitude},\"address\":${q(store.street)},\"locality\":${q(store.city)},\"region\":${q(store.state)}," +
                "\"postcode\":${q(store.zip)},\"country\":\"us\",\"distance\":${String.format(Locale.US, "%.2f", distance)},\"offers\":{" +
                "\"CLiQ\":[" + store.cardLinked.joinToString(",") {
                    "{\"id\":${q(it.id)},\"ci_title\":${q(it.title)},\"ci_description\":${q(it.description)},\"business_name\":${q(store.name)}," +
                        "\"end_date\":\"2099-12-31\",\"offer_status_to_user\":0}"
                } + "],\"Codes\":[" + store.codes.joinToString(",") {
                    "{\"ID\":${q(it.id)},\"Summary\":${q(it.summary)},\"Code\":${q(it.code)},\"ExpiryDate\":\"2099-12-31\",\"MerchantName\":${q(store.name)}}"
                } + "]}}"
        })
    }

    private fun miles(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = Math.toRadians(1.0)
        val h = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
        return 2 * 3958.8 * asin(sqrt(h))
    }

    private fun hmac(data: String) = Mac.getInstance("HmacSHA1").run {
        init(SecretKeySpec(longKey.toByteArray(), "HmacSHA1"))
        doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
