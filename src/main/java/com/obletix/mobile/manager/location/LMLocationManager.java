package com.obletix.mobile.manager.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.location.LFMonitoredAddress;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.R;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the location of the device. It can be explicitly set if there is a reason for that. If
 * not, it uses the device location providers and Google Play Services to find the user's location.
 *
 * NOTE: This class requires usage of Google Play Services client library as app dependency, don't
 * use it if the app does not directly depends on the library.
 *
 * In Settings, "Location & security" allows service to use GPS sensor. This is critical for
 * testing on a real device. Emulators or low-tier Android implementations may return null or stale
 * locations otherwise.
 */
public class LMLocationManager {

    /**
     * The smallest desired accuracy that is accepted, in meters.
     */
    public static final float MINIMUM_LOCATION_ACCURACY = 10.0f;
    /**
     * Default desired accuracy in meters. During a one-shot request it also serves as the minimum
     * update distance.
     */
    public static final float DEFAULT_LOCATION_ACCURACY = 100.0f;
    /**
     * Lower bound for geofence responsiveness, in milliseconds.
     */
    public static final int MINIMUM_GEOFENCE_NOTIFICATION_RESPONSIVENESS = 1000;
    /**
     * Every add registers exactly this many geofences, real ones first and placeholders after.
     */
    public static final int MAXIMUM_GEOFENCE_COUNT = 20;
    /**
     * Minimum significant-change interval, in milliseconds.
     */
    public static final long MINIMUM_SIGNIFICANT_LOCATION_INTERVAL = 1000;

    public static final long DEFAULT_LOCATION_TIMEOUT = 15; // 15 seconds
    public static final long DEFAULT_LOCATION_EXPIRATION_AGE = 300; // 5 minutes
    public static final int ACTION_LOCATION_CHANGED = 1;
    public static final int ACTION_LOCATION_FAILURE = 2;
    public static final int LOCATION_FAILURE_REASON_TIMEOUT = 1;
    public static final int LOCATION_FAILURE_REASON_UNAVAILABLE = 2;
    public static final String EVENT_LOCATION_NOTIFICATION = "LMLocationManager.event";
    public static final String EVENT_LOCATION_NOTIFICATION_KEY = "LMLocationManager.key";
    public static final String EVENT_LOCATION_NOTIFICATION_REASON_KEY = "LMLocationManager.key.reason";
    public static final String EVENT_DATA_KEY_LOCATION = "LMLocationManager.event.key.location";
    public static final String EVENT_TRACK_USER_LOCATION_ENABLED = "LMLocationManager.event.track.user.location.enabled";
    public static final String EVENT_TRACK_USER_LOCATION_DISABLED = "LMLocationManager.event.track.user.location.disabled";
    public static final int LOCATION_UPDATE_REASON_SIGNIFICANT_CHANGED = 3;
    public static final String EVENT_PLAY_SERVICE_UNAVAILABLE = "LMLocationManager.event.play.service.unavailable";
    public static final String EVENT_DATA_KEY_PLAY_SERVICE_UNAVAILABLE_STATUS_CODE = "LMLocationManager.event.key.play.service.unavailable.status.code";
    public static final String EVENT_SIGNIFICANT_LOCATION_UPDATE_STARTED = "LMLocationManager.event.significant.location.update.started";
    public static final String EVENT_SIGNIFICANT_LOCATION_UPDATE_STOPPED = "LMLocationManager.event.significant.location.update.stopped";
    public static final String EVENT_SIGNIFICANT_LOCATION_UPDATED = "LMLocationManager.event.significant.location.updated";
    public static final String EVENT_SIGNIFICANT_LOCATION_SUSPENDED = "LMLocationManager.event.significant.location.suspended";
    public static final String EVENT_DATA_KEY_SIGNIFICANT_LOCATION_LOCATION_CLIENT_ACTION = "LMLocationManager.event.key.significant.location.location.client.action";
    public static final String EVENT_DATA_KEY_SIGNIFICANT_LOCATION_LOCATION_CLIENT_CONNECTION_FAILED_CONNECTION_RESULT = "LMLocationManager.event.key.significant.location.location.client.connection.failed.connection.result";
    public static final String EVENT_SIGNIFICANT_LOCATION_LOCATION_CLIENT_CONNECTION_FAILED = "LMLocationManager.event.significant.location.location.client.connection.failed";
    public static final String EVENT_MONITOR_ADDRESS_LOCATION_CLIENT_CONNECTION_FAILED = "LMLocationManager.event.monitor.address.location.client.connection.failed";
    public static final String EVENT_DATA_KEY_MONITOR_ADDRESS_LOCATION_CLIENT_CONNECTION_FAILED_CONNECTION_RESULT = "LMLocationManager.event.key.monitor.address.location.client.connection.failed.connection.result";
    public static final String EVENT_DATA_KEY_MONITOR_ADDRESS_LOCATION_CLIENT_ACTION = "LMLocationManager.event.key.monitor.address.location.client.action";
    public static final String EVENT_MONITOR_ADDRESS_MONITOR_ADDRESSES_STARTED = "LMLocationManager.event.monitor.address.monitor.addresses.started";
    public static final String EVENT_DATA_KEY_MONITOR_ADDRESS_ADDRESSES = "LMLocationManager.event.key.monitor.address.addresses";
    public static final String EVENT_MONITOR_ADDRESS_STOP_MONITORING_ALL_ADDRESSES_STARTED = "LMLocationManager.event.monitor.address.stop.monitoring.all.addresses.started";
    public static final String EVENT_MONITOR_ADDRESS_SUSPENDED = "LMLocationManager.event.monitor.address.suspended";
    public static final String EVENT_MONITOR_ADDRESS_ADDRESS_ADDED = "LMLocationManager.event.monitor.address.address.added";
    public static final String EVENT_MONITOR_ADDRESS_ADDRESS_ADD_FAILED = "LMLocationManager.event.monitor.address.address.add.failed";
    public static final String EVENT_DATA_KEY_MONITOR_ADDRESS_STATUS_CODE = "LMLocationManager.event.key.monitor.address.status.code";
    public static final String EVENT_MONITOR_ADDRESS_ADDRESS_REMOVED = "LMLocationManager.event.monitor.address.address.removed";
    public static final String EVENT_MONITOR_ADDRESS_ADDRESS_REMOVE_FAILED = "LMLocationManager.event.monitor.address.address.remove.failed";
    public static final String EVENT_MONITOR_ADDRESS_TRIGGERED = "LMLocationManager.event.monitor.address.triggered";
    public static final String EVENT_DATA_KEY_MONITOR_ADDRESS_TRIGGER_TYPE = "LMLocationManager.event.key.monitor.address.trigger.type";
    public static final String EVENT_DATA_KEY_MONITOR_ADDRESS_CURRENT_ADDRESS = "LMLocationManager.event.key.monitor.address.current.address";
    public static final String EVENT_MONITOR_ADDRESS_TRIGGER_FAILED = "LMLocationManager.event.monitor.address.trigger.failed";
    public static final String EVENT_DATA_KEY_MONITOR_ADDRESS_ERROR_CODE = "LMLocationManager.event.key.monitor.address.error.code";

    private static final long DEFAULT_TIME_BETWEEN_LOCATION_UPDATE = 1; // in seconds

    // default geofence notification responsiveness is 1 minute
    private static final int DEFAULT_GEOFENCE_NOTIFICATION_RESPONSIVENESS = 60000;

    private static final long MILLISECOND_MULTIPLIER = 1000;
    /**
     * 1000 * 1000 * 1000 is evaluated in int and equals 1,000,000,000, which still fits under
     * Integer.MAX_VALUE (2,147,483,647). One more factor of 1000 would overflow before the value
     * is widened to long.
     */
    private static final long NANOSECOND_MULTIPLIER = 1000 * 1000 * 1000;
    /**
     * Freshness is measured on the elapsed-realtime clock in nanoseconds from API 17 and on the
     * wall clock in milliseconds below it, so the age, set in seconds, is scaled to match. With
     * the default 300 seconds the limit is 300,000,000,000 ns on API 17 and later, or 300,000 ms
     * below it.
     */
    private static final long EXPIRATION_AGE_MULTIPLIER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? NANOSECOND_MULTIPLIER : MILLISECOND_MULTIPLIER;

    private int mGeofenceNotificationResponsiveness = DEFAULT_GEOFENCE_NOTIFICATION_RESPONSIVENESS;
    private long mLocationExpirationAge;
    private float mDesiredAccuracy;
    private long mLocationUpdateTimeout;

    private final Context mContext;
    private LMEventManager mEventManager;
    private LMAppSettingsManager mAppSettingsManager;
    private LocationManager mLocationManager;
    private LMLocationListener mListener;

    private LFAddressModel mExplicitLocation;
    private LFAddressModel mGpsLocation;
    private List<String> mProviders;
    private HashMap<String, Integer> mProviderStates = new HashMap<String, Integer>();

    private Timer mTimeoutTimer;

