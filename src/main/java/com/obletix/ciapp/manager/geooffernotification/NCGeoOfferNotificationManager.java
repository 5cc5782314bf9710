/*
 * Turns location-manager events into geo offer notifications. startGeoOfferMonitoring registers
 * listeners and asks for significant location changes. Each change that passes the shared
 * pre-rules starts a service. Tracked nearby-store results that came from neither a geofence entry
 * nor loadGeoOffersForAddress become geofences around those stores, and the stores are saved to
 * the database once the location manager reports the addresses added. Entering a geofence starts
 * the service, and handleMonitoredLocationEntered then loads stores at LOW priority and shows at
 * most one notification, gated by config, a daily time window and a per-day limit; exiting removes
 * the stored stores and cancels their notifications. Two loading states keyed by address and
 * priority tie each nearby-stores result back to its request, loadGeoOffersForAddress reuses that
 * path to publish offers as events, and stopGeoOfferMonitoring undoes the monitoring state.
 */
package com.obletix.ciapp.manager.geooffernotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.obletix.ciapp.NCActivity;
import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.offernotification.NCOfferNotificationManager;
import com.obletix.mobile.businesslogic.loader.LBCountlyRecordEventLoader;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.foundation.rule.LFFrequencyTodayRule;
import com.obletix.mobile.foundation.rule.LFTimePeriodRule;
import com.obletix.mobile.foundation.util.LFLoadingUtils;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.config.LMUserSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;
import com.obletix.mobile.manager.store.LMNearbyStoresData;
import com.obletix.mobile.manager.store.LMStoreManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages geo offer notifications
 *
 */

public class NCGeoOfferNotificationManager {

    /**
     * Bundle keys for the store's latitude and longitude in the notification intent's extras;
     * getNotificationLocationData reads the same keys back, so the writer and the reader must
     * change together.
     */
    public static final String DATA_BUNDLE_LATITUDE = "lat";
    public static final String DATA_BUNDLE_LONGITUDE = "lng";

    /**
     * Keys under which this class republishes the location manager's failure details (connection
     * results, play service status code, geofence error code) in the data of its own events.
     */
    public static final String EVENT_DATA_KEY_SIGNIFICANT_LOCATION_LOCATION_CLIENT_CONNECTION_FAILED_CONNECTION_RESULT = "NCGeoOfferNotificationManager.event.key.significant.location.location.client.connection.failed.connection.result";
    public static final String EVENT_DATA_KEY_MONITOR_ADDRESS_LOCATION_CLIENT_CONNECTION_FAILED_CONNECTION_RESULT = "NCGeoOfferNotificationManager.event.key.monitor.address.location.client.connection.failed.connection.result";
    public static final String EVENT_DATA_KEY_PLAY_SERVICE_UNAVAILABLE_STATUS_CODE = "NCGeoOfferNotificationManager.event.key.play.service.unavailable.status.code";
    public static final String EVENT_DATA_KEY_MONITOR_ADDRESS_ERROR_CODE = "NCGeoOfferNotificationManager.event.key.monitor.address.error.code";

    /**
     * Events posted by the sendLocationManagerEvent methods when the location manager reports a
     * suspended client, a failed connection, a failed geofence trigger or unavailable play
     * services; the two suspended events carry null data.
     */
    public static final String EVENT_SIGNIFICANT_LOCATION_SUSPENDED = "NCGeoOfferNotificationManager.event.significant.location.suspended";
    public static final String EVENT_SIGNIFICANT_LOCATION_LOCATION_CLIENT_CONNECTION_FAILED = "NCGeoOfferNotificationManager.event.significant.location.location.client.connection.failed";
    public static final String EVENT_MONITOR_ADDRESS_TRIGGER_FAILED = "NCGeoOfferNotificationManager.event.monitor.address.trigger.failed";
    public static final String EVENT_MONITOR_ADDRESS_SUSPENDED = "NCGeoOfferNotificationManager.event.monitor.address.suspended";
    public static final String EVENT_MONITOR_ADDRESS_LOCATION_CLIENT_CONNECTION_FAILED = "NCGeoOfferNotificationManager.event.monitor.address.location.client.connection.failed";
    public static final String EVENT_PLAY_SERVICE_UNAVAILABLE = "NCGeoOfferNotificationManager.event.play.service.unavailable";

    /**
     * Outcome events for nearby-store loads. The loaded event carries EVENT_DATA_GEO_OFFERS,
     * EVENT_DATA_ADDRESS and EVENT_DATA_LOAD_PRIORITY and is sent only for loads marked by
     * loadGeoOffersForAddress. The failed event carries only EVENT_DATA_ADDRESS and is sent for
     * every failure.
     */
    public static final String EVENT_GEO_OFFERS_LOADED = "NCGeoOfferNotificationManager.event.geo.offers.loaded";
    public static final String EVENT_GEO_OFFERS_LOAD_FAILED = "NCGeoOfferNotificationManager.event.geo.offers.load.failed";


    public static final String EVENT_DATA_ADDRESS = "NCGeoOfferNotificationManager.data.key.address";
    public static final String EVENT_DATA_GEO_OFFERS = "NCGeoOfferNotificationManager.data.key.geo.offers";
    public static final String EVENT_DATA_LOAD_PRIORITY = "NCGeoOfferNotificationManager.data.key.load.priority";

    private static final String LOG_TAG = "NCGeoOfferNotification";


    /**
     * Second half of every loading key. NCGeoOfferUtils.mapGeoPriority turns it into the store
     * manager's priority, and mapStorePriority turns it back when results arrive, so the same
     * address loaded at HIGH and at LOW counts as two separate loads.
     */
    public enum LoadGeoOfferPriority {
        HIGH,
        LOW
    }

    /**
     * Created by setupStartGeoOfferMonitorListeners and nulled by
     * cleanupStartGeoOfferMonitorListeners; a non-null mGMSUnavailableEventListener is taken to
     * mean that this whole group is registered.
     */
    protected MonitorAddressTriggerFailedEventListener mMonitorAddressTriggerFailedEventListener;
    /**
     * Created and registered once in the constructor and never unregistered in this class, so they
     * receive nearby-store results even while monitoring is stopped; results for loads no longer
     * marked loading are ignored by the loaded listener.
     */
    protected NearbyStoresLoadedEventListener mNearbyStoresLoadedEventListener;
    protected NearbyStoresLoadFailedEventListener mNearbyStoresLoadFailedEventListener;
    protected MonitorAddressTriggeredEventListener mMonitorAddressTriggeredEventListener;
    protected MonitorAddressStartedEventListener mMonitorAddressStartedEventListener;
    protected MonitorAddressAddressAddedEventListener mMonitorAddressAddressAddedEventListener;
    protected MonitorAddressAddressAddFailedEventListener mMonitorAddressAddressAddFailedEventListener;
    protected MonitorAddressSuspendedEventListener mMonitorAddressSuspendedEventListener;
    protected MonitorAddressFailedEventListener mMonitorAddressFailedEventListener;
    protected GMSUnavailableEventListener mGMSUnavailableEventListener;
    protected SignificantLocationUpdateEventListener mSLCUpdateEventListener;
    protected SignificantLocationUpdateFailedEventListener mSLCUpdateFailedEventListener;
    protected SignificantLocationSuspendedEventListener mSLCSuspendedEventListener;

    /**
     * Addresses of the geofences just entered. handleMonitoredLocationEntered sets it, and
     * handleStoresLoadedForMonitoredLocationEntered consumes and resets it. It is also reset on a
     * significant location change, a matching exit, a load failure or stop. While non-null, the
     * next tracked nearby-stores result is treated as the answer to that entry.
     */
    protected List<LFAddressModel> mMonitoredLocationsEntered;
    /**
     * Store offers whose addresses were last passed to requestMonitorAddresses with success; when
     * the location manager reports the addresses added, this list replaces the store models in the
     * database.
     */
    protected List<LFStoreOfferModel> mNearbyStoresMonitoringInProgress;


