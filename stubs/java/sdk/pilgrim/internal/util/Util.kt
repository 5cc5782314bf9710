// Stand-ins for the location SDK's trail and location fetch helpers.
package sdk.pilgrim.internal.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import app.geofence.ComponentProvider
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.Result
import f.k.a.log.ConfigStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object TrailUtils {
    /** The time span of the stored fixes of the last [minutes] minutes, as "first-last", or null without two. */
    @JvmStatic
    fun getTrailIdentifier(services: ComponentProvider, minutes: Int): String? {
        val since = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes.toLong())
        services.databaseProvider.readableDatabase.rawQuery(
            "SELECT MIN(timestamp), MAX(timestamp), COUNT(*) FROM location_history WHERE timestamp >= ?", arrayOf(since.toString())).use {
            if (!it.moveToFirst() || it.getLong(2) < 2) return null
            return "${it.getLong(0)}-${it.getLong(1)}"
        }
    }
}

internal object LocationFetcher {
    /** One location request, waited for until the request's expiry. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun fetchLocation(context: Context, client: FusedLocationProviderClient, looper: Looper, request: LocationRequest,
                      logger: ConfigStore): Result<LocationResult, Exception> {
        val latch = CountDownLatch(1)
        var received: LocationResult? = null
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                received = result
                latch.countDown()
            }
        }
        return try {
            client.requestLocationUpdates(request, callback, looper)
            latch.await(15, TimeUnit.SECONDS)
            client.removeLocationUpdates(callback)
            Result.Ok(received ?: return Result.Err(IllegalStateException("No location within the expiry")))
        } catch (e: Exception) {
            logger.log(LogLevel.ERROR, "Location request failed", e)
            Result.Err(e)
        }
    }
}
