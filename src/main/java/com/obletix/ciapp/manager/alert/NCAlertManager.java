/*
 * Shows two one-time first-use alerts: a PAH dialog after favorite PAH offers are added, and an
 * S2C dialog after savings-card offers are activated. The constructor registers an event listener
 * for each alert whose "shown" flag in app settings is still false. The first qualifying event
 * unregisters that listener and shows the dialog in the current activity. Any button or a cancel
 * then clears the references and stores the flag as true, so later managers never register again.
 * restoreSavedState() reattaches listeners to dialog fragments that the FragmentManager recreated,
 * and the PAH positive button also posts EVENT_VIEW_CLIPPED_COUPONS.
 */
package com.obletix.ciapp.manager.alert;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obletix.ciapp.CouponsApplication;
import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardActivationModel;
import org.apache.commons.lang.ArrayUtils;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.event.LMEventManager;

import java.util.List;
import java.util.Map;

public class NCAlertManager {

    // Constants for config settings
    public static final String CONFIG_KEY_HAS_SHOWN_PAH_FIRST_CLIP_MESSAGE = "AlertManagerAppSettingKeyHasShownPAHFirstClipMessage";
    /**
     * Each key is set to true only in the matching cleanup method and is read both before
     * registering and before unregistering.
     */
    public static final String CONFIG_KEY_HAS_SHOWN_S2C_FIRST_LOAD_MESSAGE = "AlertManagerAppSettingKeyHasShownS2CFirstLoadMessage";

    // Constants for event manager event types
    public static final String EVENT_VIEW_CLIPPED_COUPONS = "event.alert.view.clipped.coupons";

    // Dialogs
    protected static final String FRAGMENT_TAG_PAH_DIALOG = "alert_first_pah_dialog";
    /**
     * The same tag is used to show a dialog and to find it again in restoreSavedState(), so the
     * two must match.
     */
    protected static final String FRAGMENT_TAG_S2C_DIALOG = "alert_first_s2c_dialog";

    protected LMAppSettingsManager mAppSettingsManager;
    protected LMEventManager mEventManager;
    protected CouponsApplication mApplication;
    // First-time alert dialogs
    protected NCAlertDialogFragment mFirstPAHDialogFragment;
    /**
     * Non-null from the moment its dialog is requested until cleanup. This also keeps a second
     * dialog of the same kind from being shown.
     */
    protected NCAlertDialogFragment mFirstS2CDialogFragmnet;

    // Event Handlers so we can unregister/re-register for events
    protected EventListener mEventListener;

    protected PAHDialogListener mPahDialogListener;
    protected S2CDialogListener mS2CDialogListener;


    public NCAlertManager(LMAppSettingsManager appSettingsManager,
                          LMEventManager eventManager, CouponsApplication application) {

        mAppSettingsManager = appSettingsManager;
        mEventManager = eventManager;
        mApplication = application;

        // Runs once per manager; NCManagerFactory caches a single manager, so registration happens
        // once per factory.
        initEventListener();
    }


    protected void initEventListener() {
        // Register for events..

        mEventListener = new EventListener();

        // Register for PAH Offer Clips if the alert hasn't been shown yet
        if (!mAppSettingsManager.getBooleanValueForKey(CONFIG_KEY_HAS_SHOWN_PAH_FIRST_CLIP_MESSAGE)) {
            // Registration depends on the flag, so once an alert has been shown this manager never
            // reacts to its event.
            mEventManager.register("event.favorite.pah.offers.changed", mEventListener);
        }

        // Register for S2C Load if the alert hasn't been shown yet
        if (!mAppSettingsManager.getBooleanValueForKey(CONFIG_KEY_HAS_SHOWN_S2C_FIRST_LOAD_MESSAGE)) {
            mEventManager.register("event.s2c.offers.activated", mEventListener);
        }
    }