    protected LMLocationManager mLocationManager;
    protected Context mAppContext;
    protected LMStoreManager mStoreManager;
    protected LMEventManager mEventManager;
    protected LMDatabaseStorageManager mDatabaseStorageManager;
    protected LMConfigurationManager mConfigManager;
    protected LMUserSettingsManager mUserSettingsManager;
    protected NCGeoOfferNotificationManagerDatabaseHelper mDatabaseHelper;


    /**
     * In-flight nearby-store requests keyed by the (address, priority) pair. A key is set when
     * loadNearbyStores accepts a request and cleared when its result or failure arrives, so
     * duplicate requests are not sent and untracked results are dropped. Pair equality compares
     * both members, so the address model's equals decides what counts as the same load.
     */
    protected LFLoadingUtils.LFLoadingState<Pair<LFAddressModel, LoadGeoOfferPriority>> mNearbyStoresLoadingInProgress;
    /**
     * Keys that came from loadGeoOffersForAddress, on top of being in the nearby-stores state;
     * results for these keys are published as EVENT_GEO_OFFERS_LOADED and never turned into
     * geofences.
     */
    protected LFLoadingUtils.LFLoadingState<Pair<LFAddressModel, LoadGeoOfferPriority>> mGeoOffersApiLoadingInProgress;

    public NCGeoOfferNotificationManager(
            Context appContext,
            LMLocationManager locationManager,
            LMStoreManager storeManager,
            LMEventManager eventManager,
            LMDatabaseStorageManager databaseStorageManager,
            LMConfigurationManager configManager,
            LMUserSettingsManager userSettingsManager){
        // Every dependency is required; Validate.notNull throws IllegalArgumentException with the
        // given message on null, so construction fails before any field is set.
        Validate.notNull(appContext, "appContext is null");
        Validate.notNull(locationManager, "locationManager is null");
        Validate.notNull(storeManager, "storeManager is null");
        Validate.notNull(eventManager, "eventManager is null");
        Validate.notNull(databaseStorageManager, "databaseStorageManager is null");
        Validate.notNull(configManager, "configManager is null");
        Validate.notNull(userSettingsManager, "userSettingsManager is null");

        this.mAppContext = appContext;
        this.mLocationManager = locationManager;
        this.mStoreManager = storeManager;
        this.mEventManager = eventManager;
        this.mDatabaseStorageManager = databaseStorageManager;
        this.mConfigManager = configManager;
        this.mUserSettingsManager = userSettingsManager;

        // the database helper is only created when geo is enabled in config
        boolean configGeoEnabled = mConfigManager.getBooleanValueForKey("mobile.nc.manager.geo.enabled");
        if(configGeoEnabled)
            this.mDatabaseHelper = createDatabaseHelper(mDatabaseStorageManager);

        this.mNearbyStoresLoadingInProgress = new LFLoadingUtils.LFLoadingState<Pair<LFAddressModel, LoadGeoOfferPriority>>();
        this.mGeoOffersApiLoadingInProgress = new LFLoadingUtils.LFLoadingState<Pair<LFAddressModel, LoadGeoOfferPriority>>();

        // The nearby-stores listeners are registered here rather than in
        // setupStartGeoOfferMonitorListeners, so results requested through loadGeoOffersForAddress
        // are handled even when location monitoring was never started.
        this.mNearbyStoresLoadedEventListener = new NearbyStoresLoadedEventListener();
        this.mNearbyStoresLoadFailedEventListener = new NearbyStoresLoadFailedEventListener();
        this.mEventManager.register("event_nearby_stores_load", this.mNearbyStoresLoadedEventListener);
        this.mEventManager.register("event_nearby_stores_load_failed", this.mNearbyStoresLoadFailedEventListener);
    }

    /** Calling this will start monitoring stores around the current location for geo offers. The result of
     * the geo offers in the database can be fetched with getCurrentlyMonitoredStoreOfferModels().
     *
     * <p>These conditions have to hold for geo monitoring to start:
     * <ol>
     * <li>geo is enabled in config</li>
     * <li>not in explicit location mode</li>
     * <li>notification is enabled</li>
     * </ol>
     *
     * @return true if significant location change updates were requested
     * false otherwise
     */
    public boolean startGeoOfferMonitoring() {
        // The calling method's qualified name is appended only when debug logging is on; the
        // message itself is always logged at info level.
        StringBuilder msgBld = new StringBuilder("startGeoOfferMonitoring called");
        if (LFLog.isLogging(Log.DEBUG)) {
            msgBld.append(" ").append(LFReflectionUtils.getQualifiedCallingMethodName());
        }
        LFLog.i(LOG_TAG, msgBld.toString());

        boolean result;
        // When any canMonitorGeoOffer check fails, no listener is registered and no location
        // update is requested.
        if (!canMonitorGeoOffer()) {
            LFLog.i(LOG_TAG, "startGeoOfferMonitoring canMonitorGeoOffer failed");
            result = false;
        } else {
            // Prevents registering the same listeners twice when start is called again while
            // monitoring is active; the listener fields are reset only through
            // stopGeoOfferMonitoring.
            if (!isStartGeoOfferMonitorListenersSetup())
                setupStartGeoOfferMonitorListeners();

            // Minimum distance and interval come from config on each call; the return value is
            // whatever the location manager reports for this request.
            float smallestDisplacement = getSignificantLocationSmallestDisplacement();
            long minUpdateInterval = getSignificantLocationMinUpdateInterval();
            result = mLocationManager.requestSignificantLocationChangeUpdate(LMLocationManager.SignificantLocationAccuracy.NORMAL_BALANCED_POWER_ACCURACY, smallestDisplacement, minUpdateInterval);
        }
        return result;
    }

    /** Calling stopGeoOfferMonitoring will clear the DB and cancel geo offer monitoring.
     *
     * @return true
     */
    public boolean stopGeoOfferMonitoring() {
        LFLog.i(LOG_TAG, "stopGeoOfferMonitoring called");

        // Listeners are unregistered first, so no location or geofence event is handled while the
        // state below is being torn down.
        cleanupStartGeoOfferMonitorListeners();

        // Clearing both loading states makes NearbyStoresLoadedEventListener ignore results for
        // requests still in flight, because it acts only on keys still marked loading.
        this.mNearbyStoresLoadingInProgress.clear();
        this.mGeoOffersApiLoadingInProgress.clear();

        // With the pending geofence list gone, a late address-added event takes the null branch
        // and writes nothing to the database.
        this.mNearbyStoresMonitoringInProgress = null;
        this.mMonitoredLocationsEntered = null;

        // Each teardown step runs even if an earlier one failed; failures are only logged at debug
        // level, and the method returns true regardless.
        boolean success = this.mLocationManager.stopSignificantLocationChangeUpdate();
        if (!success)
            LFLog.d(LOG_TAG, "stopGeoOfferMonitoring stopSignificantLocationChangeUpdate failed");

        success = this.mLocationManager.stopMonitoringAllAddresses();
        if (!success)
            LFLog.d(LOG_TAG, "stopGeoOfferMonitoring stopMonitoringAllAddresses failed");

        // Clearing the stored models empties what getCurrentlyMonitoredStoreOfferModels returns.
        // No cancel call is made here, so notifications already shown stay on screen.
        success = mDatabaseHelper.clearStoreModels();
        if (!success)
            LFLog.d(LOG_TAG, "stopGeoOfferMonitoring db clearStoreModels failed");

        success = mDatabaseHelper.clearNotificationRecords();
        if (!success)
            LFLog.d(LOG_TAG, "stopGeoOfferMonitoring db clearNotificationRecords failed");

        return true;
    }

