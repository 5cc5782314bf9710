package com.velnemex.sdk.core.model.login;

/**
 * Declares no members, so getToken exists only on the subclasses.
 */
public abstract class ShmCredentials {
    // Common base type for the supported credential kinds.
}