    public void restoreSavedState(Bundle savedInstanceState) {
        // A null bundle means a fresh start with no recreated dialogs to look up.
        if (savedInstanceState != null) {
            // If there is no current activity, nothing is reattached.
            FragmentActivity curActivity = getCurrentActivity();
            if (curActivity != null) {
                FragmentManager fragmentManager = curActivity.getSupportFragmentManager();
                mFirstPAHDialogFragment = (NCAlertDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_PAH_DIALOG);
                if (mFirstPAHDialogFragment != null) {
                    // A new listener is needed because the recreated fragment lost its in-memory
                    // listener.
                    mPahDialogListener = new PAHDialogListener();
                    mFirstPAHDialogFragment.setListener(mPahDialogListener);
                }

                mFirstS2CDialogFragmnet = (NCAlertDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_S2C_DIALOG);
                if (mFirstS2CDialogFragmnet != null) {
                    mS2CDialogListener = new S2CDialogListener();
                    mFirstS2CDialogFragmnet.setListener(mS2CDialogListener);
                }
            }
        }
    }

    /**
     * Callback for updated PrintAtHome offer clipped event.
     */
    protected void onFavoriteOffersPrintableChanged(Map<String, Object> eventUserInfo) {
        // Only additions under this payload key count; a missing or empty list, such as one where
        // offers were only removed, shows nothing.
        List<LFBaseOfferModel> changedOffers = (List<LFBaseOfferModel>) eventUserInfo.get("event.favorite.offer.added");
        if (changedOffers != null && changedOffers.size() != 0) {
            showPAHFirstTimeDialogFragment();
        }
    }

    /**
     * Callback for updated SavingsCardManager offers activated event.
     */
    protected void onSavingsCardManagerDidActivateOffers(Map<String, Object> userInfo) {

        // Only react when the event carries at least one activation.
        LFSavingsCardActivationModel savingsCardActivationModel = (LFSavingsCardActivationModel) userInfo.get("event.s2c.data.key.activations");
        // For example, a model whose activations array is empty does not trigger the dialog.
        if (savingsCardActivationModel != null && !ArrayUtils.isEmpty(savingsCardActivationModel.getActivations())) {
            showS2CFirstTimeDialogFragment();
        }
    }

    protected void showPAHFirstTimeDialogFragment() {
        // Stop listening to PAH first time events
        if (!mAppSettingsManager.getBooleanValueForKey(CONFIG_KEY_HAS_SHOWN_PAH_FIRST_CLIP_MESSAGE)) {
            // The flag is still false here, because only cleanup sets it, so the listener
            // registered in initEventListener() is removed on the first qualifying event.
            mEventManager.unregister("event.favorite.pah.offers.changed", mEventListener);
        }

        if (mFirstPAHDialogFragment == null) { // ensure that only one dialog is showing
            // The listener is created first so it can be passed into the fragment.
            mPahDialogListener = new PAHDialogListener();
            mFirstPAHDialogFragment = NCAlertDialogFragment.getInstance(getString(R.string.first_clip_dialog_message_pah_title)
                    , getString(R.string.first_clip_dialog_message_pah)
                    , getString(R.string.first_clip_dialog_button_view_coupons)
                    , getString(R.string.lu_dialog_button_ok)
                    , mPahDialogListener);

            showDialogWithCurrentActivity(mFirstPAHDialogFragment, FRAGMENT_TAG_PAH_DIALOG);
        }
    }

    protected void cleanupPAHDialogFragmnet() {
        if (mFirstPAHDialogFragment != null) {
            mPahDialogListener = null;
            mFirstPAHDialogFragment.setListener(null);
            mFirstPAHDialogFragment = null;
            mAppSettingsManager.setValueForKey(CONFIG_KEY_HAS_SHOWN_PAH_FIRST_CLIP_MESSAGE, true);
        }
    }