    protected LocationClient mLocationClient;
    protected LMLocationManagerDatabaseHelper mDatabaseHelper;
    protected LocationRequest mLocationRequest;
    protected LocationClientActionAfterConnected mLocationClientActionAfterConnected;
    protected LocationClientConnectionListener mLocationClientConnectionListener;
    protected LocationClientConnectionFailedListener mLocationClientConnectionFailedListener;

    protected LocationClient mGeofenceClient;
    protected LMGeofenceClientAddresses mGeofenceClientAddressesAfterConnected;
    protected GeofenceClientActionAfterConnected mGeofenceClientActionAfterConnected;
    protected GeofenceClientConnectionListener mGeofenceClientConnectionListener;
    protected GeofenceClientConnectionFailedListener mGeofenceClientConnectionFailedListener;
    private GeofenceClientAddGeofencesResultListener mGeofenceClientAddGeofencesResultListener;
    private GeofenceClientRemoveGeofencesResultListener mGeofenceClientRemoveGeofencesResultListener;

    /**
     *  Constructor
     *
     * @param context Application Context
     * @param eventManager event manager
     * @param settingsManager settings manager
     * @param dbStorageManager database storage manager
     */
    public LMLocationManager(Context context, LMEventManager eventManager,
            LMAppSettingsManager settingsManager, LMDatabaseStorageManager dbStorageManager) {
        Validate.notNull(context, "Context cannot be null!");
        Validate.notNull(eventManager, "EventManager cannot be null!");
        Validate.notNull(settingsManager, "AppSettingsManager cannot be null!");
        Validate.notNull(dbStorageManager, "DatabaseStorageManager cannot be null!");

        mContext = context;
        mEventManager = eventManager;
        mAppSettingsManager = settingsManager;

        // The setters read string resources for their validation messages, so mContext must be
        // assigned before these calls.
        setDesiredAccuracy(DEFAULT_LOCATION_ACCURACY);
        setLocationExpirationAge(DEFAULT_LOCATION_EXPIRATION_AGE);
        setLocationUpdateTimeout(DEFAULT_LOCATION_TIMEOUT);

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mDatabaseHelper = createDatabaseHelper(dbStorageManager);
    }

    /**
     * Request last location. If the last location is an explicitly set location, no location
     * update is performed and the last explicitly set location will be returned. Otherwise,
     * this method returns the most recently retrieved gps location, or a {@code null} address if one cannot
     * be retrieved (or one has yet to be retrieved). Listeners can be notified when a new location
     * becomes available by sending a {@link LMLocationManager#requestLocationUpdate()}
     * and waiting for a {@link LMLocationManager#ACTION_LOCATION_CHANGED} event.
     *
     * In Settings, "Location & security" allows service to use GPS sensor. Get GPS location may fail
     * if it is not enabled.
     * @return Location info containing latest or explicitly set location and location timestamp
     */
    public synchronized LMLocationData getLastKnownLocation() {
        LMLocationData locationData;
        if (getExplicitLocation() != null) {
            // Timestamp 0 marks explicitly set data. isLocationDataFresh() relies on this to treat
            // such data as fresh.
            locationData = new LMLocationData(mExplicitLocation, 0);

        } else {
            LFAddressModel preferredLocation = getGpsLocation();

            // The cached GPS location is checked only for age here. It was checked against the
            // desired accuracy in force when it was stored, because only fixes that met that
            // accuracy are ever cached.
            if ((preferredLocation != null) && meetsDesiredExpirationAge(preferredLocation)) {
                locationData = new LMLocationData(preferredLocation, preferredLocation.getLocation().getTime());

            } else if (!locationServicesEnabled()) {
                locationData = new LMLocationData(null, 0);

            } else {
                // Provider caches are tried passive first, then GPS. A cached fix must meet both
                // the age and the accuracy limit. These reads neither update mGpsLocation nor
                // start a request.
                preferredLocation = getLastKnownProviderLocation(LocationManager.PASSIVE_PROVIDER);

                if ((preferredLocation != null) && meetsDesiredExpirationAge(preferredLocation)
                        && meetsDesiredAccuracy(preferredLocation)) {
                    locationData = new LMLocationData(preferredLocation, preferredLocation.getLocation().getTime());

                } else {
                    preferredLocation = getLastKnownProviderLocation(LocationManager.GPS_PROVIDER);

                    if ((preferredLocation != null) && meetsDesiredExpirationAge(preferredLocation)
                            && meetsDesiredAccuracy(preferredLocation)) {
                        locationData = new LMLocationData(preferredLocation, preferredLocation.getLocation().getTime());

                    } else {
                        // A null address with timestamp 0 means no usable location. Callers are
                        // expected to call requestLocationUpdate() and wait for the event.
                        locationData = new LMLocationData(null, 0);
                    }
                }
            }
        }

        return locationData;
    }

    /**
     * Checks if the location data returned by {@link #getLastKnownLocation()} is fresh.
     *
     * Returns true if {@link #locationServicesEnabled()} evaluates to {@code false}, or if an address
     * with a location or postal code is passed with a timestamp of 0 (an explicitly set location).
     * Otherwise returns true only if the address has a location that meets the expiration age.
     */
    public synchronized boolean isLocationDataFresh(LFAddressModel address, long timestamp) {
        // With location services off, any data counts as fresh. With them on, an address that has
        // timestamp 0 and either a location or a postal code is treated as explicitly set and
        // counts as fresh. Anything else, including a null address, is fresh only if it carries a
        // location within the expiration age. Example: a postal-code-only address with timestamp 0
        // is fresh, but the same address with timestamp 1 is not, because it has no location to
        // age.
        if ((address == null || timestamp != 0
                || (address.getLocation() == null && TextUtils.isEmpty(address.getPostalCode())))
                && locationServicesEnabled()) {
            return address != null && address.getLocation() != null && meetsDesiredExpirationAge(address);
        }
        return true;
    }

    /**
     * Requests an update of the location. If a location is set explicitly, and
     * {@link com.obletix.mobile.manager.location.LMLocationManager#setExplicitLocation(LFAddressModel)}
     * was previously called, then the location update request will be denied. When searching for a
     * location update, all location providers are requested in parallel. The first location that
     * meets the desired accuracy ends the update.
     *
     * If an update execution is already in progress, no new update is started and {@code true} is returned.
     * Listeners are notified when location results are found.
     *
     * The most recently detected location will be persisted using {@link LMAppSettingsManager}.
     * @return
     * true if
     *  1. an update is in progress when the method is called.
     *  2. a new location update has been started.
     *
     * false if
     *  1. there has been an explicit location set {@link #setExplicitLocation(LFAddressModel)}
     *  2. location cannot be fetched at this time. None of the location providers are
     *     enabled ({@link #locationServicesEnabled()} evaluates to FALSE)
     */
    public synchronized boolean requestLocationUpdate() {
        boolean result = false;

        if (locationServicesEnabled()) {
            if (getExplicitLocation() != null) {
                LFLog.v("LFLocation", "requestLocationUpdate cannot proceed when device location is disabled.");
                result = false;
            } else if (hasPendingRequest()) {
                result = true;
            } else {
                updateLocation();
                result = true;
            }
        }

        return result;
    }

    /**
     * Requests an update of the location as the device moves based on the desired accuracy.
     * If a location is set explicitly, and {@link #setExplicitLocation(LFAddressModel)} was previously
     * called, then the location update request will be denied. The updated location is
     * published via event manager in a broadcast with event type
     * {@link #EVENT_SIGNIFICANT_LOCATION_UPDATED}.
     *
     * Compared to requestLocationUpdate(), this methods uses GMS location services. Requires
     * Google Play Services, play service check is done before attempting this.
     *
     * If this method is called multiple times, there is an update already in progress, the call is
     * going to be no-op and {@code true} returned.
     *
     * @param accuracy The level of significant location accuracy for update request
     * @param smallestDisplacement The smallest displacement in meters to consider a location
     *                             to be significant, 0 for no smallest displacement.
     * @param interval The desired interval for location updates in millisecond, at least
     *                 {@link #MINIMUM_SIGNIFICANT_LOCATION_INTERVAL}.
     * @return {@code true} if the location update is accepted (or if one was already in progress) and a GMS
     *          location client is initiated. Any subsequent call before
     *          {@link #stopSignificantLocationChangeUpdate()} will return {@code true}.
     */
    public synchronized boolean requestSignificantLocationChangeUpdate(SignificantLocationAccuracy accuracy,
            float smallestDisplacement, long interval) {
        boolean result = false;

        if (accuracy == null) {
            LFLog.assertFail("LFLocation", "requestSignificantLocationChangeUpdate SignificantLocationAccuracy is null");

        } else if (getExplicitLocation() != null) {
            LFLog.v("LFLocation", "requestSignificantLocationChangeUpdate should not be called when explicit location is set.");
        } else if (handleIsGooglePlayServicesAvailable()) {
            // A pending or active start is kept. Repeated calls return true without creating a new
            // client.
            if (hasPendingSignificantLocationRequest()) {
                result = true;

            } else {
                // A pending stop is abandoned so that it cannot act on the shared fields once the
                // new start begins. Its client is disconnected and its listeners are dropped.
                if (hasPendingStopSignificantLocationRequest()) {
                    cleanupLocationClient();
                }

                mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(accuracy.priority);
                // Intervals below the minimum are raised to it; for example, 200 ms becomes 1000
                // ms.
                if (interval < MINIMUM_SIGNIFICANT_LOCATION_INTERVAL) {
                    interval = MINIMUM_SIGNIFICANT_LOCATION_INTERVAL;
                }
                mLocationRequest.setInterval(interval);
                // A zero or negative displacement leaves the request's default displacement in
                // place.
                if (smallestDisplacement > 0) {
                    mLocationRequest.setSmallestDisplacement(smallestDisplacement);
                }

                // The update itself is requested in LocationClientConnectionListener.onConnected()
                // once this client connects. Until then, hasPendingSignificantLocationRequest()
                // already returns true.
                mLocationClient = createLocationClient(LocationClientActionAfterConnected.START_UPDATE);
                mLocationClient.connect();
                result = true;
            }
        }
        return result;
    }

