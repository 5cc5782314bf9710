// Stand-in for the Braze (Appboy) SDK, which no registry here serves: the members the app calls.
// It keeps the user in memory and logs events and purchases; nothing is sent.
package com.appboy;

import android.content.Context;
import com.appboy.configuration.AppboyConfig;
import com.appboy.models.outgoing.AppboyProperties;
import com.appboy.support.AppboyLogger;
import java.math.BigDecimal;

public class Appboy {
    private static final String TAG = "Appboy";
    private static Appboy instance;

    private final AppboyUser user = new AppboyUser();

    public static boolean configure(Context context, AppboyConfig appboyConfig) {
        AppboyLogger.d(TAG, "configured");
        return appboyConfig.apiKey != null;
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public AppboyUser getCurrentUser() {
        return user;
    }

    public void changeUser(String userId) {
        user.reset(userId);
    }

    public void logCustomEvent(String eventName, AppboyProperties properties) {
        AppboyLogger.d(TAG, "custom event " + eventName + " " + properties);
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity,
                            AppboyProperties properties) {
        AppboyLogger.d(TAG, "purchase " + productId + " " + quantity + " x " + price + " " + currencyCode);
    }

    public void registerAppboyPushMessages(String registrationId) {
        AppboyLogger.d(TAG, "push token " + registrationId);
    }
}
