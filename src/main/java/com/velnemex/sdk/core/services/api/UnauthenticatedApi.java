/*
 * Retrofit endpoints for install records: POST installs creates one and returns its InstallKey.
 */
package com.velnemex.sdk.core.services.api;

import com.velnemex.sdk.core.model.installs.Install;
import com.velnemex.sdk.core.model.installs.InstallKey;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.POST;
import retrofit2.http.Path;

import io.reactivex.Single;

public interface UnauthenticatedApi {
    @POST("installs")
    Single<InstallKey> createInstall(@Body Install install);

    /**
     * The install key goes into the path, and the raw response body is returned.
     */
    @PUT("installs/{install_key}")
    Single<ResponseBody> updateInstall(@Path("install_key") String installKey, @Body Install install);
}
