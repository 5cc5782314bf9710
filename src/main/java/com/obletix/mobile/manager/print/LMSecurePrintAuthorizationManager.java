package com.obletix.mobile.manager.print;

import android.content.Context;
import android.util.Log;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.print.loader.LMRegistrationStatusLoader;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ResponseData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Determines whether a device is authorized to use the Secure Printing Service for Print Redeem.
 */
public class LMSecurePrintAuthorizationManager {

    public static final String EVENT_PRINT_HARDWARE_ID_LOAD_SUCCESS = "event.print.hardware.id.load.success";
    public static final String EVENT_PRINT_HARDWARE_ID_LOAD_FAILED = "event.print.hardware.id.load.failed";
    public static final String EVENT_PRINT_HARDWARE_AUTHORIZATION_CHANGED = "event.print.hardware.authorization.changed";
    public static final String EVENT_PRINT_HARDWARE_AUTHORIZATION_FAILED = "event.print.hardware.authorization.failed";

    public static final String EVENT_DATA_KEY_PRINT_HARDWARE_ID = "event.print.data.key.hardware.id";
    public static final String EVENT_DATA_KEY_PRINT_HARDWARE_AUTHORIZATION_RESULT = "event.print.data.key.hardware.authorization";

    // --------------------------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------------------------
    /** Persistence key for retrieving the hardware ID which is used to register this device */
    protected static final String SETTING_PRINT_HARDWARE_ID = "LMSecurePrintAuthorizationManager.setting.PrintHardwareId";

    private LMNetQueueManager mNetQueueManager;
    private LMRegistrationStatusLoader mRegistrationStatusLoader;
    private LMAppSettingsManager mAppSettingsManager;
    private LMConfigurationManager mConfigManager;
    private Context mContext;

    // Printing Hardware ID to uniquely identify the device for print authorization registration
    private String mPrintHardwareId;
    private LicenseChecker mLicenseChecker;
    private Policy mPolicy;

    /** Keeps track of authorization state / results coming into this class */
    private PrintHardwareIdAuthorizationStatus mPrintAuthStatus = PrintHardwareIdAuthorizationStatus.UNKNOWN;

    /** Record how many times to retry looking up our smsRegistrationResponse */
    private int mRegistrationStatusRetryCount;
    private int mRegistrationStatusRetryWaitTimeInSeconds;

    private LMEventManager mEventManager;

    private ScheduledExecutorService mExecutorService;

    /** True while we're trying to determine our authorization status */
    private Boolean mLoadStatusInProgress;

    /**
     * Constructor.
     * @param context The application context for the current instance of the app.
     * @param appSettingsManager The App Settings Manager currently instantiated.
     * @param configManager The configuration manager.
     */
    public LMSecurePrintAuthorizationManager(Context context,
                                             LMAppSettingsManager appSettingsManager,
                                             LMConfigurationManager configManager,
                                             LMNetQueueManager netQueueManager,
                                             LMEventManager eventManager) {
        Validate.notNull(context, "<context> cannot be null!");
        Validate.notNull(appSettingsManager, "<appSettingsManager> cannot be null!");
        Validate.notNull(configManager, "<configManager> cannot be null!");
        Validate.notNull(netQueueManager, "<netQueueManager> cannot be null!");
        Validate.notNull(eventManager, "<eventManager> cannot be null!");

        mContext = context;
        mAppSettingsManager = appSettingsManager;
        mConfigManager = configManager;
        mNetQueueManager = netQueueManager;

        mEventManager = eventManager;

        // One worker thread, so scheduled status polls run one after another and never overlap.
        mExecutorService = newScheduledExecutorService();

        mLoadStatusInProgress = false;
    }

    /**
     * Checks to see if the current device supports authorization.
     * @param context Context of the app reporting to the server.
     * @return True if "yes", false if "no".
     */
    public static boolean isAuthorizationSupported(Context context) {
        // Look to see if the device has SMS capability or not
        return LMSmsRegistrationService.isSmsSupported(context);
    }