    /**
     * Static so it can be asked without an instance; it reads the config, location and
     * offer-notification managers from the factory singletons rather than from this object's
     * fields. It returns true only when geo is enabled in config, no explicit location is set and
     * offer notifications are enabled, checked in that order.
     */
    public static boolean canMonitorGeoOffer() {
        boolean result = false;

        LMManagerFactory managerFactory = LMManagerFactory.getInstance();

        boolean configGeoEnabled = managerFactory.getConfigurationManager().getBooleanValueForKey("mobile.nc.manager.geo.enabled");
        if (configGeoEnabled) {
            LMLocationManager locationManager = managerFactory.getLocationManager();

            boolean canMonitorLocation = locationManager.getExplicitLocation() == null;
            if (canMonitorLocation) {
                NCOfferNotificationManager offerNotManager = NCManagerFactory.getInstance().getOfferNotificationManager();
                boolean offerNotificationEnabled = offerNotManager.enabled();
                if (offerNotificationEnabled)
                    result = true;
            }
        }
        return result;
    }

    /** This should be called when user requests to refresh geo offers at a specific location
     *
     * <p> The result can be handled by registering for
     * the EVENT_GEO_OFFERS_LOADED and EVENT_GEO_OFFERS_LOAD_FAILED events.
     *
     * @param address address to load geo offers for
     * @param priority LoadGeoOfferPriority of the load
     * @return true when request is sent or a load for the address and priority is already in progress
     *         false when the nearby stores request could not be sent
     */
    public boolean loadGeoOffersForAddress(LFAddressModel address, LoadGeoOfferPriority priority) {
        // Deduplicates on two levels. If the same address and priority is already an API load, it
        // returns true without a new request. Otherwise monitorStoresForLocation either sends a
        // request or finds a nearby-stores load with that key already running. In both cases the
        // key is marked as an API load, so for example a LOW load for address A already in flight
        // also answers loadGeoOffersForAddress(A, LOW).
        boolean result;
        Pair<LFAddressModel, LoadGeoOfferPriority> loadId = Pair.create(address, priority);
        if (this.mGeoOffersApiLoadingInProgress.isLoading(loadId)) {
            LFLog.i(LOG_TAG, "loadGeoOffersForAddress already loading geo offers for " + address + " priority " + priority);
            result = true;
        } else {
            result = monitorStoresForLocation(address, priority);
            if (result)
                this.mGeoOffersApiLoadingInProgress.setLoading(loadId);
        }
        return result;
    }

    /**
     * Rebuilds an address that holds only coordinates from a notification intent's extras;
     * Bundle.getDouble returns 0.0 for a missing key, so an intent made for a store without an
     * address yields the point 0,0.
     */
    public static LFAddressModel getNotificationLocationData(Bundle bundle) {
        double lat = bundle.getDouble(DATA_BUNDLE_LATITUDE);
        double lng = bundle.getDouble(DATA_BUNDLE_LONGITUDE);

        LFLocation location = new LFLocation();
        location.setLatitude(lat);
        location.setLongitude(lng);
        LFAddressModel address = new LFAddressModel(location);

        return address;
    }

    /**
     * Reads the store models saved by MonitorAddressAddressAddedEventListener; the list shrinks as
     * geofences are exited and is emptied by stopGeoOfferMonitoring.
     */
    public List<LFStoreOfferModel> getCurrentlyMonitoredStoreOfferModels() {
        return mDatabaseHelper.getStoreModels();
    }


    // Begin protected methods

