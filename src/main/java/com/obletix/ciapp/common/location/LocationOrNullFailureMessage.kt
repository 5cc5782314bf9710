package com.obletix.ciapp.common.location

import location.LocationResult

/**
 * Message stating that the location request was unsuccessful.
 */
class LocationOrNullFailureMessage(private val result: LocationResult) : () -> String {
    /**
     * The result is rendered through its toString only when the message is invoked.
     */
    override fun invoke(): String = "Location request unsuccessful: LocationResult=$result"
}