    protected void showS2CFirstTimeDialogFragment() {
        // Stop listening to S2C first time events
        if (!mAppSettingsManager.getBooleanValueForKey(CONFIG_KEY_HAS_SHOWN_S2C_FIRST_LOAD_MESSAGE)) {
            mEventManager.unregister("event.s2c.offers.activated", mEventListener);
        }

        if (mFirstS2CDialogFragmnet == null) { // ensure that only one dialog is showing
            mS2CDialogListener = new S2CDialogListener();
            // The null positive text means getInstance() leaves that button out. OK is passed as
            // the negative button, so pressing it arrives through onNegativeButtonClick.
            mFirstS2CDialogFragmnet = NCAlertDialogFragment.getInstance(getString(R.string.first_clip_dialog_message_s2c_title)
                    , getString(R.string.first_clip_dialog_message_s2c)
                    , null
                    , getString(R.string.lu_dialog_button_ok)
                    , mS2CDialogListener);

            showDialogWithCurrentActivity(mFirstS2CDialogFragmnet, FRAGMENT_TAG_S2C_DIALOG);
        }
    }

    protected void cleanupS2CDialogFragmnet() {
        // The null check makes repeated callbacks harmless: only the first one clears the
        // references and stores the flag.
        if (mFirstS2CDialogFragmnet != null) {
            mS2CDialogListener = null;
            mFirstS2CDialogFragmnet.setListener(null);
            mFirstS2CDialogFragmnet = null;
            mAppSettingsManager.setValueForKey(CONFIG_KEY_HAS_SHOWN_S2C_FIRST_LOAD_MESSAGE, true);
        }
    }

    protected FragmentActivity getCurrentActivity() {
        // The result may be null, for example when no activity is current; callers check for this.
        return mApplication.getCurrentActivity();
    }

    protected void showDialogWithCurrentActivity(DialogFragment dialogFragment, String tag) {
        FragmentActivity curActivity = getCurrentActivity();
        if (curActivity == null) {
            // Reports through LFLog.assertFail instead of showing the dialog.
            LFLog.assertFail("NCAlertManager", "cannot show dialog, mApplication.getCurrentActivity() is null!");
        } else {
            dialogFragment.show(curActivity.getSupportFragmentManager(), tag);
        }
    }

    protected String getString(int resId) {
        // Resources are resolved through the application rather than an activity, so this works
        // even when no activity is current.
        return mApplication.getString(resId);
    }

    /**
     * Event handler for the events that trigger the first-time alerts
     */
    protected class EventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            // These strings must match the ones passed to register() in initEventListener().
            if ("event.favorite.pah.offers.changed".equals(eventType)) {
                onFavoriteOffersPrintableChanged(event);
            } else if ("event.s2c.offers.activated".equals(eventType)) {
                onSavingsCardManagerDidActivateOffers(event);
            }
        }
    }

    /**
     * Listener to handle the button clicks from the first time PAH dialog box
     */
    protected class PAHDialogListener implements NCAlertDialogFragment.NCAlertDialogListener {

        @Override
        public void onPositiveButtonClick(NCAlertDialogFragment alertDialogFragment) {
            // The flag is stored before the event is posted, so the dialog counts as shown
            // whatever handlers of that event do.
            cleanupPAHDialogFragmnet();
            mEventManager.post(EVENT_VIEW_CLIPPED_COUPONS, null);
        }

        @Override
        public void onNegativeButtonClick(NCAlertDialogFragment alertDialogFragment) {
            cleanupPAHDialogFragmnet();
        }

        @Override
        public void onCancel(NCAlertDialogFragment alertDialogFragment) {
            // A cancel, by the back key or a touch outside, also marks the alert as shown.
            cleanupPAHDialogFragmnet();
        }
    }

    /**
     * Listener to handle the button clicks from the first time S2c dialog box.
     */
    protected class S2CDialogListener implements NCAlertDialogFragment.NCAlertDialogListener {

        @Override
        public void onPositiveButtonClick(NCAlertDialogFragment alertDialogFragment) {
            // The S2C dialog has no positive button, but every path still cleans up.
            cleanupS2CDialogFragmnet();
        }

        @Override
        public void onNegativeButtonClick(NCAlertDialogFragment alertDialogFragment) {
            cleanupS2CDialogFragmnet();
        }

        @Override
        public void onCancel(NCAlertDialogFragment alertDialogFragment) {
            cleanupS2CDialogFragmnet();
        }
    }
}
