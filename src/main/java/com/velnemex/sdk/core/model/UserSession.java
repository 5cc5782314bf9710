/*
 * Gson model holding a single access token, mapped to the JSON key access_token.
 */
package com.velnemex.sdk.core.model;

import com.google.gson.annotations.SerializedName;

public class UserSession {
    @SerializedName("access_token")
    public String mAccessToken;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }
}