    protected LocationClient createLocationClient(LocationClientActionAfterConnected action) {
        mLocationClientActionAfterConnected = action;
        mLocationClientConnectionListener = new LocationClientConnectionListener();
        mLocationClientConnectionFailedListener = new LocationClientConnectionFailedListener();

        return new LocationClient(mContext, mLocationClientConnectionListener, mLocationClientConnectionFailedListener);
    }

    /**
     * Stop significant location change update. If this method is called multiple times, there is
     * an update already in progress, the call is going to be no-op and {@code true} returned.
     *
     * @return {@code true} if the stop location update request is either already in progress or has been successfully sent
     */
    public synchronized boolean stopSignificantLocationChangeUpdate() {
        boolean result = true;

        if (!handleIsGooglePlayServicesAvailable()) {
            result = false;

        } else if (!hasPendingStopSignificantLocationRequest()) {
            // A connected client can remove the updates at once. Otherwise a fresh client is
            // created, and its onConnected() removes them and posts the stopped event.
            if (mLocationClient != null && mLocationClient.isConnected()) {
                PendingIntent pendingIntent = GMSLocationUpdateBroadcastReceiver.getPendingIntent(mContext);
                // Removal must use the same pending intent that the start registered with.
                mLocationClient.removeLocationUpdates(pendingIntent);
                cleanupLocationClient();
                sendEventSignificantLocationStopped();
            } else {
                // Any previous client, including a pending start, is torn down first so that its
                // listeners no longer act on the shared fields.
                cleanupLocationClient();

                mLocationClient = createLocationClient(LocationClientActionAfterConnected.STOP_UPDATE);
                mLocationClient.connect();
            }
        }

        return result;
    }

    protected synchronized void cleanupLocationClient() {
        if (mLocationClient != null) {
            // Listeners are unregistered before disconnecting, so later callbacks from this client
            // no longer reach the manager.
            mLocationClient.unregisterConnectionCallbacks(mLocationClientConnectionListener);
            mLocationClient.unregisterConnectionFailedListener(mLocationClientConnectionFailedListener);

            if (mLocationClient.isConnected() || mLocationClient.isConnecting()) {
                mLocationClient.disconnect();
            }

            // Clearing both the client and the action makes the pending-start and pending-stop
            // checks false.
            mLocationClient = null;
            mLocationClientActionAfterConnected = null;
        }
    }

    /**
     * Requests monitoring of the specified addresses using GMS geofences.
     *
     * Upto {@link LMLocationManager#MAXIMUM_GEOFENCE_COUNT} can be monitored at a time. Call {@link #stopMonitoringAllAddresses()} or
     * call this with another set of addresses to stop monitoring existing ones.
     *
     * If a request to add addresses is already pending, {@code true} is returned only if the pending addresses
     * equal the input; no new request is made in that case. A pending remove request is cancelled.
     *
     * This method returns {@code false} if the list of addresses is {@code null}, empty or too large, or
     * Google Play Services are not available.
     *
     * @param addresses addresses list to monitor
     * @param radius In meters
     *
     * @return {@code true} if monitoring of the addresses starts asynchronously or the same addresses are already
     *                      being added.
     */
    public synchronized boolean requestMonitorAddresses(List<LFAddressModel> addresses, float radius) {
        boolean result = false;

        if (addresses == null) {
            LFLog.assertFail("LFLocation", "requestMonitorAddress addresses is null");

        } else if (addresses.size() == 0) {
            // Monitoring of non-existing addresses requested.
            // We'll fail rather than call stopMonitoringAllAddresses().

        } else if (addresses.size() > MAXIMUM_GEOFENCE_COUNT) {
            LFLog.assertFail("LFLocation", "requestMonitorAddress addresses " + addresses.size() +
                    " more than allowed " + MAXIMUM_GEOFENCE_COUNT);

        } else if (handleIsGooglePlayServicesAvailable()) {
            if (hasPendingGeofenceRequest(GeofenceClientActionAfterConnected.ADD_GEOFENCES)) {
                // Lists compare element by element and in order. The same addresses in another
                // order do not count as already pending, so the method returns false without
                // making a new request.
                if (mGeofenceClientAddressesAfterConnected != null && addresses.equals(mGeofenceClientAddressesAfterConnected.addresses)) {
                    // Already adding these addresses.
                    result = true;
                }

            } else {
                // A pending removal is abandoned before the add starts.
                if (hasPendingGeofenceRequest(GeofenceClientActionAfterConnected.REMOVE_SPECIFIED_GEOFENCES) ||
                        hasPendingGeofenceRequest(GeofenceClientActionAfterConnected.REMOVE_ALL_GEOFENCES)) {
                    // Reset existing operation
                    cleanupGeofenceClient();
                }

                // createGeofences() always returns MAXIMUM_GEOFENCE_COUNT geofences, with
                // placeholders following the given addresses.
                LMGeofenceClientAddresses clientAddresses = createGeofences(addresses, radius);
                mGeofenceClient = createGeofenceClientForAdd(clientAddresses);

                mGeofenceClient.connect();
                result = true;
            }
        }

        return result;
    }

    /**
     * Stop monitoring any currently being monitored addresses. A pending request to add or remove
     * specific addresses is cancelled.
     *
     * @return {@code true} if the stop monitoring request is either already in progress or has been successfully sent,
     *         {@code false} if Google Play Services are not available
     */
    public synchronized boolean stopMonitoringAllAddresses() {
        boolean result = true;

        if (!handleIsGooglePlayServicesAvailable()) {
            result = false;

        } else if (!hasPendingGeofenceRequest(GeofenceClientActionAfterConnected.REMOVE_ALL_GEOFENCES)) {
            if (hasPendingGeofenceRequest(GeofenceClientActionAfterConnected.ADD_GEOFENCES) ||
                    hasPendingGeofenceRequest(GeofenceClientActionAfterConnected.REMOVE_SPECIFIED_GEOFENCES)) {
                // Reset existing operation
                cleanupGeofenceClient();
            }

            mGeofenceClient = createGeofenceClientForRemoveAll();
            mGeofenceClient.connect();
        }

        return result;
    }

    /**
     * @return the previously monitored addresses
     */
    public List<LFAddressModel> getMonitoredAddresses() {
        // A null result from the database is passed on as null, not as an empty list.
        List<LFMonitoredAddress> monitoredAddresses = mDatabaseHelper.getMonitoredAddresses();
        List<LFAddressModel> addresses;

        if (monitoredAddresses == null) {
            addresses = null;
        } else {
            addresses = new ArrayList<LFAddressModel>(monitoredAddresses.size());

            for (LFMonitoredAddress monitoredAddress : monitoredAddresses) {
                addresses.add(monitoredAddress.getMonitoredAddress());
            }
        }

        return addresses;
    }

    /**
     * @return timestamp of last GPS acquired location, could be an old value
     */
    public synchronized long getLastKnownLocationTimeStamp() {
        // Reads only the in-memory fix and never loads the persisted copy, so it returns 0 until a
        // fix is cached in this process.
        return (mGpsLocation == null || mGpsLocation.getLocation() == null) ? 0 : mGpsLocation.getLocation().getTime();
    }

    /**
     * Get the last known cached location from a provider.
     * @param provider The provider name. Could be "passive", "gps", etc.
     * @return The location wrapped in an address model, or {@code null} if the provider has none.
     */
    protected LFAddressModel getLastKnownProviderLocation(String provider) {
        Location retrievedLocation = mLocationManager.getLastKnownLocation(provider);
        LFAddressModel result;

        if (retrievedLocation == null) {
            result = null;
        } else {
            result = new LFAddressModel();
            result.setLocation(retrievedLocation);
        }

        return result;
    }

    /**
     * Checks to see if there is a location update in progress or if there are pending listeners.
     * @return Returns true if there is an update is in progress.
     */
    protected synchronized boolean hasPendingRequest() {
        return mListener != null;
    }

    /**
     * Checks to see if there is a significant location update in progress and client is not stopping.
     * @return Returns true if there is a significant location change update is in progress.
     */
    protected synchronized boolean hasPendingSignificantLocationRequest() {
        return mLocationClient != null &&
                mLocationClientActionAfterConnected == LocationClientActionAfterConnected.START_UPDATE;
    }

