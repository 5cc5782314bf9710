/*
 * An unchecked exception with no message or fields; only its type distinguishes it.
 */
package com.velnemex.sdk.core.model.sharedentities;

public class ShmOfferNeedReceiptException extends RuntimeException
{

}
