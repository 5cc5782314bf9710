/*
 * Puts a debug settings screen behind a password handshake, and reads or writes a debug-mode flag
 * through a settings content provider. The static checks isDebugMode and isDebugModeAvailable need
 * no instance, and each returns false when the provider or package cannot be reached. In the
 * fragment, onActivityCreated places either the handshake fragment or DebugPreferenceFragment in a
 * child container. A successful handshake sets mAuthenticated, which is carried across recreation
 * in the saved state, and swaps in the preferences. Dismissing the handshake can first write debug
 * mode off, then hands control back to the host through NCDebugListener.
 */
package com.obletix.ciapp.ui.debug;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.ciapp.DebugPreferenceFragment;
import com.obletix.ciapp.R;
import com.obletix.ciapp.util.NCUtils;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.LUSecretHandshakeFragment;
import com.obletix.mobile.ui.util.LUViewUtils;

/**
 * Fragment to manage secret handshake for showing debug settings
 */
public class NCDebugFragment extends Fragment implements LUSecretHandshakeFragment.OnSecretHandshakeListener {
    private static final String LOG_TAG = "NCDebugFragment";

    /**
     * Serves both as the provider authority for reads and as the package name that
     * isDebugModeAvailable looks up.
     */
    private static final String DEBUG_SETTINGS_PROVIDER_AUTHORITY = "com.obletix.app.settings";
    /**
     * Column 0 of the first cursor row holds the flag as text.
     */
    private static final int DEBUG_MODE_COLUMN_INDEX = 0;
    private static final String DEBUG_MODE_CONTENT_COLUMN_NAME = "value";
    private static final String DEBUG_MODE_URI = "content://" + DEBUG_SETTINGS_PROVIDER_AUTHORITY + "/get/ci_app/debug_mode";
    private static final String DEBUG_MODE_UPDATE_URI =
            "content://com.obletix.ci_app.app.settings.internal.write/set/ci_app/debug_mode";

    private static final String FRAGMENT_TAG_DEBUG_PREFERENCE = "debug_pref";
    private static final String FRAGMENT_TAG_HANDSHAKE = "handshake";
    /**
     * Bundle key that carries mAuthenticated across recreation, so the handshake is not asked for
     * again after a rotation.
     */
    private static final String SAVE_INSTANCE_AUTHENTICATED = "auth";

    /**
     * Hash of the password to use for handshake in debug builds
     */
    private static final String DEBUG_OPTIONS_PASSWORD_HASH_DEBUG = "DEBUG_PASSWORD_HASH_PLACEHOLDER";
    /**
     * Hash of the password to use for handshake in release builds
     */
    private static final String DEBUG_OPTIONS_PASSWORD_HASH_RELEASE = "RELEASE_PASSWORD_HASH_PLACEHOLDER";

    private DebugPreferenceFragment mDebugPreferenceFragment;
    private LUSecretHandshakeFragment mSecretHandshakeFragment;
    private NCDebugFragment.NCDebugListener mListener;
    /**
     * Set once the handshake succeeds; restored in onCreate and written back in
     * onSaveInstanceState.
     */
    private boolean mAuthenticated = false;

    /**
     * Get whether debug mode is enabled, as read from the debug settings content provider.
     * @return Whether debug mode is enabled
     */
    public static boolean isDebugMode(Context context) {
        // Starts false so that every failure path below returns false.
        boolean debugMode = false;
        ContentResolver resolver = context.getContentResolver();
        ContentProviderClient client = null;
        try {
            // A SecurityException here means the caller may not use the provider; debug mode then
            // reads as off.
            client = resolver.acquireContentProviderClient(DEBUG_SETTINGS_PROVIDER_AUTHORITY);
        } catch (SecurityException e) {
            LFLog.d(LOG_TAG, "Unable to acquire content provider to read debug settings.");
            return debugMode;
        }

        if (client != null) {
            Cursor c;
            try {
                c = client.query(Uri.parse(DEBUG_MODE_URI), null, null, null, null);
            } catch (RemoteException e) {
                LFLog.e(LOG_TAG, "Unable to query content provider to read debug settings:", e);
                // The client is released before the early return so it is not held after a failed
                // query.
                client.release();
                return debugMode;
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    // Boolean.parseBoolean accepts "true" in any letter case and returns false for
                    // anything else, including null, so "TRUE" turns debug mode on while "1" or
                    // "yes" does not.
                    debugMode = Boolean.parseBoolean(c.getString(DEBUG_MODE_COLUMN_INDEX));
                } else {
                    LFLog.e(LOG_TAG, "Unable to read debug settings from cursor.");
                }
                c.close();
            } else {
                LFLog.e(LOG_TAG, "Unable to query content provider to read debug settings.");
            }
            client.release();
        } else {
            LFLog.d(LOG_TAG, "Unable to acquire content provider to read debug settings.");
        }

