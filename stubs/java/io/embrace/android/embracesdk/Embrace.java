// Stand-in for the Embrace SDK, which no registry here serves: the members the app calls.
// It keeps the user identifier and the open events in memory and logs the rest; nothing is sent.
package io.embrace.android.embracesdk;

import android.content.Context;
import android.util.Log;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Embrace {
    private static final String TAG = "Embrace";
    private static final Embrace instance = new Embrace();

    private boolean started;
    private String userIdentifier;
    private final Set<String> openEvents = new HashSet<>();

    public static Embrace getInstance() {
        return instance;
    }

    public void start(Context context) {
        started = true;
    }

    public void endAppStartup() {
        Log.d(TAG, "app startup ended");
    }

    public void setUserIdentifier(String userId) {
        userIdentifier = userId;
    }

    public void clearUserIdentifier() {
        userIdentifier = null;
    }

    public void startEvent(String name, String identifier, boolean allowScreenshot, Map<String, ?> properties) {
        openEvents.add(name + identifier);
    }

    public void endEvent(String name, String identifier, Map<String, ?> properties) {
        openEvents.remove(name + identifier);
    }

    public void logError(Throwable error, String message, Map<String, ?> properties, boolean allowScreenshot) {
        Log.w(TAG, message + " " + properties, error);
    }
}
