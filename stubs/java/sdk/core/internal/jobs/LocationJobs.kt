// Stand-in for the location SDK's location jobs: store received fixes and hand them to the engine.
package sdk.core.internal.jobs

import android.content.Context
import app.geofence.EngineController
import app.geofence.PilgrimComponents
import app.geofence.db.ATable
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.pilgrim.PilgrimSdk
import f.k.a.model.LocationHistoryPoint
import sdk.core.internal.auth.AuthorizationHelper

class LocationJobs private constructor() {

    class StoreLocations(private val locations: List<FoursquareLocation>, private val used: Boolean) {
        fun execute() {
            val components = PilgrimComponents.get()
            val context: Context = PilgrimSdk.get().context
            val auth = AuthorizationHelper.getAuthorization(context)
            val table = components.databaseProvider.getTable(ATable::class.java)
            locations.forEach {
                components.appContextHelper.add(it)
                table.insert(LocationHistoryPoint(it, null, emptyList(), components.syncQueue.motionReading, used,
                    BackgroundWakeupSource.FUSED_CONTINUOUS, auth))
            }
            EngineController.get().process(locations, BackgroundWakeupSource.FUSED_CONTINUOUS)
        }
    }

    fun storeLocations(locations: List<FoursquareLocation>, used: Boolean) = StoreLocations(locations, used)

    companion object {
        @JvmStatic
        val instance = LocationJobs()
    }
}