        return debugMode;
    }

    /**
     * Get whether debug mode is available, i.e. whether the debug settings package is installed.
     * @return Whether debug mode is available
     */
    public static boolean isDebugModeAvailable(Context context) {
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            try {
                // Only whether the lookup succeeds matters; the returned info is discarded, and a
                // missing package throws NameNotFoundException, which falls through to false.
                manager.getPackageInfo(DEBUG_SETTINGS_PROVIDER_AUTHORITY, PackageManager.GET_META_DATA);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
               // Package not installed
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start there is no bundle, and mAuthenticated keeps whatever value this
        // instance already holds.
        if (savedInstanceState != null) {
            mAuthenticated = savedInstanceState.getBoolean(SAVE_INSTANCE_AUTHENTICATED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nc_debug_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            if (!mAuthenticated) {
                // Show secret handshake just the first time, otherwise settings fragment was dismissed and recreated, so
                // skip handshake this time.
                mSecretHandshakeFragment = createSecretHandshakeFragment();
                replaceFragment(mSecretHandshakeFragment, FRAGMENT_TAG_HANDSHAKE, false);
            } else {
                mDebugPreferenceFragment = new DebugPreferenceFragment();
                replaceFragment(mDebugPreferenceFragment, FRAGMENT_TAG_DEBUG_PREFERENCE, false);
            }
        } else {
            // After recreation the child fragment manager has already restored whichever child was
            // showing, so the references are looked up by tag and the handshake listener is
            // attached again.
            FragmentManager manager = getChildFragmentManager();
            mSecretHandshakeFragment = (LUSecretHandshakeFragment)manager.findFragmentByTag(FRAGMENT_TAG_HANDSHAKE);
            if (mSecretHandshakeFragment != null) {
                mSecretHandshakeFragment.setOnSecretHandshakeListener(this);
            }
            mDebugPreferenceFragment = (DebugPreferenceFragment)manager.findFragmentByTag(FRAGMENT_TAG_DEBUG_PREFERENCE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVE_INSTANCE_AUTHENTICATED, mAuthenticated);
    }

    public boolean onBackPressed() {
        System.exit(0);
        return true;
    }

    @Override
    public void onSecretHandshakeAuthenticated() {
        mAuthenticated = true;
        // The handshake reference is dropped because the replace below removes that fragment from
        // the container.
        mSecretHandshakeFragment = null;
        LUViewUtils.hideSoftKeyboard(getActivity());

        mDebugPreferenceFragment = new DebugPreferenceFragment();
        // No back-stack entry is added, so back navigation cannot bring the handshake back.
        replaceFragment(mDebugPreferenceFragment, FRAGMENT_TAG_DEBUG_PREFERENCE, false);
    }

    @Override
    public void onSecretHandshakeDismissed(boolean turnOffDebugMode) {
        LUViewUtils.hideSoftKeyboard(getActivity());
        // turnOffDebugMode decides only whether the stored flag is cleared first; either way
        // control goes to the host.
        if (turnOffDebugMode) {
            exitDebugMode();
        } else {
            continueToApp();
        }
    }

    /**
     * Allow the activity to exit and move on to the app
     */
    private void continueToApp() {
        // With no listener set, nothing happens and the fragment stays on screen.
        NCDebugListener listener = getListener();
        if  (listener != null) {
            listener.onDebugFinish(this);
        }
    }

    private void exitDebugMode() {
        // The provider update is a blocking call, so the flag is already written before the host
        // is told to move on.
        setDebugMode(false);
        continueToApp();
    }

    private void setDebugMode(boolean isDebugMode) {
        // Requires the fragment to be attached, since getActivity() supplies the resolver.
        ContentResolver resolver = getActivity().getContentResolver();
        ContentProviderClient client = null;
        try {
            client = resolver.acquireContentProviderClient(DEBUG_SETTINGS_PROVIDER_AUTHORITY);
        } catch (SecurityException e) {
            LFLog.e(LOG_TAG, "Unable to acquire content provider to write debug settings.");
            return;
        }

        if (client != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(DEBUG_MODE_CONTENT_COLUMN_NAME, isDebugMode);
                int result = client.update(Uri.parse(DEBUG_MODE_UPDATE_URI), values, null, null);
                // Exactly one row must change; an update count of 0 or 2 both log an assertion
                // failure.
                if (result != 1) {
                    LFLog.assertFail(LOG_TAG, "Nothing was updated in debug settings");
                }
            } catch (RemoteException e) {
                LFLog.e(LOG_TAG, "Unable to update content provider to modify debug settings:", e);
            }
            // Released whether the update returned or threw RemoteException.
            client.release();
        } else {
            LFLog.e(LOG_TAG, "Unable to acquire content provider to write debug settings.");
        }
    }

    /**
     * All callers here pass false, so each swap replaces the current child in R.id.debug_container
     * without a back-stack entry; commit() schedules the transaction rather than running it at
     * once.
     */
    private void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.debug_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void clearFragmentBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the child back stack.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The listener is held only in a field, so a host must set it again after this fragment is
     * recreated.
     */
    public void setListener(NCDebugFragment.NCDebugListener listener) {
        mListener = listener;
    }

    public NCDebugFragment.NCDebugListener getListener() {
        return mListener;
    }

    private LUSecretHandshakeFragment createSecretHandshakeFragment() {
        LUSecretHandshakeFragment fragment = new LUSecretHandshakeFragment();
        fragment.setOnSecretHandshakeListener(this);
        // The expected hash depends on NCUtils.isReleaseBuild(), so release and debug builds
        // accept different passwords.
        fragment.setPasswordHash(NCUtils.isReleaseBuild() ?
                        DEBUG_OPTIONS_PASSWORD_HASH_RELEASE : DEBUG_OPTIONS_PASSWORD_HASH_DEBUG
        );
        fragment.setHintText(getString(R.string.you_are_in_debug_mode));

        return fragment;
    }

    /**
     * Listener for activity events.
     */
    public interface NCDebugListener {
        /**
         * Finish debug activity and move on to the main app
         *
         * @param fragment Debug fragment to finish
         */
        void onDebugFinish(NCDebugFragment fragment);
    }

}
