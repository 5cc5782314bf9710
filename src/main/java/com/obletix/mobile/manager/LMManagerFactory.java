package com.obletix.mobile.manager;

import android.app.Application;
import android.app.Service;
import android.content.Context;

import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedOfferManager;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.config.LMUserSettingsManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.manager.list.LMListManager;
import com.obletix.mobile.manager.localoffer.LMLocalOfferManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.obletix.mobile.manager.monitor.performance.LMPerformanceMonitor;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.offers.codes.LMCouponCodeManager;
import com.obletix.mobile.manager.offers.mix.LMMixOfferManager;
import com.obletix.mobile.manager.print.LMPrinterManager;
import com.obletix.mobile.manager.print.LMSecurePrintAuthorizationManager;
import com.obletix.mobile.manager.printableoffer.LMPrintableOfferManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.savingscard.LMSavingsCardOfferManager;
import com.obletix.mobile.manager.showandsave.LMShowAndSaveOfferManager;
import com.obletix.mobile.manager.storage.LMDocStorageManager;
import com.obletix.mobile.manager.storage.LMSecureStorageManager;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;
import com.obletix.mobile.manager.store.LMStoreManager;

/**
 * Main factory class to instantiate all the manager classes.
 *
 */
public class LMManagerFactory {

    /**
     * Delegate interface for handling the default values configuration task.
     */
    public interface LMManagerFactoryDelegate {
        /**
         * When the configuration manager is initialized, we need the default values that are shipped along
         * with the application.
         *
         * @return The Resource ID corresponding to the default values resource.
         */
        int getConfigurationManagerDefaultValuesResId();
    }

    /**
     * Shared instance. The first getSingleton() call creates it, and it is kept until
     * setSingleton() replaces it.
     */
    private static LMManagerFactory mInstance;

    /**
     * Context passed to every manager constructor that takes one. It stays null until setup()
     * runs, and getInstance() checks it before returning the factory.
     */
    private Context mApp;
    /**
     * Read only when the configuration manager is first built. setupFactory writes it in the same
     * step as mApp and first checks that neither is null.
     */
    private LMManagerFactoryDelegate mFactoryDelegate;

    /**
     * Each getter creates its manager on first use and then reuses it. Nothing clears these
     * fields, so a later setup() does not rebuild managers that already hold the earlier context.
     */
    private LMAccountManager mAccountManager;
    private LMApplicationManager mApplicationManager;
    private LMConfigurationManager mConfigurationManager;
    private LMAppSettingsManager mAppSettingsManager;
    private LMUserSettingsManager mUserSettingsManager;
    private LMEventManager mEventManager;
    private LMImageCacheManager mImageCacheManager;
    private LMLocationManager mLocationManager;
    private LMNetQueueManager mNetQueueManager;
    private LMPerformanceMonitor mPerformanceManager;
    private LMPrinterManager mPrinterManager;
    private LMSecurePrintAuthorizationManager mSecurePrintAuthorizationManager;
    private LMReachabilityManager mReachabilityManager;
    private LMDocStorageManager mDocStorageManager;
    private LMSecureStorageManager mSecureStorageManager;
    private LMDatabaseStorageManager mDatabaseStorageManager;
    private LMDeviceManager mDeviceManager;
    private LMListManager mListManager;
    private LMCardLinkedOfferManager mCardLinkedOfferManager;
    private LMLocalOfferManager mLocalOfferManager;
    private LMSavingsCardOfferManager mSavingsCardOfferManager;
    private LMCouponCodeManager mCouponCodeManager;
    private LMShowAndSaveOfferManager mShowAndSaveOfferManager;
    private LMPrintableOfferManager mPrintableOfferManager;
    private LMStoreManager mStoreManager;
    private LMMixOfferManager mMixOfferManager;

    /**
     * This and the static setup methods lock the class object, while the instance getters lock the
     * factory itself. The Validate.notNull check on mApp is there so callers reach the managers
     * only after setup(app, delegate).
     */
    public synchronized static LMManagerFactory getInstance() {
        final LMManagerFactory factory = getSingleton();
        Validate.notNull(
            factory.mApp,
            "LMManagerFactory must be initialized with " +
                "LMManagerFactory.setup(app, delegate) first!");
        return factory;
    }

    /**
     * Calling setup() again replaces the context and delegate. Managers created before that keep
     * the values they were built with.
     */
    public synchronized static void setup(Application app, LMManagerFactoryDelegate delegate) {
        setupFactory(app, delegate);
    }

    /**
     * Variant for a Service context. It follows the same replacement rules as the Application
     * overload.
     */
    public synchronized static void setup(Service service, LMManagerFactoryDelegate delegate) {
        setupFactory(service, delegate);
    }

