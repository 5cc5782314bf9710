// Stand-in for play-services-location 17.0.0's FusedLocationProviderClient, which asks the Play
// services process for locations (none runs under Robolectric). The fixes come from the device's
// own android.location.LocationManager (its passive provider sees every provider's fix), so a
// host gives one as a device does: enable the provider, ShadowLocationManager.simulateLocation.
// Same name as the library's class: build/prepare.sh unpacks the AAR's class into target/classes
// and javac then writes this one over it, so compile and test both load this one.
// Members the app calls only: last location, updates to a callback or a PendingIntent (its intent
// carries the LocationResult and the "com.google.android.location.LOCATION" extra), their removal.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    // Requests outlive a client, as they do in Play services: keyed by the caller's callback or intent.
    private static final Map<Object, LocationListener> sListeners = new HashMap<>();

    private final Context mContext;

    public FusedLocationProviderClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public FusedLocationProviderClient(Activity activity) {
        this((Context) activity);
    }

    private LocationManager locationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's latest fix from any provider; null while location is off, as in Play services. */
    public Task<Location> getLastLocation() {
        LocationManager manager = locationManager();
        return Tasks.forResult(manager.isLocationEnabled()
                ? manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        return request(callback, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        }, looper == null ? Looper.myLooper() : looper);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent callbackIntent) {
        return request(callbackIntent, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fix = new Intent()
                        .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                                LocationResult.create(Collections.singletonList(location)))
                        .putExtra("com.google.android.location.LOCATION", location);
                try {
                    callbackIntent.send(mContext, 0, fix);
                } catch (PendingIntent.CanceledException e) {
                    remove(callbackIntent);
                }
            }
        }, Looper.getMainLooper());
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return remove(callback);
    }

    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        return remove(callbackIntent);
    }

    /** Nothing is batched here: each fix is handed on as it comes. */
    public Task<Void> flushLocations() {
        return Tasks.forResult(null);
    }

    private Task<Void> request(Object key, LocationListener listener, Looper looper) {
        remove(key);
        synchronized (sListeners) {
            sListeners.put(key, listener);
        }
        locationManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, listener, looper);
        return Tasks.forResult(null);
    }

    private Task<Void> remove(Object key) {
        LocationListener listener;
        synchronized (sListeners) {
            listener = sListeners.remove(key);
        }
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
