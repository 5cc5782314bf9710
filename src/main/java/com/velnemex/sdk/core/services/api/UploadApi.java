package com.velnemex.sdk.core.services.api;

import com.velnemex.sdk.core.services.ProgressRequestBody;

import e0.ResponseBody;

import h0.j0.Body;
import h0.j0.PUT;
import h0.j0.Url;

import y.b.Single;

public interface UploadApi {
    @PUT
    Single<ResponseBody> uploadPicture(@Url String url, @Body ProgressRequestBody body);
}
