package com.obletix.ciapp.common.location

/**
 * Message stating that neither the updated nor the last known location is available.
 */
object UpdatedAndLastKnownUnavailableMessage : () -> String {
    /**
     * Implementing () -> String lets this be passed wherever a lazy message is expected.
     */
    override fun invoke(): String = "Updated and last known locations not available"
}
