/*
 * A process-wide singleton that builds five app-level managers on demand. It feeds them the
 * CouponsApplication given to setup() and collaborators taken from LMManagerFactory. setup() must
 * run before getInstance(); otherwise getInstance() fails validation. Each getter is synchronized,
 * creates its manager on the first call and returns that same object after that.
 * dispatchRestoreInstanceState forwards restored activity state to the alert manager, but only if
 * that manager already exists.
 */
package com.obletix.ciapp.manager;

import android.app.Activity;
import android.os.Bundle;

import com.obletix.ciapp.CouponsApplication;
import com.obletix.ciapp.manager.alert.NCAlertManager;
import com.obletix.ciapp.manager.favoriteoffer.NCFavoriteOffersManager;
import com.obletix.ciapp.manager.geooffernotification.NCGeoOfferNotificationManager;
import com.obletix.ciapp.manager.offernotification.NCOfferNotificationManager;
import com.obletix.ciapp.manager.tracking.NCTrackingManager;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.LMManagerFactory;

public class NCManagerFactory {

    /**
     * Created lazily by getSingleton(); setSingleton() can replace it, which drops every cached
     * manager along with the old instance.
     */
    private static NCManagerFactory sInstance;

    /**
     * Stays null until setup() runs, so getInstance() uses it as the "initialized" marker.
     */
    private CouponsApplication mApplication;

    /**
     * Each manager field is null until its getter first runs, and is then cached for the life of
     * this factory instance.
     */
    private NCFavoriteOffersManager mFavoriteOffersManager;
    private NCAlertManager mAlertManager;
    private NCTrackingManager mTrackingManager;
    private NCOfferNotificationManager mOfferNotificationManager;
    private NCGeoOfferNotificationManager mGeoOfferNotificationManager;



    /**
     * Returns the singleton instance
     *
     * @return Singleton instance
     */
    public synchronized static NCManagerFactory getInstance() {
        // getSingleton() creates an instance even before setup(), so the missing-setup case is
        // caught by checking mApplication rather than sInstance. Validate.notNull throws
        // IllegalArgumentException.
        NCManagerFactory singleton = getSingleton();
        Validate.notNull(singleton.mApplication,
                "NCManagerFactory must be initialized with NCManagerFactory.setup(CouponsApplication) first!");
        return singleton;
    }

    /**
     * Sets up the NCManagerFactory singleton
     */
    public synchronized static void setup(CouponsApplication application) {
        Validate.notNull(application, "<application> must not be null!");

        final NCManagerFactory singleton = getSingleton();
        // Calling setup() again only swaps the application on the same instance; managers already
        // built keep the application they were given.
        singleton.init(application);
    }

    /**
     * Get the NCManagerFactory singleton instance - called by both setup() and getInstance()
     *
     * @return Singleton instance
     */
    private synchronized static NCManagerFactory getSingleton() {
        // The method is static synchronized on the class, so two threads racing here cannot create
        // two instances.
        if (sInstance == null) {
            setSingleton(new NCManagerFactory());
        }
        return sInstance;
    }

    /**
     * Set the NCManagerFactory singleton
     */
    static synchronized void setSingleton(NCManagerFactory factory) {
        // A replacement that never went through setup() makes getInstance() fail until setup() is
        // called.
        sInstance = factory;
    }

    /**
     * Private constructor; use setup() and getInstance().
     */
    private NCManagerFactory() {
        // Do NOT do initialization here. Don't even call methods from this
        // constructor. Do initialization in init().
    }

    /**
     * Only stores the application; managers are built later by their getters.
     */
    private void init(CouponsApplication application) {
        mApplication = application;
    }

    /**
     * Does nothing: no manager receives save-state callbacks.
     */
    public void dispatchSaveInstanceState(Activity activity, Bundle outState) {

    }

    public void dispatchRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        // Skips restoring instead of forcing the alert manager into existence. Dialogs restored
        // before the manager is first created therefore keep a null listener.
        if (mAlertManager != null) {
            mAlertManager.restoreSavedState(savedInstanceState);
        }
    }

    public synchronized NCAlertManager getAlertManager() {
        if (mAlertManager == null) {
            // Collaborators are fetched only once, at the moment of first creation.
            LMManagerFactory managerFactory = LMManagerFactory.getInstance();
            mAlertManager = new NCAlertManager(
                    managerFactory.getAppSettingsManager(),
                    managerFactory.getEventManager(),
                    mApplication);
        }
        // The getters are synchronized on the factory, so concurrent first calls build one
        // manager, not two.
        return mAlertManager;
    }

    public synchronized NCFavoriteOffersManager getFavoriteOffersManager() {
        if (mFavoriteOffersManager == null) {
            LMManagerFactory managerFactory = LMManagerFactory.getInstance();
            mFavoriteOffersManager = new NCFavoriteOffersManager(managerFactory.getListManager(), managerFactory.getEventManager());
        }
        return mFavoriteOffersManager;
    }

    public synchronized NCTrackingManager getTrackingManager() {
        if (mTrackingManager == null) {
            LMManagerFactory managerFactory = LMManagerFactory.getInstance();

            // Receives whatever application setup() stored; getInstance() guarantees that this is
            // non-null.
            mTrackingManager = new NCTrackingManager(mApplication, managerFactory.getAppSettingsManager(), managerFactory.getConfigurationManager());
        }

        return mTrackingManager;
    }

    public synchronized NCGeoOfferNotificationManager getGeoOfferNotificationManager() {
        if (mGeoOfferNotificationManager == null) {
            LMManagerFactory managerFactory = LMManagerFactory.getInstance();

            // Needs seven collaborators, six of them from LMManagerFactory, resolved together at
            // first use.
            mGeoOfferNotificationManager = new NCGeoOfferNotificationManager(mApplication, managerFactory.getLocationManager(),
                    managerFactory.getStoreManager(), managerFactory.getEventManager(), managerFactory.getDatabaseStorageManager(),
                    managerFactory.getConfigurationManager(), managerFactory.getUserSettingsManager());
        }
        return mGeoOfferNotificationManager;
    }

    public synchronized NCOfferNotificationManager getOfferNotificationManager() {
        if (mOfferNotificationManager == null) {
            LMManagerFactory managerFactory = LMManagerFactory.getInstance();
            // Like the other getters, it reuses the cached manager on every later call.
            mOfferNotificationManager = new NCOfferNotificationManager(managerFactory.getUserSettingsManager(), managerFactory.getEventManager());
        }
        return mOfferNotificationManager;
    }




}
