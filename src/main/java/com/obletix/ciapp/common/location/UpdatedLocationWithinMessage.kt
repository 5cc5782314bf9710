package com.obletix.ciapp.common.location

import location.LocationDistanceFilter

/**
 * Message stating that the updated location is within the distance threshold of the last known location.
 */
class UpdatedLocationWithinMessage(private val filter: LocationDistanceFilter<*, *>) : () -> String {
    /**
     * The distance is read when the message is invoked, not when it is constructed.
     */
    override fun invoke(): String = "Updated location is within ${filter.config.minDistance}m of last known location"
}
