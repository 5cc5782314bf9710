// Stand-ins for the location SDK's engine services: the service locator and the event processor
// (visit, departure and trail requests to the Pilgrim API, here its replacement in PilgrimApi).
package sdk.core.internal.engine

import android.content.Context
import app.geofence.ComponentProvider
import app.geofence.db.FailedVisitTable
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit
import sdk.pilgrim.internal.network.config.VisitResponse
import sdk.pilgrim.internal.network.config.VisitUpdateResponse
import sdk.pilgrim.internal.network.config.ApiResponse
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import sdk.pilgrim.internal.network.config.PilgrimApi

class ServiceLocator private constructor() {
    companion object {
        private val instance = ServiceLocator()

        @JvmStatic
        fun getInstance() = instance
    }
}

class EventProcessor(private val context: Context, private val services: ComponentProvider) {

    /** Asks the API whether the stored trail under this identifier should be submitted. */
    fun evaluate(identifier: String, settings: Any?): ApiResponse<Any> =
        PilgrimApi.execute(ClientConfigProvider.getInstance().request<Any>("trails/evaluate", mapOf("id" to identifier)))

    /** The visit request of a stop: the API answers with the place there. */
    fun request(location: FoursquareLocation, backgroundAllowed: Boolean, entry: PilgrimLogEntry?, type: LocationType,
                outputV1: Boolean, algorithm: Any?): ApiResponse<VisitResponse> =
        PilgrimApi.execute(ClientConfigProvider.getInstance().request<VisitResponse>("visits/add", mapOf("ll" to "${location.lat},${location.lng}",
            "type" to type.name, "background" to backgroundAllowed.toString(), "algorithm" to algorithm.toString())))

    /** The departure request of a visit. */
    fun requestDeparture(location: FoursquareLocation, visit: Visit, venueId: String?, departed: Boolean, sessionId: String?,
                         stateProvider: String?): ApiResponse<VisitUpdateResponse> =
        PilgrimApi.execute(ClientConfigProvider.getInstance().request<VisitUpdateResponse>("visits/departure", mapOf(
            "ll" to "${location.lat},${location.lng}", "arrival" to visit.arrival.toString(), "departure" to visit.departure.toString(),
            "visitId" to (visit.pilgrimVisitId ?: ""), "session" to (sessionId ?: ""), "provider" to (stateProvider ?: ""))))

    /** Sends the failed visit stored under this row id again, and drops it once the API took it. */
    fun process(id: String, sessionId: String?): ApiResponse<Any> {
        val table = services.databaseProvider.getTable(FailedVisitTable::class.java)
        val params = table.readableDatabase.rawQuery("SELECT arrival_timestamp, departure_timestamp, departure_lat, departure_lng FROM failed_visits WHERE rowid = ?",
            arrayOf(id)).use { c ->
            if (!c.moveToFirst()) return ApiResponse(404)
            mapOf("arrival" to c.getLong(0).toString(), "departure" to c.getLong(1).toString(), "ll" to "${c.getDouble(2)},${c.getDouble(3)}",
                "session" to (sessionId ?: ""))
        }
        val response = PilgrimApi.execute(ClientConfigProvider.getInstance().request<Any>("visits/departure", params))
        if (response.isSuccessful()) table.writableDatabase.delete("failed_visits", "rowid = ?", arrayOf(id))
        return response
    }

    fun uploadTrail(first: FoursquareLocation, visitId: String?, trail: String): ApiResponse<Any> =
        PilgrimApi.execute(ClientConfigProvider.getInstance().request<Any>("trails/add",
            mapOf("ll" to "${first.lat},${first.lng}", "visitId" to (visitId ?: ""), "trail" to trail)))
}
