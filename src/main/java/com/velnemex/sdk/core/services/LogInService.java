/*
 * Opens a user session over ConnectApi from a client access token and an install key.
 */
package com.velnemex.sdk.core.services;

import com.velnemex.sdk.core.model.UserSession;
import com.velnemex.sdk.core.services.api.ConnectApi;

import io.reactivex.Single;

public class LogInService {
    public ConnectApi mConnectApi;

    public LogInService() {
        mConnectApi = RestClient.INSTANCE.createConnectApi(ConnectApi.class);
    }

    public LogInService(ConnectApi connectApi) {
        mConnectApi = connectApi;
    }

    public Single<UserSession> logIn(String clientAccessToken, String installKey) {
        // Token abc becomes the header "Token token=abc"; the body is an empty string.
        return mConnectApi.logIn("Token " + "token=" + clientAccessToken, installKey, "");
    }
}
