/*
 * A plain enum of three process kinds, with no fields or behaviour.
 */
package com.velnemex.sdk.core.model.sharedentities;

public enum ShmProcessType
{
    ALL,
    PARTIAL,
    RESUBMIT
}
