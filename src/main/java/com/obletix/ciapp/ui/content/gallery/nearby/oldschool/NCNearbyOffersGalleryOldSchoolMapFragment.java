package com.obletix.ciapp.ui.content.gallery.nearby.oldschool;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.geooffernotification.NCGeoOfferNotificationManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.store.LFStoreModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/******************************************************************************
 * NCNearbyOffersGalleryOldSchoolMapFragment - Fragment to display a map of the user's location
 *                                             and the geo offers that have been found so far
 ******************************************************************************/
public class NCNearbyOffersGalleryOldSchoolMapFragment extends LUBaseFragment
        implements LMEventManager.LMEventListener, GoogleMap.OnInfoWindowClickListener
{
    /***************************************
     * Listener Interface
     **************************************/

    public interface NCNearbyOffersGalleryOldSchoolMapListener
    {
        /**
         * Called when the user taps the legend's primary control, asking the owner to leave the
         * map and show the list again.
         */
        public void onNearbyOffersGalleryOldSchoolMapComplete(NCNearbyOffersGalleryOldSchoolMapFragment mapFragment);
    }

    /***************************************
     * Private Members
     **************************************/

    private MapView mMapView = null;
    /**
     * Stays null until the MapView hands out a map. Every map call checks it, because it can still
     * be null after creation.
     */
    private GoogleMap mGoogleMap = null;
    /**
     * Maps each marker added in markMapWithMonitoredStores to its store. Its keys also decide
     * which points the camera must fit.
     */
    private HashMap<Marker, LFStoreModel> mMarkerToStoreMap = null;

    private NCNearbyOffersGalleryOldSchoolMapListener mListener = null;

    /***************************************
     * Private Inner Classes
     **************************************/

    /**
     * private class GlobalLayoutListener
     * <p/>
     * This class is a listener for when the layout of the view is ready.
     * <p/>
     * The map camera can only be moved to new bounds once the map view has a size,
     * so the camera is updated here and the listener then removes itself.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        @Override
        public void onGlobalLayout()
        {
            // The view has a size by now, so the bounds update can run. The same call returns
            // early whenever width or height is 0.
            updateMapCamera();
            
            ViewTreeObserver treeObserver = mMapView.getViewTreeObserver();
            if (treeObserver != null)
            {
                if (treeObserver.isAlive())
                {
                    // Removed after the first layout, so the camera is not reset on every later
                    // layout pass.
                    treeObserver.removeGlobalOnLayoutListener(this);
                }
            }
        }
    }

    /***************************************
     * Content Construction
     **************************************/

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mMapView = (MapView) inflater.inflate(R.layout.nc_nearby_offers_gallery_oldschool_map_fragment, container, false);
        if (mMapView == null)
        {
            LFLog.assertFail("NCNearbyOffersGallery", "Inflated view is null");
        }
        else
        {
            // All the work of inflating and creating the view must happen before this call
            mMapView.onCreate(savedInstanceState);

            // This may leave mGoogleMap null, so onResume tries again.
            setupMapIfNeeded();

            // Initialize members as necessary
            mMarkerToStoreMap = new HashMap<Marker, LFStoreModel>();

            // Register for callback when view layout is ready
            ViewTreeObserver treeObserver = mMapView.getViewTreeObserver();
            if (treeObserver != null)
            {
                GlobalLayoutListener listener = new GlobalLayoutListener();
                treeObserver.addOnGlobalLayoutListener(listener);
            }

            // Monitoring is started from here so that monitored stores exist to be marked in
            // onResume.
            NCGeoOfferNotificationManager geoNotificationManager = getGeoOfferNotificationManager();
            if (NCGeoOfferNotificationManager.canMonitorGeoOffer())
            {
                geoNotificationManager.startGeoOfferMonitoring();
            }
        }

        return mMapView;
    }

    @Override
    protected void onSetupModel()
    {
    }

    @Override
    protected void onSetupUI()
    {
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState)
    {
    }

    @Override
    protected void onRegisterEvents()
    {
        LMEventManager eventManager = getEventManager();
        // Location fixes arrive through this event and move the camera in onEvent.
        eventManager.register("LMLocationManager.event", this);
    }

    @Override
    protected void onSetupCompleted()
    {
    }

    @Override
    protected void onUnregisterEvents()
    {
        getEventManager().unregister("LMLocationManager.event", this);
    }

    /***************************************
     * LUBaseFragment Lifecycle
     **************************************/

    @Override
    public void onRestoreLegendStack(LULegendFragment legend, LUBaseFragment fragmentAboveInLegendStack)
    {
    }

    @Override
    public void onSetupLegend(LULegendFragment legend, LUBaseFragment fragmentAboveInLegendStack)
    {
        // Only the top fragment puts its button on the legend, so a fragment lower in the stack
        // does not take the control.
        if (isTopFragment())
        {
            legend.showPrimaryControl(getString(R.string.nc_nearby_offers_gallery_oldschool_list_button_title), false);
        }
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legend)
    {
    }

    @Override
    public void onPrimaryControlActivated(LULegendFragment legend, int id)
    {
        // Basically, go back to the (old school) list view
        if (mListener != null)
        {
            mListener.onNearbyOffersGalleryOldSchoolMapComplete(this);
        }
    }

    /***************************************
     * Activity Lifecycle
     **************************************/

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The MapView keeps its own state, so each lifecycle call is passed on to it. The null
        // checks cover calls that arrive after onDestroyView.
        super.onSaveInstanceState(outState);
        if (mMapView != null)
        {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (mMapView != null)
        {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mMapView != null)
        {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mMapView != null)
        {
            mMapView.onResume();
        }

        // The first attempt during view creation can fail, so the map is looked up again on every
        // resume. A map that is not ready yet comes later, and setupMapIfNeeded then does this work.
        setupMapIfNeeded();
        if (mGoogleMap != null)
        {
            onMapAvailable();
        }
    }

    private void onMapAvailable()
    {
        LFLog.d("NCGeoOfferNotification", "Geo Debug Offers UI - Map available");
        // The camera is only moved here if the view already has a size. Otherwise the layout
        // listener moves it.
        updateMapCamera();

        LMLocationManager locationManager = getLocationManager();
        if (!getLocationManager().isTrackUserLocationEnabled())
        {
            showError(R.string.nc_debug_geo_offers_activity_error_track_user_location_disabled);
        }

        // A failed request is shown to the user but does not stop the markers from being
        // drawn.
        if (locationManager.requestLocationUpdate() == false)
        {
            LFLog.d("NCGeoOfferNotification", "Geo Debug Offers UI - Could not request location update!");
            showError(R.string.nc_debug_geo_offers_activity_error_request_location_update_failed);
        }

        // Each resume adds markers again, one for every store monitored at that moment.
        markMapWithMonitoredStores();
    }

    @Override
    public void onDestroyView()
    {
        // The click listener is cleared and the map is dropped before the MapView is destroyed.
        // Because mMapView is then nulled, setupMapIfNeeded returns early and cannot pick up a map
        // from a destroyed view.
        if (mGoogleMap != null)
        {
            mGoogleMap.setOnInfoWindowClickListener(null);
            mGoogleMap = null;
        }

        if (mMapView != null)
        {
            mMapView.onDestroy();
            mMapView = null;
        }

        super.onDestroyView();
    }

    /***************************************
     * Map Methods
     **************************************/

    public void setupMapIfNeeded()
    {
        if (mMapView == null)
        {
            return;
        }

        if (mGoogleMap == null)
        {
            // MapView.onCreate must already have run, which onCreateContentView does before its
            // first call. The map is handed out once it is ready: the first one is kept, and a
            // resumed fragment then gets the map work that its onResume left out.
            mMapView.getMapAsync(googleMap -> {
                if (mGoogleMap != null || mMapView == null)
                {
                    return;
                }
                mGoogleMap = googleMap;
                // Register ourselves for OnInfoWindowClicked() callback
                mGoogleMap.setOnInfoWindowClickListener(this);

                // The maps library throws a SecurityException here unless location permission has
                // been granted, so the user's location is shown only once it has.
                if (ContextCompat.checkSelfPermission(mMapView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(mMapView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    mGoogleMap.setMyLocationEnabled(true);
                }
                if (isResumed())
                {
                    onMapAvailable();
                }
            });
        }
    }

    /**
     * public void markMapWithMonitoredStores()
     * <p/>
     * Marks any stores that the geo offer notification manager is
     * currently monitoring on the Google Maps fragment. If there
     * are no stores being monitored, this function does nothing.
     * <p/>
     * Additional markers do not affect previously existing markers.
     */
    public void markMapWithMonitoredStores()
    {
        // Expects mGoogleMap to be non-null. Its only caller, onMapAvailable, runs with a map.
        // Stores with no address or location are skipped.
        List<LFStoreOfferModel> monitoredStoreModels = getMonitoredStores();
        if (monitoredStoreModels != null)
        {
            for (LFStoreModel storeModel : monitoredStoreModels)
            {
                LFAddressModel addressModel = storeModel.getAddress();
                if (addressModel != null && addressModel.getLocation() != null)
                {
                    LFLocation storeLocation = addressModel.getLocation();

                    // Add a marker on the map at the store's location
                    LatLng storeLocationLatLng = new LatLng(storeLocation.getLatitude(), storeLocation.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(storeLocationLatLng)
                            .title(storeModel.getName())
                            .snippet(addressModel.getStreet());
                    Marker newMarker = mGoogleMap.addMarker(markerOptions);

                    // Save the new marker so we know which store corresponds to which marker later
                    mMarkerToStoreMap.put(newMarker, storeModel);
                }
            }
        }
    }

    /**
     * private void updateMapCamera()
     * <p/>
     * Update the current camera of the map so that all the
     * markers currently added to the map and the last known
     * location are shown with some padding around the edges of the map.
     */
    private void updateMapCamera()
    {
        // Called from the layout listener, onResume and location events. Any of them can come
        // before the map or view is ready.
        if (mGoogleMap == null || mMapView == null)
        {
            // Nothing to do if the map isn't ready
            return;
        }

        // Camera bounds can't be applied while the map view has no size
        int mapWidth = mMapView.getWidth();
        int mapHeight = mMapView.getHeight();
        if (mapWidth == 0 || mapHeight == 0)
        {
            // Nothing that can be done if the map hasn't been laid out yet
            return;
        }

        // The bounds must cover at least one point before build() is called, which is why
        // includedLatLng is tracked.
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        boolean includedLatLng = false;

        // Add all prior markers to builder
        for (Marker marker : mMarkerToStoreMap.keySet())
        {
            includedLatLng = true;
            latLngBoundsBuilder.include(marker.getPosition());
        }

        // Add latest location to update as well
        LMLocationManager locationManager = LMManagerFactory.getInstance().getLocationManager();
        LMLocationManager.LMLocationData locationData = locationManager.getLastKnownLocation();
        if (locationData != null && locationData.getAddressModel() != null && locationData.getAddressModel().getLocation() != null)
        {
            LFLocation latestLocation = locationData.getAddressModel().getLocation();
            // A latitude or longitude of exactly 0 counts as no fix, and that point is left out of
            // the bounds.
            if (latestLocation.getLatitude() != 0 && latestLocation.getLongitude() != 0)
            {
                includedLatLng = true;

                LatLng latLng = new LatLng(latestLocation.getLatitude(), latestLocation.getLongitude());
                latLngBoundsBuilder.include(latLng);
            }
        }

        // If we didn't need to include any LatLng points, we can't actually move the camera!
        if (includedLatLng)
        {
            // The padding is in screen pixels, so markers at the edge of the bounds stay 100 px
            // inside the map view.
            int padding = 100; // 100 pixels
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), padding);
            mGoogleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * public void navigateToStore(LFStoreModel storeModel)
     * <p/>
     * Start an Intent that will navigate from the user's
     * current location to the given store's location.
     *
     * @param storeModel - The store that the user should navigate to
     */
    public void navigateToStore(LFStoreModel storeModel)
    {
        LMLocationManager.LMLocationData locationData = getLocationManager().getLastKnownLocation();
        if (locationData != null && locationData.getAddressModel() != null && locationData.getAddressModel().getLocation() != null)
        {
            LFLocation currentLocation = locationData.getAddressModel().getLocation();

            // The last known location is checked before the store's location. Either one missing
            // shows the same navigation error.
            if (storeModel.getAddress().getLocation() == null)
            {
                showError(R.string.nc_debug_geo_offers_activity_error_cant_show_navigation);
            }
            else
            {
                LFLocation storeLocation = storeModel.getAddress().getLocation();

                // The maps_direction_uri string must take four format arguments: the user's
                // latitude and longitude, then the store's.
                String uri = getString(R.string.maps_direction_uri,
                        currentLocation.getLatitude(), currentLocation.getLongitude(),
                        storeLocation.getLatitude(), storeLocation.getLongitude());

                Intent navigateIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(navigateIntent);
            }
        }
        else
        {
            showError(R.string.nc_debug_geo_offers_activity_error_cant_show_navigation);
        }
    }

    /**
     * private void showError(int errorResId)
     * <p/>
     * Show a Toast with the given error message.
     *
     * @param errorResId - Resource id for the error message string to show
     */
    private void showError(int errorResId)
    {
        Toast toast = Toast.makeText(getContext(), errorResId, Toast.LENGTH_LONG);
        toast.show();
    }

    /***************************************
     * Event Listeners
     **************************************/

    @Override
    public void onEvent(String eventID, Map<String, Object> dataMap)
    {
        // Only the location event is handled. ACTION_LOCATION_CHANGED means a new fix, and any
        // other value shows the no-fix error.
        if (eventID.equals("LMLocationManager.event"))
        {
            LFLog.d("NCGeoOfferNotification", "Geo Debug Offers UI - location event!");

            Integer locationEventType = (Integer) dataMap.get("LMLocationManager.key");
            if (locationEventType.equals(LMLocationManager.ACTION_LOCATION_CHANGED))
            {
                // Map current location
                setupMapIfNeeded();
                updateMapCamera();
            }
            else
            {
                showError(R.string.nc_debug_geo_offers_activity_error_could_not_get_location_fix);
            }
        }
    }


    /***************************************
     * OnInfoWindowClickListener Interface
     **************************************/

    /**
     * void onInfoWindowClick(Marker marker)
     * <p/>
     * Called when the user clicks on the info window of
     * a marker. Logs when no store is known for the marker.
     *
     * @param marker - Marker whose info window has been clicked
     */
    @Override
    public void onInfoWindowClick(Marker marker)
    {
        LFLog.d("NCGeoOfferNotification", "Info Window Clicked");

        // Only markers added by markMapWithMonitoredStores are in the map, so any other marker
        // finds no store and is just logged.
        LFStoreModel storeModel = mMarkerToStoreMap.get(marker);
        if (storeModel == null)
        {
            LFLog.d("NCGeoOfferNotification", "Don't have Store info for given Marker: " + marker);
        }
        else
        {
            navigateToStore(storeModel);
        }
    }

    /***************************************
     * Getters and Setters
     **************************************/

    public void setListener(NCNearbyOffersGalleryOldSchoolMapListener listener)
    {
        // May be null. In that case the legend's primary control does nothing.
        mListener = listener;
    }

    public NCNearbyOffersGalleryOldSchoolMapListener getListener()
    {
        return mListener;
    }

    /***************************************
     * Fragment Specific Methods
     **************************************/

    protected LMEventManager getEventManager()
    {
        return LMManagerFactory.getInstance().getEventManager();
    }

    protected LMLocationManager getLocationManager()
    {
        return LMManagerFactory.getInstance().getLocationManager();
    }

    protected NCGeoOfferNotificationManager getGeoOfferNotificationManager()
    {
        return NCManagerFactory.getInstance().getGeoOfferNotificationManager();
    }

    protected List<LFStoreOfferModel> getMonitoredStores()
    {
        return getGeoOfferNotificationManager().getCurrentlyMonitoredStoreOfferModels();
    }
}
