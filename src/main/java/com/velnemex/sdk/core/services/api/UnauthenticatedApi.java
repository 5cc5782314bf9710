package com.velnemex.sdk.core.services.api;

import com.velnemex.sdk.core.model.installs.Install;
import com.velnemex.sdk.core.model.installs.InstallKey;

import e0.ResponseBody;

import h0.j0.Body;
import h0.j0.PUT;
import h0.j0.POST;
import h0.j0.Path;

import y.b.Single;

public interface UnauthenticatedApi {
    @POST("installs")
    Single<InstallKey> createInstall(@Body Install install);

    @PUT("installs/{install_key}")
    Single<ResponseBody> updateInstall(@Path("install_key") String installKey, @Body Install install);
}
