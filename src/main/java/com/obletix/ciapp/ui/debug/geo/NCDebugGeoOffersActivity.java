/*
 * Shows a map with a marker for each currently monitored store offer, and lets a tester act on a
 * store from its info window: post a simulated geofence-entered event, or open directions from the
 * last known location. The map arrives asynchronously; its callback stores it, registers for
 * location events and runs onMapAvailable, which onResume repeats once the map exists.
 * onMapAvailable recenters on a default point, requests a location update and rebuilds the
 * markers, and later location events move the camera. mMarkerToStoreMap links each marker to its
 * store so that onInfoWindowClick can find the store; it and mGoogleMap are shared by all these
 * paths.
 */
package com.obletix.ciapp.ui.debug.geo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.widget.Toast;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.geooffernotification.NCGeoOfferNotificationManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.store.LFStoreModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCDebugGeoOffersActivity extends FragmentActivity implements LMEventManager.LMEventListener,
        GoogleMap.OnInfoWindowClickListener {
    private static final String LOG_TAG = "NCGeoOfferNotification";

    /**
     * Camera position set on each onMapAvailable call, kept until a location event moves the
     * camera.
     */
    private final static double DEFAULT_LATITUDE = 37.3989816;
    private final static double DEFAULT_LONGITUDE = -122.050085;

    /**
     * Rebuilt together with the map's markers by markMapWithMonitoredStores, so a marker from an
     * earlier build no longer finds a store.
     */
    private HashMap<Marker, LFStoreModel> mMarkerToStoreMap; 
    
    /**
     * Null until the async callback in onCreate runs; every method that draws on the map depends
     * on it.
     */
    private GoogleMap mGoogleMap;
    
    /** Called when the activity is first created. */ 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nc_debug_geo_offers_activity);
        mMarkerToStoreMap = new HashMap<Marker, LFStoreModel>();
        
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is handed out once it is ready, after the first onResume, which then had no map
        // work to do: that work runs here, and location results (onEvent) need the map too.
        mapFragment.getMapAsync(googleMap -> {
            mGoogleMap = googleMap;
            mGoogleMap.setOnInfoWindowClickListener(this);

            // Registering only inside the callback keeps location events from reaching
            // moveMapToLocation before a map exists.
            getEventManager().register("LMLocationManager.event", this);
            onMapAvailable();
        });

        // Make sure geofence ops for monitoring stores is running
        NCGeoOfferNotificationManager notificationManager = getGeoOfferNotificationManager();
        // Monitoring is started only when canMonitorGeoOffer() reports false.
        if (!NCGeoOfferNotificationManager.canMonitorGeoOffer()) {
            notificationManager.startGeoOfferMonitoring();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Skipped while the map callback has not yet run; later resumes redo the recentering, the
        // location request and the marker rebuild.
        if (mGoogleMap != null) {
            onMapAvailable();
        }
    }

    @Override
    protected void onDestroy() {
        // The map callback in onCreate registered for location results; they stop with the activity.
        getEventManager().unregister("LMLocationManager.event", this);
        super.onDestroy();
    }

    private void onMapAvailable() {
        LFLog.d(LOG_TAG, "Geo Debug Offers UI - Map available");
        // Center the map to a default location
        moveMapToLocation(DEFAULT_LATITUDE, DEFAULT_LONGITUDE);
        
        // request location-updates so that we can determine where the user is currently at.
        LMLocationManager locationManager = getLocationManager();
        // A disabled tracking setting only shows a toast; the update request below is still
        // attempted.
        if (!getLocationManager().isTrackUserLocationEnabled()) {
            showError(R.string.nc_debug_geo_offers_activity_error_track_user_location_disabled);
        }
        
        // A false return shows a second toast; results that do come arrive through onEvent.
        if (!locationManager.requestLocationUpdate()) {
            LFLog.d(LOG_TAG, "Geo Debug Offers UI - Could not request location update!");
            showError(R.string.nc_debug_geo_offers_activity_error_request_location_update_failed);
        }
        
        markMapWithMonitoredStores();
    }

    /**
     * Iterate over the stores being monitored and mark them on the map with markers that will provide
     * UI actions like "navigation" or "simulate entering geofence".
     */
    public void markMapWithMonitoredStores() {
        // Clearing both the map and the lookup first keeps repeated calls from stacking duplicate
        // markers or leaving entries for removed stores.
        mGoogleMap.clear();
        mMarkerToStoreMap.clear();
        // A null list leaves the map empty, and stores lacking an address or coordinates get no
        // marker.
        List<LFStoreOfferModel> monitoredStores = getMonitoredStores();
        if (monitoredStores != null) {
            // Each LFStoreOfferModel is handled through its LFStoreModel type, which is the type
            // the lookup stores.
            for (LFStoreModel storeOffer : monitoredStores) {
                LFAddressModel addressModel = storeOffer.getAddress();
                if (addressModel != null && addressModel.getLocation() != null) {
                    LFLocation targetLocation = addressModel.getLocation();
                    LatLng current = new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions()
                        .position(current)
                        .title(storeOffer.getName())
                        .snippet(addressModel.getStreet());
                    // Requires mGoogleMap to be non-null: onMapAvailable calls this method.
                    Marker storeMarker = mGoogleMap.addMarker(markerOptions);
                    mMarkerToStoreMap.put(storeMarker, storeOffer);
                }
            }
        }
    }

    /**
     * Moves the map to the given latitude/longitude
     */
    public void moveMapToLocation(double latitude, double longitude) {
        LatLng current = new LatLng(latitude, longitude);
        CameraUpdate center = CameraUpdateFactory.newLatLng(current);
        // moveCamera jumps without animation and changes only the center, keeping the current
        // zoom.
        mGoogleMap.moveCamera(center);
    }
    
    /**
     * Alert that is shown when user clicks on a marker's info window
     * @param storeModel Store the marker belongs to
     */
    public void showMonitoredStoreSelectedAlert(final LFStoreModel storeModel) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(storeModel.getName());
        // Positive simulates entering the store's geofence, neutral opens directions, and the
        // negative button only dismisses the dialog.
        builder.setPositiveButton(R.string.nc_debug_geo_offers_activity_enter_geofence, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendGeofenceEnteredEvent(storeModel);
            }
        }).setNeutralButton(R.string.nc_debug_geo_offers_activity_navigate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateToStore(storeModel);
            }
        }).setNegativeButton(getString(R.string.lu_dialog_button_cancel), null);
        
        AlertDialog dialog = builder.create();
        // A tap outside also dismisses the dialog without any action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    public void sendGeofenceEnteredEvent(LFStoreModel store) {
        // Needs a last known location with an address and a store with an address; if either is
        // missing the same toast is shown.
        LMLocationManager.LMLocationData currentLocationData = getLocationManager().getLastKnownLocation();
        if (currentLocationData == null || currentLocationData.getAddressModel() == null) {
            // show error
            showError(R.string.nc_debug_geo_offers_activity_error_cant_send_geofence_entered_event);
        } else if (store.getAddress() == null) {
            showError(R.string.nc_debug_geo_offers_activity_error_cant_send_geofence_entered_event);
        }
        else {
            // The payload lists the store's single address as the monitored target, plus the
            // current address and the ENTERED trigger type.
            List<LFAddressModel> targetAddressModels = LFCollectionUtils.listOf(store.getAddress());
            LFAddressModel currentAddressModel = currentLocationData.getAddressModel();
            Map<String, Object> mockEventData = new HashMap<>();
            mockEventData.put("LMLocationManager.event.key.monitor.address.addresses", targetAddressModels);
            mockEventData.put("LMLocationManager.event.key.monitor.address.current.address", currentAddressModel);
            mockEventData.put("LMLocationManager.event.key.monitor.address.trigger.type",
                    LMLocationManager.MonitoredAddressTriggerType.ENTERED);
            // Posted on the shared event manager under the address-triggered id, so any listener
            // registered for that id receives this simulated entry.
            getEventManager().post("LMLocationManager.event.monitor.address.triggered", mockEventData);
           
            LFLog.d(LOG_TAG, "Sending mock geofence entered event");
        }
    }
    
    /**
     * Open Navigation between current location and the target location
     * <br>
     * Current Location is determined via {@link LMLocationManager#getLastKnownLocation()}
     */
    public void navigateToStore(LFStoreModel store) {
        // Both endpoints need coordinates: the last known location's address and the store's
        // address location.
        LMLocationManager.LMLocationData currentLocationData = getLocationManager().getLastKnownLocation();
        if (currentLocationData == null || currentLocationData.getAddressModel() == null
                || currentLocationData.getAddressModel().getLocation() == null) {
            // show error
            showError(R.string.nc_debug_geo_offers_activity_error_cant_show_navigation);
        } else {
            LFLocation curLocation = currentLocationData.getAddressModel().getLocation();
            if (store.getAddress().getLocation() == null) {
                showError(R.string.nc_debug_geo_offers_activity_error_cant_show_navigation);
            } else {
                LFLocation storeLocation = store.getAddress().getLocation();
                // The format string receives four arguments in this order: current latitude,
                // current longitude, store latitude, store longitude; a current point at 37.39,
                // -122.05 and a store at 37.40, -122.06 fill its placeholders in that order.
                String uri = getString(R.string.maps_direction_uri, curLocation.getLatitude(), curLocation.getLongitude(),
                        storeLocation.getLatitude(), storeLocation.getLongitude());
                // ACTION_VIEW hands the URI to whichever installed app handles it.
                Intent navIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(navIntent);
            }
        }
    }

    
    private void showError(int errorStringId) {
        // Errors appear as long toasts and do not stop the calling flow.
        Toast.makeText(this, errorStringId, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void onEvent(String eventId, Map<String, Object> eventData) {
        // Events under any other id are ignored.
        if (eventId.equals("LMLocationManager.event")) {
            LFLog.d(LOG_TAG, "Geo Debug Offers UI - location event!");
            // The event type is an Integer under "LMLocationManager.key"; ACTION_LOCATION_CHANGED
            // recenters the map, and any other type is reported as a failed location fix.
            Integer locationEventType = (Integer)eventData.get("LMLocationManager.key");
            if (locationEventType.equals(LMLocationManager.ACTION_LOCATION_CHANGED)) {
                LMLocationManager.LMLocationData locationData =
                        (LMLocationManager.LMLocationData)eventData.get("LMLocationManager.event.key.location");
                // A change event without coordinates leaves the camera where it is.
                if (locationData != null && locationData.getAddressModel() != null
                        && locationData.getAddressModel().getLocation() != null) {
                    double newLatitude = locationData.getAddressModel().getLocation().getLatitude();
                    double newLongitude = locationData.getAddressModel().getLocation().getLongitude();
                    moveMapToLocation(newLatitude, newLongitude);
                }
            } else {
                showError(R.string.nc_debug_geo_offers_activity_error_could_not_get_location_fix);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        LFLog.d(LOG_TAG, "Info Window Clicked");
        // A marker missing from the lookup, such as one from before the last rebuild, only gets a
        // log line.
        LFStoreModel monitoredStore = mMarkerToStoreMap.get(marker);
        if (monitoredStore == null) {
            LFLog.d(LOG_TAG, "Don't have Store info for given Marker: " + marker);
        } else {
            showMonitoredStoreSelectedAlert(monitoredStore);
        }
    }

    /**
     * Get a reference to the {@link LMEventManager} singleton.
     *
     * @return Event manager instance.
     */
    protected LMEventManager getEventManager() {
        // Managers are fetched from the factories on each call rather than cached; because these
        // accessors are protected, a subclass can override them.
        return LMManagerFactory.getInstance().getEventManager();
    }
    
    protected LMLocationManager getLocationManager() {
        return LMManagerFactory.getInstance().getLocationManager();
    }
    
    /**
     * Get a reference to the {@link NCGeoOfferNotificationManager} singleton
     *
     * @return Geo Offer Notification Manager instance
     */
    protected NCGeoOfferNotificationManager getGeoOfferNotificationManager() {
        return NCManagerFactory.getInstance().getGeoOfferNotificationManager();
    }
    
    /**
     * Supplies markMapWithMonitoredStores, which treats a null result as no stores.
     */
    protected List<LFStoreOfferModel> getMonitoredStores() {
        return getGeoOfferNotificationManager().getCurrentlyMonitoredStoreOfferModels();
    }
}
