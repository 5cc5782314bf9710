/*
 * Receives geofence transition broadcasts from Google Play services and forwards them to the app's
 * location manager. getPendingIntent builds the PendingIntent that targets this receiver, and that
 * PendingIntent is what a geofencing request must carry for broadcasts to arrive here. onReceive
 * gets the manager from LMManagerFactory, then either reports the broadcast's error code or passes
 * on the transition, triggering geofences and triggering location it reads through the protected
 * LocationClient wrappers.
 */
package com.obletix.mobile.manager.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

/**
 *  This is a GMSCore specific location tracking class
 */
public class GMSGeofenceTransitionBroadcastReceiver extends BroadcastReceiver {
    /**
     * Request code given to PendingIntent.getBroadcast; together with an intent naming this
     * receiver class, it makes repeated calls resolve to the same PendingIntent.
     */
    public static final int REQUEST_CODE_NOT_USED = 9000;

    /**
     * Returns null for a null context. FLAG_UPDATE_CURRENT reuses any matching PendingIntent
     * already registered and refreshes its extras, rather than creating a second one.
     */
    public static PendingIntent getPendingIntent(Context applicationContext) {
        PendingIntent pi = null;
        if (applicationContext != null) {
            Intent geoFencingIntent = new Intent(applicationContext, GMSGeofenceTransitionBroadcastReceiver.class);
            pi = PendingIntent.getBroadcast(applicationContext, REQUEST_CODE_NOT_USED, geoFencingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LFLog.d("LFLocation", "GMSGeofenceTransitionBroadcastReceiver received " + intent);

        if (intent != null) {
            LMLocationManager locationManager = getLocationManager();

            // An error broadcast carries no transition data, so the two branches are exclusive:
            // errors go only to onGMSGeofenceTriggerFailed, and everything else is decoded as a
            // transition.
            boolean hasError = hasError(intent);
            if (hasError) {
                int errorCode = getErrorCode(intent);
                LFLog.d("LFLocation", "GMSGeofenceTransitionBroadcastReceiver hasError " + errorCode);
                locationManager.onGMSGeofenceTriggerFailed(errorCode);
            }
            else {
                // One of Geofence's GEOFENCE_TRANSITION_ constants, passed to the manager
                // unchanged.
                int geofenceTransitionEvent = getGeofenceTransition(intent);

                List<Geofence> triggeringGeofences = getTriggeringGeofences(intent);
                Location triggerLocation = getTriggeringLocation(intent);

                LFLog.d("LFLocation", "GMSGeofenceTransitionBroadcastReceiver transition type: "+geofenceTransitionEvent+" location: "+triggerLocation+" fences "+triggeringGeofences);
                if (triggerLocation != null) {
                    //  without a triggering location the event is not forwarded
                    locationManager.onGMSGeofenceTriggered(geofenceTransitionEvent, triggeringGeofences, triggerLocation);
                }
            }
        }
    }

    protected LMLocationManager getLocationManager() {
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        return managerFactory.getLocationManager();
    }

    protected boolean hasError(Intent intent) {
        //  wraps the static LocationClient call so that it can be overridden
        return LocationClient.hasError(intent);
    }

    protected int getErrorCode(Intent intent) {
        //  wraps the static LocationClient call so that it can be overridden
        return LocationClient.getErrorCode(intent);
    }

    /**
     * Like the error wrappers above, this and the two getters below can be replaced in a subclass
     * to supply transition data from a test intent.
     */
    protected int getGeofenceTransition(Intent intent) {
        return LocationClient.getGeofenceTransition(intent);
    }

    protected List<Geofence> getTriggeringGeofences(Intent intent) {
        return LocationClient.getTriggeringGeofences(intent);
    }

    protected Location getTriggeringLocation(Intent intent) {
        return LocationClient.getTriggeringLocation(intent);
    }
}
