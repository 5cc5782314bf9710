/*
 * Registers this device install with the backend and keeps the stored copy in SdkStore in step
 * with it. saveInstall reads the stored install key at subscription time. Without a key it creates
 * the install and stores the returned key; with one it compares the current install against the
 * last saved copy and updates only when they differ. Both paths emit the install key and run on
 * the io scheduler.
 */
package com.velnemex.sdk.core.managers;

import com.velnemex.sdk.core.model.installs.Install;
import com.velnemex.sdk.core.services.InstallService;
import com.velnemex.sdk.core.stores.SdkStore;
import com.velnemex.sdk.helpers.LoggerHelper;

import io.reactivex.Single;

public class InstallManager {

    public InstallService mInstallService;
    public SdkStore mSdkStore;

    public InstallManager() {
        mInstallService = new InstallService();
        mSdkStore = SdkStore.getInstance();
    }

    public InstallManager(InstallService service, SdkStore sdkStore) {
        mInstallService = service;
        mSdkStore = sdkStore;
    }

    public Single<String> saveInstall() {
        // defer makes the key lookup happen on each subscription, not when saveInstall is called,
        // so a key saved by an earlier subscription is seen.
        return Single.defer(
                () -> {
                        String installKey = mSdkStore.getInstallKey();
                        return null != installKey ? Single
                                .fromCallable(Install::getUserInstall)
                                .flatMap(install -> {
                                    return updateIfChanged(installKey, install);
                                })
                                :
                                Single
                                        .fromCallable(Install::getUserInstall)
                                        .flatMap(install -> {
                                            return create(install);
                                        });
                }
        )
        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private Single<String> create(Install install) {
        return mInstallService
                .create(install)
                .map(installKeyEntity -> {
                    // Newlines are stripped before storing, so a key returned as "abc\n" is saved
                    // and emitted as "abc".
                    String installKey = installKeyEntity.getInstallKey().replace("\n", "");
                    mSdkStore.saveInstall(install, installKey);
                    return installKey;
                });
    }

    private Single<String> updateIfChanged(String installKey, Install install) {
        Install oldInstall = mSdkStore.getLastSavedInstall();
        // A null current install, or one equal to the saved copy, skips the network call and emits
        // the existing key.
        if (null == install || install.equals(oldInstall)) {
            return Single.just(installKey);
        }
        // On failure the error is logged and still passed on; the stored copy stays as it was, so
        // the next call tries the update again.
        return mInstallService.update(installKey, install)
                .doOnError(ex ->
                        LoggerHelper.log("Error while updating the install. Error message " + ex.getMessage())
                )
                .map(unused -> {
                    mSdkStore.saveInstall(install, installKey);
                    return installKey;
                });
    }

}
