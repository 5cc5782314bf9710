// Stand-ins for the plane geometry the geofence module uses: a point and a polygon with a
// ray-casting containment test (x = latitude, y = longitude).
package app.geometry

data class Point(val x: Double, val y: Double)

class Polygon(private val points: List<Point>) {
    fun contains(p: Point): Boolean {
        var inside = false
        var j = points.size - 1
        for (i in points.indices) {
            val a = points[i]
            val b = points[j]
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) inside = !inside
            j = i
        }
        return inside
    }
}
