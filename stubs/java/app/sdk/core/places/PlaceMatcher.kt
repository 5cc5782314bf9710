// Stand-in for the location SDK's place matcher: finds the stored region a fix lies in.
package app.sdk.core.places

import android.content.Context
import app.region.RegionModel
import app.util.LocationUtils
import com.ixtaren.api.FoursquareLocation

object PlaceMatcher {
    class Match(val place: RegionModel?)

    private val regions = ArrayList<RegionModel>()

    @JvmStatic
    fun match(context: Context, location: FoursquareLocation): Match? = synchronized(regions) {
        regions.firstOrNull { LocationUtils.distanceBetween(it.lat, it.lng, location.lat, location.lng) <= it.radius }?.let { Match(it) }
    }

    @JvmStatic
    fun buildRegionList(regions: List<RegionModel>) = regions.filter { it.radius > 0 }

    @JvmStatic
    fun updateRegions(context: Context, updated: List<RegionModel>) = synchronized(regions) {
        regions.clear()
        regions.addAll(updated)
    }
}
