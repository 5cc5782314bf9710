// Stand-ins for the location SDK's engine services: the service locator and the event processor
// (visit and trail requests to the Pilgrim API, here its replacement in PilgrimApi).
package sdk.core.internal.engine

import android.content.Context
import app.geofence.ComponentProvider
import com.ixtaren.api.FoursquareLocation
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

    fun uploadTrail(first: FoursquareLocation, visitId: String?, trail: String): ApiResponse<Any> =
        PilgrimApi.execute(ClientConfigProvider.getInstance().request<Any>("trails/add",
            mapOf("ll" to "${first.lat},${first.lng}", "visitId" to (visitId ?: ""), "trail" to trail)))
}