    /**
     * Retrieves the Print Hardware ID stored on this device.
     * @return The stored value or null if the PrintHardwareId has not been pulled yet.
     */
    public String retrievePrintHardwareId() {
        // Falls back to the persisted setting once, then caches it. Null means no id has been
        // stored yet, and the next call reads the setting again.
        if (mPrintHardwareId == null) {
            // Try and pull it if it's not presently available to us internally in our class
            mPrintHardwareId = mAppSettingsManager.getStringValueForKey(SETTING_PRINT_HARDWARE_ID);
        }

        return mPrintHardwareId;
    }

    /**
     * Calls to the Google Play Licensing Service to attempt to update LMSecurePrintAuthorizationManager state.
     *
     * Will set mPrintHardwareId and broadcast its EVENT_PRINT_HARDWARE_ID_LOAD_SUCCESS event notification.
     * @return True if the call kicked off successfully.
     */
    public boolean loadPrintHardwareId() {
        String licenseKey = getLicenseKey();

        // Kept in a field because GooglePlayLicenseCheckCallback.allow casts it back to
        // LMDeviceRegistrationPolicy to read the response data, so it must stay that type.
        mPolicy = new LMDeviceRegistrationPolicy();
        mLicenseChecker = new LicenseChecker(mContext, mPolicy, licenseKey);

        // Calling LicenseChecker.checkAccess generates network traffic and must
        // not be called on the app's main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
            GooglePlayLicenseCheckCallback licenseCheckCallback = new GooglePlayLicenseCheckCallback();
            mLicenseChecker.checkAccess(licenseCheckCallback);
            }
        }).start();

       // Only reports that the background thread was started. The license result arrives later
       // through GooglePlayLicenseCheckCallback, on another thread.
       return true;
    }

    /**
     * Retrieves the Print Hardware ID Status, reflecting what we know about this device's registration authorization
     * state as of now.
     * @return Print Hardware ID Status for this device.
     */
    public PrintHardwareIdAuthorizationStatus retrievePrintHardwareAuthorizationStatus() {
        return mPrintAuthStatus;
    }

    /**
     * Kicks off a callout to the Secure Print Web Service to determine if this device has,
     * for sure, been registered for Secure Printing.
     *
     * Loads this device's Print Hardware ID first if it is not yet available.
     * @return True if the callout kicked off successfully.
     */
    public boolean loadPrintHardwareAuthorizationStatus() {
        boolean kickedOffOK = false;

        // Only one status load runs at a time. While this flag is set, further calls return false
        // and start nothing. It is cleared only in handleAuthorizationComplete, which
        // handleAuthorizationFailed also calls.
        if (!mLoadStatusInProgress) {
            mLoadStatusInProgress = true;

            if (retrievePrintHardwareId() == null) {
                // With no stored id, the license check runs first.
                // GooglePlayLicenseCheckCallback.allow then sees this flag still set and starts
                // the status loader itself.
                kickedOffOK = loadPrintHardwareId();  // status check continues once the id is loaded
            } else {
                // Returns false if the request could not be formed or queued.
                kickedOffOK = startPrintHardwareIdStatusLoader();
                if (!kickedOffOK) {
                    handleAuthorizationComplete();
                }
            }
        }

        return kickedOffOK;
    }

    /**
     * Set the print hardware id to the value provided
     * @param printHardwareId
     */
    private void setPrintHardwareId(String printHardwareId) {
        mPrintHardwareId = printHardwareId;
    }

    /**
     * Starts the LMRegistrationStatusLoader as an async task to retrieve registration status
     * @return True if the loader was queued.
     */
    private boolean startPrintHardwareIdStatusLoader() {
        boolean loaderStarted = false;

        // Perform the authorization check with the Secure Print Web Service
        mRegistrationStatusLoader = setupPrintHardwareIdStatusLoader();
        // The request is built from mPrintHardwareId, which must already be loaded at this point.
        if (!mRegistrationStatusLoader.formRequest(mPrintHardwareId)) {
            Log.d("LFPrinting", "formRequest failed");
        } else if (!mNetQueueManager.cutInLineForLoader(mRegistrationStatusLoader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH)) {
            Log.d("LFPrinting", "startFetch failed");
        } else {
            loaderStarted = true;
        }

        return loaderStarted;
    }

    /** Get the public license key to use when talking to the Google Play License Library */
    private String getLicenseKey() {
        return "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    }

    /**
     * Setup print hardware id status loader to be used to execute the request, but do not start the request
     */
    private LMRegistrationStatusLoader setupPrintHardwareIdStatusLoader() {
        LMManagerFactory mmf = LMManagerFactory.getInstance();

        // Use the loader version of the authorization request to process the response that
        // comes back asynchronously.
        LMRegistrationStatusLoader loader =
                new LMRegistrationStatusLoader(mmf.getConfigurationManager(),
                                               mmf.getDeviceManager(),
                                               mmf.getApplicationManager());
        loader.setListener(new PrintHardwareIdStatusLoaderListener());
        return loader;
    }

    /**
     * Setup SMS registration status loader to be use to execute the request, but do not start the request
     */
    private LMRegistrationStatusLoader setupSmsRegistrationStatusLoader() {
        LMManagerFactory mmf = LMManagerFactory.getInstance();

        // Use the loader version of the authorization request to process the response that
        // comes back asynchronously.
        LMRegistrationStatusLoader loader =
                new LMRegistrationStatusLoader(mmf.getConfigurationManager(),
                        mmf.getDeviceManager(),
                        mmf.getApplicationManager());
        loader.setListener(new SmsRegistrationStatusLoaderListener());
        return loader;
    }

    /**
     * Submits text message registration
     */
    private boolean submitSmsRegistration() {

        // A new service and listener are created for each registration SMS.
        LMSmsRegistrationService smsRegistrationService = setupSmsRegistrationService();
        smsRegistrationService.sendRegistrationSms(mPrintHardwareId);

        return true;
    }

    private LMSmsRegistrationService setupSmsRegistrationService() {
        LMSmsRegistrationService smsRegistrationService = new LMSmsRegistrationService(mContext, mConfigManager);
        smsRegistrationService.setListener(new SmsSubmissionListener());

        return smsRegistrationService;
    }

    /** Handles the registration status returned after the registration SMS was sent */
    private void handleSmsRegistrationStatusResponse(int smsRegistrationResponse) {
        // Here -1 means registration is still pending, so the flow keeps polling rather than
        // completing. Any value other than 1 or 14 leaves the status as it was, but still
        // completes the load and posts the change event.
        if (smsRegistrationResponse == -1) {
            // Registration still in process, check again later
            retrySmsRegistrationStatusCheck();
        } else {
            switch (smsRegistrationResponse) {
                case 1:
                    mPrintAuthStatus = PrintHardwareIdAuthorizationStatus.AUTHORIZED;
                    break;

                case 14:
                    mPrintAuthStatus = PrintHardwareIdAuthorizationStatus.NOT_AUTHORIZED;
                    break;

                default:
                    break;
            }
            handleAuthorizationComplete();
            handleAuthorizationStatusChanged();
        }
        // The loader is released after each response. CheckSmsRegistrationStatusRunnable creates a
        // new one for the next poll.
        mRegistrationStatusLoader.setListener(null);
        mRegistrationStatusLoader = null;
    }

    private void handleAuthorizationStatusChanged() {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(EVENT_DATA_KEY_PRINT_HARDWARE_AUTHORIZATION_RESULT, mPrintAuthStatus);
        mEventManager.post(EVENT_PRINT_HARDWARE_AUTHORIZATION_CHANGED, eventData);
    }

    private void handleAuthorizationComplete() {
        // Clears the retry budget so a later SMS flow starts from the configured count again.
        mRegistrationStatusRetryCount = 0;
        mLoadStatusInProgress = false;
    }

    private void handleAuthorizationFailed() {
        handleAuthorizationComplete();
        mEventManager.post(EVENT_PRINT_HARDWARE_AUTHORIZATION_FAILED, null);
    }

    /**
     * Submit a new request to retrieve the status of this print hardware id
     */
    private void retrySmsRegistrationStatusCheck() {


        // Pre-decrement: with a configured count of N, at most N status checks run in total,
        // counting the first one scheduled after the SMS is sent. For example, N = 3 gives checks
        // at count 3, 2 and 1; the third pending answer takes the count to 0 and fails. With N of
        // 0 or 1, the first pending answer fails at once.
        if (--mRegistrationStatusRetryCount > 0) {
            // Each poll waits the configured number of seconds before it runs.
            mExecutorService.schedule(new CheckSmsRegistrationStatusRunnable(), mRegistrationStatusRetryWaitTimeInSeconds,
                    TimeUnit.SECONDS);
        } else {
            Log.d("LFPrinting", "SMS registration timeout");
            handleAuthorizationFailed();
        }
    }

    /**
     * Creates new scheduled executor service. Template pattern hook to make method mockable.
     * @return Scheduled executor service instance.
     */
    protected ScheduledExecutorService newScheduledExecutorService() {
        return Executors.newSingleThreadScheduledExecutor();
    }

    // --------------------------------------------------------------------------------------------
    // Inner Classes
    // --------------------------------------------------------------------------------------------
    /**
     * Enum class to specify the status of the Print Hardware ID.
     */
    public enum PrintHardwareIdAuthorizationStatus {
        /** This status should be used before this class's logic is sure of whether or not this device is registered
         * (or so on). */
        UNKNOWN,
        /**
         * The device's Hardware ID is not registered and therefore is definitely not authorized to use
         * the Secure Print Web Service.
         */
        NOT_REGISTERED,
        /** This Hardware ID is not authorized. */
        NOT_AUTHORIZED,
        /** This Hardware ID cannot be registered because the authorization method is not supported
         * by the registration web service  */
        NOT_AUTHORIZED_AUTHORIZATION_METHOD_NOT_SUPPORTED,
        /** The device's Hardware ID is registered and definitely authorized to use the Secure Print Web Service. */
        AUTHORIZED
    }

    protected class SmsRegistrationStatusLoaderListener implements LFLoader.LFLoaderListener<Integer> {
        @Override
        public void onLoaderSuccess(LFLoader<Integer> loader, Integer response) {
            handleSmsRegistrationStatusResponse(response);
        }

        @Override
        public void onLoaderFailure(LFLoader<Integer> loader, LFError error) {
            // A network failure uses up one retry, just like a pending answer.
            retrySmsRegistrationStatusCheck();
        }
    }

    /**
     * Listener class to wait for callbacks of our print hardware id registration status
     */
    protected class PrintHardwareIdStatusLoaderListener implements LFLoader.LFLoaderListener<Integer> {
        @Override
        public void onLoaderSuccess(LFLoader loader, Integer response) {
            // 1 maps to AUTHORIZED and 14 to NOT_AUTHORIZED, and both end the load. -1 means not
            // registered: the load stays in progress because the SMS registration flow carries it
            // on.
            switch (response) {
                case 1:
                    mPrintAuthStatus = PrintHardwareIdAuthorizationStatus.AUTHORIZED;
                    handleAuthorizationComplete();
                    break;

                case 14:
                    mPrintAuthStatus = PrintHardwareIdAuthorizationStatus.NOT_AUTHORIZED;
                    handleAuthorizationComplete();
                    break;

                case -1:
                    // Not registered yet, send the registration SMS
                    mPrintAuthStatus = PrintHardwareIdAuthorizationStatus.NOT_REGISTERED;
                    submitSmsRegistration();
                    break;

                default:
                    handleAuthorizationComplete();
                    break;
            }

           // Posted for every successful response, so listeners also see the intermediate
           // NOT_REGISTERED state before the SMS flow finishes.
           handleAuthorizationStatusChanged();
           // The loader is detached and dropped after each response. Every later check builds a
           // fresh loader.
           mRegistrationStatusLoader.setListener(null);
           mRegistrationStatusLoader = null;
        }

        @Override
        public void onLoaderFailure(LFLoader loader, LFError error) {
            handleAuthorizationFailed();
            mRegistrationStatusLoader.setListener(null);
            mRegistrationStatusLoader = null;
        }
    }

    private class GooglePlayLicenseCheckCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int reason) {
            // This cast holds only because loadPrintHardwareId always builds mPolicy as an
            // LMDeviceRegistrationPolicy.
            ResponseData responseData = ((LMDeviceRegistrationPolicy) mPolicy).getResponseData();

            if (responseData == null) {
                // No response data to update status with
                Log.e("LFPrinting", "no response from license server");
                // The id-load failure event is always posted. The authorization failure event is
                // posted only if a status load was waiting on this id.
                mEventManager.post(EVENT_PRINT_HARDWARE_ID_LOAD_FAILED, null);

                if (mLoadStatusInProgress) {
                    handleAuthorizationFailed();
                }

                return;
            }

            // The license response's userId becomes the hardware id for this instance. It is held
            // in memory here and not written to SETTING_PRINT_HARDWARE_ID.
            setPrintHardwareId(responseData.userId);
            Log.d("LFPrinting", "Licensed: " + mPrintHardwareId);

            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(EVENT_DATA_KEY_PRINT_HARDWARE_ID, mPrintHardwareId);
            mEventManager.post(EVENT_PRINT_HARDWARE_ID_LOAD_SUCCESS,
                         eventData);

           // Continues to the web service check only when this license call came from
           // loadPrintHardwareAuthorizationStatus. A direct loadPrintHardwareId just posts the id
           // event.
           if (mLoadStatusInProgress) {
               boolean kicked = startPrintHardwareIdStatusLoader();
               if (!kicked) {
                   handleAuthorizationFailed();
               }
           }
        }

        // The other thread moves along asynchronously with a call to either
        // the .allow(...) method of the callback with a positive ('allowed')
        // response or the .dontAllow(...) method when the response isn't positive.
        // These method callbacks occur on a background thread (not the same one
        // that calls checkAccess(...) on the LicenseChecker instance).
        @Override
        public void dontAllow(int reason) {
            Log.d("LFPrinting", "unlicensed");
            mEventManager.post(EVENT_PRINT_HARDWARE_ID_LOAD_FAILED, null);

            if (mLoadStatusInProgress) {
                handleAuthorizationFailed();
            }
        }

        // Called when the license check could not be completed; treated the same
        // way as an unlicensed response.
        @Override
        public void applicationError(int errorCode) {
            Log.d("LFPrinting", "licensing error");
            mEventManager.post(EVENT_PRINT_HARDWARE_ID_LOAD_FAILED, null);

            if (mLoadStatusInProgress) {
                handleAuthorizationFailed();
            }
        }
    }

    private class CheckSmsRegistrationStatusRunnable implements Runnable {

        @Override
        public void run() {
            // Retry submitted request
            mRegistrationStatusLoader = setupSmsRegistrationStatusLoader();
            // Failing to form or queue a poll ends the whole load as failed, without further
            // retries.
            if (!mRegistrationStatusLoader.formRequest(mPrintHardwareId)) {
                Log.d("LFPrinting", "formRequest failed");
                handleAuthorizationFailed();
            } else if (!mNetQueueManager.cutInLineForLoader(mRegistrationStatusLoader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH)) {
                Log.d("LFPrinting", "startFetch failed");
                handleAuthorizationFailed();
            }
        }

    }

    private class SmsSubmissionListener implements LMSmsRegistrationService.ISmsSubmissionListener {

        @Override
        public void success(int intMsg, String message) {
            Log.i("LFPrinting", "registration sms success = " + intMsg + " message = " + message);

            // Get the retry count and the retry wait time from config
            mRegistrationStatusRetryCount = mConfigManager.getIntValueForKey("mobile.printing.registration.retry.count");
            mRegistrationStatusRetryWaitTimeInSeconds = mConfigManager.getIntValueForKey("mobile.printing.registration.retry.wait.seconds");

            // Now submit the request for an authorization status
            mExecutorService.schedule(new CheckSmsRegistrationStatusRunnable(), mRegistrationStatusRetryWaitTimeInSeconds,
                    TimeUnit.SECONDS);
        }

        @Override
        public void failure(int intMsg, String message) {
            Log.i("LFPrinting", "registration sms failure = " + intMsg + " message = " + message);
            handleAuthorizationFailed();
        }

    }
}
