// Stand-in for the location SDK's speed-based stop detection: an exponential moving average of
// the speed between fixes decides STOPPED (below 0.5 m/s) or MOVING (above 1.5 m/s); in between
// the state stays. A fresh still or driving reading from activity recognition settles it sooner.
// The state is kept between fixes in the SDK's cached files.
package app.sdk.core.speed

import android.content.Context
import android.net.wifi.ScanResult
import app.geofence.ComponentProvider
import app.geofence.SdkLifecycle
import app.util.LocationUtils
import com.google.gson.Gson
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy
import com.ixtaren.internal.stopdetection.LocationValidity
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimCachedFileCollection
import f.k.a.log.ConfigStore

class SpeedStrategy : BaseSpeedStrategy() {

    @JvmField
    var motionState = MotionState.UNKNOWN

    /** The last accepted fix. */
    @JvmField
    var location: FoursquareLocation? = null

    private var speed = -1.0
    private var reading: GoogleMotionReading? = null

    val currentSmoothedLocation: FoursquareLocation?
        get() = location

    override val name: String
        get() = "ema"

    private fun speedTo(next: FoursquareLocation, last: FoursquareLocation) =
        LocationUtils.distanceBetween(last.lat, last.lng, next.lat, next.lng) / ((next.time - last.time) / 1000.0)

    override fun validateLocation(location: FoursquareLocation, services: SdkLifecycle): LocationValidity {
        val last = this.location
        return when {
            !location.isValid -> LocationValidity.INVALID_NO_LOCATION
            last != null && location.time <= last.time -> LocationValidity.INVALID_OLDER_LOCATION
            last != null && speedTo(location, last) > MAX_SPEED -> LocationValidity.INVALID_MAX_SPEED
            else -> LocationValidity.VALID
        }
    }

    override fun update(location: FoursquareLocation, motionReading: GoogleMotionReading?, wifiAccessPoints: List<ScanResult>,
                        services: ComponentProvider) {
        this.location?.let { last ->
            val current = speedTo(location, last)
            speed = if (speed < 0) current else ALPHA * current + (1 - ALPHA) * speed
        }
        this.location = location
        reading = motionReading?.takeIf { location.time - it.timestamp <= READING_AGE }
    }

    override fun prepare(context: Context, logger: ConfigStore) {
        val type = reading?.motionType
        motionState = when {
            speed < 0 -> motionState
            speed <= STOP_SPEED || (type == GoogleMotionReading.MotionType.STILL && speed < MOVE_SPEED) -> MotionState.STOPPED
            speed >= MOVE_SPEED || type == GoogleMotionReading.MotionType.DRIVING -> MotionState.MOVING
            else -> motionState
        }
        logger.log(LogLevel.DEBUG, "Speed ${"%.2f".format(speed)} m/s: $motionState")
        PilgrimCachedFileCollection.saveRadarMotionState(context, Gson().toJson(this))
    }

    private companion object {
        const val ALPHA = 0.5
        const val STOP_SPEED = 0.5
        const val MOVE_SPEED = 1.5
        const val MAX_SPEED = 100.0
        const val READING_AGE = 120_000L
    }
}
