package com.obletix.mobile.manager.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.collections.set.ListOrderedSet;
import com.obletix.mobile.foundation.util.apache.MapUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.storage.LMSecureStorageManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LMConfigurationManager is a subclass of LMBaseConfigurationManager that adds elements from various sources to the
 * current configuration.
 * The following elements are added, in order (later sources may override earlier sources):
 * <ol>
 * <li>App configuration from the default values resource</li>
 * <li>Server configuration (if available; set up via setUpServerConfigFetch)</li>
 * <li>Debug configuration</li>
 * </ol>
 * <p>
 * <strong>Caution:</strong> Values originating from any of the above locations should not change over the life of an
 * application. Accordingly, values can't be set through {@link #setValueForKey(String, Object)}, and defaults are
 * only loaded at startup.
 * </p>
 */
public class LMConfigurationManager extends LMBaseConfigurationManager implements
        LFLoader.LFLoaderListener<byte[]> {

    public static final String DEFAULT_APP_CONFIG_FILE_NAME = "appconfig";

    /**
     * Key in secure storage under which the last downloaded server config JSON is kept between
     * launches.
     */
    private static final String DEFAULT_SERVER_CONFIG_STORAGE_KEY = "LMConfigManager_StorageKey";

    public static final String DEFAULT_DEBUG_CONFIG_FILE_NAME = "debugconfig";

    /**
     * Configuration key whose value is the URL of the server config file; without it no fetch is
     * made.
     */
    public static final String DEFAULT_SERVER_CONFIG_FILE_URL_KEY = "LMConfigManager_ServerConfigURL";

    private final int mConfigManagerDefaultValuesResId;

    private final LMNetQueueManager mNetQueueMgr;

    private final LMSecureStorageManager mSecureStorageMgr;

    protected LFLoader<byte[]> mServerConfigLoader;

    /**
     * Convenience method for retrieving the partner web PID.
     *
     * @return The partner web PID.
     */
    public String getWebServicePid() {
        return getStringValueForKey("api.config.pid");
    }

    /**
     * Convenience method for retrieving the partner web NID.
     *
     * @return The partner web NID.
     */
    public String getWebServiceNid() {
        return getStringValueForKey("api.config.nid");
    }

    /**
     * Convenience method for retrieving the partner web ZID.
     *
     * @return The partner web ZID.
     */
    public String getWebServiceZid() {
        return getStringValueForKey("api.config.zid");
    }

    /**
     * Convenience method for retrieving the short API key.
     *
     * @return The short key.
     */
    public String getShortKey() {
        return getStringValueForKey("api.config.short.key");
    }

    /**
     * Convenience method for retrieving the long API key.
     *
     * @return The long key.
     */
    public String getLongKey() {
        return getStringValueForKey("api.config.long.key");
    }


    /**
     * Convenience method for retrieving the partner token for clipping.
     *
     * @return The partner token.
     */
    public String getClipPartnerToken() {
        return getStringValueForKey("api.config.clip.partner.token");
    }

    /**
     * Convenience method for retrieving the partner token for loyalty card processing.
     *
     * @return The partner token.
     */
    public String getLoyaltyCardPartnerToken() {
        return getStringValueForKey("api.config.loyalty.card.partner.token");
    }

    /**
     * Convenience method for retrieving the partner token for the coupon web.
     *
     * @return The partner token.
     */
    public String getCouponWebPartnerToken() {
        return getStringValueForKey("api.config.coupon.web.partner.token");
    }

    /**
     * Convenience method for retrieving the plid for redeeming coupon codes via mobile web.
     *
     * @return The plid.
     */
    public String getCouponCodesPLID() {
        return getStringValueForKey("api.config.codes.plid");
    }

    /**
     * Convenience method for retrieving the crid for redeeming coupon codes via mobile web.
     *
     * @return The crid.
     */
    public String getCouponCodesCRID() {
        return getStringValueForKey("api.config.codes.crid");
    }

    /**
     * Creates the manager, loads the configuration layers and starts fetching the server configuration.
     *
     * @param app {@link Context} hosting this manager.
     */
    public LMConfigurationManager(Context app, int defaultValuesResId, LMNetQueueManager netQueueManager,
                                  LMSecureStorageManager secureStorageManager) {
        super(app, DEFAULT_APP_CONFIG_FILE_NAME, null);

        Validate.notNull(netQueueManager, "<netQueueManager> must be non-null");
        Validate.notNull(secureStorageManager, "<secureStorageManager> must be non-null");

        mConfigManagerDefaultValuesResId = defaultValuesResId;
        mNetQueueMgr = netQueueManager;
        mSecureStorageMgr = secureStorageManager;

        // Order matters: setUpServerConfigFetch reads the server config URL from the values
        // loadDefaults has just written, so swapping these two calls would find no URL and never
        // fetch.
        loadDefaults();
        setUpServerConfigFetch();
    }

    @Override
    protected void loadDefaults() {
        // Skipped while the storage manager is still unassigned, so any call made before this
        // constructor's assignments does nothing; the constructor calls it again once all fields
        // are set.
        if (mSecureStorageMgr != null) {
            // Every start rebuilds the configuration from scratch, so keys dropped from every
            // source don't survive from a previous run.
            this.deleteAllPreferencesForContext(getContext(), DEFAULT_APP_CONFIG_FILE_NAME);
            // Each step writes only keys that are still absent, so priority runs opposite to call
            // order: debug, then server, then app bundle defaults.
            loadDebugConfig();
            loadServerConfig();
            loadAppBundleConfig();
        }
    }

    protected void loadDebugConfig() {
        // the debug config file that lets people set arbitrary key/values
        SharedPreferences sp = getContext().getSharedPreferences(getDebugConfigFileName(), Context.MODE_PRIVATE);
        Map<String, ?> keysAndValues = sp.getAll();

        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : keysAndValues.keySet()) {
            Object value = keysAndValues.get(key);

            if (value == null) {
                editor.putString(key, null);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                //noinspection unchecked - can't specify the <String> type unfortunately
                editor.putStringSet(key, (Set<String>) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                LFLog.assertFail("LFConfiguration", "unsupported type encountered in debug app config file: " +
                        value.getClass() + "(key=" + key + "; value=" + value.toString() + ')');
            }
        }

        // A failed commit is only logged; the server and bundle layers still load afterwards.
        if (!editor.commit()) {
            LFLog.w("LFConfiguration", "failed to commit debug config values to config manager");
        }
    }

    protected void loadServerConfig() {
        final String fileContentsStr = getSecureStorageMgr().getString(getServerConfigStorageKey());
        if (!TextUtils.isEmpty(fileContentsStr)) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                // Tolerant parsing keeps the app starting when the server adds fields or enum
                // values this build doesn't know.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
                final Map serverConfigValues = objectMapper.readValue(fileContentsStr,
                        new TypeReference<Map<String, Object>>() {
                        }
                );

                if (!MapUtils.isEmpty(serverConfigValues)) {
                    final SharedPreferences.Editor editor = mPrefs.edit();
                    //noinspection unchecked
                    for (String key : (Set<String>) serverConfigValues.keySet()) {

                        if (mPrefs.contains(key)) {
                            // values that are already set (e.g. from the debug config) have priority
                            continue;
                        }

                        final Object value = serverConfigValues.get(key);

                        if (value == null) {
                            editor.putString(key, null);
                        } else if (value instanceof Number) {
                            final Number numDeserializedFromJSON = (Number) value;
                            // Integral values become longs and other numbers become floats. For
                            // example, 3.0 is stored as 3L, 2.5 as 2.5f, and 1e20 (integral but
                            // above Long.MAX_VALUE) as a float. A non-integral value within the
                            // float range, such as -0.5, is stored as a float too.
                            if (0d == (numDeserializedFromJSON.doubleValue() - Math.floor(numDeserializedFromJSON.doubleValue()))
                                    && Long.MAX_VALUE >= numDeserializedFromJSON.doubleValue()) {
                                editor.putLong(key, numDeserializedFromJSON.longValue());
                            } else if (Float.MAX_VALUE >= numDeserializedFromJSON.doubleValue() &&
                                    -Float.MAX_VALUE <= numDeserializedFromJSON.doubleValue()) {
                                editor.putFloat(key, numDeserializedFromJSON.floatValue());
                            } else {
                                LFLog.assertFail("LFConfiguration",
                                        "ignored number (key=" + key + ") from server app config because the number " +
                                                "was too large or too small to fit in a long or float (value=" + value.toString() + ')');
                            }
                        } else if (value instanceof List) {

                            //noinspection unchecked - can't specify the <String> type unfortunately
                            final List<String> numDeserializedFromJSON = (List<String>) value;
                            // Validate that there are no duplicates and order will be deterministic
                            final Set<String> orderedSetOfStrings = orderedStringSetFromList(numDeserializedFromJSON);

                            if (null != orderedSetOfStrings) {
                                editor.putStringSet(key, orderedSetOfStrings);
                            } else {
                                LFLog.assertFail("LFConfiguration",
                                        "bad list (not all strings or not all unique) encountered in server " +
                                                "app config file: " + value.getClass() + "(key=" + key + "; value=" + value.toString() + ')');
                            }
                        } else if (value instanceof Boolean) {
                            editor.putBoolean(key, (Boolean) value);
                        } else if (value instanceof String) {
                            editor.putString(key, (String) value);
                        } else {
                            LFLog.assertFail("LFConfiguration",
                                    "unsupported data type encountered in server app config file: "
                                            + value.getClass() + "(key=" + key + "; value=" + value.toString() + ')');
                        }
                    }

                    if (!editor.commit()) {
                        LFLog.w("LFConfiguration", "failed to commit server config values to config manager");
                    }
                }
            } catch (IOException e) {
                LFLog.w("LFConfiguration", "Crikey! We stumbled upon an exception whilst parsing the " +
                        "server app config JSON!", e);
                // Overwrites the stored payload with null so the same unparseable text is not
                // parsed again on the next start.
                if (!getSecureStorageMgr().setString(null, getServerConfigStorageKey())) {
                    LFLog.w("LFConfiguration", "removing bad JSON from secure storage failed");
                }
            }
        }
    }

    protected void loadAppBundleConfig() {
        // 0 means no defaults resource was given, so the bundle layer is skipped.
        if (mConfigManagerDefaultValuesResId != 0) {
            // With readAgain false, Android applies a defaults file only once per install. The
            // preferences are wiped on every start, so the defaults must be re-read each time.
            final boolean readAgain = true;
            PreferenceManager.setDefaultValues(getContext(), DEFAULT_APP_CONFIG_FILE_NAME, Context.MODE_PRIVATE,
                    mConfigManagerDefaultValuesResId, readAgain);
        }
    }

    /**
     * Returns null when any element is not a String or any value repeats. An empty list gives an
     * empty set. Otherwise the set keeps the list's order, so iteration stays deterministic.
     */
    protected Set<String> orderedStringSetFromList(final List list) {
        Set<String> orderedSet = null;

        boolean containsOnlyStrings = true;
        for (Object o : list) {
            if (!(o instanceof String)) {
                containsOnlyStrings = false;
                break;
            }
        }

        if (containsOnlyStrings && new HashSet<>(list).size() == list.size()) {
            orderedSet = ListOrderedSet.decorate(list);
        }

        return orderedSet;
    }

    /**
     * Overrides super-class method.
     * Always throws {@link UnsupportedOperationException}.
     *
     * @param key The key to set the value for.
     * @param newValue The value to set.
     */
    @Override
    public void setValueForKey(String key, Object newValue) {
        // Configuration is fixed for the life of the process; values come only from the three load
        // steps above.
        throw new UnsupportedOperationException("LMConfigurationManager values can only be set at app " +
                "startup, server override file, or the debug view controller.");
    }

    /**
     * Returns true only when a request was actually enqueued. A successful download is only
     * written to secure storage and does not change current values; it takes effect the next time
     * loadServerConfig runs.
     */
    protected boolean setUpServerConfigFetch() {
        boolean success = false;

        final String serverConfigFileUrl
                = getStringValueForKey(getServerConfigFileUrlKey());

        if (!TextUtils.isEmpty(serverConfigFileUrl)) {
            // Only one server config fetch may be in flight; a second call leaves the existing
            // loader alone and returns false.
            if (null != mServerConfigLoader) {
                LFLog.assertFail("LFConfiguration", "should not already have a server config loader");
            } else {
                mServerConfigLoader = new LFLoader<>();
                if (mServerConfigLoader.formRequestWithURL(serverConfigFileUrl)) {
                    mServerConfigLoader.setListener(this);

                    success = getNetQueueManager().enqueueForLoader(
                            mServerConfigLoader, LMNetQueueManager.LMNetQueueManagerPriority.VERY_LOW);
                } else {
                    // A URL that can't form a request leaves no loader behind, so a later call may
                    // try again.
                    mServerConfigLoader = null;
                }
            }
        }

        return success;
    }

    protected LMNetQueueManager getNetQueueManager() {
        return mNetQueueMgr;
    }

    protected LMSecureStorageManager getSecureStorageMgr() {
        return mSecureStorageMgr;
    }

    protected LFLoader<byte[]> getLoader() {
        return mServerConfigLoader;
    }

    protected String getDebugConfigFileName() {
        return DEFAULT_DEBUG_CONFIG_FILE_NAME;
    }

    protected String getServerConfigFileUrlKey() {
        return DEFAULT_SERVER_CONFIG_FILE_URL_KEY;
    }

    protected String getServerConfigStorageKey() {
        return DEFAULT_SERVER_CONFIG_STORAGE_KEY;
    }

    @Override
    public void onLoaderSuccess(LFLoader<byte[]> loader, byte[] contents) {
        // Callbacks from any loader other than the current one are ignored, so they can't
        // overwrite stored config or clear the active loader.
        if (mServerConfigLoader != loader) {
            LFLog.assertFail("LFConfiguration", "called back with loader that isn't ours?");
        } else {
            // An empty download keeps whatever config was stored before.
            if (!ArrayUtils.isEmpty(contents)) {
                try {
                    final String fileContentsAsString = new String(contents, "UTF-8");

                    if (!getSecureStorageMgr().setString(fileContentsAsString, getServerConfigStorageKey())) {
                        LFLog.w("LFConfiguration", "failed to save server config to secure storage");
                    }
                } catch (UnsupportedEncodingException e) {
                    LFLog.assertFail("LFConfiguration", "UTF-8 is not supported?");
                }
            }

            // Releasing the loader on both success and failure lets setUpServerConfigFetch start a
            // new fetch later.
            cleanUpLoader();
        }
    }

    @Override
    public void onLoaderFailure(LFLoader<byte[]> loader, LFError error) {
        if (mServerConfigLoader != loader) {
            LFLog.assertFail("LFConfiguration", "called back with loader that isn't ours?");
        } else {
            // The payload may hold no exception; it is logged either way.
            Exception lastKnownException = error.getPayload(Exception.class);
            LFLog.w("LFConfiguration", "error occurred while trying to load the server config", lastKnownException);

            cleanUpLoader();
        }
    }

    /**
     * Callers must ensure mServerConfigLoader is non-null; both callbacks call this only after
     * matching it to the reporting loader.
     */
    protected void cleanUpLoader() {
        mServerConfigLoader.setListener(null);
        mServerConfigLoader = null;
    }
}
