/*
 * Brings up a local ApiServer and points freshly built SDK singletons at it, as a host app would,
 * then stops the server and restores the main-thread scheduler. start must run before
 * seedSubmission, which reads the base URL and access token that the SDK keeps in SdkStore. An
 * access token exists only after the SDK has made a call, so tests fetch once before seeding.
 * seedSubmission talks to the server over HttpURLConnection, not through the SDK.
 */
package com.velnemex.sdk;

import android.app.Application;

import com.velnemex.sdk.core.errors.RxErrorHandlingCallAdapterFactory;
import com.velnemex.sdk.core.managers.ApplicationManager;
import com.velnemex.sdk.core.model.login.ShmJwtToken;
import com.velnemex.sdk.core.model.sharedentities.ShmEnvironment;
import com.velnemex.sdk.core.stores.SdkStore;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;
import velnemex.server.ApiServer;

/**
 * Starts the API server replacement and configures the SDK for it, as a host app would. Work stays
 * on the io threads; what the SDK hands to the main thread runs where it is (Robolectric's main
 * looper does not run while a test waits).
 */
public final class SdkTestSupport {
    /**
     * Assigned by start and used by stop and by tests that add offers or count uploads; calling
     * stop before start would dereference null.
     */
    public static ApiServer server;

    public static VelnemexSdk start() throws Exception {
        // Clearing these singleton fields first makes init and getInstance build new instances
        // instead of reusing those left by an earlier test in the same JVM.
        VelnemexSdk.mVelnemexSdk = null;
        SharedApplication.mSharedApplication = null;
        SdkStore.mSdkStore = null;
        ApplicationManager.mApplicationManager = null;
        // Anything the SDK schedules on the Android main thread then runs at once on the thread
        // that emits it.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        server = new ApiServer();
        String baseUrl = server.start();
        Application application = RuntimeEnvironment.getApplication();
        VelnemexSdk.init(application, "api-key", "fr_FR");
        VelnemexSdk sdk = (VelnemexSdk) VelnemexSdk.getInstance();
        sdk.setEnvironment(ShmEnvironment.DEV);
        sdk.setCredentials(new ShmJwtToken("user-jwt"));
        SdkStore.getInstance().saveApiBaseUrl(baseUrl);
        // The factory keeps its own static references, so they are set again after the store and
        // manager were rebuilt; otherwise it would still hold the previous test's instances.
        RxErrorHandlingCallAdapterFactory.mSdkStore = SdkStore.getInstance();
        RxErrorHandlingCallAdapterFactory.mLoginManager = ApplicationManager.getInstance().getLogInManager();
        return sdk;
    }

    public static void stop() {
        server.stop();
        // Removes the trampoline handler set in start, so a later test or setup begins from the
        // default main-thread scheduler.
        RxAndroidPlugins.reset();
    }

    /** Another client's submission of one coupon for the offer, made with the SDK's session. */
    public static int seedSubmission(int offerId) throws Exception {
        String base = SdkStore.getInstance().getApiBaseUrl();
        String token = SdkStore.getInstance().getAccessToken();
        // Three requests in order: ask for an upload slot, PUT bytes to the returned url, then
        // post a submission that points to that upload by its reference and return the id the
        // server gives it.
        com.google.gson.JsonObject upload = com.google.gson.JsonParser.parseString(
                request("POST", base + "me/upload_urls", token, "{\"mime_type\":\"image/jpeg\",\"purpose\":\"receipt\"}")).getAsJsonObject();
        // The PUT goes to the url exactly as returned, with no Authorization header.
        request("PUT", upload.get("url").getAsString(), null, "jpeg");
        String body = "{\"submission\":[{\"offer\":{\"id\":" + offerId + "},\"products\":[]}],\"proofs\":[{\"reference\":\""
                + upload.get("reference").getAsString() + "\"}]}";
        return com.google.gson.JsonParser.parseString(request("POST", base + "me/submissions", token, body)).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * setDoOutput is set on every request, so each one, the PUT included, writes a body; an error
     * status makes getInputStream throw an IOException, which fails the calling test.
     */
    private static String request(String method, String url, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
