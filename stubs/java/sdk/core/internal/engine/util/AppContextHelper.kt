// Stand-in for the location SDK's app context helper: the app's name and the recent fixes kept
// for the engine.
package sdk.core.internal.engine.util

import android.content.Context
import com.ixtaren.api.FoursquareLocation

class AppContextHelper(private val context: Context) {
    val name: String
        get() = context.packageName

    private val recent = ArrayList<FoursquareLocation>()

    @get:JvmName("getEntries")
    val points: List<android.net.wifi.ScanResult>?
        get() = null

    fun add(location: FoursquareLocation) = synchronized(recent) {
        recent.add(location)
        if (recent.size > 100) recent.removeAt(0)
    }

    fun getLocationsSince(time: Long): List<FoursquareLocation> = synchronized(recent) {
        recent.filter { it.time >= time - 3_600_000L && it.time < time }
    }
}
