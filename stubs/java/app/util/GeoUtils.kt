// Stand-ins for the location SDK's utilities the geofence module calls: distance, boundary and
// region checks, gzip, Base64 and the device's network state.
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import app.geometry.Point
import app.geometry.Polygon
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.area.Boundary
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.api.types.geofence.area.GeofenceRegion
import com.ixtaren.api.types.geofence.area.PolygonBoundary
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

object LocationUtils {
    /** Great-circle distance in metres. */
    @JvmStatic
    fun distanceBetween(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    /** With no answer from the API: ask again when the user leaves 100 m around this fix, or in an hour. */
    @JvmStatic
    fun computeNextPing(settings: app.geofence.SessionManager, location: FoursquareLocation) =
        com.ixtaren.internal.api.types.NextPing(location.time + 3_600_000L,
            com.ixtaren.api.types.StopRegion(location.lat, location.lng, maxOf(100.0, location.accuracy)))
}

object GeofenceUtils {
    @JvmStatic
    fun isInBoundary(boundary: Boundary, location: FoursquareLocation): Boolean = when (boundary) {
        is CircularBoundary -> LocationUtils.distanceBetween(boundary.center.latitude, boundary.center.longitude,
            location.lat, location.lng) <= boundary.radius
        is PolygonBoundary -> Polygon(boundary.points.map { Point(it.latitude, it.longitude) }).contains(Point(location.lat, location.lng))
    }

    @JvmStatic
    fun isInRegion(region: GeofenceRegion, location: FoursquareLocation): Boolean =
        LocationUtils.distanceBetween(region.lat, region.lng, location.lat, location.lng) <= region.radius
}

object GzipUtils {
    @JvmStatic
    fun gzip(text: String): ByteArray? = try {
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()
    } catch (e: Exception) {
        null
    }
}

object Base64Utils {
    @JvmStatic
    fun encode(bytes: ByteArray): ByteArray = Base64.encode(bytes, Base64.NO_WRAP)
}
