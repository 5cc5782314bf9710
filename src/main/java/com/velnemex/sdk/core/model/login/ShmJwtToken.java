/*
 * Credential variant carrying a JWT string, which getToken returns unchanged.
 */
package com.velnemex.sdk.core.model.login;

public class ShmJwtToken extends ShmCredentials {
    public String mJwtToken;

    public ShmJwtToken(String jwtToken) {
        this.mJwtToken = jwtToken;
    }

    public String getToken() {
        return mJwtToken;
    }
}
