/*
 * Posts to sessions with an Authorization header, an x-install-key header and a body, returning
 * the new UserSession.
 */
package com.velnemex.sdk.core.services.api;

import com.velnemex.sdk.core.model.UserSession;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import io.reactivex.Single;

public interface ConnectApi {
    @POST("sessions")
    Single<UserSession> logIn(@Header("Authorization") String accessToken, @Header("x-install-key") String installKey, @Body String body);
}
