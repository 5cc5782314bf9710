// Stand-in for the Pilgrim API and its request factory (outside server and client that can't be
// had): ClientConfigProvider builds the requests; PilgrimApi is a small in-process replacement
// server that keeps what it was sent, answers geofence requests from the geofences put to it and
// visit requests from the venues put to it.
package sdk.pilgrim.internal.network.config

import android.util.Base64
import app.geofence.GeofenceEventSerializer
import com.google.gson.Gson
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.LatLng
import com.ixtaren.api.types.Venue
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.api.types.geofence.GeofenceEvent
import java.util.zip.GZIPInputStream
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.api.types.geofence.area.GeofenceRegion
import com.ixtaren.api.types.geofence.area.PolygonBoundary

class ApiRequest<T>(val path: String, val params: Map<String, String>)

class GeofenceResponse(val area: GeofenceRegion, val geofences: List<Geofence>?)

/** The place of a stop: the venue there, if any, how sure that is, and for how many seconds it holds. */
class VisitResponse(val venue: Venue?, val type: LocationType, val confidence: Confidence, val expiry: Long)

/** The answer to a departure: the id the visit is known by. */
class VisitUpdateResponse(val pilgrimVisitId: String?)

class ApiResponse<T>(val code: Int, private val data: T? = null) {
    fun isSuccessful() = code in 200..299
    fun shouldSubmit() = isSuccessful()

    fun result(): T? = data
}

class ClientConfig(val values: Map<String, String>)

class ClientConfigProvider private constructor() {
    fun <T> request(path: String, params: Map<String, String>) = ApiRequest<T>(path, params)

    fun currentConfig(): ClientConfig = ClientConfig(emptyMap())

    fun geofenceRequest(location: FoursquareLocation, checksum: String?) =
        request<GeofenceResponse>("geofences/nearby", mapOf("ll" to "${location.lat},${location.lng}", "checksum" to (checksum ?: "")))

    fun venueConfirmationRequest(location: FoursquareLocation, venueId: String) =
        request<Any>("geofences/confirm", mapOf("ll" to "${location.lat},${location.lng}", "venueId" to venueId))

    /** The geofence events a submission job carries: Base64 of gzipped JSON. */
    fun parseEvents(events: String): List<GeofenceEvent> {
        val json = GZIPInputStream(Base64.decode(events, Base64.DEFAULT).inputStream()).bufferedReader().use { it.readText() }
        return Gson().fromJson(json, GeofenceEventSerializer().type)
    }

    /** The daily heartbeat. */
    fun buildRequest() = request<Any>("stillsailing", mapOf("ts" to System.currentTimeMillis().toString()))

    companion object {
        private val instance = ClientConfigProvider()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun get() = instance
    }
}

object PilgrimApi {
    /** Every request received, oldest first. */
    val received = ArrayList<ApiRequest<*>>()

    /** The geofences this server holds. */
    val geofences = ArrayList<Geofence>()

    /** The venues this server knows, each at its point. */
    val venues = ArrayList<Pair<LatLng, Venue>>()

    /** While down, every request is answered 503. */
    @Volatile
    var down = false

    /** While the device has no connection, no request gets here: each call fails as a client's does, with an IOException. */
    @Volatile
    var reachable = true

    private const val AREA_RADIUS = 5000.0
    private const val VENUE_RADIUS = 100.0

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> execute(request: ApiRequest<T>): ApiResponse<T> {
        if (!reachable) throw java.io.IOException("Unable to resolve host: no connection")
        received.add(request)
        if (down) return ApiResponse(503)
        if (request.path == "visits/departure") return ApiResponse(200, VisitUpdateResponse(request.params["visitId"]) as T)
        if (request.path != "geofences/nearby" && request.path != "visits/add") return ApiResponse(200)
        val (lat, lng) = request.params.getValue("ll").split(",").map { it.toDouble() }
        if (request.path == "visits/add") {
            val nearest = venues.map { it.second to app.util.LocationUtils.distanceBetween(lat, lng, it.first.latitude, it.first.longitude) }
                .minByOrNull { it.second }
            val answer = if (nearest == null || nearest.second > VENUE_RADIUS) VisitResponse(null, LocationType.NONE, Confidence.NONE, 0)
                else VisitResponse(nearest.first, LocationType.VENUE, if (nearest.second <= VENUE_RADIUS / 2) Confidence.HIGH else Confidence.MEDIUM, 3600)
            return ApiResponse(200, answer as T)
        }
        val near = geofences.filter { g ->
            val b = g.boundary
            val p = when (b) {
                is CircularBoundary -> b.center
                is PolygonBoundary -> b.points.firstOrNull()
                null -> null
            }
            p != null && app.util.LocationUtils.distanceBetween(lat, lng, p.latitude, p.longitude) <= AREA_RADIUS
        }
        return ApiResponse(200, GeofenceResponse(GeofenceRegion(lat, lng, AREA_RADIUS), near) as T)
    }
}
