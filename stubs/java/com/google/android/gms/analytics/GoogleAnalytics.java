// Stand-in for Google Analytics' entry point (play-services-analytics). The served 8.4.0 release
// needs the Play services basement of its own day, which the location and maps libraries here
// replace; later releases are not served whole. The members the app calls: it keeps the opt-out
// and hands out trackers; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    boolean mAppOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
