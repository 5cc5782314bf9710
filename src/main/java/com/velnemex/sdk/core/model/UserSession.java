package com.velnemex.sdk.core.model;

import f.n.e.y.c;

/**
 * Holds a single access token; the setter stores any value, null included, without checks.
 */
public class UserSession {
    @c("access_token")
    public String mAccessToken;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }
}
