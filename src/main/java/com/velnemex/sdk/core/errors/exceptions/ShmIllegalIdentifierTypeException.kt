/*
 * Unchecked exception raised when a ShmIdentifier variant is passed where that variant is not
 * accepted.
 */
package com.velnemex.sdk.core.errors.exceptions

import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier

class ShmIllegalIdentifierTypeException(
    val identifier: ShmIdentifier
): RuntimeException() {
    /**
     * Built from the runtime subclass, so an Id gives "Identifier of type Id must not be used
     * here".
     */
    override val message: String
        get() = "Identifier of type ${identifier::class.simpleName} must not be used here"
}
