package com.obletix.mobile.manager.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.LFInstallation;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.Locale;
import java.util.UUID;

/**
 * Provides basic utility functions for application metadata such as versioning, package name, etc.
 */
public class LMApplicationManager {
    /** Key to use for storing the UUID in settings. */
    public static final String APP_SETTINGS_KEY_UUID = "ApplicationManagerUUID";

    /** Key to use for storing the last reported application version in settings. */
    public static final String APP_SETTINGS_KEY_LAST_VERSION = "ApplicationManagerLastVersion";

    /**
     * The application's current launch state. Determined on the first call to getAppLaunchState().
     */
    protected LMApplicationManagerAppLaunchState mAppLaunchState;

    /** The application's UUID. */
    private String mUUID;

    /** The application context. */
    private Context mAppContext;

    /** The manager which handles application settings. */
    private LMAppSettingsManager mAppSettingsManager;

    /** The manager which handles information associated with the running device. */
    private LMDeviceManager mDeviceManager;

    /**
     * Constructor for the LMApplicationManager
     *
     * @param appContext The desired application context.
     * @param appSettingsManager The desired app settings manager.
     * @param deviceManager The desired device manager.
     */
    public LMApplicationManager(final Context appContext,
                                final LMAppSettingsManager appSettingsManager,
                                final LMDeviceManager deviceManager) {
        // Assign members
        Validate.notNull(appContext, "<appContext> cannot be null!");
        // All three collaborators are rejected when null here, so the other methods use the fields
        // without null checks.
        Validate.notNull(appSettingsManager, "<appSettingsManager> cannot be null!");
        Validate.notNull(deviceManager, "<deviceManager> cannot be null!");

        mAppContext = appContext;
        mAppSettingsManager = appSettingsManager;
        mDeviceManager = deviceManager;
    }

    /**
     * Retrieves the app's unique ID.
     *
     * @return The app's unique ID.
     */
    public String getUniqueID() {
        // Have we loaded previously?
        if (mUUID != null) {
            // Yes, return the stored value
            return mUUID;
        }

        // Attempt to look up at the stored UUID
        String uuid = loadUUID();

        // A new UUID is generated and stored only when none is saved yet. The ID then stays the
        // same on later launches until the setting is removed.
        if (uuid == null) {
            // No stored UUID, generate and store one
            uuid = generateUUID();
            storeUUID(uuid);
        }

        // Only the cached copy is formatted; the settings value keeps its dashes. A 36-character
        // random UUID with four dashes becomes 32 characters, so no padding is added.
        mUUID = formatUUID(uuid);

        return mUUID;
    }

    /**
     * Retrieves the application's current launch state.
     *
     * @return The application's launch state.
     */
    public LMApplicationManagerAppLaunchState getAppLaunchState() {
        // Have we already been computed?
        if (mAppLaunchState != null) {
            // Yes, return stored value
            return mAppLaunchState;
        }

        // The result is cached for the life of this instance. CLEAN_INSTALL or UPGRADE keeps being
        // returned in this process even though the new version is stored below.
        String lastVersionName = loadLastApplicationVersionName();
        String curVersionName = getApplicationVersionName();

        // Has the version changed from the last reported launch?
        if (curVersionName == null || curVersionName.equals(lastVersionName)) {
            // No change, no launch state for this
            mAppLaunchState = LMApplicationManagerAppLaunchState.NO_VERSION_CHANGE;

            // When the version is unchanged, settings are not written again.
            return mAppLaunchState;
        }

        // This is reached only when the versions differ. A null last version means no launch has
        // been recorded under APP_SETTINGS_KEY_LAST_VERSION.
        if (lastVersionName == null) {
            // No last reported version, app was just installed
            mAppLaunchState = LMApplicationManagerAppLaunchState.CLEAN_INSTALL;
        }
        else {
            // App was upgraded, as versions don't match
            mAppLaunchState = LMApplicationManagerAppLaunchState.UPGRADE;
        }

        // Store current version to note the launch
        storeLastApplicationVersionName(curVersionName);

        // The current version was stored before returning, so the next new instance compares equal
        // and reports NO_VERSION_CHANGE.
        return mAppLaunchState;
    }

