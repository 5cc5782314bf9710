// Stand-ins for the location SDK's models (f.k.a.model, its own classes, not in the tree): the
// SDK configuration and options, a location history point, wifi info and an activity trail point.
package f.k.a.model

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimNotificationHandler

class SdkConfig(@JvmField val foregroundServiceEnabled: Boolean = false) {

    interface ExceptionHandler {
        fun logException(e: Exception)
    }

    /** What PilgrimSdk.with took from its builder. */
    class Options {
        var consumerKey: String? = null
        var consumerSecret: String? = null
        var logLevel: LogLevel = LogLevel.INFO
        var liveConsoleEvents = false
        var notificationHandler: PilgrimNotificationHandler = object : PilgrimNotificationHandler() {}
        var exceptionHandler: ExceptionHandler = object : ExceptionHandler {
            override fun logException(e: Exception) {}
        }

    }

    companion object {
        @JvmField
        val DEFAULT = SdkConfig()

        @JvmField
        var current = DEFAULT

        @JvmStatic
        var options = Options()
    }
}

class LocationHistoryPoint(
    @JvmField val location: FoursquareLocation,
    val wifi: String?,
    val trigger: List<String>,
    val motionReading: GoogleMotionReading?,
    val used: Boolean,
    val wakeupSource: BackgroundWakeupSource,
    val locationAuth: LocationAuthorization
) {
    /** The form the state providers use: a state change label, and whether the fix is kept as used. */
    constructor(
        location: FoursquareLocation,
        stateChange: String?,
        previousLocations: Collection<*>?,
        motionReading: GoogleMotionReading?,
        shouldPersist: Boolean,
        source: BackgroundWakeupSource,
        authorizationStatus: LocationAuthorization
    ) : this(location, null, listOfNotNull(stateChange), motionReading, shouldPersist, source, authorizationStatus)
}

class ConnectedWifiInfo(@JvmField val ssid: String?, @JvmField val bssid: String? = null)

class TransitionActivityTrailPoint(val timestamp: Long, val activity: String)
