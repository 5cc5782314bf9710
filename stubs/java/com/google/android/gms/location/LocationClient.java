// Stand-in for the old LocationClient, removed from Play services (no served release has it):
// the members the app calls, carried out with today's FusedLocationProviderClient,
// GeofencingClient and GeofencingEvent. connect() reports onConnected on the main thread.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class LocationClient implements GooglePlayServicesClient {

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] requestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    private final Context mContext;
    private ConnectionCallbacks mConnectionCallbacks;
    private OnConnectionFailedListener mConnectionFailedListener;
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener connectionFailedListener) {
        mContext = context.getApplicationContext();
        mConnectionCallbacks = connectionCallbacks;
        mConnectionFailedListener = connectionFailedListener;
    }

    @Override
    public void connect() {
        // No connection is attempted and the failure listener is never called, unlike Play
        // services, which reports failed connections to it.
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mConnected && mConnectionCallbacks != null) {
                    mConnectionCallbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        // Always false in this stub, whereas the Play services client reports true between
        // connect() and onConnected.
        return false;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        if (mConnectionCallbacks == callbacks) {
            mConnectionCallbacks = null;
        }
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        if (mConnectionFailedListener == listener) {
            mConnectionFailedListener = null;
        }
    }

    /**
     * This method and the geofence methods below never check mConnected, unlike the Play services
     * client, which throws IllegalStateException while not connected.
     */
    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        LocationServices.getFusedLocationProviderClient(mContext).requestLocationUpdates(request, callbackIntent);
    }

    public void removeLocationUpdates(PendingIntent callbackIntent) {
        LocationServices.getFusedLocationProviderClient(mContext).removeLocationUpdates(callbackIntent);
    }

    public void addGeofences(final List<Geofence> geofences, PendingIntent pendingIntent,
                             final OnAddGeofencesResultListener listener) {
        final String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).getRequestId();
        }
        GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).build();
        LocationServices.getGeofencingClient(mContext).addGeofences(request, pendingIntent)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        listener.onAddGeofencesResult(status(task), ids);
                    }
                });
    }

    public void removeGeofences(final PendingIntent pendingIntent, final OnRemoveGeofencesResultListener listener) {
        LocationServices.getGeofencingClient(mContext).removeGeofences(pendingIntent)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        listener.onRemoveGeofencesByPendingIntentResult(status(task), pendingIntent);
                    }
                });
    }

    private static int status(Task<?> task) {
        return task.isSuccessful() ? LocationStatusCodes.SUCCESS : LocationStatusCodes.ERROR;
    }

    public static boolean hasError(Intent intent) {
        return GeofencingEvent.fromIntent(intent).hasError();
    }

    public static int getErrorCode(Intent intent) {
        return GeofencingEvent.fromIntent(intent).getErrorCode();
    }

    public static int getGeofenceTransition(Intent intent) {
        return GeofencingEvent.fromIntent(intent).getGeofenceTransition();
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        return GeofencingEvent.fromIntent(intent).getTriggeringGeofences();
    }

    public static Location getTriggeringLocation(Intent intent) {
        return GeofencingEvent.fromIntent(intent).getTriggeringLocation();
    }
}
