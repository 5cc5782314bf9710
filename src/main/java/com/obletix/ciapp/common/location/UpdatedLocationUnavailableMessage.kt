package com.obletix.ciapp.common.location

/**
 * Message stating that the updated location is not available.
 */
object UpdatedLocationUnavailableMessage : () -> String {
    /**
     * Holds no state, so one shared object serves every caller as a lazy message.
     */
    override fun invoke(): String = "Updated location not available"
}