    /**
     * Checks to see if there is a significant location update stop is in progress.
     * @return Returns true if a stop of the significant location change update is in progress.
     */
    protected synchronized boolean hasPendingStopSignificantLocationRequest() {
        return mLocationClient != null &&
                mLocationClientActionAfterConnected == LocationClientActionAfterConnected.STOP_UPDATE;
    }

    protected synchronized boolean hasPendingGeofenceRequest(GeofenceClientActionAfterConnected requestType) {
        return mGeofenceClient != null && mGeofenceClientActionAfterConnected == requestType;
    }

    /**
     * Checks if at least one of the android location services is enabled.
     * @return Returns true if enabled
     */
    public boolean locationServicesEnabled() {
        for (String provider : mLocationManager.getAllProviders()) {
            if (mLocationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    public int isGoogleplayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }

    /**
     * Get state of the location provider with name.
     * @param provider Provider name
     * @return Returns LocationProvider.AVAILABLE or LocationProvider.OUT_OF_SERVICE if the provider is enabled or disabled, respectively
     */
    protected int getLocationProviderState(String provider) {
        // TEMPORARILY_UNAVAILABLE is never returned here; that state arrives only through
        // onStatusChanged().
        return mLocationManager.isProviderEnabled(provider) ? LocationProvider.AVAILABLE : LocationProvider.OUT_OF_SERVICE;
    }

    /**
     * Starts the process to update the location.
     */
    protected void updateLocation() {
        // Creating the listener is what makes hasPendingRequest() true until the request ends.
        mListener = new LMLocationListener();

        // Minimum time between updates: 1 second
        long minTimeBetweenUpdate = DEFAULT_TIME_BETWEEN_LOCATION_UPDATE * MILLISECOND_MULTIPLIER;

        mProviderStates.clear();
        mProviders = mLocationManager.getAllProviders();
        for (String string : mProviders) {
            // The desired accuracy is passed as the minimum distance in meters between updates,
            // together with a 1000 ms minimum interval. With the defaults, a provider reports no
            // more often than once per second or once per 100 m.
            mLocationManager.requestLocationUpdates(string, minTimeBetweenUpdate, mDesiredAccuracy, mListener);
            // Recording each requested provider here lets onStatusChanged() ignore providers that
            // were never part of this request.
            mProviderStates.put(string, getLocationProviderState(string));
        }
        // The timer starts only after the listeners are registered, so a timeout always has a
        // request to remove.
        startTimeoutTimer();
    }

    /**
     * Starts the timeout timer for the location update.
     */
    protected void startTimeoutTimer() {
        mTimeoutTimer = new Timer();
        // The timeout is kept in seconds; the default 15 becomes a 15,000 ms delay. A timeout of 0
        // fires on the timer thread almost at once.
        mTimeoutTimer.schedule(new LocationUpdateTimeoutTask(), mLocationUpdateTimeout * MILLISECOND_MULTIPLIER);
    }

    /**
     * Removes the location update request associated with the LocationListener.
     * Logs an error if there is no active listener.
     */
    protected synchronized void removeLocationUpdateRequest() {
        if (mListener != null) {
            // The flag is set before removeUpdates() because the platform can still deliver
            // callbacks afterwards. The listener checks the flag and drops them.
            mListener.mIsRemoved = true;
            mLocationManager.removeUpdates(mListener);
            // Clearing the listener ends the pending request. A second call finds it null and only
            // logs an error.
            mListener = null;
        } else {
            LFLog.e("LFLocation", "removeLocationUpdateRequest() called when mListener is null");
        }
    }

    /**
     * Retrieve explicitly set location from in memory model or from persistence
     *
     * @return the last stored explicit location (can be {@code null})
     */
    public synchronized LFAddressModel getExplicitLocation() {
        if (mExplicitLocation == null) {
            // A missing or empty stored value leaves the explicit location null, so the lookup is
            // tried again on the next call.
            String locationData = mAppSettingsManager.getStringValueForKey("mobile.location.overwrite.location");
            if (!TextUtils.isEmpty(locationData)) {
                mExplicitLocation = LFModel.deserialize(locationData, LFAddressModel.class);
            }
        }
        return mExplicitLocation;
    }

    /**
     * get the last known GPS location from in memory model or from persistence
     *
     * @return {@link LFAddressModel} containing the last known GPS location
     */
    protected synchronized LFAddressModel getGpsLocation() {
        if (mGpsLocation == null) {
            String locationData = mAppSettingsManager.getStringValueForKey("mobile.location.gps.location");
            if (!TextUtils.isEmpty(locationData)) {
                mGpsLocation = LFModel.deserialize(locationData, LFAddressModel.class);
            }
        }
        return mGpsLocation;
    }

    /**
     * Sets the explicit location to be provided when requests are made.
     * While explicitly set, GPS location updates will be denied.
     *
     * Updated entry will be persisted if explicit location changes (including setting of null value)
     *
     * @param addressModel must reside with a valid location object
     */
    public synchronized void setExplicitLocation(LFAddressModel addressModel) {
        // Setting the same value again does nothing: nothing is persisted and no event is posted.
        if (!LFAddressModel.equals(addressModel, mExplicitLocation)) {
            boolean removingExplicitLocation = addressModel == null;

            mExplicitLocation = addressModel;
            persistExplicitLocation(addressModel);

            // Removing the explicit location re-enables device tracking, so passing true posts the
            // enabled event.
            sendEventTrackUserLocationChanged(removingExplicitLocation);

            if (mExplicitLocation != null) {
                // Timestamp 0 marks the data as explicit for isLocationDataFresh().
                LMLocationData locationData = new LMLocationData(mExplicitLocation, 0);
                sendLocationUpdateEventNotification(ACTION_LOCATION_CHANGED, null, locationData);
            }
        }
     }

    /**
     * Persists the explicit location. A null model clears it by storing an empty value, which
     * getExplicitLocation() reads as none.
     */
    protected void persistExplicitLocation(LFAddressModel addressModel) {
        String explicitLocationString;
        if (addressModel != null) {
            explicitLocationString = addressModel.serialize();
        } else {
            explicitLocationString = "";
        }
        mAppSettingsManager.setValueForKey("mobile.location.overwrite.location", explicitLocationString);
    }

    /**
     * Persists the GPS location. A null model clears it by storing an empty value, which
     * getGpsLocation() reads as none.
     */
    protected void persistGpsLocation(LFAddressModel addressModel) {
        String gpsLocationString;
        if (addressModel != null) {
            gpsLocationString = addressModel.serialize();
        } else {
            gpsLocationString = "";
        }
        mAppSettingsManager.setValueForKey("mobile.location.gps.location", gpsLocationString);
    }

    /**
     * Query if device location updates are enabled based on the existence of a manually set location ({@code true} when
     * device location updates are enabled).
     *
     * @return {@code true} if device location updates are enabled ({@code false} if a manually set location exists
     */
    public boolean isTrackUserLocationEnabled() {
        return getExplicitLocation() == null;
    }

    public long getLocationExpirationAge() {
        return mLocationExpirationAge;
    }

    /**
     * Set expiration age of the location, defined as period since the fix is acquired.
     *
     * @param locationExpirationAge expiration age in seconds, must not be negative
     */
    public void setLocationExpirationAge(long locationExpirationAge) {
        Validate.isTrue(locationExpirationAge >= 0, mContext.getString(R.string.lm_invalid_expiration_age));
        mLocationExpirationAge = locationExpirationAge;
    }

    public float getDesiredAccuracy() {
        return mDesiredAccuracy;
    }

    /**
     * Set desired accuracy in meter. If value is larger, location returned is lower in accuracy.
     *
     * @param desiredAccuracy must be between {@link #MINIMUM_LOCATION_ACCURACY} or {@link Float#MAX_VALUE}
     */
    public void setDesiredAccuracy(float desiredAccuracy) {
        Validate.isTrue(desiredAccuracy >= MINIMUM_LOCATION_ACCURACY, mContext.getString(R.string.lm_invalid_desired_accuracy, MINIMUM_LOCATION_ACCURACY));
        mDesiredAccuracy = desiredAccuracy;
    }

    public long getLocationUpdateTimeout() {
        return mLocationUpdateTimeout;
    }

    public int getGeofenceNotificationResponsiveness() {
        return mGeofenceNotificationResponsiveness;
    }

    /**
     * Sets notification responsiveness.
     * @param geofenceNotificationResponsiveness in milliseconds
     */
    public void setGeofenceNotificationResponsiveness(int geofenceNotificationResponsiveness) {
        // Values below the minimum are raised to 1000 ms and reported through assertFail; for
        // example, 500 becomes 1000.
        if (geofenceNotificationResponsiveness < MINIMUM_GEOFENCE_NOTIFICATION_RESPONSIVENESS) {
            geofenceNotificationResponsiveness = MINIMUM_GEOFENCE_NOTIFICATION_RESPONSIVENESS;
            LFLog.assertFail("LFLocation", "setGeofenceNotificationResponsiveness called with a " +
                    "responsiveness smaller than the minimum");
        }
        mGeofenceNotificationResponsiveness = geofenceNotificationResponsiveness;
    }

    protected HashMap<String, Integer> getProviderStates() {
        return mProviderStates;
    }

    /**
     * Set timeout value in seconds so when expired, if a location update is
     * still pending, it is aborted.
     *
     * @param locationUpdateTimeout must not be negative
     */
    public void setLocationUpdateTimeout(long locationUpdateTimeout) {
        Validate.isTrue(locationUpdateTimeout >= 0, mContext.getString(R.string.lm_invalid_location_update_timeout));
        mLocationUpdateTimeout = locationUpdateTimeout;
    }

    /**
     * Sends the location updates using event notification. If there is a reason code, the notification will have it added.
     * @param action The code for the action that has taken place.
     * @param reason The reason code for non-location changed events.
     * @param locationData The location to be sent if a location has been retrieved else it is null.
     */
    protected void sendLocationUpdateEventNotification(int action, Integer reason, LMLocationData locationData) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(EVENT_LOCATION_NOTIFICATION_KEY, action);

        if (locationData != null) {
            eventData.put(EVENT_DATA_KEY_LOCATION, locationData);
        }
        if (reason != null) {
            eventData.put(EVENT_LOCATION_NOTIFICATION_REASON_KEY, reason);
        }

        mEventManager.post(EVENT_LOCATION_NOTIFICATION, eventData);
    }

    protected void sendEventTrackUserLocationChanged(boolean userLocationEnabled) {
        if (userLocationEnabled) {
            mEventManager.post(EVENT_TRACK_USER_LOCATION_ENABLED, null);
        } else {
            mEventManager.post(EVENT_TRACK_USER_LOCATION_DISABLED, null);
        }
    }

    protected void sendEventSignificantLocationUpdate(LMLocationData locationData) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        if (locationData != null) {
            eventData.put(EVENT_DATA_KEY_LOCATION, locationData);
        }
        mEventManager.post(EVENT_SIGNIFICANT_LOCATION_UPDATED, eventData);
    }

