/*
 * Lists the outcomes of validating a location; only VALID gives isValid true, and each rejection
 * reason gives false.
 */
package com.ixtaren.internal.stopdetection

enum class LocationValidity {
    VALID,
    INVALID_TIMESTAMP_UNREASONABLE,
    INVALID_OLDER_LOCATION,
    INVALID_MAX_SPEED,
    INVALID_MAX_ACCELERATION,
    INVALID_NO_LOCATION;

    val isValid: Boolean
        get() = this == VALID

}
