/*
 * Works out an access token for the other managers. In standalone mode the store's token is
 * returned as it is. Otherwise a stored token is returned after the install is registered, and a
 * stored JWT is exchanged for a new access token through the login service. With neither token
 * present, the Single fails with ShmMissingCredentialsException. logIn needs the install key that
 * saveInstall produces, so it refuses to run in standalone mode.
 */
package com.velnemex.sdk.core.managers;

import com.velnemex.sdk.core.errors.exceptions.ShmMissingCredentialsException;
import com.velnemex.sdk.core.services.LogInService;
import com.velnemex.sdk.core.stores.SdkStore;
import com.velnemex.sdk.helpers.LoggerHelper;

import io.reactivex.Single;

public class LogInManager {

    public LogInService mLogInService;
    public InstallManager mInstallManager;
    public SdkStore mSdkStore;

    public LogInManager(LogInService logInService, InstallManager installManager, SdkStore sdkStore) {
        mLogInService = logInService;
        mInstallManager = installManager;
        mSdkStore = sdkStore;
    }


    public LogInManager() {
        this(new LogInService(), ApplicationManager.getInstance().getInstallManager(), SdkStore.getInstance());
    }

    public Single<String> getAccessToken() {
        String accessToken = mSdkStore.getAccessToken();
        String jwtToken = mSdkStore.getJwtToken();
        // Standalone mode is checked first, so neither the install step nor a JWT exchange ever
        // runs in that mode.
        if(mSdkStore.getStandaloneMode()) {
            return Single.just(accessToken);
        }
        else if( (accessToken != null && !accessToken.isEmpty()) ){
            // The install is saved before the stored token is handed out. The install key it
            // produces is dropped, and only its success matters.
            return mInstallManager.saveInstall()
                    .map(installKey -> accessToken);
        }
        else if(jwtToken != null && !jwtToken.isEmpty()){
            // A JWT is used only when no access token is stored. After a successful exchange the
            // new token is saved, so later calls take the branch above.
            return logIn(jwtToken);
        }
        else {
            LoggerHelper.log("Access token not found");
            return Single.error(new ShmMissingCredentialsException());
        }
    }

    public Single<String> logIn(String jwtToken) {
        if(mSdkStore.getStandaloneMode()) {
            return Single.error(new Exception("Can't login in standalone mode because the install key is needed"));
        }
        return mInstallManager.saveInstall()
                .flatMap(installKey -> mLogInService.logIn(jwtToken, installKey))
                .map(loginResponse -> {
                    // Storing the token here is what lets the next getAccessToken call skip the
                    // JWT exchange.
                    mSdkStore.saveAccessToken(loginResponse.getAccessToken());
                    return loginResponse.getAccessToken();
                })
                .doOnSuccess(accessToken -> LoggerHelper.log("Log in succeeded"))
                .doOnError(throwable -> LoggerHelper.log("Error during log in. Error message : " + throwable.getMessage()));
    }

    public void logout() {
        mSdkStore.logout();
    }
}
