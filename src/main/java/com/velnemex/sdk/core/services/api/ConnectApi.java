package com.velnemex.sdk.core.services.api;

import com.velnemex.sdk.core.model.UserSession;

import h0.j0.Body;
import h0.j0.Header;
import h0.j0.POST;

import y.b.Single;

public interface ConnectApi {
    @POST("sessions")
    Single<UserSession> logIn(@Header("Authorization") String accessToken, @Header("x-install-key") String installKey, @Body String body);
}
