/*
 * An unchecked exception with no message or fields; only its type tells it apart.
 */
package com.velnemex.sdk.core.model.sharedentities;

public class ShmVerifyRemoteFailedException extends RuntimeException
{

}
