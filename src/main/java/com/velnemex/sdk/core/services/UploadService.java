/*
 * Requests an upload URL and sends picture bytes through two Retrofit APIs, built by RestClient or
 * passed in. retrieveUploadInfo wraps the mime type and purpose in an UploadInfoRequest for the
 * authenticated API. uploadPicture wraps the bytes in a ProgressRequestBody and PUTs them to the
 * given URL through the upload API. The two methods share no state beyond the API fields.
 */
package com.velnemex.sdk.core.services;

import com.velnemex.sdk.core.model.upload.UploadInfo;
import com.velnemex.sdk.core.model.upload.UploadInfoRequest;
import com.velnemex.sdk.core.services.api.AuthenticatedApi;
import com.velnemex.sdk.core.services.api.UploadApi;

import okhttp3.ResponseBody;

import io.reactivex.Single;

public class UploadService {
    public AuthenticatedApi   mAuthenticatedApi;
    public UploadApi          mUploadApi;

    public UploadService() {
        mAuthenticatedApi = RestClient.INSTANCE.createAuthenticatedApi(AuthenticatedApi.class, false);
        mUploadApi = RestClient.INSTANCE.createUploadApi(UploadApi.class);
    }

    public UploadService(AuthenticatedApi authenticatedApi, UploadApi uploadApi) {
        mAuthenticatedApi = authenticatedApi;
        mUploadApi = uploadApi;
    }

    public Single<UploadInfo> retrieveUploadInfo(String mimeType, String purpose){
        UploadInfoRequest uploadinfoRequest = new UploadInfoRequest(mimeType, purpose);
        return mAuthenticatedApi.generateUploadUrl(uploadinfoRequest);
    }

    public Single<ResponseBody> uploadPicture(String mimeType, String url, byte[] imageData, ProgressRequestBody.UploadCallbacks progressCallback){
        ProgressRequestBody imageBody = new ProgressRequestBody(imageData, mimeType, progressCallback);
        // The callback receives percentage updates on the main thread while the body is written.
        return mUploadApi.uploadPicture(url, imageBody);
    }
}