    /**
     * Both arguments are checked before anything is written, so a rejected call leaves the earlier
     * context and delegate in place.
     */
    private static void setupFactory(Context context, LMManagerFactoryDelegate factoryDelegate) {
        Validate.notNull(context, "<context> must not be null!");
        Validate.notNull(factoryDelegate, "<delegate> must not be null!");

        final LMManagerFactory factory = getSingleton();
        factory.mApp = context;
        factory.mFactoryDelegate = factoryDelegate;
    }

    /**
     * Creates the instance without requiring setup(). setupFactory depends on this to have an
     * object to fill in.
     */
    private static synchronized LMManagerFactory getSingleton()
    {
        if (mInstance == null) {
            mInstance = new LMManagerFactory();
        }
        return mInstance;
    }

    /**
     * Package-private hook that swaps the shared instance. Passing null makes the next call build
     * a fresh factory with no context, so getInstance() fails its check until setup() runs again.
     */
    static synchronized void setSingleton(LMManagerFactory newInstance)
    {
        mInstance = newInstance;
    }

    private LMManagerFactory() {
    }

    /**
     * Gets an LMAccountManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Account Manager
     */
    public synchronized LMAccountManager getAccountManager() {
        // Getters call each other to build dependencies, and a field is assigned only after its
        // constructor returns. A dependency chain that led back to a getter still in progress
        // would recurse until the stack overflows, because the reentrant lock does not stop it.
        // Today the chains end without looping: configuration needs net queue and secure storage;
        // secure storage needs doc storage and application; application needs app settings and
        // device.
        if (mAccountManager == null) {
            // Arguments are evaluated left to right. The configuration manager and its chain are
            // therefore built first, before the account manager itself.
            mAccountManager = new LMAccountManager(
                getConfigurationManager(),
                getSecureStorageManager(),
                getNetQueueManager(),
                getEventManager(),
                getDeviceManager(),
                getApplicationManager());
        }

        return mAccountManager;
    }

    /**
     * Gets an LMApplicationManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Application Manager
     */
    public synchronized LMApplicationManager getApplicationManager() {
        if (mApplicationManager == null) {
            // Captures mApp as it is at creation. A later setup() does not reach this instance.
            mApplicationManager = new LMApplicationManager(mApp, getAppSettingsManager(), getDeviceManager());
        }
        return mApplicationManager;
    }

    /**
     * Gets an LMDeviceManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Device Manager
     */
    public synchronized LMDeviceManager getDeviceManager() {
        if (mDeviceManager == null) {
            mDeviceManager = new LMDeviceManager();
        }
        return mDeviceManager;
    }

    /**
     * Gets a Card-Linked Offer Manager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Card-Linked Offer Manager
     */
    public synchronized LMCardLinkedOfferManager getCardLinkedOfferManager() {
        if (mCardLinkedOfferManager == null) {
            // Going through getAccountManager() can create most of the shared managers as a side
            // effect, including configuration and secure storage.
            mCardLinkedOfferManager = new LMCardLinkedOfferManager(getNetQueueManager(),
                                                                   getEventManager(),
                                                                   getConfigurationManager(),
                                                                   getDatabaseStorageManager(),
                                                                   getAccountManager(),
                                                                   getAppSettingsManager(),
                                                                   getDeviceManager(),
                                                                   getApplicationManager()
                                                                   );
        }
        return mCardLinkedOfferManager;
    }

    /**
     * Gets an LMAppSettingsManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the App Settings Manager
     */
    public synchronized LMAppSettingsManager getAppSettingsManager() {
        if (mAppSettingsManager == null) {
            // Uses the context current at first call. Application, location, image cache and
            // printer managers all share this one instance.
            mAppSettingsManager = new LMAppSettingsManager(mApp);
        }
        return mAppSettingsManager;
    }

    /**
     * Gets an LMConfigurationManager instance. If the object has not
     * been instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     * <p/>
     * The default values resource ID is taken from the delegate passed to setup().
     *
     * @return the configuration manager
     */
    public synchronized LMConfigurationManager getConfigurationManager() {
        if (mConfigurationManager == null) {
            // The delegate is asked for the default-values resource ID only here, once. The ID
            // returned at this moment fixes the defaults for this manager's lifetime.
            mConfigurationManager = new LMConfigurationManager(  mApp,
                mFactoryDelegate.getConfigurationManagerDefaultValuesResId(),
                getNetQueueManager(),
                getSecureStorageManager()
            );
        }

        return mConfigurationManager;
    }

    /**
     * Gets an LMUserSettingsManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the User Settings Manager
     */
    public synchronized LMUserSettingsManager getUserSettingsManager() {
        if (mUserSettingsManager == null) {
            mUserSettingsManager = new LMUserSettingsManager(mApp);
        }
        return mUserSettingsManager;
    }

