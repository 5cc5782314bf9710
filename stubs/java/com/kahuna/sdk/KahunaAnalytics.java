// Stand-in for the Kahuna engagement SDK, which no registry here serves: the members the app
// calls. It keeps the user and logs each event; nothing is sent and no push arrives.
package com.kahuna.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class KahunaAnalytics {
    private static final String TAG = "Kahuna";
    private static final Map<String, String> sCredentials = new HashMap<>();
    private static final Map<String, String> sAttributes = new HashMap<>();
    private static Class<?> sPushReceiver;

    private KahunaAnalytics() {
    }

    public static void onAppCreate(Context context, String secretKey, String senderId) {
        Log.d(TAG, "created");
    }

    public static void setPushReceiver(Class<?> receiver) {
        sPushReceiver = receiver;
    }

    public static void start() {
        Log.d(TAG, "start");
    }

    public static void stop() {
        Log.d(TAG, "stop");
    }

    public static synchronized void setUsernameAndEmail(String username, String email) {
        sCredentials.put("username", username);
        sCredentials.put("email", email);
    }

    public static synchronized void setUserCredential(String key, String value) {
        sCredentials.put(key, value);
    }

    public static synchronized void setUserAttributes(Map<String, String> attributes) {
        sAttributes.putAll(attributes);
    }

    public static void trackEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public static synchronized void logout() {
        sCredentials.clear();
        sAttributes.clear();
    }
}
