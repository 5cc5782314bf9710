package com.obletix.ciapp.manager.geooffernotification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class serves as the service used by the {@link NCGeoOfferNotificationManager}.
 */
public class NCGeoOfferNotificationManagerService extends Service {

    /** Log tag used by this service. */
    private static final String MODULE = "NCGeoOfferNotification";


    // Intent Constants
    // --------------------------------------------------------------------------------------------

    /** The action string used to initiate location changed handling. */
    public static final String ACTION_LOCATION_CHANGED = "action.location.changed";

    /** The action string used to initiate monitored location entry handling. */
    public static final String ACTION_MONITORED_LOCATION_ENTERED = "action.monitored.location.entered";

    /** Extra string key associated with the just entered {@link LFAddressModel} JSON representation. */
    public static final String EXTRA_SERIALIZED_ADDRESS_MODEL = "extra.serialized.address.model";

    /** Extra string key associated with the list monitored {@link LFAddressModel} JSON representations. */
    public static final String EXTRA_SERIALIZED_LIST_ADDRESS_MODELS = "extra.serialized.list.address.model";


    // Static Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Call this to initiate location changed handling via {@link NCGeoOfferNotificationManagerService}.
     * @param appContext {@link Context} used to start the service.
     * @param address {@link LFAddressModel} that is the new location.
     */
    public static void startServiceOnLocationChanged(final Context appContext, final LFAddressModel address) {
        // A null context or address is logged as an assertion failure, and the service is not
        // started.
        if (appContext == null) {
            LFLog.assertFail(MODULE, "appContext cannot be null");
        } else if (address == null) {
            LFLog.assertFail(MODULE, "address cannot be null");
        } else {
            // Setup the intent with the correct action
            final Intent intent = new Intent(appContext, NCGeoOfferNotificationManagerService.class);
            intent.setAction(ACTION_LOCATION_CHANGED);

            // The address travels as a serialized string extra because the intent carries it to
            // the service. handleActionLocationChanged turns it back into a model.
            final String serializedAddressModel = address.serialize();
            intent.putExtra(EXTRA_SERIALIZED_ADDRESS_MODEL, serializedAddressModel);

            // Start the service to handle the location changed action
            appContext.startService(intent);
        }
    }

    /**
     * Initiates {@link NCGeoOfferNotificationManagerService} to start handling a change in monitored
     * locations (geofence) once a location has been entered.
     *
     * @param appContext Application Context instance used to call startService.
     * @param currentAddress The address model of the current location.
     * @param monitoredAddresses The address models of the monitored locations.
     */
    public static void startServiceOnMonitoredAddressEntered(final Context appContext,
                                                              final LFAddressModel currentAddress,
                                                              final List<LFAddressModel> monitoredAddresses) {
        if (appContext == null) {
            LFLog.assertFail(MODULE, "appContext cannot be null");
        } else if (currentAddress == null) {
            LFLog.assertFail(MODULE, "currentAddress cannot be null");
        } else if (monitoredAddresses == null) {
            // Only the list itself is checked for null. A null element would throw when it is
            // serialized below.
            LFLog.assertFail(MODULE, "monitoredAddresses cannot be null");
        } else {
            // Setup the intent with the correct action
            final Intent intent = new Intent(appContext, NCGeoOfferNotificationManagerService.class);
            intent.setAction(ACTION_MONITORED_LOCATION_ENTERED);

            // Serialize the list of monitored addresses
            final ArrayList<String> serializedMonitoredAddresses = new ArrayList<>();

            for (final LFAddressModel addressModel : monitoredAddresses) {
                final String serializedAddressModel = addressModel.serialize();

                serializedMonitoredAddresses.add(serializedAddressModel);
            }

            intent.putStringArrayListExtra(EXTRA_SERIALIZED_LIST_ADDRESS_MODELS, serializedMonitoredAddresses);

            // Serialize the just entered address
            final String serializedAddressModel = currentAddress.serialize();
            // Both extras must be present, because handleActionMonitoredLocationEntered ignores
            // the intent if either is missing.
            intent.putExtra(EXTRA_SERIALIZED_ADDRESS_MODEL, serializedAddressModel);

            // Start the service to handle the event
            appContext.startService(intent);
        }
    }


    /**
     * Stops the service if it is running.
     *
     * @param appContext Application Context instance used to call stopService
     * @return flag to indicate if there was a service that was successfully stopped.
     */
    public static boolean stopService(final Context appContext) {
        boolean isSuccess;

        if (appContext == null) {
            LFLog.assertFail(MODULE, "appContext cannot be null");
            isSuccess = false;
        } else {
            final Intent intent = new Intent(appContext, NCGeoOfferNotificationManagerService.class);

            // Stop the service explicitly in case it is still running
            isSuccess = appContext.stopService(intent);
        }

        return isSuccess;
    }


