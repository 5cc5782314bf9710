/*
 * Exception extending Exception rather than RuntimeException, signalling that a proof picture
 * could not be deleted.
 */
package com.velnemex.sdk.core.errors.exceptions

class ShmProofPictureNotDeletedException(name: String) : Exception()
