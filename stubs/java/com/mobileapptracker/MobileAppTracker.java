// Stand-in for the MobileAppTracker (TUNE) attribution SDK, which no registry here serves: the
// members the app calls. It keeps the user's details and logs each measured action; nothing is
// sent.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * init creates one shared tracker on its first call and returns that same tracker after, so
 * getInstance gives null until init has run. Each measured action logs the stored position. The
 * TUNE SDK uses the advertiser ID and conversion key to tag what it sends, but this stub ignores
 * them.
 */
public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker sInstance;
    private String mUserId;
    private boolean mExistingUser;
    private double mLatitude;
    private double mLongitude;

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (sInstance == null) {
            sInstance = new MobileAppTracker();
        }
        return sInstance;
    }

    public static synchronized MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setReferralSources(Activity activity) {
    }

    public void setExistingUser(boolean existingUser) {
        mExistingUser = existingUser;
    }

    public void setGoogleAdvertisingId(String adId, boolean limitAdTracking) {
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void measureSession() {
        Log.d(TAG, "session of " + mUserId + (mExistingUser ? " (existing)" : ""));
    }

    public void measureAction(String action) {
        measureAction(action, null, 0, null, null);
    }

    public void measureAction(String action, MATEventItem item) {
        measureAction(action, item, 0, null, null);
    }

    public void measureAction(String action, MATEventItem item, double revenue, String currency, String refId) {
        Log.d(TAG, "action " + action + " " + item + " " + revenue + " " + currency + " " + refId
                + " at " + mLatitude + "," + mLongitude);
    }
}
