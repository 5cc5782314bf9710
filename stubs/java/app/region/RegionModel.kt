// Stand-in for the location SDK's region model: a circle where the user often stops.
package app.region

data class RegionModel(val lat: Double, val lng: Double, val radius: Double) {
    /** One region's per-cluster values, as the clustering reads them. */
    class Entry(val values: List<Double>)
}
