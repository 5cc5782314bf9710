package app.shared.common.core

import android.location.Location

/**
 * "latitude,longitude" for the log, or "null" when there is no location.
 */
fun Location?.describeLocation(): String = this?.let { "${it.latitude},${it.longitude}" } ?: "null"