    /**
     * Gets an LMEventManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Event Manager
     */
    public synchronized LMEventManager getEventManager() {
        if (mEventManager == null) {
            mEventManager = new LMEventManager();
        }

        return mEventManager;
    }

    /**
     * Gets an LMImageCacheManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Image Cache Manager
     */
    public synchronized LMImageCacheManager getImageCacheManager() {
        if (mImageCacheManager == null) {
            mImageCacheManager = new LMImageCacheManager(getDocStorageManager(), getNetQueueManager(),
                getEventManager(), getAppSettingsManager());
        }

        return mImageCacheManager;
    }

    /**
     * Gets a LMSavingsCardOfferManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Savings Card Offer Manager
     */
    public synchronized LMSavingsCardOfferManager getSavingsCardOfferManager() {
        if (mSavingsCardOfferManager == null) {
            mSavingsCardOfferManager = new LMSavingsCardOfferManager(getNetQueueManager(),
                getEventManager(), getAppSettingsManager(), getDatabaseStorageManager(),
                getConfigurationManager(), getAccountManager(), getDeviceManager(), getApplicationManager());
        }

        return mSavingsCardOfferManager;
    }

    /**
     * Gets a LMLocalOfferManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Local Offer Manager
     */
    public synchronized LMLocalOfferManager getLocalOfferManager() {
        if (mLocalOfferManager == null) {
            mLocalOfferManager = new LMLocalOfferManager(getNetQueueManager(), getEventManager(),
                getAppSettingsManager(), getDatabaseStorageManager(), getConfigurationManager(),
                getLocationManager(), getDeviceManager(), getApplicationManager());
        }

        return mLocalOfferManager;
    }

