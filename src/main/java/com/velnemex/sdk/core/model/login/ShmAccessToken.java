/*
 * Credential variant carrying a plain access token string, which getToken returns unchanged.
 */
package com.velnemex.sdk.core.model.login;

public class ShmAccessToken extends ShmCredentials {
    public String mAccessToken;

    public ShmAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getToken() {
        return mAccessToken;
    }
}
