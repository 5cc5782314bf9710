/*
 * An unchecked exception type with no fields or message of its own.
 */
package com.velnemex.sdk.core.model.sharedentities.offer;

public class ShmInvalidOfferException extends RuntimeException {
}