    protected void sendEventPlayServicesUnavailableResultCode(int nonSuccessStatusCode) {
        if (nonSuccessStatusCode == ConnectionResult.SUCCESS) {
            LFLog.assertFail("LFLocation", "nonSuccessStatusCode is actually the success code, play services is available!");
        } else {
            HashMap<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(EVENT_DATA_KEY_PLAY_SERVICE_UNAVAILABLE_STATUS_CODE, nonSuccessStatusCode);

            mEventManager.post(EVENT_PLAY_SERVICE_UNAVAILABLE, eventData);
        }
    }

    protected void sendEventSignificantLocationStarted() {
        mEventManager.post(EVENT_SIGNIFICANT_LOCATION_UPDATE_STARTED, null);
    }

    protected void sendEventSignificantLocationStopped() {
        mEventManager.post(EVENT_SIGNIFICANT_LOCATION_UPDATE_STOPPED, null);
    }

    protected void sendEventLocationClientSuspended(LocationClientActionAfterConnected action) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        SignificantLocationAction significantLocationAction = mapSignificantLocationAction(action);
        eventData.put(EVENT_DATA_KEY_SIGNIFICANT_LOCATION_LOCATION_CLIENT_ACTION, significantLocationAction);

        mEventManager.post(EVENT_SIGNIFICANT_LOCATION_SUSPENDED, eventData);
    }

    protected void sendEventLocationClientConnectionFailed(ConnectionResult result, LocationClientActionAfterConnected action) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(EVENT_DATA_KEY_SIGNIFICANT_LOCATION_LOCATION_CLIENT_CONNECTION_FAILED_CONNECTION_RESULT, result);
        SignificantLocationAction significantLocationAction = mapSignificantLocationAction(action);
        eventData.put(EVENT_DATA_KEY_SIGNIFICANT_LOCATION_LOCATION_CLIENT_ACTION, significantLocationAction);

        mEventManager.post(EVENT_SIGNIFICANT_LOCATION_LOCATION_CLIENT_CONNECTION_FAILED, eventData);
    }

    protected void sendEventMonitorAddressesStarted(List<LFAddressModel> monitoredAddresses) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_ADDRESSES, monitoredAddresses);

        mEventManager.post(EVENT_MONITOR_ADDRESS_MONITOR_ADDRESSES_STARTED, eventData);
    }

    protected void sendEventStopMonitoringAllAddressesStarted() {
        mEventManager.post(EVENT_MONITOR_ADDRESS_STOP_MONITORING_ALL_ADDRESSES_STARTED, null);
    }

    protected void sendEventGeofenceClientSuspended(GeofenceClientActionAfterConnected action) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        MonitorAddressAction monitorAddressAction = mapMonitorAddressAction(action);
        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_LOCATION_CLIENT_ACTION, monitorAddressAction);

        mEventManager.post(EVENT_MONITOR_ADDRESS_SUSPENDED, eventData);
    }

    protected void sendEventGeofenceClientConnectionFailed(ConnectionResult result, GeofenceClientActionAfterConnected action) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_LOCATION_CLIENT_CONNECTION_FAILED_CONNECTION_RESULT, result);
        MonitorAddressAction monitorAddressAction = mapMonitorAddressAction(action);
        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_LOCATION_CLIENT_ACTION, monitorAddressAction);

        mEventManager.post(EVENT_MONITOR_ADDRESS_LOCATION_CLIENT_CONNECTION_FAILED, eventData);
    }

    protected void sendEventGeofenceClientGeofeceAdded(List<LFAddressModel> monitoredAddresses) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_ADDRESSES, monitoredAddresses);

        mEventManager.post(EVENT_MONITOR_ADDRESS_ADDRESS_ADDED, eventData);
    }

    protected void sendEventGeofenceClientGeofeceAddFailed(int statusCode, List<LFAddressModel> monitoredAddresses) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_STATUS_CODE, statusCode);
        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_ADDRESSES, monitoredAddresses);

        mEventManager.post(EVENT_MONITOR_ADDRESS_ADDRESS_ADD_FAILED, eventData);
    }

    protected void sendEventGeofenceClientGeofeceRemoved(List<LFAddressModel> monitoredAddresses) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_ADDRESSES, monitoredAddresses);

        mEventManager.post(EVENT_MONITOR_ADDRESS_ADDRESS_REMOVED, eventData);
    }

    protected void sendEventGeofenceClientGeofeceRemoveFailed(int statusCode, List<LFAddressModel> monitoredAddresses) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_STATUS_CODE, statusCode);
        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_ADDRESSES, monitoredAddresses);

        mEventManager.post(EVENT_MONITOR_ADDRESS_ADDRESS_REMOVE_FAILED, eventData);
    }

    protected void sendEventGeofenceTriggered(MonitoredAddressTriggerType geofenceTransitionType,
            List<LFAddressModel> monitoredAddresses, LFAddressModel currentAddress) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_ADDRESSES, monitoredAddresses);
        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_CURRENT_ADDRESS, currentAddress);
        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_TRIGGER_TYPE, geofenceTransitionType);

        mEventManager.post(EVENT_MONITOR_ADDRESS_TRIGGERED, eventData);
    }

    protected void sendEventGeofenceTriggerFailed(int errorCode) {
        HashMap<String, Object> eventData = new HashMap<String, Object>();

        eventData.put(EVENT_DATA_KEY_MONITOR_ADDRESS_ERROR_CODE, errorCode);

        mEventManager.post(EVENT_MONITOR_ADDRESS_TRIGGER_FAILED, eventData);
    }

    protected SignificantLocationAction mapSignificantLocationAction(LocationClientActionAfterConnected action) {
        SignificantLocationAction significantLocationAction = null;

        // A null action maps to null without an assertion.
        if (action != null) {
            switch (action) {
                case START_UPDATE:
                    significantLocationAction = SignificantLocationAction.START;
                    break;
                case STOP_UPDATE:
                    significantLocationAction = SignificantLocationAction.STOP;
                    break;
                default:
                    LFLog.assertFail("LFLocation", "Unknown LocationClientActionAfterConnected " + action);
            }
        }

        return significantLocationAction;
    }

    protected MonitorAddressAction mapMonitorAddressAction(GeofenceClientActionAfterConnected action) {
        MonitorAddressAction monitorAddressAction = null;

        if (action != null) {
            switch (action) {
                case ADD_GEOFENCES:
                    monitorAddressAction = MonitorAddressAction.MONITOR_ADDRESS;
                    break;
                case REMOVE_ALL_GEOFENCES:
                    monitorAddressAction = MonitorAddressAction.REMOVE_ALL_MONITORED;
                    break;
                // REMOVE_SPECIFIED_GEOFENCES falls through to here and maps to null.
                default:
                    LFLog.assertFail("LFLocation", "Unknown GeofenceClientActionAfterConnected " + action);
            }
        }

        return monitorAddressAction;
    }

    /**
     * Compares an address object to the desired criteria set in the location
     * manager to determine a match.
     * @param address The address object that has a valid location.
     * @return Returns true if the criteria passes the desired criteria.
     */
    protected boolean meetsDesiredAccuracy(LFAddressModel address) {
        return address != null && address.getLocation() != null
                && address.getLocation().getAccuracy() <= mDesiredAccuracy;
    }

    private boolean meetsDesiredExpirationAge(LFAddressModel address) {
        boolean result = false;

        if ((address != null) && (address.getLocation() != null)) {
            long locationTime;
            long currentTime;

            // Both sides of the subtraction must come from the same clock. Mixing elapsed realtime
            // with wall-clock time would give an age that means nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                locationTime = address.getLocation().getElapsedRealtimeNanos();
                currentTime = getElapsedRealTimeNanos();
            } else {
                locationTime = address.getLocation().getTime();
                currentTime = System.currentTimeMillis();
            }
            // A location passes while its age is at most the limit, with the boundary included.
            // Example on API 17 and later with the default age: a fix 299 s old gives 299e9 <=
            // 300e9 and passes, while a fix 301 s old fails. The product stays far below the long
            // range for any realistic age.
            if ((currentTime - locationTime) <= (mLocationExpirationAge * EXPIRATION_AGE_MULTIPLIER)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Callback for when a location is detected by the Location Manager. If the location is
     * valid (checked using {@link #meetsDesiredAccuracy(LFAddressModel)}),
     * the timer is stopped and the location request is removed. The newly detected location
     * is sent using the event manager using {@link #sendLocationUpdateEventNotification(int, Integer, LMLocationData)}.
     * Last known location is persisted using {@link #persistGpsLocation(LFAddressModel)}.
     *
     * Thread Safety: Location manager can generate location release events asynchronously, needs to synchronize
     * access to shared data
     *
     * @param location The location received from the {@link LMLocationListener}.
     */
    protected synchronized void onLocationChanged(LFLocation location) {
        LFAddressModel locationAddressModel = new LFAddressModel();
        locationAddressModel.setLocation(location);

        if (meetsDesiredAccuracy(locationAddressModel)) {
            // The timer is cancelled first so that a timeout cannot report failure after a good
            // fix has been accepted.
            if (mTimeoutTimer != null) {
                mTimeoutTimer.cancel();
                mTimeoutTimer = null;
            }
            // The accepted fix replaces the cached GPS location and is persisted, so
            // getGpsLocation() can reload it later. This happens even while an explicit location
            // is set.
            mGpsLocation = locationAddressModel;
            persistGpsLocation(mGpsLocation);
            // Removing the request ends the one-shot update. Fixes still delivered to the old
            // listener are dropped through its removed flag.
            removeLocationUpdateRequest();

            if (getExplicitLocation() == null) { // Only post events if there isn't an overwrite location
                LMLocationData locationData = new LMLocationData(mGpsLocation, mGpsLocation.getLocation().getTime());
                sendLocationUpdateEventNotification(ACTION_LOCATION_CHANGED, null, locationData);
            }
        }
    }

    protected void onGMSLocationUpdated(Location location) {
        Log.d("LFLocation", "onGMSLocationUpdated " + location);
        LFAddressModel locationAddressModel = new LFAddressModel();
        locationAddressModel.setLocation(location);

        // Significant-change events are posted for every fix regardless of accuracy. Only fixes
        // within the desired accuracy replace the cached GPS location below.
        if (getExplicitLocation() == null) { // Only post events if there isn't an overwrite location
            LMLocationData locationData = new LMLocationData(locationAddressModel, locationAddressModel.getLocation().getTime());
            sendEventSignificantLocationUpdate(locationData);
        }

        if (meetsDesiredAccuracy(locationAddressModel)) {
            mGpsLocation = locationAddressModel;
            persistGpsLocation(mGpsLocation);
        }
    }

    protected void onGMSGeofenceTriggered(int geofenceTransition, List<Geofence> triggeringGeofences, Location location) {
        Log.d("LFLocation", "onGMSGeofenceTriggered transition type: " + geofenceTransition + " location: " + location + " fences " + triggeringGeofences);

        LFAddressModel locationAddressModel = new LFAddressModel();
        locationAddressModel.setLocation(location);
        // The triggering location is cached only if it meets the desired accuracy, but it is sent
        // as the current address either way.
        if (meetsDesiredAccuracy(locationAddressModel)) {
            mGpsLocation = locationAddressModel;
            persistGpsLocation(mGpsLocation);
        }

        // NOTE: the database may already hold a new set of addresses while the triggered geofence refers to a
        // request id from the old set.
        List<LFAddressModel> monitoredAddresses = new ArrayList<LFAddressModel>();

        // Request ids are mapped back to addresses through the database. A trigger for an id with
        // no stored entry yields fewer addresses than triggering geofences, and the list can be
        // empty.
        for (Geofence geofence : triggeringGeofences) {
            String requestId = geofence.getRequestId();
            LFMonitoredAddress monitoredAddress = mDatabaseHelper.getMonitoredAddress(requestId);
            if (monitoredAddress == null) {
                // Post the event without this address.
                LFLog.e("LFLocation", "onGMSGeofenceTriggered getMonitoredAddress returned null for " + requestId);

            } else {
                monitoredAddresses.add(monitoredAddress.getMonitoredAddress());
            }
        }

        MonitoredAddressTriggerType triggerType = mapTriggerType(geofenceTransition);
        sendEventGeofenceTriggered(triggerType, monitoredAddresses, locationAddressModel);
    }

    protected MonitoredAddressTriggerType mapTriggerType(int geofenceTransition) {
        MonitoredAddressTriggerType triggerType = null;

        switch (geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                triggerType = MonitoredAddressTriggerType.ENTERED;
                break;

            case Geofence.GEOFENCE_TRANSITION_EXIT:
                triggerType = MonitoredAddressTriggerType.EXITED;
                break;

            default:
                // The assert runs only when assertions are enabled. Otherwise any other transition
                // returns null as the trigger type.
                assert false : "unhandled geofence transition " + geofenceTransition + " registered";
        }

        return triggerType;
    }

    protected void onGMSGeofenceTriggerFailed(int errorCode) {
        Log.d("LFLocation", "onGMSGeofenceTriggerFailed " + errorCode);
        sendEventGeofenceTriggerFailed(errorCode);
    }

    /**
     * Callback for when a provider changes status. If the new status is
     * {@link LocationProvider#OUT_OF_SERVICE} and is the last remaining available
     * location provider the location manager has handled the request for, the update
     * will be considered a failure.
     *
     * @param provider The name of the provider of which the status changed.
     * @param status The new status of the provider, one of OUT_OF_SERVICE,
     * TEMPORARILY_UNAVAILABLE, or AVAILABLE.
     * @param extras Provided extra provider information from the callback.
     */
    protected synchronized void onStatusChanged(String provider, int status, Bundle extras) {
        // Ensure that the provider is in the map so we know it was requested
        if (mProviderStates.containsKey(provider)) {
            // The map holds at least this provider at this point, so an empty map can never be
            // read as all providers out of service.
            mProviderStates.put(provider, status);
            // Provider states are OR-ed together. LocationProvider.OUT_OF_SERVICE is 0,
            // TEMPORARILY_UNAVAILABLE is 1 and AVAILABLE is 2, so the combined value is 0 only
            // when every tracked provider is out of service. Example: {gps=0, network=1} combines
            // to 1 and the request keeps running, while {gps=0, network=0} combines to 0 and the
            // request fails.
            int combinedState = 0;
            Collection<Integer> locationProviderStatusCollection = mProviderStates.values();
            for (int locationProviderStatus : locationProviderStatusCollection) {
                combinedState |= locationProviderStatus;
            }
            if (combinedState == LocationProvider.OUT_OF_SERVICE) {
                // The listener is removed before the failure is reported, so hasPendingRequest()
                // is already false when event handlers react.
                removeLocationUpdateRequest();
                onLocationUpdateFailed(LOCATION_FAILURE_REASON_UNAVAILABLE);
            }
        } else if (LFLog.isLogging(Log.ERROR)) {
            LFLog.e("LFLocation", String.format("onStatusChanged() called for unregistered provider \"%s\" with status %d", provider, status));
        }
    }

    /**
     * Callback for when a provider is enabled by the user. Adds the provider
     * to the list of providers the location manager is concerned with.
     *
     * @param provider The enabled provider.
     */
    protected synchronized void onProviderEnabled(String provider) {
        // A provider enabled during a request joins the tracked set, with AVAILABLE or
        // OUT_OF_SERVICE as its starting state.
        mProviders.add(provider);
        int providerState = getLocationProviderState(provider);
        mProviderStates.put(provider, providerState);
    }

    /**
     * Callback for when a provider is disabled by the user. Removes the provider
     * from the list of providers the location manager is concerned with.
     *
     * @param provider The disabled provider.
     */
    protected synchronized void onProviderDisabled(String provider) {
        // A disabled provider no longer counts toward the combined state in onStatusChanged().
        mProviders.remove(provider);
        mProviderStates.remove(provider);
    }

    /**
     * Callback for when a location update has timed out. If a request is still
     * pending, the search is stopped and the failure is reported.
     *
     * Thread safety: call on the main looper to avoid thread safety issues
     */
    protected synchronized void onLocationUpdateTimeout() {
        // If a fix has already ended the request, mListener is null and nothing is posted.
        if (hasPendingRequest()) {
            // The timer task runs on the Timer's own thread. The removal and the failure event are
            // therefore posted to the main looper rather than run here.
            Handler mainLooperHandler = new Handler(mContext.getMainLooper());
            if (mainLooperHandler != null) {
                mainLooperHandler.post(new TimeoutNotificationRunnable());
            } else {
                LFLog.e("LFLocation", "Unable to send timeout notification because Handler is null");
            }
        }
    }

    /**
     * Callback for when a location update fails. Takes a reason as
     * an input to provide a reason for the failure. If the current location
     * is also expired, it is removed, and the new failure is sent using
     * the event manager.
     *
     * Thread Safety: call on the same looper to have safe access to shared data
     *
     * @param reason The reason for the failure.
     */
    protected synchronized void onLocationUpdateFailed(int reason) {
        // A cached location past the expiration age is dropped and its persisted copy cleared. A
        // null cached location also fails this check and is written out as an empty value again.
        if (!meetsDesiredExpirationAge(mGpsLocation)) {
            mGpsLocation = null;
            persistGpsLocation(mGpsLocation);
        }

        // The failure event carries the reason code but no location data.
        sendLocationUpdateEventNotification(ACTION_LOCATION_FAILURE, reason, null);
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
        mTimeoutTimer = null;
    }

    protected boolean handleIsGooglePlayServicesAvailable() {
        boolean result;
        final int nonSuccessStatusCode = isGoogleplayServicesAvailable(mContext);

        if (nonSuccessStatusCode != ConnectionResult.SUCCESS) {
            // The unavailable event is posted on every failed check, so each GMS-based public call
            // made without Play Services posts one.
            sendEventPlayServicesUnavailableResultCode(nonSuccessStatusCode);
            result = false;

        } else {
            result = true;
        }

        return result;
    }

    protected LocationClient createGeofenceClientForRemoveAll() {
        return createGeofenceClientInternal(GeofenceClientActionAfterConnected.REMOVE_ALL_GEOFENCES);
    }

    protected LocationClient createGeofenceClientForRemoveSpecific(LMGeofenceClientAddresses clientAddresses) {
        mGeofenceClientAddressesAfterConnected = clientAddresses;
        return createGeofenceClientInternal(GeofenceClientActionAfterConnected.REMOVE_SPECIFIED_GEOFENCES);
    }

    protected LocationClient createGeofenceClientForAdd(LMGeofenceClientAddresses clientAddresses) {
        mGeofenceClientAddressesAfterConnected = clientAddresses;
        return createGeofenceClientInternal(GeofenceClientActionAfterConnected.ADD_GEOFENCES);
    }

    protected LocationClient createGeofenceClientInternal(GeofenceClientActionAfterConnected action) {
        mGeofenceClientActionAfterConnected = action;
        mGeofenceClientConnectionListener = new GeofenceClientConnectionListener();
        mGeofenceClientConnectionFailedListener = new GeofenceClientConnectionFailedListener();
        return new LocationClient(mContext, mGeofenceClientConnectionListener, mGeofenceClientConnectionFailedListener);
    }

    protected synchronized void cleanupGeofenceClient() {
        if (mGeofenceClient != null) {
            mGeofenceClient.unregisterConnectionCallbacks(mGeofenceClientConnectionListener);
            mGeofenceClient.unregisterConnectionFailedListener(mGeofenceClientConnectionFailedListener);

            if (mGeofenceClient.isConnected() || mGeofenceClient.isConnecting()) {
                mGeofenceClient.disconnect();
            }

            // Clearing these fields makes every hasPendingGeofenceRequest() check false and drops
            // the addresses of the abandoned request.
            mGeofenceClient = null;
            mGeofenceClientActionAfterConnected = null;
            mGeofenceClientAddressesAfterConnected = null;
        }
    }

    protected LMGeofenceClientAddresses createGeofences(List<LFAddressModel> addresses, float radius) {
        List<Geofence> geofences = new ArrayList<Geofence>(MAXIMUM_GEOFENCE_COUNT);

        if (addresses != null) {

            for (int i = 0; i < addresses.size(); ++i) {
                LFAddressModel address = addresses.get(i);
                // Every address must carry a location; a null location throws here.
                LFLocation location = address.getLocation();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                // Ids follow list position, so LMLocationManagerGeofenceId0 is always the first
                // address. The placeholders continue the same numbering.
                String requestId = getGeofenceRequestIdForIndex(i);
                Geofence.Builder geofenceBuilder = new Geofence.Builder();
                geofenceBuilder.setRequestId(requestId);
                geofenceBuilder.setCircularRegion(latitude, longitude, radius);
                // Real geofences never expire. They stay registered until they are replaced or
                // removed.
                geofenceBuilder.setExpirationDuration(Geofence.NEVER_EXPIRE);
                geofenceBuilder.setNotificationResponsiveness(mGeofenceNotificationResponsiveness);

                geofenceBuilder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);

                Geofence geofence = geofenceBuilder.build();
                geofences.add(geofence);
            }
        }

        // Pad the list with short-lived placeholders so previously registered ids get replaced
        fillGeofenceListWithPlaceholders(geofences, MAXIMUM_GEOFENCE_COUNT);
        return new LMGeofenceClientAddresses(geofences, addresses);
    }

    protected void fillGeofenceListWithPlaceholders(List<Geofence> geofenceList, int toNoLessThanSize) {
        if (geofenceList == null) {
            LFLog.assertFail("LFLocation", "geofenceList should not be null!");

        } else {
            double latitude = 0;
            double longitude = 0;
            float radius = 1.0F;
            // Placeholders are 1 m circles at latitude 0, longitude 0 that expire after 200 ms.
            // They drop out almost at once after overwriting any older geofence with the same id.
            long expirationDuration = 200L;

            // Placeholders take the remaining indexes. Example: with 3 addresses,
            // LMLocationManagerGeofenceId3 through LMLocationManagerGeofenceId19 become
            // placeholders, so all 20 ids are registered again on every add.
            for (int i = geofenceList.size(); i < toNoLessThanSize; ++i) {
                String requestId = getGeofenceRequestIdForIndex(i);
                Geofence.Builder geofenceBuilder = new Geofence.Builder();
                geofenceBuilder.setRequestId(requestId);
                geofenceBuilder.setCircularRegion(latitude, longitude, radius);
                geofenceBuilder.setExpirationDuration(expirationDuration);
                geofenceBuilder.setNotificationResponsiveness(mGeofenceNotificationResponsiveness);

                // Placeholders listen for entry only, while real geofences listen for both entry
                // and exit.
                geofenceBuilder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);

                Geofence geofence = geofenceBuilder.build();
                geofenceList.add(geofence);
            }
        }
    }

    protected String getGeofenceRequestIdForIndex(int requestIdSuffix) {
        // Locale.US keeps the digits ASCII whatever the default locale is, so the ids built here
        // stay identical to those stored and looked up in the database.
        return String.format(Locale.US, "LMLocationManagerGeofenceId%d", requestIdSuffix);
    }

    LMLocationManagerDatabaseHelper createDatabaseHelper(LMDatabaseStorageManager dbStorageManager) {
        return new LMLocationManagerDatabaseHelper(dbStorageManager);
    }

    protected long getElapsedRealTimeNanos() {
        // Callers reach this only when SDK_INT is 17 or higher, as in meetsDesiredExpirationAge().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            throw new UnsupportedOperationException("This operation not permitted on this API level!");
        } else {
            return SystemClock.elapsedRealtimeNanos();
        }
    }

    /**
     * Once the significant-location client connects, this runs the action chosen when the client
     * was created.
     */
    protected class LocationClientConnectionListener implements GooglePlayServicesClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle bundle) {
            synchronized (LMLocationManager.this) {
                if (mLocationClientActionAfterConnected == null) {
                    LFLog.assertFail("LFLocation", "No action specified for after location client connected.");

                } else {
                    final PendingIntent pendingIntent = GMSLocationUpdateBroadcastReceiver.getPendingIntent(mContext);
                    switch (mLocationClientActionAfterConnected) {
                        case START_UPDATE:
                            // Updates are delivered through the pending intent of
                            // GMSLocationUpdateBroadcastReceiver rather than through a listener.
                            // Stopping them requires the same pending intent.
                            mLocationClient.requestLocationUpdates(mLocationRequest, pendingIntent);
                            sendEventSignificantLocationStarted();
                            break;
                        case STOP_UPDATE:
                            mLocationClient.removeLocationUpdates(pendingIntent);
                            // The client is torn down before the stopped event is posted, so
                            // handlers of that event see no pending stop.
                            cleanupLocationClient();
                            sendEventSignificantLocationStopped();
                            break;
                    }
                }
            }
        }

        @Override
        public void onDisconnected() {
            synchronized (LMLocationManager.this) {
                // A disconnect only reports the action that was in progress. The client and its
                // pending action are kept.
                sendEventLocationClientSuspended(mLocationClientActionAfterConnected);
            }
        }
    }

    protected class LocationClientConnectionFailedListener implements GooglePlayServicesClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            synchronized (LMLocationManager.this) {
                // The event is posted before cleanup because cleanup clears the action that the
                // event reports.
                sendEventLocationClientConnectionFailed(connectionResult, mLocationClientActionAfterConnected);
                cleanupLocationClient();
            }
        }

    }

    /**
     * Once the geofence client connects, this runs the action chosen when the client was created.
     */
    protected class GeofenceClientConnectionListener implements GooglePlayServicesClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle bundle) {
            synchronized (LMLocationManager.this) {
                if (mGeofenceClientActionAfterConnected == null) {
                    LFLog.assertFail("LFLocation", "No action specified for after geofence client connected.");

                } else {
                    PendingIntent pendingIntent = GMSGeofenceTransitionBroadcastReceiver.getPendingIntent(mContext);

                    switch (mGeofenceClientActionAfterConnected) {
                        case ADD_GEOFENCES:
                            mGeofenceClientAddGeofencesResultListener = new GeofenceClientAddGeofencesResultListener();
                            mGeofenceClient.addGeofences(mGeofenceClientAddressesAfterConnected.geofences, pendingIntent,
                                    mGeofenceClientAddGeofencesResultListener);

                            // The started event is posted as soon as the add is requested. The
                            // outcome arrives later through the add-result listener.
                            sendEventMonitorAddressesStarted(mGeofenceClientAddressesAfterConnected.addresses);
                            break;

                        case REMOVE_ALL_GEOFENCES:
                            mGeofenceClientRemoveGeofencesResultListener = new GeofenceClientRemoveGeofencesResultListener();
                            mGeofenceClient.removeGeofences(pendingIntent, mGeofenceClientRemoveGeofencesResultListener);

                            sendEventStopMonitoringAllAddressesStarted();
                            break;

                        case REMOVE_SPECIFIED_GEOFENCES:
                            // createGeofenceClientForRemoveSpecific() can set this action, but
                            // connecting with it only reports an assertion failure.
                            LFLog.assertFail("LFLocation", "GeofenceClientActionAfterConnected.REMOVE_SPECIFIED_GEOFENCES is not supported");
                            break;
                    }
                }
            }
        }

        @Override
        public void onDisconnected() {
            synchronized (LMLocationManager.this) {
                sendEventGeofenceClientSuspended(mGeofenceClientActionAfterConnected);
            }
        }

    }

    protected class GeofenceClientConnectionFailedListener implements GooglePlayServicesClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            synchronized (LMLocationManager.this) {
                // The event is posted before cleanup because cleanup clears the action that the
                // event reports.
                sendEventGeofenceClientConnectionFailed(connectionResult, mGeofenceClientActionAfterConnected);
                cleanupGeofenceClient();
            }
        }

    }

    /**
     * Runs once per add request and finishes the request by tearing down the geofence client.
     */
    protected class GeofenceClientAddGeofencesResultListener implements LocationClient.OnAddGeofencesResultListener {
        @Override
        public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
            List<LFAddressModel> addresses = mGeofenceClientAddressesAfterConnected.addresses;
            List<LFMonitoredAddress> monitoredAddresses = mGeofenceClientAddressesAfterConnected.getMonitoredAddresses();

            // The stored set is replaced with the requested addresses only on success, and this
            // happens before the added event is posted.
            if (statusCode == LocationStatusCodes.SUCCESS) {
                mDatabaseHelper.replaceMonitoredAddresses(monitoredAddresses);
                sendEventGeofenceClientGeofeceAdded(addresses);
            } else {
                sendEventGeofenceClientGeofeceAddFailed(statusCode, addresses);
            }

            // Cleanup clears mGeofenceClientAddressesAfterConnected, so both reads of it above
            // must come first.
            cleanupGeofenceClient();
        }
    }

    protected class GeofenceClientRemoveGeofencesResultListener implements LocationClient.OnRemoveGeofencesResultListener {
        @Override
        public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] requestIds) {
            // This manager only removes geofences by pending intent, so this result only tears
            // down the client.
            cleanupGeofenceClient();
        }

        @Override
        public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
            // The removed event reports the addresses still in the database. This callback does
            // not clear them.
            List<LFMonitoredAddress> monitoredAddresses = mDatabaseHelper.getMonitoredAddresses();
            List<LFAddressModel> addresses = LFMonitoredAddress.getAddresses(monitoredAddresses);

            if (statusCode == LocationStatusCodes.SUCCESS) {
                sendEventGeofenceClientGeofeceRemoved(addresses);
            } else {
                sendEventGeofenceClientGeofeceRemoveFailed(statusCode, addresses);
            }
            cleanupGeofenceClient();
        }
    }

    /**
     * An internal location listener class used to listen for location
     * updates. It is created by {@link LMLocationManager#updateLocation()}
     * and used in {@link LMLocationManager#removeLocationUpdateRequest()}.
     * It wraps the callbacks for the location update requests.
     */
    private class LMLocationListener implements LocationListener {

        /**
         * Set by removeLocationUpdateRequest(). After that, fixes reaching this listener are
         * ignored.
         */
        boolean mIsRemoved;

        protected LMLocationListener() {
            mIsRemoved = false;
        }

        @Override
        public void onLocationChanged(Location androidLocation) {
            // Thread safety: Sometimes onLocationChanged will be called after removeUpdates,
            // but we should only successfully remove the update request once.
            if (!mIsRemoved) {
                LFLocation location = null;

                // A null platform location is passed on as null. onLocationChanged() then builds
                // an address with no location, and the accuracy check rejects it.
                if (androidLocation != null){
                    location = new LFLocation(androidLocation);
                }

                LMLocationManager.this.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LMLocationManager.this.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LMLocationManager.this.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LMLocationManager.this.onProviderDisabled(provider);
        }
    }

    /**
     * An internal task used by {@link LMLocationManager#mTimeoutTimer}
     * to trigger a timeout for a pending location update request that has
     * failed to retrieve a location in time.
     */
    private class LocationUpdateTimeoutTask extends TimerTask {

        public LocationUpdateTimeoutTask() {
            super();
        }

        @Override
        public void run() {
            onLocationUpdateTimeout();
        }
    }

    /**
     * Stop location updates on UI thread
     */
    private class TimeoutNotificationRunnable implements Runnable {

        private final LMLocationListener mTimedOutListener = mListener;

        public TimeoutNotificationRunnable() {}

        @Override
        public void run() {
            synchronized (LMLocationManager.this) {
                // Only the request that timed out is ended; one already finished or started later is left alone.
                if (mListener == mTimedOutListener) {
                    removeLocationUpdateRequest();
                    onLocationUpdateFailed(LOCATION_FAILURE_REASON_TIMEOUT);
                }
            }
        }
    }

    /**
     * Selects what onConnected() does with the significant-location client. Null means no client
     * is active.
     */
    protected enum LocationClientActionAfterConnected {
        START_UPDATE, STOP_UPDATE
    }

    public enum SignificantLocationAction {
        START, STOP
    }

    /**
     * Each value maps to a LocationRequest priority that is passed directly to setPriority().
     */
    public enum SignificantLocationAccuracy {
        HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
        NORMAL_BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
        LOW_POWER_ACCURACY(LocationRequest.PRIORITY_LOW_POWER),
        NO_POWER_ACCURACY(LocationRequest.PRIORITY_NO_POWER);

        public final int priority;

        SignificantLocationAccuracy(int value) {
            priority = value;
        }
    }

    protected enum GeofenceClientActionAfterConnected {
        ADD_GEOFENCES, REMOVE_SPECIFIED_GEOFENCES, REMOVE_ALL_GEOFENCES
    }

    public enum MonitorAddressAction {
        MONITOR_ADDRESS, REMOVE_ALL_MONITORED
    }

    public enum MonitoredAddressTriggerType {
        ENTERED, EXITED
    }

    /**
     * This class is used to wrap the address model and timestamp
     * for location information. It is intended for send location
     * information with
     * {@link LMLocationManager#sendLocationUpdateEventNotification(int, Integer, LMLocationData)}
     * and when retrieving the newest location with
     * {@link LMLocationManager#getLastKnownLocation()}.
     * The time stamp represents the timestamp recorded at the
     * time the location was retrieved.
     */
    public static class LMLocationData {
        private LFAddressModel mAddressModel;
        private long mTimestamp;

        /**
         * Constructor
         * @param addressModel
         * @param timeStamp
         */
        public LMLocationData(LFAddressModel addressModel, long timeStamp) {
            this.mAddressModel = addressModel;
            this.mTimestamp = timeStamp;
        }

        public LFAddressModel getAddressModel() {
            return mAddressModel;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("LMLocationData");
            sb.append("{mAddressModel=").append(mAddressModel);
            sb.append(", mTimestamp=").append(mTimestamp);
            sb.append("}");
            return sb.toString();
        }

    }
}
