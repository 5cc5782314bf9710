// Stand-ins for the location SDK's device, permission, restart and trail helpers that the
// location state provider calls.
package app.sdk.core.util

import android.content.Context
import android.os.PowerManager
import app.geofence.SessionManager
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.pilgrim.PilgrimLogEntry
import f.k.a.model.LocationHistoryPoint
import sdk.core.internal.auth.AuthorizationHelper
import java.util.concurrent.TimeUnit

object DeviceInfo {
    @JvmStatic
    fun isPowerSaving(context: Context) = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
}

object LocationPermissions {
    @JvmStatic
    fun getAuthorization(context: Context) = AuthorizationHelper.getAuthorization(context)

    @JvmStatic
    fun isBackgroundAllowed(context: Context) = getAuthorization(context) == LocationAuthorization.AUTHORIZED
}

/** How often the engine asks for fixes: faster while no stop is known, unless the device saves power. */
object RestartPolicy {
    class Configuration(val intervalMillis: Long)

    @JvmStatic
    fun shouldRestart(context: Context, settings: SessionManager, powerSaving: Boolean) = !powerSaving && settings.stopRegion == null

    @JvmStatic
    fun restartForMoving(settings: SessionManager, entry: PilgrimLogEntry) =
        Configuration(TimeUnit.MINUTES.toMillis(1)).also { entry.addNote("Faster location updates until a stop") }

    @JvmStatic
    fun restartDefault(settings: SessionManager, entry: PilgrimLogEntry) = Configuration(TimeUnit.MINUTES.toMillis(5))
}

object TrailSerializer {
    /** The trail as "lat,lng,accuracy,time" lines. */
    @JvmStatic
    fun serialize(settings: SessionManager, trail: List<LocationHistoryPoint>) =
        trail.joinToString("\n") { with(it.location) { "$lat,$lng,$accuracy,$time" } }
}