    /**
     * Retrieves the application version name.
     *
     * @return The application's current version name, or null should an error occur.
     */
    public String getApplicationVersionName() {
        String pkgName = mAppContext.getPackageName();
        String versionName = null;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            // After the assertion the method still returns, and the value is null.
            LFLog.assertFail("LFApplication",
                    "getApplicationVersionCode error PackageManager.getPackageInfo package not found, package name: "
                            + pkgName,
                    e);
        }

        return versionName;
    }

    /**
     * Retrieves the application's package name.
     *
     * @return The application's package name.
     */
    public String getAppId() {
        return mAppContext.getPackageName();
    }

    /**
     * Retrieves the app's cache dir
     *
     * @return The app's absolute cache path.
     */
    public String getAppCacheDir() {
        return mAppContext.getCacheDir().getAbsolutePath();
    }

    /**
     * Retrieves the app's display name
     *
     * @return The app's display name, or null should an error occur.
     */
    public String getAppDisplayName() {
        PackageManager pm = mAppContext.getPackageManager();
        ApplicationInfo ai = null;

        try {
            ai = pm.getApplicationInfo(mAppContext.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {/* Do nothing */}

        // Grab the display name if possible
        String mAppDisplayName = ai != null ? pm.getApplicationLabel(ai).toString() : null;

        // A label of only whitespace is also reported, but the value is returned unchanged.
        if (mAppDisplayName == null || mAppDisplayName.trim().length() <= 0) {
            LFLog.assertFail("LFApplication",
                    "Empty App Display Name!");
        }

        return mAppDisplayName;
    }

    /**
     * Retrieves the User Agent string for the app.
     *
     * @return The app's User Agent string.
     */
    public String getUserAgent() {

        // Layout: name, version, then "(X; X OS release; locale)", where X is getOSName(). For
        // example, "Name 1.2 (X; X OS 10; en_US)".
        StringBuilder userAgentBuilder = new StringBuilder(getAppDisplayName());
        userAgentBuilder.append(" ").append(getApplicationVersionName());
        userAgentBuilder.append(" ").append("(").append(mDeviceManager.getOSName()).append(';');
        userAgentBuilder.append(" ").append(mDeviceManager.getOSName()).append(" OS ")
                .append(Build.VERSION.RELEASE).append(';');
        userAgentBuilder.append(" ").append(Locale.getDefault()).append(')');

        return userAgentBuilder.toString();
    }

    /**
     * Gets the app installation ID as a 32 character value.
     *
     * @return The installation ID without dashes, padded with leading zeros to 32 characters.
     */
    public String getAppInstallationId() {
        // Strip the dashes from the installation id
        String appInstallationId = LFInstallation.id(mAppContext).replace("-", "");

        // Pad with leading zeros up to 32 characters
        StringBuilder temp = new StringBuilder();
        // This adds 32 minus the length in zeros, so a 30-character id gets two. Ids of 32 or more
        // characters get none and are never truncated.
        for(int ix = 0; ix < 32 - appInstallationId.length(); ix++){
            temp.append('0');
        }
        temp.append(appInstallationId);

        return temp.toString();
    }

    /**
     * Looks up and returns the application major version number
     *
     * @return the application major version number
     */
    public String getAppMajorVersion() {
        return getAppVersionPart(0);
    }

    /**
     * Looks up and returns the application minor version number
     *
     * @return the application minor version number
     */
    public String getAppMinorVersion() {
        return getAppVersionPart(1);
    }

    /**
     * Looks up and returns the application revision number
     *
     * @return the application revision number
     */
    public String getAppRevisionNumber() {
        return getAppVersionPart(2);
    }

    /**
     * Looks up and returns the application build number
     *
     * @return the application build number
     */
    public String getAppBuildNumber() {
        return getAppVersionPart(3);
    }

    /**
     * Helper method for splitting version name strings in an array of version components
     *
     * @param index index of the part to return
     * @return The version part at index, or "0" if the name doesn't have that index
     */
    protected String getAppVersionPart(int index) {
        // The dot is escaped because split takes a regex. For "2.5" the parts are ["2","5"], so
        // index 2 or 3 yields "0".
        String versionName = getApplicationVersionName();
        String appVersionTokens[] = versionName != null ? versionName.split("\\.") : new String[0];
        return index < appVersionTokens.length ? appVersionTokens[index] : "0";
    }

    /**
     * Retrieves the app's current version code
     *
     * @return The app's current version code, or 0 if the value cannot be looked up.
     */
    public int getAppVersionCode() {
        // 0 is both the initial value and the result when the package lookup fails.
        int appVersionCode = 0;

        try {
            String pkgName = mAppContext.getPackageName();
            PackageInfo pi = mAppContext.getPackageManager().getPackageInfo(pkgName, 0);
            appVersionCode = pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LFLog.assertFail("LFApplication",
                    "NameNotFoundException!",
                    e);
        }

        return appVersionCode;
    }

    /**
     * Returns the manager which handles application settings.
     *
     * @return The manager which handles application settings.
     */
    protected LMAppSettingsManager getAppSettingsManager() {
        return mAppSettingsManager;
    }

    /**
     * Convenience method which retrieves and returns the app package manager.
     *
     * @return The app package manager.
     */
    protected PackageManager getPackageManager() {
        return mAppContext.getPackageManager();
    }

    /**
     * Formats the provided UUID as 32 characters without dashes, padded with leading zeros.
     *
     * @param uuid The UUID string to format.
     * @return The formatted UUID string.
     */
    protected String formatUUID(final String uuid) {
        // Strip the dashes from the UUID
        String appInstallationId = uuid.replace("-", "");

        // Pad with leading zeros up to 32 characters
        StringBuilder temp = new StringBuilder();
        // Same padding rule as getAppInstallationId: a 20-character input gets 12 leading zeros,
        // and longer input is kept whole.
        for(int ix = 0; ix < 32 - appInstallationId.length(); ix++){
            temp.append('0');
        }
        temp.append(appInstallationId);

        return temp.toString();
    }

    /**
     * Generates a new UUID.
     *
     * @return A new UUID string.
     */
    protected String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Loads the UUID
     *
     * @return The stored UUID, or null should an error occur.
     */
    protected String loadUUID() {
        return getAppSettingsManager().getStringValueForKey(APP_SETTINGS_KEY_UUID);
    }

    /**
     * Stores the provided UUID.
     *
     * @param uuid The UUID to store.
     */
    protected void storeUUID(final String uuid) {
        // The UUID is stored with its dashes; formatUUID is applied only to the cached copy.
        getAppSettingsManager().setValueForKey(APP_SETTINGS_KEY_UUID, uuid);
    }

    /**
     * Loads the last reported application version name
     *
     * @return The last reported version name, or null if none have been reported
     */
    protected String loadLastApplicationVersionName() {
        return getAppSettingsManager().getStringValueForKey(APP_SETTINGS_KEY_LAST_VERSION);
    }

    /**
     * Stores the provided last application version name.
     *
     * @param lastVersionName The last application version name to store.
     */
    protected void storeLastApplicationVersionName(final String lastVersionName) {
        getAppSettingsManager().setValueForKey(APP_SETTINGS_KEY_LAST_VERSION, lastVersionName);
    }

    /**
     * The application's launch state.
     *
     * Each state is mutually exclusive.
     */
    public enum LMApplicationManagerAppLaunchState {
        /** The app is being launched after a clean install. */
        CLEAN_INSTALL,

        /** The app is being launched after an upgrade, but not clean install. */
        UPGRADE,

        /** The app is not being flagged as either clean install or upgrade. */
        NO_VERSION_CHANGE,
    }

}
