// Stand-in for the location SDK's API client: runs requests against the Pilgrim API (here its
// replacement in PilgrimApi) and tells the network listeners about each response.
package sdk.core.internal.engine.activity

import com.google.gson.Gson
import com.ixtaren.api.types.geofence.GeofenceEvent
import sdk.pilgrim.internal.network.config.ApiRequest
import sdk.pilgrim.internal.network.config.ApiResponse
import sdk.pilgrim.internal.network.config.ClientConfig
import sdk.pilgrim.internal.network.config.PilgrimApi

class ActivityScanner {
    var config: ClientConfig? = null
        private set

    fun updateConfig(config: ClientConfig?) {
        this.config = config
    }

    /** Sends the geofence events the host was told about. */
    fun submitEvents(events: List<GeofenceEvent>) {
        val response = PilgrimApi.execute(ApiRequest<Any>("geofences/events", mapOf("events" to Gson().toJson(events))))
        if (!response.isSuccessful()) throw IllegalStateException("Geofence events not accepted")
    }

    fun <T> execute(request: ApiRequest<T>): ApiResponse<T> = PilgrimApi.execute(request)

    /** A call that runs the request when executed. */
    fun <T> sendRequest(request: ApiRequest<T>) = Call(request)

    class Call<T>(private val request: ApiRequest<T>) {
        fun execute(): ApiResponse<T> = PilgrimApi.execute(request)
    }
}
