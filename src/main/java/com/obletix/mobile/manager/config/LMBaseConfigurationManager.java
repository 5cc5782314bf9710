package com.obletix.mobile.manager.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Configuration model stored in the Android Preferences.
 */
public abstract class LMBaseConfigurationManager
{
    /*
     * Public Constants
     */

    public static final String ACTION_CONFIGURATION_VALUE_CHANGED = "com.obletix.mobile.manager.config.LMBaseConfigurationManager.ACTION_CONFIGURATION_VALUE_CHANGED";
    public static final String EXTRA_CONFIGURATION_KEY = "com.obletix.mobile.manager.config.LMBaseConfigurationManager.EXTRA_CONFIGURATION_KEY";

    /*
     * Field Constants
     */

    protected final Context mContext;
    protected final String mPrefsFileName;
    protected final int[] mDefaultValuesResIds;
    protected final Set<Class> mValidValueTypes;

    /*
     * Fields
     */

    protected final SharedPreferences mPrefs;

    /** Utility method which erases the preferences for the context and pref file name specified.
     *
     * @param context
     *      Application Context.
     * @param prefFileName
     *      The preference file name.
     */
    public static void deleteAllPreferencesForContext(Context context, String prefFileName) {
        // The commit is synchronous. Nothing is reloaded from the default resources and no change
        // broadcast is sent, so the file stays empty until an instance restores defaults.
        context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /** Constructs a new instance of the Configuration object.
     *
     * @param appContext
     *      Application Context.
     * @param prefFileName
     *      The preference file name.
     * @param defaultValuesResIds
     *      The default configuration xml resources to use for initial values.
     */
    protected LMBaseConfigurationManager(Context appContext, String prefFileName, int[] defaultValuesResIds) {
        super();

        Validate.notNull(appContext, "<appContext> must not be null");
        Validate.notEmpty(prefFileName, "<prefFileName> must not be empty");

        mContext = appContext;
        mPrefsFileName = prefFileName;
        // The array is cloned so that later changes to the caller's array cannot change which
        // defaults are loaded.
        mDefaultValuesResIds = defaultValuesResIds != null ? defaultValuesResIds.clone() : null;

        // These are the value types SharedPreferences can store. Set.class also admits HashSet,
        // TreeSet and the like, because isValidType uses isAssignableFrom.
        mValidValueTypes = new HashSet<>();
        mValidValueTypes.add(String.class);
        mValidValueTypes.add(Integer.class);
        mValidValueTypes.add(Long.class);
        mValidValueTypes.add(Float.class);
        mValidValueTypes.add(Boolean.class);
        mValidValueTypes.add(Set.class);

        mPrefs = getContext().getSharedPreferences(getPrefsFileName(), Context.MODE_PRIVATE);
        // This must run after mPrefs and mPrefsFileName are assigned. It is called from the
        // constructor, so an override of loadDefaults runs before any subclass fields are
        // initialized.
        loadDefaults();
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getPrefsFileName() {
        return mPrefsFileName;
    }

    /*
     * Setter Methods
     */

    /** Sets the configuration value for the specified {@code key}.
     *
     * @param key
     *      The name of the configuration key.
     *
     * @param newValue
     *      The new value for this key.
     */
    public void setValueForKey(String key, Object newValue) {
        // Check for missing key
        if (TextUtils.isEmpty(key) || key.trim().length() != key.length()) {
            // Inner whitespace is allowed. "a b" is accepted; " a" and "a " are rejected.
            throw new IllegalArgumentException("<key> param must not be empty and cannot have leading or trailing whitespace");
        }

        // Check for invalid type object
        if (newValue != null && !isValidType(newValue.getClass())) {
            throw new IllegalArgumentException("<newValue> param must be one of the following types: " + mValidValueTypes.toString());
        }

        // Check for valid Collection object
        if (newValue instanceof Collection && !isValidCollection(newValue)) {
            // Only a Set of Strings, with null entries allowed, passes this check. Other
            // collection types are already rejected by isValidType.
            throw new IllegalArgumentException("<newValue> Set objects can only contain String objects");
        }

        SharedPreferences.Editor prefEditor = mPrefs.edit();
        boolean changed = false;

        // Removing a key always counts as a change, even when the key is absent, so a broadcast
        // follows every null write.
        if (newValue == null) {
            prefEditor.remove(key);
            changed = true;
        } else if (newValue instanceof String) {
            // An absent key reads as null, so the first write of any value always counts as a
            // change. The default argument is never used, because contains() was checked first.
            String curValue = mPrefs.contains(key) ? mPrefs.getString(key, null) : null;
            if (ObjectUtils.notEqual(curValue, newValue)) {
                prefEditor.putString(key, (String) newValue);
                changed = true;
            }
        } else if (newValue instanceof Float) {
            Float curValue = mPrefs.contains(key) ? mPrefs.getFloat(key, NumberUtils.FLOAT_ZERO) : null;
            if (ObjectUtils.notEqual(curValue, newValue)) {
                prefEditor.putFloat(key, (Float) newValue);
                changed = true;
            }
        } else if (newValue instanceof Integer) {
            Integer curValue = mPrefs.contains(key) ? mPrefs.getInt(key, NumberUtils.INTEGER_ZERO) : null;
            if (ObjectUtils.notEqual(curValue, newValue)) {
                prefEditor.putInt(key, (Integer) newValue);
                changed = true;
            }
        } else if (newValue instanceof Long) {
            Long curValue = mPrefs.contains(key) ? mPrefs.getLong(key, NumberUtils.LONG_ZERO) : null;
            if (ObjectUtils.notEqual(curValue, newValue)) {
                prefEditor.putLong(key, (Long) newValue);
                changed = true;
            }
        } else if (newValue instanceof Boolean) {
            Boolean curValue = mPrefs.contains(key) ? mPrefs.getBoolean(key, false) : null;
            if (ObjectUtils.notEqual(curValue, newValue)) {
                prefEditor.putBoolean(key, (Boolean) newValue);
                changed = true;
            }
        } else if (newValue instanceof Set) {
            isStringSetSupportedThrowIfNot();

            @SuppressWarnings("unchecked")
            Set<String> newStringSet = (Set<String>) newValue;
            Set<String> curValue = mPrefs.contains(key) ? mPrefs.getStringSet(key, null) : null;

            // For Sets this compares contents, so storing an equal Set with a different identity
            // writes nothing.
            if (ObjectUtils.notEqual(curValue, newValue)) {
                prefEditor.putStringSet(key, newStringSet);
                changed = true;
            }
        }

        if (changed) {
            // The broadcast is sent only after a successful synchronous commit, so receivers that
            // read the key see the new value.
            if (prefEditor.commit()) {
                LFLog.i("LFConfiguration", "preference value changed (" + key + "=" + newValue + ")");
                broadcastValueChangedAction(key);
            } else {
                LFLog.w("LFConfiguration", "LMBaseConfigurationManager.setValueForKey failed to save preference (" + key + "=" + newValue + ")");
            }
        }
    }

    /**
     * Checks if the specified object is a valid {@link java.util.Collection} value, i.e. a
     * {@link java.util.Set} whose entries are all {@link java.lang.String} objects or {@code null}.
     *
     * @param obj
     *      The instance to check against
     *
     * @return True if the object is a Set containing only String or null entries; false otherwise.
     */
    protected boolean isValidCollection(Object obj) {
        // A null obj and any non-Set give false. An empty Set gives true.
        boolean result = false;

        if (obj != null && obj instanceof Set) {
            result = true;
            for (Object entry : (Set<?>) obj) {
                // Null entries pass. A single entry of any other type fails the whole Set.
                if (entry == null || String.class.isInstance(entry)) {
                    continue;
                }

                result = false;
                break;
            }
        }

        return result;
    }

    /**
      * Checks if the specified class type is valid by checking for an instance of the class
      * type in the list of supported value types.
     *
     * @param valueClass
     *      The class type to check against
     *
     * @return True if the the class type can be assigned to an instance of class; false otherwise.
     */
    protected boolean isValidType(Class valueClass) {
        boolean result = false;
        for (Class supportedType : mValidValueTypes) {

            // only want to compare the exact same object or assigned value
            if (supportedType.equals(valueClass) || supportedType.isAssignableFrom(valueClass)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /** Broadcasts an intent that a value has changed.
     *
     * @param key
     *      The configuration value key.
     */
    protected void broadcastValueChangedAction(String key) {
        if (getContext() != null) {
            Intent broadcastIntent = new Intent(ACTION_CONFIGURATION_VALUE_CHANGED);

            // A null key means "all values may have changed", as sent by restoreDefaults.
            if (key != null) {
                broadcastIntent.putExtra(EXTRA_CONFIGURATION_KEY, key);
            }

            LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(getContext());
            // Receivers run on the calling thread before this returns, so they observe the
            // committed state.
            broadcastMgr.sendBroadcastSync(broadcastIntent);
        }
    }

    /*
     * Restore Defaults
     */

    /** Restores the preferences to their default state.
     */
    public void restoreDefaults() {
        // Clear the current values and commit them to storage.
        if(!mPrefs.edit().clear().commit()) {
            // Defaults are still reloaded and the broadcast still fires even if the clear was not
            // saved.
            LFLog.w("LFConfiguration", "LMBaseConfigurationManager.restoreDefaults failed to restore defaults");
        }
        // Set the default values and load them into memory.
        loadDefaults();
        // Broadcast the all values changed notification.
        broadcastValueChangedAction(null);
    }

    protected void loadDefaults() {
        // A null or empty array loads nothing, and resource id 0 entries are skipped.
        // PreferenceManager.setDefaultValues only fills keys that have no value yet. So with
        // several resources, the first one that defines a key wins, and user-set values survive.
        if (!ArrayUtils.isEmpty(mDefaultValuesResIds)) {
            for (int defaultValuesResId : mDefaultValuesResIds) {
                if (defaultValuesResId != 0) {
                    PreferenceManager.setDefaultValues(getContext(), getPrefsFileName(), Context.MODE_PRIVATE, defaultValuesResId, true);
                }
            }
        }
    }

    /*
     * Getter Methods
     */

    /**
	 * Gets the {@link java.util.Set <String>} object for the specified {@code key}.
	 * Only supported in API level 11 and above.
	 * 
	 * @param key
	 *            The name of the configuration key.
	 * 
	 * @return The Set<String> object from the Configuration object; {@code null} if the object
	 *         was not found.
	 */
    public Set<String> getStringSetValueForKey(String key) {
        // Throws below API 11. Otherwise returns null for a missing key.
        isStringSetSupportedThrowIfNot();
        Set<String> value = mPrefs.getStringSet(key, null);
        return value != null ? new HashSet<>(value) : null;
    }

    /**
     * Unsupported Exception if SDK Version is less than api 11. (honeycomb)
     *
     * @throws UnsupportedOperationException if the SDK version is not supported.
     */
    protected void isStringSetSupportedThrowIfNot() throws UnsupportedOperationException {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            throw new UnsupportedOperationException("String Set in SharedPreferences is only supported by Android API level 11 and above.");
        }
    }

    /** Retrieves the {@link java.lang.String} object stored for the specified {@code key}.
     *
     * @param key The key for which to retrieve a string value.
     *
     * @return The {@link java.lang.String} object from the Configuration object; {@code null} if
     *         the object is not found.
     */
	public String getStringValueForKey(String key) {
		String value;

		// A missing key gives null. A stored value that is none of String, long, int, float or
		// boolean, such as a string Set, also gives null.
		if (!mPrefs.contains(key)) {
			value = null;
		} else {
            try {
                value = mPrefs.getString(key, null);
            } catch (ClassCastException e) {
                // The stored value has another type; fall back to converting
                // long, int, float and boolean values to a string.
                try {
                    // Long is tried before int. Each getter throws ClassCastException when the
                    // stored type differs, which drives this chain.
                    long longValue = mPrefs.getLong(key, NumberUtils.LONG_ZERO);
                    value = String.valueOf(longValue);
                } catch (final ClassCastException e2) {
                    try {
                        int intValue = mPrefs.getInt(key, NumberUtils.INTEGER_ZERO);
                        value = String.valueOf(intValue);
                    } catch (final ClassCastException e3) {
                        try {
                            float floatValue = mPrefs.getFloat(key, NumberUtils.FLOAT_ZERO);

                            // The format is locale dependent, with grouping and at most three
                            // fraction digits by default. For example, 1234.5678f gives
                            // "1,234.568" in an English locale, not "1234.5678".
                            NumberFormat nfmt = NumberFormat.getNumberInstance();
                            value = nfmt.format(floatValue);
                        } catch (final ClassCastException e4) {
                            try {
                                boolean boolValue = mPrefs.getBoolean(key, false);
                                value = String.valueOf(boolValue);
                            } catch (final ClassCastException e5) {
                                value = null;
                            }
                        }
                    }
                }
            }
        }

        return value;
	}

	/** Gets the {@code int} value for the specified {@code key}.
	 *
	 * @param key The name of the configuration key.
	 *
	 * @return The {@code int} value from the Configuration object; {@code 0} if the object was not
	 *         found.
	 */
	public int getIntValueForKey(String key) {
        int value;

		if (!mPrefs.contains(key)) {
            value = NumberUtils.INTEGER_ZERO;
		} else {
            Integer intValue = null;

            try {
                intValue = mPrefs.getInt(key, NumberUtils.INTEGER_ZERO);
            } catch (final ClassCastException e1) {
                // handle the case where the type may have changed from an invalid type
                // e.g. we were a long and we're trying to get an int
                try {
                    long longValue = mPrefs.getLong(key, NumberUtils.LONG_ZERO);
                    // A long is used only when it fits in an int. For example, 3000000000L is
                    // rejected and the method ends with 0.
                    if (longValue == (int) longValue) {
                        intValue = (int) longValue;
                    }
                } catch (final ClassCastException e2) {
                    intValue = null;
                }

                // null check required!
                if (intValue == null) {
                    // Handle string to int conversion
                    try {
                        String stringValue = mPrefs.getString(key, null);

                        // Decoding the string may result in an NumberFormatException which
                        // should be treated as a null value (0 for ints)
                        if (!StringUtils.isBlank(stringValue)) {
                            // Integer.decode accepts hex and octal forms. For example, "0x1F" and
                            // "#1F" both give 31, and "010" gives 8. Surrounding spaces cause a
                            // NumberFormatException, which leads to 0.
                            intValue = Integer.decode(stringValue);
                        }

                    } catch (final ClassCastException | NumberFormatException e3) {
                        intValue = null;
                    }
                }

                // null check required!
                if (intValue == null) {
                    // Handle boolean to int conversion
                    try {
                        boolean booleanValue = mPrefs.getBoolean(key, false);

                        if (booleanValue) {
                            intValue = NumberUtils.INTEGER_ONE;
                        } else {
                            intValue = NumberUtils.INTEGER_ZERO;
                        }

                    } catch (final ClassCastException e4) {
                        intValue = null;
                    }
                }

                // null check required!
                if (intValue == null) {
                    // Handle float to int conversion
                    try {
                        float floatValue = mPrefs.getFloat(key, NumberUtils.FLOAT_ZERO);
                        // Only whole floats convert. For example, 2.0f gives 2, and 2.5f gives 0.
                        if (NumberUtils.compare(floatValue, (int) floatValue) == 0) {
                            intValue = (int) floatValue;
                        }
                    } catch (final ClassCastException e5) {
                        intValue = null;
                    }
                }
            }

            value = (intValue != null) ? intValue : NumberUtils.INTEGER_ZERO;
        }

		return value;
	}

	/** Gets the {@code long} value for the specified {@code key}.
	 *
	 * @param key The name of the configuration key.
	 *
	 * @return The {@code long} value from the Configuration object; {@code 0} if the object was not
	 *         found.
	 */
	public long getLongValueForKey(String key) {
		long value;

		if (!mPrefs.contains(key)) {
            value = NumberUtils.LONG_ZERO;
		} else {
            Long longValue = null;

            try {
                longValue = mPrefs.getLong(key, NumberUtils.INTEGER_ZERO);
            } catch (final ClassCastException e1) {
                // handle the case where the type may have changed from an invalid type
                // e.g. we were an int and we're trying to get a long
                try {
                    longValue = (long) mPrefs.getInt(key, NumberUtils.INTEGER_ZERO);
                } catch (final ClassCastException e2) {
                    // Handle string to long conversion
                    try {
                        String stringValue = mPrefs.getString(key, null);

                        // Decoding the string may result in an NumberFormatException which
                        // should be treated as a null value (0 for longs)
                        if (!StringUtils.isBlank(stringValue)) {
                            // Long.decode accepts the same hex and octal forms as Integer.decode.
                            // For example, "0x10" gives 16.
                            longValue = Long.decode(stringValue);
                        }

                    } catch (final ClassCastException | NumberFormatException e3) {
                        longValue = null;
                    }
                }

                // null check required!
                if (longValue == null) {
                    // Handle boolean to long conversion
                    try {
                        boolean booleanValue = mPrefs.getBoolean(key, false);

                        if (booleanValue) {
                            longValue = NumberUtils.LONG_ONE;
                        } else {
                            longValue = NumberUtils.LONG_ZERO;
                        }

                    } catch (final ClassCastException e4) {
                        longValue = null;

                        // Handle float to long conversion
                        try {
                            float floatValue = mPrefs.getFloat(key, NumberUtils.FLOAT_ZERO);

                            // Only whole floats convert. For example, 7.0f gives 7, and 7.5f gives
                            // 0.
                            if (NumberUtils.compare(floatValue, (long) floatValue) == 0) {
                                longValue = (long) floatValue;
                            }
                        } catch (final ClassCastException e5) {
                            longValue = null;
                        }
                    }
                }
            }

            value = (longValue != null) ? longValue : NumberUtils.LONG_ZERO;
        }

		return value;
	}

	/** Gets the float value for the specified {@code key}.
	 *
	 * @param key The name of the configuration key.
	 *
	 * @return The float value from the Configuration object;
	 *         {@code 0} if the object was not found.
	 */
	public float getFloatValueForKey(String key) {
		float value;

		if (!mPrefs.contains(key)) {
            value = NumberUtils.FLOAT_ZERO;
		} else {
            Float floatValue = null;

            try {
                floatValue = mPrefs.getFloat(key, NumberUtils.FLOAT_ZERO);
            } catch (final ClassCastException e1) {
                // handle the case where the type may have changed from an invalid type
                // e.g. we were a string and we're trying to get a float
                try {
                    String stringValue = mPrefs.getString(key, null);

                    // Parsing the string may result in a NumberFormatException which
                    // should be treated as a null value (0 for floats)
                    if (!StringUtils.isBlank(stringValue)) {
                        // Float.parseFloat trims surrounding whitespace and accepts forms like
                        // "1e3", which gives 1000.0.
                        floatValue = Float.parseFloat(stringValue);
                    }
                } catch (final ClassCastException | NumberFormatException e2) {
                    floatValue = null;
                }

                // null check required!
                if (floatValue == null) {
                    // Handle boolean to float conversion
                    try {
                        boolean booleanValue = mPrefs.getBoolean(key, false);

                        if (booleanValue) {
                            floatValue = NumberUtils.FLOAT_ONE;
                        } else {
                            floatValue = NumberUtils.FLOAT_ZERO;
                        }

                    } catch (final ClassCastException e3) {
                        floatValue = null;
                    }
                }

                // null check required!
                if (floatValue == null) {
                    // Handle long to float conversion
                    try {
                        long longValue = mPrefs.getLong(key, NumberUtils.LONG_ZERO);

                        if (NumberUtils.compare(longValue, longValue) == 0) {
                            // Large longs lose precision as floats. For example, 16777217L becomes
                            // 16777216.0f.
                            floatValue = (float) longValue;
                        }
                    } catch (final ClassCastException e4) {
                        floatValue = null;
                    }
                }

                // null check required!
                if (floatValue == null) {
                    // Handle int to float conversion
                    try {
                        floatValue = (float) mPrefs.getInt(key, NumberUtils.INTEGER_ZERO);
                    } catch (final ClassCastException e5) {
                        floatValue = null;
                    }
                }
            }

            value = (floatValue != null) ? floatValue : NumberUtils.FLOAT_ZERO;
        }

		return value;
	}

	/** Gets the boolean value for the specified {@code key}.
	 *
	 * @param key The name of the configuration key.
	 *
	 * @return The boolean value from the Configuration object;
	 *         {@code false} if the object is not found.
	 */
	public boolean getBooleanValueForKey(String key) {
        boolean value = false;

		if (mPrefs.contains(key)) {
            Boolean booleanValue = null;

            try {
                booleanValue = mPrefs.getBoolean(key, false);
            } catch (final ClassCastException e1) {
                // handle the case where the type might have changed from an invalid type
                try {
                    // Handle string to boolean conversion
                    String stringValue = mPrefs.getString(key, null);

                    if (!StringUtils.isBlank(stringValue)) {
                        // Boolean.valueOf is true only for "true" in any case. Every other
                        // non-blank string gives false rather than null, so the numeric fallbacks
                        // never run for a stored String.
                        booleanValue = Boolean.valueOf(stringValue);
                    }

                } catch (final ClassCastException | NumberFormatException e2) {
                    booleanValue = null;
                }

                if (booleanValue == null) {
                    try {
                        // Handle int to boolean conversion where any value other than 0 is treated as true
                        booleanValue = NumberUtils.INTEGER_ZERO != mPrefs.getInt(key, NumberUtils.INTEGER_ZERO);

                    } catch (final ClassCastException e3) {
                        booleanValue = null;
                    }
                }

                // null check required!
                if (booleanValue == null) {
                    try {
                        // Handle float to boolean conversion
                        booleanValue = NumberUtils.FLOAT_ZERO != mPrefs.getFloat(key, NumberUtils.FLOAT_ZERO);
                    } catch (final ClassCastException e4) {
                        booleanValue = null;
                    }
                }

                // null check required!
                if (booleanValue == null) {
                    try {
                        // Handle long to boolean conversion
                        booleanValue = NumberUtils.LONG_ZERO != mPrefs.getLong(key, NumberUtils.LONG_ZERO);
                    } catch (final ClassCastException e5) {
                        booleanValue = null;
                    }
                }
            }

            value = (booleanValue != null) ? booleanValue : false;
        }

		return value;
	}

	/** Gets the {@link java.lang.Class} value for the specified {@code key}.
	 *
	 * @param key The name of the configuration key.
	 *
	 * @return The Class object from the Configuration object; {@code null} if the Class was not found.
	 */
	public Class<?> getClassForKey(String key) {
		Class<?> cls = null;

		if (!mPrefs.contains(key)) {
			LFLog.e("LFConfiguration", "Key not found in preferences: " + key);
		} else {
            String className = null;
			try {
                className = mPrefs.getString(key, null);
			} catch (final ClassCastException e) {
				LFLog.e("LFConfiguration", "Error retrieving preference value.", e);
			}

			if (className != null) {
                try {
                    // The name must be fully qualified. The class is initialized when it is
                    // loaded.
                    cls = Class.forName(className);
                } catch (final ClassNotFoundException e) {
                    LFLog.e("LFConfiguration", "Class not found for name: " + className);
                }
            }
		}

		return cls;
	}

	/**
	 * Determines if the specified {@code key} is in the Configuration object.
	 *
	 * @param key The name of the configuration key.
	 *
	 * @return {@code true} if the configuration key was found; {@code false} if the configuration key was not found.
	 */
	public boolean containsKey(String key) {
		return mPrefs.contains(key);
	}
}
