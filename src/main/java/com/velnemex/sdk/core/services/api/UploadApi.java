/*
 * PUTs a ProgressRequestBody to an absolute URL given per call through @Url, which replaces the
 * base URL, and returns the raw response body.
 */
package com.velnemex.sdk.core.services.api;

import com.velnemex.sdk.core.services.ProgressRequestBody;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import io.reactivex.Single;

public interface UploadApi {
    @PUT
    Single<ResponseBody> uploadPicture(@Url String url, @Body ProgressRequestBody body);
}