    protected boolean checkPreRules() {
        boolean result = false;

        boolean canMonitor = canMonitorGeoOffer();
        if (!canMonitor) {
            LFLog.i(LOG_TAG, "checkPreRules canMonitorGeoOffer false");
        } else {
            boolean result1 = checkBusinessNormalHoursRule();
            if (!result1) {
                LFLog.i(LOG_TAG, "checkPreRules time period rule failed");
            } else {
                boolean result2 = checkBusinessFrequencyRule();
                if (!result2) {
                    LFLog.i(LOG_TAG, "checkPreRules frequency rule failed");
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Runs the same three checks as checkPreRules again once stores have loaded, since config,
     * time of day or the stored notification count can differ from when the load started; only the
     * log text differs.
     */
    protected boolean checkPostRules() {
        boolean result = false;

        boolean canMonitor = canMonitorGeoOffer();
        if (!canMonitor) {
            LFLog.i(LOG_TAG, "checkPostRules canMonitorGeoOffer false");
        } else {
            boolean result1 = checkBusinessNormalHoursRule();
            if (!result1) {
                LFLog.i(LOG_TAG, "checkPostRules time period rule failed");
            } else {
                boolean result2 = checkBusinessFrequencyRule();
                if (!result2) {
                    LFLog.i(LOG_TAG, "checkPostRules frequency rule failed");
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Returns true when the current time falls inside any configured period. The pattern is a
     * comma-separated list of start/end pairs such as "09:00/12:00,14:00/18:00". At 15:30 the
     * first period's rule is tried, then the second, and the loop stops at the first rule that
     * returns true. Empty config or a pattern with no parts gives false.
     */
    protected boolean checkBusinessNormalHoursRule() {
        boolean result = true;

        String timePeriodPtnStr_ = getNotificationTimePeriodsPattern();
        if (TextUtils.isEmpty(timePeriodPtnStr_)) {
            LFLog.assertFail(LOG_TAG, "checkBusinessNormalHoursRule pattern is empty");
            result = false;
        } else {
            // String.split drops trailing empty strings, so a pattern made only of commas, such as
            // ",,", yields an empty array and fails the length check.
            String timePeriodPtnStr[] = timePeriodPtnStr_.split(",");
            if (timePeriodPtnStr == null || timePeriodPtnStr.length == 0) {
                LFLog.assertFail(LOG_TAG, "checkBusinessNormalHoursRule invalid pattern string");
                result = false;
            } else {
                boolean isWithinTimePeriod = false;
                Date curTime = getCurrentTime();
                // each period is "HH:mm/HH:mm", applied to the current date
                SimpleDateFormat timePeriodDateFormat = new SimpleDateFormat("HH:mm");
                // A period without exactly one slash, or with an unparsable time, ends the loop
                // with false even if a later period would match. A malformed period that comes
                // after a matching one is never examined.
                for (String timePeriodStr : timePeriodPtnStr) {
                    String ptnTimesStr[] = timePeriodStr.split("/");
                    if (ptnTimesStr == null || ptnTimesStr.length != 2) {
                        isWithinTimePeriod = false;
                        LFLog.assertFail(LOG_TAG, "checkBusinessNormalHoursRule invalid pattern " + ptnTimesStr);
                        break;
                    } else {
                        try {
                            Date startTime = timePeriodDateFormat.parse(ptnTimesStr[0]);
                            Date endTime = timePeriodDateFormat.parse(ptnTimesStr[1]);
                            Date startTimeToday = NCGeoOfferUtils.setDateHourMinute(curTime, startTime);
                            Date endTimeToday = NCGeoOfferUtils.setDateHourMinute(curTime, endTime);
                            // A new rule is built for each period, but every rule is evaluated at
                            // the same curTime, so all periods are checked against one instant.
                            LFTimePeriodRule timePeriodRule = new LFTimePeriodRule(startTimeToday, endTimeToday);
                            timePeriodRule.setDate(curTime);
                            isWithinTimePeriod = timePeriodRule.execute();
                            if (isWithinTimePeriod)
                                break;
                        } catch (ParseException e) {
                            LFLog.assertFail(LOG_TAG, "checkBusinessNormalHoursRule parse interval failed " + timePeriodStr, e);
                            isWithinTimePeriod = false;
                            break;
                        }
                    }
                }
                result = isWithinTimePeriod;
            }
        }

        return result;
    }

    /**
     * Protected hook for the current time, so a subclass can supply a fixed instant to
     * checkBusinessNormalHoursRule.
     */
    protected Date getCurrentTime() {
        return new Date();
    }

    // true if we have not exceeded frequency limit
    // false otherwise
    protected boolean checkBusinessFrequencyRule() {
        // Builds LFFrequencyTodayRule with the per-day limit from config and feeds it the stored
        // notification times as epoch milliseconds. For example, three stored dates become a
        // three-element long array, and a null list from the database is treated as no
        // notifications. Timestamps are added only by showNotification, after a notification is
        // posted.
        int numFreqPerDay = getNotificationFrequencyPerDayLimit();
        LFFrequencyTodayRule frequencyTodayRule = new LFFrequencyTodayRule(numFreqPerDay);
        List<Date> notificationTimestampList = this.mDatabaseHelper.retrieveNotificationTimestamps();
        long notificationTimestamps[];
        if (notificationTimestampList == null) {
            notificationTimestamps = new long[0];
        } else {
            notificationTimestamps = new long[notificationTimestampList.size()];
            int i = 0;
            for(Date notificationTimestamp : notificationTimestampList) {
                notificationTimestamps[i] = notificationTimestamp.getTime();
                ++i;
            }
        }
        frequencyTodayRule.setTimestamps(notificationTimestamps);
        boolean result = frequencyTodayRule.execute();
        if (!result)
            LFLog.i(LOG_TAG, "checkBusinessFrequencyRule failed " + notificationTimestampList);
        return result;
    }

    /**
     * Requests nearby stores for the address at the given priority and marks the key loading; the
     * outcome comes back through NearbyStoresLoadedEventListener or
     * NearbyStoresLoadFailedEventListener. It returns false for a null address or a refused
     * request. It returns true without a new request when the same address and priority is already
     * loading.
     */
    protected boolean monitorStoresForLocation(LFAddressModel addressModel, LoadGeoOfferPriority priority) {
        LFLog.i(LOG_TAG, "monitorStoresForLocation called " + addressModel);

        boolean result;
        if (addressModel == null) {
            LFLog.assertFail(LOG_TAG, "monitorStoresForLocation LFAddressModel passed in is null!");
            result = false;
        } else {
            Pair<LFAddressModel, LoadGeoOfferPriority> loadId = Pair.create(addressModel, priority);
            if (this.mNearbyStoresLoadingInProgress.isLoading(loadId)) {
                LFLog.i(LOG_TAG, "monitorStoresForLocation already loading stores for location " + addressModel);
                result = true;
            } else {
                // The request carries the current user's account model and the nearby store limit
                // from config, with the priority translated by mapGeoPriority.
                LMAccountManager accountManager = getAccountManager();
                LFUserAccountModel userModel = accountManager.getUserAccountModel();
                int nearbyLimit = getNearbyStoreLimit();
                boolean loadResult = mStoreManager.loadNearbyStores(addressModel, userModel, nearbyLimit, NCGeoOfferUtils.mapGeoPriority(priority));
                if (!loadResult) {
                    LFLog.e(LOG_TAG, "monitorStoresForLocation loadNearbyStores failed: " + addressModel + " limit " + nearbyLimit);
                    result = false;
                } else {
                    // The key is marked only after the store manager accepted the request, so a
                    // refused request leaves no key behind that would block a retry.
                    this.mNearbyStoresLoadingInProgress.setLoading(loadId);
                    result = true;
                }
            }
        }
        return result;
    }

    // return true if entrance to geofence is being handled
    // return false if entrance to geofence is not handled
    protected boolean handleMonitoredLocationEntered(LFAddressModel currentAddress, List<LFAddressModel> monitoredAddresses) {
        LFLog.i(LOG_TAG, "handleMonitoredLocationEntered called");
        boolean result;

        boolean checkPreRulesResult = checkPreRules();
        if (!checkPreRulesResult) {
            LFLog.i(LOG_TAG, "handleMonitoredLocationEntered checkPreRules failed");
            result = false;
        } else {
            // Set before the request is made, because the result handler uses this list to
            // recognise the load as the answer to a geofence entry.
            this.mMonitoredLocationsEntered = monitoredAddresses;

            monitorStoresForLocation(currentAddress, LoadGeoOfferPriority.LOW);

            result = true;
        }

        return result;
    }

    // return true if exit to geofence is being handled
    // return false if exit to geofence is not handled
    protected boolean handleMonitoredLocationExited(LFAddressModel currentAddress, List<LFAddressModel> monitoredAddresses) {
        LFLog.i(LOG_TAG, "handleMonitoredLocationExited called");

        boolean result;

        if (this.mMonitoredLocationsEntered != null && CollectionUtils.isEqualCollection(monitoredAddresses, this.mMonitoredLocationsEntered)) {
            this.mMonitoredLocationsEntered = null;
        }

        if (monitoredAddresses == null) {
            LFLog.v(LOG_TAG, "handleMonitoredLocationExited called without monitoredLocations");
            result = false;
        } else {
            // Ids are gathered across all addresses and cancelled after the database loop; for
            // example, exiting two addresses with ids [3] and [5, 6] cancels three notifications.
            List<Integer> notificationsCancelled = new ArrayList<Integer>();

            boolean dbResult;
            List<Integer> notificationIds;
            for (LFAddressModel addressModel : monitoredAddresses) {
                dbResult = this.mDatabaseHelper.removeStoreModelsForLocation(addressModel);
                if (!dbResult)
                    LFLog.v(LOG_TAG, "handleMonitoredLocationExited db removeStoreModelsForLocation failed " + currentAddress);
                notificationIds = this.mDatabaseHelper.retrieveNotificationIdsForLocation(addressModel);
                if (notificationIds == null)
                    LFLog.v(LOG_TAG, "handleMonitoredLocationExited db retrieveNotificationIdsForLocation returned null " + addressModel);
                else {
                    notificationsCancelled.addAll(notificationIds);
                    // An address's notification records are removed only when its id lookup
                    // returned a list, so a null lookup leaves its records in place.
                    dbResult = this.mDatabaseHelper.removeNotificationRecordsForLocation(addressModel);
                    if (!dbResult)
                        LFLog.v(LOG_TAG, "handleMonitoredLocationExited db removeNotificationRecordsForLocation failed " + addressModel);
                }
            }

            // cancelNotification removes each id's record again one by one, after the removal by
            // location above; a failure there is only logged at verbose level.
            for(Integer notificationId : notificationsCancelled)
                cancelNotification(notificationId);

            result = true;
        }
        return result;
    }

    /**
     * Returns true when a geofence entry was pending, even for a null store list, which tells
     * NearbyStoresLoadedEventListener this load was the entry's answer; with no pending entry it
     * does nothing and returns false. Only stores whose address is one of the entered geofences
     * are kept, and the normalized offers are tried in order until showNotification succeeds, so
     * at most one notification appears per entry.
     */
    protected boolean handleStoresLoadedForMonitoredLocationEntered(List<LFStoreOfferModel> storeOfferModelList) {
        boolean result = true;

        LFLog.i(LOG_TAG, "handleStoresLoadedForMonitoredLocationEntered called");

        if (this.mMonitoredLocationsEntered == null) {
            LFLog.d(LOG_TAG, "handleStoresLoadedForMonitoredLocationEntered mMonitoredLocationsEntered null");
            result = false;
        } else if (storeOfferModelList == null) {
            LFLog.d(LOG_TAG, "handleStoresLoadedForMonitoredLocationEntered nearbyStoreOffers null");
            this.mMonitoredLocationsEntered = null;
        } else {
            List<LFStoreOfferModel> storeOfferModels = new ArrayList<LFStoreOfferModel>();
            // A HashSet of the entered addresses gives one lookup per store and relies on the
            // address model's equals and hashCode, so a store is kept only if its address equals
            // an entered one.
            Set<LFAddressModel> addresses = new HashSet<LFAddressModel>(this.mMonitoredLocationsEntered);
            for (LFStoreOfferModel storeOfferModel : storeOfferModelList) {
                if (addresses.contains(storeOfferModel.getAddress())) {
                    storeOfferModels.add(storeOfferModel);
                }
            }

            // Cleared before the rules run, so a failing rule or an exception below cannot leave
            // the entry pending for an unrelated later load.
            this.mMonitoredLocationsEntered = null;

            boolean checkPostRulesResult = checkPostRules();
            if (!checkPostRulesResult) {
                LFLog.d(LOG_TAG, "handleStoresLoadedForMonitoredLocationEntered checkPostRules failed");
            } else {
                List<NCGeoOfferModel> offerModelList = NCGeoOfferUtils.normalizeStoreOfferModels(storeOfferModels);
                if (offerModelList == null) {
                    LFLog.d(LOG_TAG, "handleStoresLoadedForMonitoredLocationEntered null offers");
                } else {
                    // show at most one notification
                    for (NCGeoOfferModel offerModel : offerModelList) {
                        if (showNotification(offerModel)) {
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }


    /**
     * Publishes the normalized offers with the requested address and priority; the address comes
     * from the request parameters, not from the stores.
     */
    protected void sendEventStoreOffersLoaded(List<LFStoreOfferModel> storeOfferModelList, LFAddressModel address, LoadGeoOfferPriority priority) {
        LFLog.i(LOG_TAG, "sendEventStoreOffersLoaded called");
        List<NCGeoOfferModel> offerModelList = NCGeoOfferUtils.normalizeStoreOfferModels(storeOfferModelList);

        Map<String, Object> data = new HashMap<String, Object>();
        data.put(EVENT_DATA_GEO_OFFERS, offerModelList);
        data.put(EVENT_DATA_ADDRESS, address);
        data.put(EVENT_DATA_LOAD_PRIORITY, priority);
        this.mEventManager.post(EVENT_GEO_OFFERS_LOADED, data);
    }

    /**
     * The failure event carries only the address, so subscribers cannot tell which priority
     * failed.
     */
    protected void sendEventStoreOffersLoadFailed(LFAddressModel address) {
        LFLog.i(LOG_TAG, "sendEventStoreOffersLoadFailed called");

        Map<String, Object> data = new HashMap<String, Object>();
        data.put(EVENT_DATA_ADDRESS, address);
        this.mEventManager.post(EVENT_GEO_OFFERS_LOAD_FAILED, data);
    }

    /**
     * Relays play-service unavailability. mapEventData receives the location manager's status-code
     * key and data along with this class's key and the new map, so subscribers use only this
     * class's constants.
     */
    protected void sendLocationManagerEventPlayServicesUnavailable(Map<String, Object> locationManagerEventData) {
        Map<String, Object> data = new HashMap<String, Object>();

        NCGeoOfferUtils.mapEventData("LMLocationManager.event.key.play.service.unavailable.status.code",
                locationManagerEventData,
                EVENT_DATA_KEY_PLAY_SERVICE_UNAVAILABLE_STATUS_CODE,
                data);

        this.mEventManager.post(EVENT_PLAY_SERVICE_UNAVAILABLE, data);
    }

    /**
     * Suspension has no details to relay, so the event is posted with null data and the location
     * manager's data is unused.
     */
    protected void sendLocationManagerEventLocationClientSuspended(Map<String, Object> locationManagerEventData) {
        this.mEventManager.post(EVENT_SIGNIFICANT_LOCATION_SUSPENDED, null);
    }

    /**
     * Relays the significant-location client's connection failure, passing the connection result
     * from the location manager's key to this class's key.
     */
    protected void sendLocationManagerEventLocationClientConnectionFailed(Map<String, Object> loationManagerEventData) {
        Map<String, Object> data = new HashMap<String, Object>();

        NCGeoOfferUtils.mapEventData("LMLocationManager.event.key.significant.location.location.client.connection.failed.connection.result",
                loationManagerEventData,
                EVENT_DATA_KEY_SIGNIFICANT_LOCATION_LOCATION_CLIENT_CONNECTION_FAILED_CONNECTION_RESULT,
                data);

        this.mEventManager.post(EVENT_SIGNIFICANT_LOCATION_LOCATION_CLIENT_CONNECTION_FAILED, data);
    }

    /**
     * Geofence client suspension is likewise posted with null data.
     */
    protected void sendLocationManagerEventGeofenceClientSuspended(Map<String, Object> locationManagerEventData) {
        this.mEventManager.post(EVENT_MONITOR_ADDRESS_SUSPENDED, null);
    }

    /**
     * Same relay as for the significant-location client, but for the geofence client's connection
     * result under the monitor-address key.
     */
    protected void sendLocationManagerEventGeofenceClientConnectionFailed(Map<String, Object> loationManagerEventData) {
        Map<String, Object> data = new HashMap<String, Object>();

        NCGeoOfferUtils.mapEventData("LMLocationManager.event.key.monitor.address.location.client.connection.failed.connection.result",
                loationManagerEventData,
                EVENT_DATA_KEY_MONITOR_ADDRESS_LOCATION_CLIENT_CONNECTION_FAILED_CONNECTION_RESULT,
                data);

        this.mEventManager.post(EVENT_MONITOR_ADDRESS_LOCATION_CLIENT_CONNECTION_FAILED, data);
    }

    /**
     * Relays a failed geofence trigger, with its error code placed under
     * EVENT_DATA_KEY_MONITOR_ADDRESS_ERROR_CODE.
     */
    protected void sendLocationManagerEventGeofenceTriggerFailed(Map<String, Object> loationManagerEventData) {
        Map<String, Object> data = new HashMap<String, Object>();

        NCGeoOfferUtils.mapEventData("LMLocationManager.event.key.monitor.address.error.code",
                loationManagerEventData,
                EVENT_DATA_KEY_MONITOR_ADDRESS_ERROR_CODE,
                data);

        this.mEventManager.post(EVENT_MONITOR_ADDRESS_TRIGGER_FAILED, data);
    }

    /**
     * Builds the notification first, then asks the database for an id tied to the store's address.
     * Only an id above zero is used, and only then is the notification posted, the time stored for
     * checkBusinessFrequencyRule and the view tracked. It returns false when no record was
     * created, so the caller's loop moves on to the next offer.
     */
    protected boolean showNotification(NCGeoOfferModel geoOfferModel) {
        LFLog.i(LOG_TAG, "showNotification called " + geoOfferModel);
        LFStoreOfferModel storeOfferModel = geoOfferModel.getStoreOfferModel();
        geoOfferModel.getOfferModel();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mAppContext);

        // Intent when user taps on notification
        Intent notificationIntent = getNotificationContentIntent(storeOfferModel);
        // Every geo notification uses this request code with FLAG_UPDATE_CURRENT, so a pending
        // intent matching an earlier one has its extras replaced by the latest store's.
        final int REQUEST_CODE = 9000;
        setNotificationContentIntent(notificationBuilder, REQUEST_CODE, notificationIntent);

        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(notificationSoundUri);
        notificationBuilder.setSmallIcon(R.drawable.nc_app_icon);
        // Auto-cancel removes the notification when it is tapped, but its database record stays
        // until cancelNotification, an exit or stopGeoOfferMonitoring removes it.
        notificationBuilder.setAutoCancel(true);

        String storeName = storeOfferModel.getDisplayName();
        String contentTitle = this.mAppContext.getString(R.string.nc_geo_offers_notification_manager_notification_content_title);
        // The content text is a format string filled with the store's display name.
        String contentText = this.mAppContext.getString(R.string.nc_geo_offers_notification_manager_notification_content_text, storeName);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);
        Notification notification = notificationBuilder.build();

        // The record id is also the system notification id, which lets cancelNotification and
        // handleMonitoredLocationExited cancel by the ids stored per address.
        int notificationId = this.mDatabaseHelper.addNotificationRecord(storeOfferModel.getAddress());
        boolean result;
        if (notificationId <= 0){
            LFLog.e(LOG_TAG, "showNotification db addNotificationRecord failed " + notificationId);
            result = false;
        } else {
            NotificationManagerCompat notificationManager = getNotificationManager(mAppContext);
            notificationManager.notify(notificationId, notification);
            this.mDatabaseHelper.addNotificationTimestamp(new Date());
            trackNotificationShown();
            result = true;
        }

        return result;
    }

    /**
     * Opens NCActivity in a new task, which a pending activity intent built from an application
     * context needs. The extras carry the notification type, a cleaned store name and, when the
     * store has an address, its coordinates under the DATA_BUNDLE keys.
     */
    protected Intent getNotificationContentIntent(LFStoreOfferModel storeOfferModel) {
        Intent intent = new Intent(this.mAppContext, NCActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.key.notification.type", "intent.extra.value.notification.type.nearby");
        String storeName = LBAnalyticsManager.cleanupStoreNameString(storeOfferModel.getName());
        bundle.putString("intent.extra.key.store.name", storeName);

        LFAddressModel addressModel = storeOfferModel.getAddress();
        if (addressModel != null) {
            // getLocation is used without a null check, so an address passed here must carry a
            // location.
            LFLocation location = addressModel.getLocation();
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            bundle.putDouble(DATA_BUNDLE_LATITUDE, lat);
            bundle.putDouble(DATA_BUNDLE_LONGITUDE, lng);
        }

        intent.putExtras(bundle);

        return intent;
    }

    /**
     * FLAG_UPDATE_CURRENT keeps an existing matching pending intent and writes the new intent's
     * extras into it.
     */
    protected void setNotificationContentIntent(NotificationCompat.Builder notificationBuilder, int requestCode, Intent notificationContentIntent) {
        PendingIntent contentIntent = PendingIntent.getActivity(this.mAppContext, requestCode, notificationContentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
    }

    /**
     * Sends the geo notification view token to Countly through a record-event loader built from
     * the config and application managers. Forming the request must succeed before the fetch
     * starts, and either failure is only reported with assertFail, never to the caller.
     */
    protected void trackNotificationShown() {
        String notificationShownToken = "notif.View.geoNotif";
        LMConfigurationManager configurationManager = getConfigManager();
        LMApplicationManager applicationManager = getApplicationManager();
        LBCountlyRecordEventLoader countlyRecordEventLoader = new LBCountlyRecordEventLoader(configurationManager, applicationManager);
        boolean success = countlyRecordEventLoader.formCountlyRecordEventRequest(notificationShownToken);
        if (!success)
            LFLog.assertFail(LOG_TAG,"Tracking form request failed");
        else {
            success = countlyRecordEventLoader.startFetch();
            if (!success)
                LFLog.assertFail(LOG_TAG,"Tracking send failed");
        }
    }

    /**
     * Removes the notification from the system first, then deletes its database record; a failed
     * deletion is only logged.
     */
    protected void cancelNotification(int notificationId) {
        NotificationManagerCompat notificationManager = getNotificationManager(mAppContext);
        notificationManager.cancel(notificationId);

        boolean success = this.mDatabaseHelper.removeNotificationRecord(notificationId);
        if (!success)
            LFLog.v(LOG_TAG,"cancelNotification db removeNotificationRecord failed for id " + notificationId);
    }

    /**
     * Cancels every notification whose id is recorded in the database; a null list means there is
     * nothing to cancel.
     */
    protected void cancelAllNotifications() {
        List<Integer> notificationIds = this.mDatabaseHelper.retrieveAllNotificationIds();
        if (notificationIds != null) {
            for (Integer notificationId : notificationIds) {
                cancelNotification(notificationId);
            }
        }
    }

    /**
     * These wrappers delegate to NCGeoOfferNotificationManagerService with the application
     * context, so the listeners never reach the service directly and a subclass can replace the
     * calls.
     */
    protected void startServiceOnLocationChanged(LFAddressModel currentAddress) {
        NCGeoOfferNotificationManagerService.startServiceOnLocationChanged(mAppContext, currentAddress);
    }

    protected void startServiceOnMonitoredAddressEntered(LFAddressModel currentAddress, List<LFAddressModel> monitoredAddresses) {
        NCGeoOfferNotificationManagerService.startServiceOnMonitoredAddressEntered(mAppContext, currentAddress, monitoredAddresses);
    }

    protected boolean stopService() {
        return NCGeoOfferNotificationManagerService.stopService(mAppContext);
    }


    /**
     * Overridable factory hooks; the manager getters below go to LMManagerFactory on every call
     * instead of using the fields passed to the constructor.
     */
    protected NCGeoOfferNotificationManagerDatabaseHelper createDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        return new NCGeoOfferNotificationManagerDatabaseHelper(databaseStorageManager);
    }

    protected NotificationManagerCompat getNotificationManager(Context context) {
        return NotificationManagerCompat.from(context);
    }

    protected LMAccountManager getAccountManager() {
        return LMManagerFactory.getInstance().getAccountManager();
    }

    protected LMConfigurationManager getConfigManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    protected LMApplicationManager getApplicationManager() {
        return LMManagerFactory.getInstance().getApplicationManager();
    }

    /**
     * Config-backed settings read on every call, so a changed value takes effect the next time it
     * is used. Displacement and interval feed the significant location request, the store limit
     * feeds loadNearbyStores, the radius feeds requestMonitorAddresses, and the last two feed the
     * time-window and frequency rules.
     */
    protected float getSignificantLocationSmallestDisplacement() {
        return this.mConfigManager.getFloatValueForKey("mobile.nc.manager.geo.slc.smallest.displacement");
    }

    protected long getSignificantLocationMinUpdateInterval() {
        return this.mConfigManager.getLongValueForKey("mobile.nc.manager.geo.slc.min.update.interval");
    }

    protected int getNearbyStoreLimit() {
        return this.mConfigManager.getIntValueForKey("mobile.nc.manager.geo.nearby.store.limit");
    }

    protected float getGeofenceRadius() {
        return this.mConfigManager.getFloatValueForKey("mobile.nc.manager.geo.geofence.radius");
    }

    protected String getNotificationTimePeriodsPattern() {
        return this.mConfigManager.getStringValueForKey("mobile.nc.manager.geo.notification.time.periods");
    }

    protected int getNotificationFrequencyPerDayLimit() {
        return this.mConfigManager.getIntValueForKey("mobile.nc.manager.geo.notification.frequency.per.day");
    }

    // Listener setup
    protected boolean isStartGeoOfferMonitorListenersSetup() {
        // The play-service listener marks the whole set, which holds because setup assigns all
        // eleven fields together and cleanup nulls them together.
        boolean result = this.mGMSUnavailableEventListener != null;
        if (result)
            LFLog.i(LOG_TAG, "Listeners already setup ");
        return result;
    }

    /**
     * Registers eleven listeners: one for play-service availability, three for significant
     * location updates, failures and suspension, and seven for the geofence lifecycle. Each field
     * keeps its instance so cleanup can unregister the same object.
     */
    protected void setupStartGeoOfferMonitorListeners() {
        this.mGMSUnavailableEventListener = new GMSUnavailableEventListener();
        this.mEventManager.register("LMLocationManager.event.play.service.unavailable", this.mGMSUnavailableEventListener);

        this.mSLCUpdateEventListener = new SignificantLocationUpdateEventListener();
        this.mSLCUpdateFailedEventListener = new SignificantLocationUpdateFailedEventListener();
        this.mSLCSuspendedEventListener = new SignificantLocationSuspendedEventListener();
        this.mEventManager.register("LMLocationManager.event.significant.location.updated", this.mSLCUpdateEventListener);
        this.mEventManager.register("LMLocationManager.event.significant.location.location.client.connection.failed", this.mSLCUpdateFailedEventListener);
        this.mEventManager.register("LMLocationManager.event.significant.location.suspended", this.mSLCSuspendedEventListener);

        this.mMonitorAddressStartedEventListener = new MonitorAddressStartedEventListener();
        this.mMonitorAddressSuspendedEventListener = new MonitorAddressSuspendedEventListener();
        this.mMonitorAddressFailedEventListener = new MonitorAddressFailedEventListener();
        this.mMonitorAddressAddressAddedEventListener = new MonitorAddressAddressAddedEventListener();
        this.mMonitorAddressAddressAddFailedEventListener = new MonitorAddressAddressAddFailedEventListener();
        this.mMonitorAddressTriggeredEventListener = new MonitorAddressTriggeredEventListener();
        this.mMonitorAddressTriggerFailedEventListener = new MonitorAddressTriggerFailedEventListener();
        this.mEventManager.register("LMLocationManager.event.monitor.address.monitor.addresses.started", this.mMonitorAddressStartedEventListener);
        this.mEventManager.register("LMLocationManager.event.monitor.address.suspended", this.mMonitorAddressSuspendedEventListener);
        this.mEventManager.register("LMLocationManager.event.monitor.address.location.client.connection.failed", this.mMonitorAddressFailedEventListener);
        this.mEventManager.register("LMLocationManager.event.monitor.address.address.added", this.mMonitorAddressAddressAddedEventListener);
        this.mEventManager.register("LMLocationManager.event.monitor.address.address.add.failed", this.mMonitorAddressAddressAddFailedEventListener);
        this.mEventManager.register("LMLocationManager.event.monitor.address.triggered", this.mMonitorAddressTriggeredEventListener);
        this.mEventManager.register("LMLocationManager.event.monitor.address.trigger.failed", this.mMonitorAddressTriggerFailedEventListener);
    }

    /**
     * Unregisters with the same event names and instances used in setup, then nulls each field, so
     * isStartGeoOfferMonitorListenersSetup reports false and a later start registers a fresh set.
     * The two nearby-stores listeners from the constructor stay registered.
     */
    protected void cleanupStartGeoOfferMonitorListeners() {
        this.mEventManager.unregister("LMLocationManager.event.play.service.unavailable", this.mGMSUnavailableEventListener);
        this.mGMSUnavailableEventListener = null;

        this.mEventManager.unregister("LMLocationManager.event.significant.location.updated", this.mSLCUpdateEventListener);
        this.mEventManager.unregister("LMLocationManager.event.significant.location.location.client.connection.failed", this.mSLCUpdateFailedEventListener);
        this.mEventManager.unregister("LMLocationManager.event.significant.location.suspended", this.mSLCSuspendedEventListener);
        this.mSLCUpdateEventListener = null;
        this.mSLCUpdateFailedEventListener = null;
        this.mSLCSuspendedEventListener = null;

        this.mEventManager.unregister("LMLocationManager.event.monitor.address.monitor.addresses.started", this.mMonitorAddressStartedEventListener);
        this.mEventManager.unregister("LMLocationManager.event.monitor.address.suspended", this.mMonitorAddressSuspendedEventListener);
        this.mEventManager.unregister("LMLocationManager.event.monitor.address.location.client.connection.failed", this.mMonitorAddressFailedEventListener);
        this.mEventManager.unregister("LMLocationManager.event.monitor.address.address.added", this.mMonitorAddressAddressAddedEventListener);
        this.mEventManager.unregister("LMLocationManager.event.monitor.address.address.add.failed", this.mMonitorAddressAddressAddFailedEventListener);
        this.mEventManager.unregister("LMLocationManager.event.monitor.address.triggered", this.mMonitorAddressTriggeredEventListener);
        this.mEventManager.unregister("LMLocationManager.event.monitor.address.trigger.failed", this.mMonitorAddressTriggerFailedEventListener);
        this.mMonitorAddressStartedEventListener = null;
        this.mMonitorAddressSuspendedEventListener = null;
        this.mMonitorAddressFailedEventListener = null;
        this.mMonitorAddressAddressAddedEventListener = null;
        this.mMonitorAddressAddressAddFailedEventListener = null;
        this.mMonitorAddressTriggeredEventListener = null;
        this.mMonitorAddressTriggerFailedEventListener = null;
    }

    // Begin internal / protected classes

    protected class GMSUnavailableEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            // Forwards play-service unavailability as EVENT_PLAY_SERVICE_UNAVAILABLE.
            LFLog.i(LOG_TAG, "GMSUnavailableEventListener onEvent " + data);
            NCGeoOfferNotificationManager.this.sendLocationManagerEventPlayServicesUnavailable(data);
        }
    }

    /**
     * On a significant location change, drops any pending geofence entry so the next stores result
     * is not taken as its answer. If the pre-rules pass, it then starts the service with the
     * address taken from the event's location data.
     */
    protected class SignificantLocationUpdateEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "SignificantLocationUpdateEventListener onEvent " + data);
            NCGeoOfferNotificationManager.this.mMonitoredLocationsEntered = null;
            boolean checkPreRulesResult = checkPreRules();
            if (!checkPreRulesResult) {
                LFLog.i(LOG_TAG, "SignificantLocationUpdateEventListener onEvent checkPreRules failed");
            } else {
                LMLocationManager.LMLocationData locationData = (LMLocationManager.LMLocationData)data.get("LMLocationManager.event.key.location");
                startServiceOnLocationChanged(locationData.getAddressModel());
            }
        }
    }

    /**
     * Relays a connection failure of the significant-location client and leaves monitoring state
     * unchanged.
     */
    protected class SignificantLocationUpdateFailedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "SignificantLocationUpdateFailedEventListener onEvent " + data);
            NCGeoOfferNotificationManager.this.sendLocationManagerEventLocationClientConnectionFailed(data);

        }
    }

    /**
     * Relays suspension of the significant-location client and leaves monitoring state unchanged.
     */
    protected class SignificantLocationSuspendedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "SignificantLocationSuspendedEventListener onEvent " + data);
            NCGeoOfferNotificationManager.this.sendLocationManagerEventLocationClientSuspended(data);
        }
    }

    /**
     * Handles the geofence-started event by doing nothing.
     */
    protected class MonitorAddressStartedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
        }
    }

    /**
     * On suspension of the geofence client, stops the service and then relays the event.
     */
    protected class MonitorAddressSuspendedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "MonitorAddressSuspendedEventListener onEvent " + data);
            NCGeoOfferNotificationManager.this.stopService();
            NCGeoOfferNotificationManager.this.sendLocationManagerEventGeofenceClientSuspended(data);
        }
    }

    /**
     * On a geofence client connection failure, stops the service and then relays the connection
     * result.
     */
    protected class MonitorAddressFailedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "MonitorAddressFailedEventListener onEvent " + data);
            NCGeoOfferNotificationManager.this.stopService();
            NCGeoOfferNotificationManager.this.sendLocationManagerEventGeofenceClientConnectionFailed(data);
        }
    }

    /**
     * Runs when the location manager confirms the requested geofences were added, and only then
     * are old notifications cancelled and the stored models replaced with
     * mNearbyStoresMonitoringInProgress. Clearing comes before adding so stores from earlier
     * geofences do not linger. The service is stopped after the write, and with no pending list
     * the event is only reported with assertFail.
     */
    protected class MonitorAddressAddressAddedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "MonitorAddressAddressAddedEventListener onEvent " + data);
            if (NCGeoOfferNotificationManager.this.mNearbyStoresMonitoringInProgress == null)
                LFLog.assertFail(LOG_TAG, "MonitorAddressAddressAddedEventListener mNearbyStoresMonitoringInProgress is null!");
            else {
                cancelAllNotifications();
                boolean success = NCGeoOfferNotificationManager.this.mDatabaseHelper.clearStoreModels();
                if (!success)
                    LFLog.e(LOG_TAG,  "MonitorAddressAddressAddedEventListener db removeStoreModels failed " + NCGeoOfferNotificationManager.this.mNearbyStoresMonitoringInProgress);
                success = NCGeoOfferNotificationManager.this.mDatabaseHelper.addStoreModels(NCGeoOfferNotificationManager.this.mNearbyStoresMonitoringInProgress);
                if (!success)
                    LFLog.e(LOG_TAG, "MonitorAddressAddressAddedEventListener db addStoreModels failed " + NCGeoOfferNotificationManager.this.mNearbyStoresMonitoringInProgress);
                stopService();
            }
        }
    }

    /**
     * A failed geofence add only stops the service; the database keeps the previous store models.
     */
    protected class MonitorAddressAddressAddFailedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "MonitorAddressAddressAddFailedEventListener onEvent " + data);
            NCGeoOfferNotificationManager.this.stopService();
        }
    }

    /**
     * Reads the trigger type, current address and monitored addresses from the event data. An
     * entry is handed to the service, while an exit is handled here at once by
     * handleMonitoredLocationExited. Any other type, including a missing one, is reported with
     * assertFail.
     */
    protected class MonitorAddressTriggeredEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "MonitorAddressTriggeredEventListener onEvent");
            LMLocationManager.MonitoredAddressTriggerType trigType =
                    (LMLocationManager.MonitoredAddressTriggerType) data.get("LMLocationManager.event.key.monitor.address.trigger.type");
            LFAddressModel currentLocation = (LFAddressModel) data.get("LMLocationManager.event.key.monitor.address.current.address");
            List<LFAddressModel> monitoredLocations =
                    (List<LFAddressModel>) data.get("LMLocationManager.event.key.monitor.address.addresses");
            if (trigType == LMLocationManager.MonitoredAddressTriggerType.ENTERED) {
                startServiceOnMonitoredAddressEntered(currentLocation, monitoredLocations);
            } else if (trigType == LMLocationManager.MonitoredAddressTriggerType.EXITED) {
                handleMonitoredLocationExited(currentLocation, monitoredLocations);
            } else {
                LFLog.assertFail(LOG_TAG, "MonitorAddressTriggeredEventListener Unknown MonitoredAddressTriggerType " + trigType);
            }
        }
    }

    protected class MonitorAddressTriggerFailedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "MonitorAddressTriggerFailedEventListener onEvent " + data);
            // Relays the trigger failure together with its error code.
            NCGeoOfferNotificationManager.this.sendLocationManagerEventGeofenceTriggerFailed(data);
        }
    }

    /**
     * Matches each nearby-stores result to its request by rebuilding the (address, priority) key
     * from the request parameters. A result whose key is not marked loading is ignored, which also
     * discards results that arrive after stop.
     */
    protected class NearbyStoresLoadedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            LFLog.i(LOG_TAG, "NearbyStoresLoadedEventListener onEvent " + data);

            LMNearbyStoresData requestParamters = (LMNearbyStoresData)data.get("event_data_key_nearby_stores_data");
            List<LFStoreOfferModel> storeOfferModelList = (List<LFStoreOfferModel>)data.get("event_data_key_store_offers");
            LFAddressModel address = requestParamters.address;
            LoadGeoOfferPriority priority = NCGeoOfferUtils.mapStorePriority(requestParamters.priority);
            Pair<LFAddressModel, LoadGeoOfferPriority> loadId = Pair.create(address, priority);

            if (!NCGeoOfferNotificationManager.this.mNearbyStoresLoadingInProgress.isLoading(loadId)) {
                LFLog.d(LOG_TAG, "NearbyStoresLoadedEventListener stores loaded for location not monitored");
            } else{
                // The key is cleared before any handling, so the same address and priority can be
                // requested again while this result is processed.
                NCGeoOfferNotificationManager.this.mNearbyStoresLoadingInProgress.clearLoading(loadId);

                // Read before the key is cleared from the API state, so an API load still gets its
                // event; the key is then cleared for every tracked result, so it never stays
                // marked.
                boolean isGeoOffersApiLoad = NCGeoOfferNotificationManager.this.mGeoOffersApiLoadingInProgress.isLoading(loadId);
                if (isGeoOffersApiLoad)
                    sendEventStoreOffersLoaded(storeOfferModelList, requestParamters.address, priority);

                NCGeoOfferNotificationManager.this.mGeoOffersApiLoadingInProgress.clearLoading(loadId);

                // True means this load answered a geofence entry, so the work ends and no
                // geofences are requested. False means it was a location-change load or a
                // loadGeoOffersForAddress load; only a location-change load's stores become the
                // next set of monitored addresses.
                boolean getNearbyStoresPlusGeofenceEnabled = handleStoresLoadedForMonitoredLocationEntered(storeOfferModelList);
                if (getNearbyStoresPlusGeofenceEnabled) {
                    LFLog.d(LOG_TAG,"NearbyStoresLoadedEventListener geofenceEntered, stopping service");
                    stopService();
                } else if (isGeoOffersApiLoad) {
                    LFLog.d(LOG_TAG, "NearbyStoresLoadedEventListener geo offers load for address, no geofences requested");
                } else if (storeOfferModelList == null || storeOfferModelList.size() == 0) {
                    LFLog.d(LOG_TAG, "NearbyStoresLoadedEventListener no nearby stores");
                } else {
                    // Reached only by a tracked load that answered no geofence entry and did not
                    // come from loadGeoOffersForAddress. Each store's address gets a geofence of
                    // the configured radius, and the list is kept only when the request was
                    // accepted, to be saved once the addresses are reported added.
                    List<LFAddressModel> addressModelList = new ArrayList<LFAddressModel>(storeOfferModelList.size());
                    for (LFStoreOfferModel storeOfferModel : storeOfferModelList) {
                        addressModelList.add(storeOfferModel.getAddress());
                    }
                    float radius = getGeofenceRadius();
                    LFLog.d(LOG_TAG, "NearbyStoresLoadedEventListener requestMonitorAddresses " + addressModelList + " " + radius);
                    boolean requestResult = NCGeoOfferNotificationManager.this.mLocationManager.requestMonitorAddresses(addressModelList, radius);
                    if (!requestResult) {
                        LFLog.e(LOG_TAG, "NearbyStoresLoadedEventListener requestMonitorAddresses failed: addresses " + addressModelList + " radius " + radius);
                    } else {
                        NCGeoOfferNotificationManager.this.mNearbyStoresMonitoringInProgress = storeOfferModelList;
                    }
                }
            }
        }
    }

    protected class NearbyStoresLoadFailedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> data) {
            // On failure, stops the service, clears the key from both loading states and any
            // pending geofence entry, and posts EVENT_GEO_OFFERS_LOAD_FAILED without checking
            // whether the key was being tracked.
            LFLog.i(LOG_TAG, "NearbyStoresLoadFailedEventListener onEvent " + data);

            NCGeoOfferNotificationManager.this.stopService();

            LMNearbyStoresData requestParamters = (LMNearbyStoresData)data.get("event_data_key_nearby_stores_data");
            LFAddressModel address = requestParamters.address;
            LoadGeoOfferPriority priority = NCGeoOfferUtils.mapStorePriority(requestParamters.priority);
            Pair<LFAddressModel, LoadGeoOfferPriority> loadId = Pair.create(address, priority);

            NCGeoOfferNotificationManager.this.mNearbyStoresLoadingInProgress.clearLoading(loadId);
            NCGeoOfferNotificationManager.this.mGeoOffersApiLoadingInProgress.clearLoading(loadId);

            NCGeoOfferNotificationManager.this.mMonitoredLocationsEntered = null;

            sendEventStoreOffersLoadFailed(address);
        }
    }

}