    // Service Overrides
    // --------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        LFLog.i(MODULE, "Service onCreate called.");
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Bind not supported. Return null.
        LFLog.i(MODULE, "Service onBind called. Binding is not supported!");
        // Returning null means no client can bind, so the service can only be driven through
        // startService with one of the two actions.
        return null;
    }

    /**
     * The service is starting, due to a call to startService() and is meant to handle intents.
     *
     * {@inheritDoc}
     *
     * Note that returning START_NOT_STICKY will cause the system to not recreate the service
     * after it is killed. If there was a started intent and the service
     * is killed, that intent will be lost.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        LFLog.i(MODULE, "Service onStartCommand called.");

        // Check for intent actions
        if (intent != null) {
            final String action = intent.getAction();

            // Determine if the action was for handling location changed or monitored location entered
            if (ACTION_LOCATION_CHANGED.equals(action)) {
                LFLog.i(MODULE, "Service onStartCommand action received: location changed.");

                handleActionLocationChanged(intent);
            } else if (ACTION_MONITORED_LOCATION_ENTERED.equals(action)) {
                LFLog.i(MODULE, "Service onStartCommand action received: monitored location entered.");

                handleActionMonitoredLocationEntered(intent);
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LFLog.i(MODULE, "Service onDestroy called.");
    }


    // Action Handlers
    // --------------------------------------------------------------------------------------------

    /**
     * Handles the location changed action using the address carried by the intent.
     */
    protected void handleActionLocationChanged(final Intent intent) {
        LFLog.v(MODULE, "Service handleActionLocationChanged.");

        if (intent == null) {
            LFLog.assertFail(MODULE, "Can't handle null intent");
        } else {
            final String data = intent.getStringExtra(EXTRA_SERIALIZED_ADDRESS_MODEL);

            // Ensure data exists
            if (data == null) {
                LFLog.v(MODULE, "Service handleActionLocationChanged - Missing intent extra data.");
            } else {
                // Deserialization can fail and return null. That case is only logged at verbose
                // level, and the manager is not called.
                final LFAddressModel addressModel = LFModel.deserialize(data, LFAddressModel.class);

                if (addressModel == null) {
                    LFLog.v(MODULE, "Service handleActionLocationChanged - Missing data required to call geoManager monitorStoresForLocation.");
                } else {
                    // Call the manager to handle this event
                    final NCGeoOfferNotificationManager geoManager = getGeoOfferNotificationManager();
                    // onStartCommand runs on the main thread, so this call runs there too.
                    final boolean result = geoManager.monitorStoresForLocation(addressModel,
                            NCGeoOfferNotificationManager.LoadGeoOfferPriority.LOW);
                    LFLog.v(MODULE, "Calling geoManager monitorStoresForLocation with result: " + (result
                            ? "true"
                            : "false"));
                }
            }
        }
    }

    /**
     * Handles the monitored location entered action using the addresses carried by the intent.
     */
    protected void handleActionMonitoredLocationEntered(final Intent intent) {
        LFLog.v(MODULE, "Service handleActionMonitoredLocationEntered.");

        if (intent == null) {
            LFLog.assertFail(MODULE, "Can't handle null intent");
        } else {
            final String currentAddressData = intent.getStringExtra(EXTRA_SERIALIZED_ADDRESS_MODEL);
            final ArrayList<String> monitoredAddressesData = intent.getStringArrayListExtra(EXTRA_SERIALIZED_LIST_ADDRESS_MODELS);

            // Ensure necessary data exists
            if (currentAddressData == null || monitoredAddressesData == null) {
                LFLog.v(MODULE, "Service handleActionMonitoredLocationEntered - Missing intent extra data.");
            } else {
                final LFAddressModel addressModel = LFModel.deserialize(currentAddressData, LFAddressModel.class);
                // Pre-sized to the number of serialized entries, which is the most that can
                // survive deserialization.
                final ArrayList<LFAddressModel> monitoredAddresses = new ArrayList<>(monitoredAddressesData.size());

                // De-serialize the monitored address entries.
                for (String serializedAddressModel : monitoredAddressesData) {
                    LFAddressModel monitoredAddressesModel = LFModel.deserialize(serializedAddressModel, LFAddressModel.class);

                    // Entries that fail to deserialize are dropped, and the rest are still passed
                    // to the manager.
                    if (monitoredAddressesModel != null) {
                        monitoredAddresses.add(monitoredAddressesModel);
                    } else {
                        LFLog.v(MODULE, "Service handleActionMonitoredLocationEntered - Could not de-serialize a monitored address model.");
                    }
                }

                // The manager is called only with a current address and at least one monitored
                // address. If every entry failed to deserialize, nothing is handled.
                if (addressModel == null || monitoredAddresses.size() == 0) {
                    LFLog.v(MODULE, "Service handleActionMonitoredLocationEntered - Missing data required to call geoManager handleMonitoredLocationEntered.");
                } else {
                    // Call the manager to handle this event
                    final NCGeoOfferNotificationManager geoManager = getGeoOfferNotificationManager();
                    final boolean result = geoManager.handleMonitoredLocationEntered(addressModel, monitoredAddresses);
                    LFLog.v(MODULE, "Service handleActionMonitoredLocationEntered - Calling geoManager handleMonitoredLocationEntered with result: " + (result
                            ? "true"
                            : "false"));
                }
            }
        }
    }


    // Protected Methods
    // --------------------------------------------------------------------------------------------

    /**
     * @return {@link NCGeoOfferNotificationManager} instance to be used for handling events associated
     *      with the service.
     */
    protected NCGeoOfferNotificationManager getGeoOfferNotificationManager() {
        // Utilize the Singleton instance of the Manager
        return NCManagerFactory.getInstance().getGeoOfferNotificationManager();
    }

}
