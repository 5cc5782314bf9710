/*
 * Offers the device's newest cached location as an RxJava Maybe and only reads last-known fixes,
 * never asking for a new one. Either the fine or the coarse location permission is enough. Without
 * both, or when no enabled provider has a cached fix, the Maybe completes empty.
 */
package com.velnemex.sdk.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.velnemex.sdk.SharedApplication;

import io.reactivex.Maybe;

public class GeolocationHelper {

    /**
     * The most recent last-known location of the device's providers; empty without the location
     * permission or without any fix.
     */
    public Maybe<Location> getCurrentUserLocation() {
        // defer runs the checks anew at each subscription, so a permission granted after this call
        // is seen by later subscribers.
        return Maybe.defer(() -> {
            Context context = SharedApplication.getInstance().getApplicationContext();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return Maybe.empty();
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix by timestamp wins; on equal times the provider listed first is
                // kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best == null ? Maybe.empty() : Maybe.just(best);
        });
    }
}
