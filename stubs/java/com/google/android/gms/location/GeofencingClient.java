// Stand-in for play-services-location 17.0.0's GeofencingClient, which hands geofences to the Play
// services process (none runs under Robolectric). It keeps the added geofences and watches the
// device's own android.location.LocationManager (passive provider: every provider's fix): once an
// add is answered, the request's initial trigger fires for the device's last fix; on each later
// fix, crossing a geofence's circle fires its enter or exit transition. It sends the added PendingIntent with the
// extras the library's GeofencingEvent.fromIntent reads (transition, triggering geofences,
// triggering location). Same name as the library's class: build/prepare.sh unpacks the AAR's class
// into target/classes and javac then writes this one over it, so compile and test load this one.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class GeofencingClient {

    private static final class Fence {
        Geofence geofence;
        double latitude;
        double longitude;
        float radius;
        long expiresAt = -1; // elapsedRealtime, -1: never
        int transitionTypes;
        int initialTrigger;
        PendingIntent intent;
        Boolean inside; // unknown until the first fix after the add
    }

    // Geofences outlive a client, as in Play services; they belong to one device (its LocationManager).
    private static final Map<String, Fence> sFences = new LinkedHashMap<>();
    private static LocationManager sManager;
    private static Context sContext;

    private static final LocationListener sListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            evaluate(location);
        }
    };

    private final Context mContext;

    public GeofencingClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public GeofencingClient(Activity activity) {
        this((Context) activity);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        synchronized (GeofencingClient.class) {
            if (manager != sManager) {
                sFences.clear();
                sManager = manager;
                sContext = mContext;
                manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, sListener, Looper.getMainLooper());
            }
            for (Geofence geofence : request.getGeofences()) {
                Fence fence = read(geofence);
                fence.initialTrigger = request.getInitialTrigger();
                fence.intent = pendingIntent;
                sFences.put(geofence.getRequestId(), fence);
            }
        }
        // Play services answers the add, then checks the new geofences against where the device is now.
        final TaskCompletionSource<Void> added = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                added.setResult(null);
                Location now = manager.isLocationEnabled() ? manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;
                if (now != null) {
                    evaluate(now);
                }
            }
        });
        return added.getTask();
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (GeofencingClient.class) {
            for (Iterator<Fence> it = sFences.values().iterator(); it.hasNext(); ) {
                if (it.next().intent.equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
        return Tasks.forResult(null);
    }

    /** The circle and transitions of a built geofence, from its parcel (the fields Geofence.Builder sets). */
    private static Fence read(Geofence geofence) {
        Fence fence = new Fence();
        fence.geofence = geofence;
        Parcel parcel = Parcel.obtain();
        try {
            ((Parcelable) geofence).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2: fence.expiresAt = SafeParcelReader.readLong(parcel, header); break;
                    case 4: fence.latitude = SafeParcelReader.readDouble(parcel, header); break;
                    case 5: fence.longitude = SafeParcelReader.readDouble(parcel, header); break;
                    case 6: fence.radius = SafeParcelReader.readFloat(parcel, header); break;
                    case 7: fence.transitionTypes = SafeParcelReader.readInt(parcel, header); break;
                    default: SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        } finally {
            parcel.recycle();
        }
        return fence;
    }

    private static void evaluate(Location location) {
        // per PendingIntent and transition: the geofences that trigger it
        Map<PendingIntent, Map<Integer, ArrayList<byte[]>>> fired = new LinkedHashMap<>();
        synchronized (GeofencingClient.class) {
            for (Iterator<Fence> it = sFences.values().iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                if (fence.expiresAt >= 0 && fence.expiresAt < SystemClock.elapsedRealtime()) {
                    it.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        fence.latitude, fence.longitude, distance);
                boolean inside = distance[0] <= fence.radius;
                int transition = 0;
                if (fence.inside == null) {
                    if (inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    } else if (!inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                    }
                } else if (fence.inside != inside) {
                    transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                fence.inside = inside;
                if ((fence.transitionTypes & transition) != 0) {
                    Map<Integer, ArrayList<byte[]>> byTransition = fired.get(fence.intent);
                    if (byTransition == null) {
                        fired.put(fence.intent, byTransition = new LinkedHashMap<>());
                    }
                    ArrayList<byte[]> geofences = byTransition.get(transition);
                    if (geofences == null) {
                        byTransition.put(transition, geofences = new ArrayList<>());
                    }
                    geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence.geofence));
                }
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<byte[]>>> target : fired.entrySet()) {
            for (Map.Entry<Integer, ArrayList<byte[]>> event : target.getValue().entrySet()) {
                Intent intent = new Intent()
                        .putExtra("com.google.android.location.intent.extra.transition", (int) event.getKey())
                        .putExtra("com.google.android.location.intent.extra.geofence_list", event.getValue())
                        .putExtra("com.google.android.location.intent.extra.triggering_location", location);
                try {
                    target.getKey().send(sContext, 0, intent);
                } catch (PendingIntent.CanceledException e) {
                    new GeofencingClient(sContext).removeGeofences(target.getKey());
                }
            }
        }
    }
}
