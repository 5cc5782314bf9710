/*
 * Receives location update broadcasts from Google Play services and passes each non-null location
 * to the app's location manager. getPendingIntent builds the PendingIntent that targets this
 * receiver, which a location update request must use. onReceive resolves the manager through
 * LMManagerFactory and hands it the location read from the intent.
 */
package com.obletix.mobile.manager.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;

/**
 *  This is a GMSCore specific location tracking class
 */
public class GMSLocationUpdateBroadcastReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE_NOT_USED = 9000;

    /**
     * Returns null when the context is null; otherwise FLAG_UPDATE_CURRENT makes repeated calls
     * resolve to the same PendingIntent and refreshes its extras.
     */
    public static PendingIntent getPendingIntent(Context applicationContext) {
        PendingIntent pi = null;
        if (applicationContext != null) {
            Intent gmsLocationSetIntent = new Intent(applicationContext, GMSLocationUpdateBroadcastReceiver.class);
            pi = PendingIntent.getBroadcast(applicationContext, REQUEST_CODE_NOT_USED, gmsLocationSetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LFLog.d("LFLocation", "GMSLocationUpdateBroadcastReceiver received " + intent);

        if (intent != null) {
            LMLocationManager locationManager = getLocationManager();

            //  the location sent by GMS is stored as a parcelable extra on the intent
            Location location = (Location) intent.getParcelableExtra("com.google.android.location.LOCATION");
            LFLog.d("LFLocation", "GMSLocationUpdateBroadcastReceiver location "+location);
            // A broadcast without the location extra is logged and then dropped.
            if (location != null) {
                locationManager.onGMSLocationUpdated(location);
            }
        }
    }

    /**
     * Protected so that a subclass can supply a different manager.
     */
    protected LMLocationManager getLocationManager() {
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        return managerFactory.getLocationManager();
    }

}
