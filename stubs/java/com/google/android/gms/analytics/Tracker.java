// Stand-in for Google Analytics' tracker (see GoogleAnalytics): keeps the app fields and logs each
// hit it is sent while the app is not opted out; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mFields.put("tid", trackingId);
    }

    public void setAppInstallerId(String id) {
        mFields.put("aiid", id);
    }

    public void setAppName(String name) {
        mFields.put("an", name);
    }

    public void setAppVersion(String version) {
        mFields.put("av", version);
    }

    public void setScreenName(String name) {
        mFields.put("cd", name);
    }

    public void send(Map<String, String> hit) {
        if (!mAnalytics.mAppOptOut) {
            Map<String, String> fields = new HashMap<>(mFields);
            fields.putAll(hit);
            Log.d("GoogleAnalytics", "hit " + fields);
        }
    }
}
