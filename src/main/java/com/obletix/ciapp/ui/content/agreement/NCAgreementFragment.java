package com.obletix.ciapp.ui.content.agreement;

import android.os.Bundle;

import com.obletix.ciapp.NCFragmentHandler;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.tos.NCToSFragment;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

import java.lang.ref.WeakReference;

/**
 * Base class for agreement fragments, such as the terms of service agreement.
 */
public abstract class NCAgreementFragment extends LUBaseFragment implements NCToSFragment.NCToSFragmentListener {

    /** Constants **/
    public static final String APP_SETTINGS_KEY_ACCEPTED_TOS_VERSION = "mobile.ui.accepted.tos.version";

    /*-- Factory --*/

    /**
     * @return a new agreement fragment of the class configured under "mobile.ui.agreement".
     */
    public static NCAgreementFragment getInstance() {
        // The result is cast, so a config class that does not extend NCAgreementFragment throws
        // ClassCastException here.
        return (NCAgreementFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.agreement");
    }

    /*-- Static --*/

    public static boolean shouldShowAgreement() {
        // The agreement shows whenever the accepted version differs from the current one, in
        // either direction. For example, accepted 3 and current 4 shows it, and accepted 5 and
        // current 4 also shows it.
        boolean shouldShowAgreement = false;

        // Setup
        final int currentToSVersion = NCToSFragment.getCurrentToSVersion();
        final LMAppSettingsManager appSettingsManager = LMManagerFactory.getInstance().getAppSettingsManager();
        final int acceptedToSVersion
                = appSettingsManager.getIntValueForKey(NCAgreementFragment.APP_SETTINGS_KEY_ACCEPTED_TOS_VERSION);

        // Check for newly available Terms of Service
        shouldShowAgreement = (currentToSVersion != acceptedToSVersion);

        return shouldShowAgreement;
    }

    /*-- Const --*/
    // Tag for the Terms of Service (used by the fragment handler)
    private static final String FRAGMENT_TAG_TOS = "tos";

    /*-- Interface: Listener --*/

    /**
     * Defines an interface for listening for when the agreement fragment has been dismissed.
     */
    public interface NCAgreementFragmentListener {

        /**
         * Called when the agreement fragment has been dismissed.
         *
         * @param fragment     the fragment which called this method.
         * @param tosAccepted true if the Terms of Service have been accepted.
         */
        void onDismissAgreementFragment(NCAgreementFragment fragment, boolean tosAccepted);

    } /** End interface NCAgreementFragment.NCAgreementFragmentListener */

    /*-- Member Variables --*/

    private WeakReference<NCFragmentHandler> mFragmentHandler;
    /**
     * Both the listener and the handler are held weakly, so this fragment does not keep them
     * alive. Their getters can return null once the referents are collected.
     */
    private WeakReference<NCAgreementFragmentListener> mListener;
    private NCToSFragment mToSFragment;

    /** Properties **/

    public NCAgreementFragmentListener getListener() {

        // Returns null if never set, if set to null, or if the listener has been collected.
        return ((null == mListener) ? (null) : (mListener.get()));
    }

    public void setListener(NCAgreementFragmentListener listener) {

        mListener = new WeakReference<>(listener);
    }

    public NCFragmentHandler getFragmentHandler() {

        return ((null == mFragmentHandler) ? (null) : (mFragmentHandler.get()));
    }

    public void setFragmentHandler(NCFragmentHandler fragmentHandler) {

        mFragmentHandler = new WeakReference<>(fragmentHandler);
    }

    /*-- Lifecycle --*/

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    } /** End public void onCreate(Bundle savedInstanceState) **/

    /*-- Interface: LULegendFragment.LegendProxy --*/

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // Do nothing.
    }

    /*-- Initialization --*/

    public void onRestoreListenerState() {

        // Update the ToS fragment listener.
        mToSFragment = ((NCToSFragment) getFragmentHandler().findFragmentByTag(FRAGMENT_TAG_TOS));
        // After re-creation the ToS fragment comes back from the handler without a listener, so it
        // is rewired here. The fragment handler must already be set before this is called, because
        // the lookup dereferences it directly.
        if (null != mToSFragment) {
            mToSFragment.setListener(this);
        }

    } /** End public void onRestoreListenerState() **/

    /*-- Utility Methods --*/

    public void acceptCurrentToS() {

        final int currentToSVersion = NCToSFragment.getCurrentToSVersion();
        final LMAppSettingsManager appSettingsManager = LMManagerFactory.getInstance().getAppSettingsManager();
        // Once the current version is stored, shouldShowAgreement returns false until
        // NCToSFragment reports a different version.
        appSettingsManager.setValueForKey(APP_SETTINGS_KEY_ACCEPTED_TOS_VERSION, currentToSVersion);

        // Analytics tracking
        NCTrackingUtils.trackAppTermsAccepted();

    } /** End public void acceptCurrentToS() **/

    /*-- Input handling --*/

    @Override
    public boolean onBackPressed() {

        // While a ToS fragment is shown, back presses go to it instead of this fragment.
        return ((null != mToSFragment) ? (mToSFragment.onBackPressed()) : (super.onBackPressed()));
    }

    /*-- Helper methods --*/

    protected void dismiss(boolean accepted) {

        // If no listener is set or it has been collected, dismissal notifies no one.
        final NCAgreementFragmentListener listener = getListener();
        if (null != listener) {
            listener.onDismissAgreementFragment(this, accepted);
        }

    } /** End protected void dismiss(boolean accepted) **/

    /**
     * A fresh ToS fragment is created on every call and registered under FRAGMENT_TAG_TOS.
     * onRestoreListenerState finds it later by that same tag.
     */
    protected void showToSFragment() {

        final NCFragmentHandler fragmentHandler = getFragmentHandler();
        if (null != fragmentHandler) { /** Must set the fragment handler for the fragments to work properly **/

            // Grab new instance using the factory method.
            mToSFragment = NCToSFragment.getInstance();

            // Set Delegate
            mToSFragment.setListener(this);

            // Push new fragment
            fragmentHandler.replaceFragment(mToSFragment, FRAGMENT_TAG_TOS, true);

        } else {
            // Without a handler nothing is shown; only the assertion is logged.
            LFLog.assertFail("NCAgreement", "NCFragmentHandler is null");
        }

    } /** End protected void showToSFragment() **/

    /*-- NCToSFragmentListener --*/

    @Override
    public void onDismissToSFragment(NCToSFragment fragment) {

        final NCFragmentHandler fragmentHandler = getFragmentHandler();
        if (null != fragmentHandler) { /** Must set the fragment handler for the fragments to work properly **/

            // Clearing the listener detaches the dismissed fragment from this one. Nulling the
            // field sends back presses to super again.
            if (null != mToSFragment) {
                // Kill ToS Fragment
                mToSFragment.setListener(null);
                mToSFragment = null;
            }

            // The back stack is popped even when mToSFragment was already null.
            fragmentHandler.popBackStack();
        } else {
            LFLog.assertFail("NCAgreement", "NCFragmentHandler is null");
        }

    } /** End public void onDismissToSFragment(NCToSFragment fragment) **/

} /** End public abstract class NCAgreementFragment extends LUBaseFragment **/