    /**
     * Gets an LMLocationManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Location Manager
     */
    public synchronized LMLocationManager getLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = new LMLocationManager(mApp, getEventManager(), getAppSettingsManager(),
                                                     getDatabaseStorageManager());
        }
        return mLocationManager;
    }

    /**
     * Gets an LMNetQueueManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Network Queueing Manager
     */
    public synchronized LMNetQueueManager getNetQueueManager() {
        if (mNetQueueManager == null) {
            mNetQueueManager = new LMNetQueueManager();
        }
        return mNetQueueManager;
    }

    /**
     * Gets an LMPerformanceMonitor instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the performance manager.
     */
    public synchronized LMPerformanceMonitor getPerformanceManager() {
        if (mPerformanceManager == null) {
            // Creating the monitor also creates the configuration manager and everything it
            // depends on, through the lookup below.
            mPerformanceManager = new LMPerformanceMonitor(getDocStorageManager());

            // The logging flag is read once, when the monitor is first created. Changing the
            // configuration value later does not enable or disable an existing monitor.
            boolean perfLoggingEnabled = getConfigurationManager()
                .getBooleanValueForKey("LMPerformanceManagerEnablePerformanceLoggingKey");

            mPerformanceManager.setEnabled(perfLoggingEnabled);
        }
        return mPerformanceManager;
    }

    /**
     * Gets an LMPrinterManager instance. If the object has not been instantiated
     * yet, it will instantiate it first and return the object. Otherwise it just
     * returns the previously instantiated object.
     *
     * @return the printer manager
     */
    public synchronized LMPrinterManager getPrinterManager() {
        if (mPrinterManager == null) {
            // Receives the context and configuration as they are on first call. Later setup()
            // calls do not change them.
            mPrinterManager = new LMPrinterManager(mApp, getConfigurationManager(),
                                                   getAppSettingsManager(), getNetQueueManager());
        }
        return mPrinterManager;
    }

    /**
     * Gets an LMSecurePrintAuthorizationManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Secure Print Authorization Manager
     */
    public synchronized LMSecurePrintAuthorizationManager getSecurePrintAuthorizationManager() {
        if (mSecurePrintAuthorizationManager == null) {
            mSecurePrintAuthorizationManager = new LMSecurePrintAuthorizationManager(mApp,
                getAppSettingsManager(), getConfigurationManager(),
                getNetQueueManager(), getEventManager());
        }
        return mSecurePrintAuthorizationManager;
    }

    /**
     * Gets an LMReachabilityManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Reachability Manager
     */
    public synchronized LMReachabilityManager getReachabilityManager() {
        if (mReachabilityManager == null) {
            mReachabilityManager = new LMReachabilityManager(getEventManager());
            // startMonitoring runs only once, with the context current at creation. Later calls
            // return the same instance without calling it again.
            mReachabilityManager.startMonitoring(mApp);
        }
        return mReachabilityManager;
    }

    /**
     * Gets an LMDocStorageManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Document Manager
     */
    public synchronized LMDocStorageManager getDocStorageManager() {
        if (mDocStorageManager == null) {
            mDocStorageManager = new LMDocStorageManager(mApp);
        }
        return mDocStorageManager;
    }

    /**
     * Gets an LMSecureStorageManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Secure Storage Manager
     */
    public synchronized LMSecureStorageManager getSecureStorageManager() {
        if (mSecureStorageManager == null) {
            // Depends on the application manager, which in turn builds app settings and device.
            // None of these may depend back on secure storage, or the recursion described above
            // would occur.
            mSecureStorageManager = new LMSecureStorageManager(mApp, getDocStorageManager(),
                                                               getApplicationManager());
        }
        return mSecureStorageManager;
    }

    /**
     * Gets an LMDatabaseStorageManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     * <p/>
     * The database is opened on every call before the manager is returned.
     *
     * @return the Database Storage Manager
     */
    public synchronized LMDatabaseStorageManager getDatabaseStorageManager() {
        if (mDatabaseStorageManager == null) {
            mDatabaseStorageManager = new LMDatabaseStorageManager(mApp);
        }

        // open() runs on every call, not only the first. Each getter that passes this manager into
        // a constructor triggers another open() on the same instance.
        mDatabaseStorageManager.open();
        return mDatabaseStorageManager;
    }

    /**
     * Gets an LMListManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the List Manager
     */
    public synchronized LMListManager getListManager() {
        if (mListManager == null) {
            // Receives the database manager after open() has been called on it.
            mListManager = new LMListManager(getDatabaseStorageManager());
        }

        return mListManager;
    }

    /**
     * Gets an LMPrintableOfferManager instance. If the object has not been
     * instantiated yet, it will instantiate it first and return the object.
     * Otherwise it just returns the previously instantiated object.
     *
     * @return the Printable Offer Manager
     */
    public synchronized LMPrintableOfferManager getPrintableOfferManager() {
        if (mPrintableOfferManager == null) {
            // Building this manager can also create the account manager and the full configuration
            // chain, if they do not already exist.
            mPrintableOfferManager = new LMPrintableOfferManager(getNetQueueManager(), getEventManager(),
                getAppSettingsManager(), getDatabaseStorageManager(), getConfigurationManager(),
                getAccountManager(), getDeviceManager(), getApplicationManager());
        }

        return mPrintableOfferManager;
    }

    /**
     * Gets an instance of the coupon code manager.
     * Will instantiate the object if it hasn't been done already.
     *
     * @return an instance of LMCouponCodeManager.
     */
    public synchronized LMCouponCodeManager getCouponCodeManager() {
        if (mCouponCodeManager == null) {
            // Arguments are evaluated left to right, so the configuration manager exists before
            // the database manager is opened for this call.
            mCouponCodeManager = new LMCouponCodeManager(getConfigurationManager(), getNetQueueManager(),
                getEventManager(), getDatabaseStorageManager(), getDeviceManager(), getApplicationManager());
        }

        return mCouponCodeManager;
    }

    /**
     * Gets an instance of the Show and Save offer manager.
     * Will instantiate the object if it hasn't been done already.
     *
     * @return an instance of LMShowAndSaveOfferManager
     */
    public synchronized LMShowAndSaveOfferManager getShowAndSaveOfferManager() {
        if (mShowAndSaveOfferManager == null) {
            // The same shared net queue, event and database managers are passed to every offer
            // manager, so they all see a single instance of each.
            mShowAndSaveOfferManager = new LMShowAndSaveOfferManager(getNetQueueManager(),
                getEventManager(), getDatabaseStorageManager(), getDeviceManager(),getApplicationManager(),
                getConfigurationManager());
        }
        return mShowAndSaveOfferManager;
    }

    /**
     * Gets an instance of the stores manager.
     * Will instantiate the object if it hasn't been done already.
     *
     * @return the store manager
     */
    public synchronized LMStoreManager getStoreManager() {
        if (mStoreManager == null) {
            // The database manager is opened again here even if it was already open, because its
            // getter calls open() unconditionally.
            mStoreManager = new LMStoreManager(
                getConfigurationManager(),
                getNetQueueManager(),
                getEventManager(),
                getDatabaseStorageManager(),
                getDeviceManager(),
                getApplicationManager()
            );
        }

        return mStoreManager;
    }

    /**
     * Gets an instance of the mix offer manager.
     * Will instantiate the object if it hasn't been done already.
     *
     * @return an instance of LMMixOfferManager
     */
    public synchronized LMMixOfferManager getMixOfferManager() {
        if (mMixOfferManager == null) {
            mMixOfferManager = new LMMixOfferManager(
                getConfigurationManager(),
                getNetQueueManager(),
                getEventManager(),
                getDatabaseStorageManager(),
                getDeviceManager(),
                getApplicationManager()
            );
        }

        return mMixOfferManager;
    }
}
