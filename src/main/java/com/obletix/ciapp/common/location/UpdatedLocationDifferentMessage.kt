package com.obletix.ciapp.common.location

/**
 * Message stating that the updated location differs from the last known location.
 */
object UpdatedLocationDifferentMessage : () -> String {
    /**
     * Holds no state, so one shared object serves every caller as a lazy message.
     */
    override fun invoke(): String = "Updated location is different than last known location"
}
