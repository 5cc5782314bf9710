/*
 * Unchecked exception signalling that no camera can be used; it carries no message or cause.
 */
package com.velnemex.sdk.core.errors.exceptions

class ShmCameraNotAvailableException : RuntimeException()
