// Stand-in for the location SDK's FoursquareLocation (its own class, not in the tree): one fix.
package com.ixtaren.api

import android.location.Location

data class FoursquareLocation(
    val lat: Double,
    val lng: Double,
    val accuracy: Double = 0.0,
    val time: Long = System.currentTimeMillis(),
    val speed: Float? = null,
    val heading: Float? = null,
    val altitude: Double? = null,
    val vacc: Float? = null
) {
    constructor(location: Location) : this(
        location.latitude, location.longitude, location.accuracy.toDouble(), location.time,
        if (location.hasSpeed()) location.speed else null,
        if (location.hasBearing()) location.bearing else null,
        if (location.hasAltitude()) location.altitude else null,
        if (location.hasVerticalAccuracy()) location.verticalAccuracyMeters else null
    )

    val isValid: Boolean
        get() = time > 0 && lat in -90.0..90.0 && lng in -180.0..180.0 && !(lat == 0.0 && lng == 0.0)
}
