// Stand-in for the Kochava tracker, which no registry here serves: the members the app calls.
// It holds the configuration and the identity link and logs each event; nothing is sent.
package com.kochava.base;

import android.content.Context;
import android.util.Log;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A configuration is kept only when its app GUID is non-empty, and both sendEvent forms log only
 * while one is kept. Identity link values build up across calls, and a later value replaces an
 * earlier one with the same key. The Kochava SDK applies the log level and the ad tracking limit,
 * but this stub drops both, along with the context.
 */
public final class Tracker {
    private static final String TAG = "Kochava";
    private static Configuration configuration;
    private static final Map<String, String> identityLink = new LinkedHashMap<>();

    public static void configure(Configuration config) {
        if (config.appGuid != null && !config.appGuid.isEmpty()) {
            configuration = config;
        } else {
            Log.w(TAG, "no app GUID: the tracker stays unconfigured");
        }
    }

    public static boolean isConfigured() {
        return configuration != null;
    }

    public static void sendEvent(String name, String data) {
        if (isConfigured()) Log.d(TAG, "event " + name + " " + data);
    }

    public static void sendEvent(Event event) {
        if (isConfigured()) Log.d(TAG, "event " + event.type + " " + event.data);
    }

    public static void setIdentityLink(IdentityLink link) {
        identityLink.putAll(link.values);
    }

    public static final class Configuration {
        private String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int level) {
            return this;
        }

        public Configuration setAppLimitAdTracking(boolean limit) {
            return this;
        }
    }

    public static final class Event {
        private final int type;
        private final Map<String, Object> data = new LinkedHashMap<>();

        public Event(int standardEventType) {
            type = standardEventType;
        }

        public Event setName(String name) {
            data.put("name", name);
            return this;
        }

        public Event setUserName(String userName) {
            data.put("user_name", userName);
            return this;
        }

        public Event setPrice(double price) {
            data.put("price", price);
            return this;
        }

        public Event setQuantity(double quantity) {
            data.put("quantity", quantity);
            return this;
        }

        public Event setCurrency(String currency) {
            data.put("currency", currency);
            return this;
        }
    }

    public static final class IdentityLink {
        private final Map<String, String> values = new LinkedHashMap<>();

        public IdentityLink add(String key, String value) {
            values.put(key, value);
            return this;
        }
    }
}
