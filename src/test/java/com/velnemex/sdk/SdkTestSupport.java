package com.velnemex.sdk;

import android.app.Application;

import com.velnemex.sdk.core.errors.RxErrorHandlingCallAdapterFactory;
import com.velnemex.sdk.core.managers.ApplicationManager;
import com.velnemex.sdk.core.model.login.ShmJwtToken;
import com.velnemex.sdk.core.model.sharedentities.ShmEnvironment;
import com.velnemex.sdk.core.stores.SdkStore;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import velnemex.server.ApiServer;

/**
 * Starts the API server replacement and configures the SDK for it, as a host app would. Work stays
 * on the io threads; what the SDK hands to the main thread runs where it is (Robolectric's main
 * looper does not run while a test waits).
 */
public final class SdkTestSupport {
    public static ApiServer server;

    public static VelnemexSdk start() throws Exception {
        VelnemexSdk.mVelnemexSdk = null;
        SharedApplication.mSharedApplication = null;
        SdkStore.mSdkStore = null;
        ApplicationManager.mApplicationManager = null;
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = new ApiServer();
        String baseUrl = server.start();
        Application application = RuntimeEnvironment.getApplication();
        VelnemexSdk.init(application, "api-key", "fr_FR");
        VelnemexSdk sdk = (VelnemexSdk) VelnemexSdk.getInstance();
        sdk.setEnvironment(ShmEnvironment.DEV);
        sdk.setCredentials(new ShmJwtToken("user-jwt"));
        SdkStore.getInstance().saveApiBaseUrl(baseUrl);
        RxErrorHandlingCallAdapterFactory.mSdkStore = SdkStore.getInstance();
        RxErrorHandlingCallAdapterFactory.mLoginManager = ApplicationManager.getInstance().getLogInManager();
        return sdk;
    }

    public static void stop() {
        server.stop();
        RxAndroidPlugins.reset();
    }
}
