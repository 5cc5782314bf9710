// Stand-in for the location SDK's location jobs: hand received fixes to the engine, whose
// location state provider stores each one in the location history.
package sdk.core.internal.jobs

import app.geofence.EngineController
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource

class LocationJobs private constructor() {

    class StoreLocations(private val locations: List<FoursquareLocation>) {
        fun execute() = EngineController.get().process(locations, BackgroundWakeupSource.FUSED_CONTINUOUS)
    }

    /** [used] is decided by the engine for each fix. */
    fun storeLocations(locations: List<FoursquareLocation>, used: Boolean) = StoreLocations(locations)

    companion object {
        @JvmStatic
        val instance = LocationJobs()
    }
}
