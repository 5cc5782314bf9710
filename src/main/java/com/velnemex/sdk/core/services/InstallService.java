/*
 * Creates and updates an install record over the unauthenticated API, which is built by RestClient
 * or passed in. create returns the InstallKey sent back by the server. update sends the install
 * under an existing key and returns the raw response body. With Retrofit Singles, no request is
 * made until the Single is subscribed.
 */
package com.velnemex.sdk.core.services;

import com.velnemex.sdk.core.model.installs.Install;
import com.velnemex.sdk.core.model.installs.InstallKey;
import com.velnemex.sdk.core.services.api.UnauthenticatedApi;

import okhttp3.ResponseBody;

import io.reactivex.Single;

public class InstallService {
    public UnauthenticatedApi mUnauthenticatedApi;

    public InstallService() {
        mUnauthenticatedApi = RestClient.INSTANCE.createUnauthenticatedApi(UnauthenticatedApi.class, false);
    }

    public InstallService(UnauthenticatedApi unauthenticatedApi) {
        mUnauthenticatedApi = unauthenticatedApi;
    }

    public Single<InstallKey> create(Install install) {
        return mUnauthenticatedApi.createInstall(install);
    }

    public Single<ResponseBody> update(String installKey, Install install) {
        return mUnauthenticatedApi.updateInstall(installKey, install);
    }
}
