package com.obletix.ciapp.common

import android.location.Location

/**
 * A location for log lines: latitude, longitude and accuracy, or "null".
 */
fun formatLocation(location: Location?): String =
    location?.run { "($latitude, $longitude, accuracy=${accuracy}m)" } ?: "null"
