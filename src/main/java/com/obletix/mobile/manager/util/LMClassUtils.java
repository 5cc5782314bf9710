/*
 * Maps configuration keys to classes and builds instances of them by reflection.
 * getClassTypeFromConfigKey asks the configuration manager, reached through the LMManagerFactory
 * singleton, for the class of a key, and caches any non-null answer. Both instance methods start
 * from that lookup. The parameterized method also caches one constructor per class, in one of two
 * maps chosen by whether the parameter array is null. Every failure is reported through
 * LFLog.assertFail and ends in a null result, so callers must handle null.
 */
package com.obletix.mobile.manager.util;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides util methods for class objects
 *
 */
public class LMClassUtils {
    private static final String LOG_TAG = "LFUtils";

    /** Cache used to hold the class types for the class keys */
    private static final Map<String, Class<?>> sClassTypeCache = new HashMap<String, Class<?>>();
    /** Cache used to hold the constructors for classes using parameterless constructors */
    private static final Map<Class<?>, Constructor> sCtorCacheNoParams = new HashMap<Class<?>, Constructor>();
    /** Cache used to hold the constructors for classes using parameter constructors */
    private static final Map<Class<?>, Constructor> sCtorCacheWithParams = new HashMap<Class<?>, Constructor>();

    /**
     * @param <T>
     *            type of the class
     * @param aClassKey
     *            class key
     * @param aParameters
     *            vararg of the class constructor's parameters
     * @return instance of the class
     */
    public static <T> T getClassInstanceFromConfigKey(final String aClassKey,
                                                      final ConstructorParameter... aParameters) {
        T classInstance = null;
        final Class<T> classType = getClassTypeFromConfigKey(aClassKey);

        if (classType == null) {
            LFLog.assertFail(LOG_TAG, "Class not found for key: " + aClassKey);
        } else {
            Constructor<T> constructor;
            Class<?>[] constructorParameterTypes = null;
            Object[] constructorParameterValues = null;

            // A varargs call with no arguments passes an empty array, not null, so it takes this
            // branch with zero-length arrays and uses the with-parameters cache. Only an explicit
            // null reaches the no-parameter path, which hands null types and values to the
            // reflection helpers.
            if (aParameters != null) {
                final List<Class<?>> constructorParameterTypesList = new ArrayList<Class<?>>();
                final List<Object> constructorParameterValuesList = new ArrayList<Object>();
                for (final ConstructorParameter param : aParameters) {
                    // The declared type, not the runtime class of the value, is what gets compared
                    // with the constructor's parameter types below.
                    constructorParameterTypesList.add(param.mParamType);
                    constructorParameterValuesList.add(param.mParamValue);
                }
                constructorParameterTypes = constructorParameterTypesList
                        .toArray(new Class[aParameters.length]);
                constructorParameterValues = constructorParameterValuesList
                        .toArray(new Object[aParameters.length]);
            }

            final Map<Class<?>, Constructor> constructorCache = aParameters == null ? sCtorCacheNoParams
                    : sCtorCacheWithParams;

            constructor = constructorCache.get(classType);
            // The with-parameters cache keeps one constructor per class, so a cached one is reused
            // only when its parameter types equal the requested ones element by element. For
            // example, a cached (String) constructor requested as (int) is dropped, looked up
            // again and then overwrites the entry, so alternating signatures repeat the lookup on
            // every call.
            if (constructor != null && aParameters != null
                    && !Arrays.equals(constructor.getParameterTypes(), constructorParameterTypes)) {
                constructor = null;
            }
            if (constructor == null) {
                constructor = LFReflectionUtils.tryGetConstructor(classType,
                        constructorParameterTypes);

                if (constructor == null) {
                    LFLog.assertFail(LOG_TAG, "Constructor not found for class: "
                            + classType.getName());
                    // Returns here directly, so the instance-creation assert below is not logged
                    // as well.
                    return null;
                } else {
                    constructorCache.put(classType, constructor);
                }
            }

            classInstance = LFReflectionUtils.tryInvokeConstructor(constructor,
                    constructorParameterValues);

            // A null from the helper is the only failure signal, and that null is still returned.
            if (classInstance == null) {
                LFLog.assertFail(LOG_TAG, "Unable to create instance: " + classType.getName());
            }
        }

        return classInstance;
    }

    /**
     * @param <T>
     *            type of the class
     * @param aClassKey
     *            class key
     * @return instance of the class
     */
    public static <T> T getClassInstanceFromConfigKey(final String aClassKey) {
        T classInstance = null;
        final Class<T> classType = getClassTypeFromConfigKey(aClassKey);

        if (classType != null) {
            // Unlike the varargs overload, this one caches no constructor and leaves finding the
            // no-argument constructor to the helper on each call.
            classInstance = LFReflectionUtils.tryInvokeConstructor(classType);
        }

        // For an unknown key this logs a second assert after the lookup's own, and it names the
        // key because no class name is available.
        if (classInstance == null) {
            LFLog.assertFail(LOG_TAG, "Unable to create instance: "
                    + (classType == null ? aClassKey : classType.getName()));
        }

        return classInstance;
    }

    /**
     * @param <T>
     *            type of the class
     * @param aClassKey
     *            class key
     * @return the class type
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getClassTypeFromConfigKey(final String aClassKey) {

        // Only successful lookups are stored, so a missing key queries the configuration manager
        // again on every call.
        Class<T> classType = (Class<T>) sClassTypeCache.get(aClassKey);
        if (classType == null) {
            final LMManagerFactory manager = LMManagerFactory.getInstance();
            final LMConfigurationManager configurationManager = manager.getConfigurationManager();

            classType = (Class<T>) configurationManager.getClassForKey(aClassKey);

            if (classType == null) {
                LFLog.assertFail(LOG_TAG, "Class type not found for key: " + aClassKey);
            } else {
                sClassTypeCache.put(aClassKey, classType);
            }
        }
        return classType;
    }

    /**
     * Pairs a declared parameter type with its value. The outer class reads both private fields
     * directly, and the type must equal the constructor's declared parameter type for the cache
     * check to match.
     */
    public static class ConstructorParameter {
        private Class<?> mParamType;
        private Object mParamValue;

        public ConstructorParameter(final Class<?> aType, final Object aValue) {
            mParamType = aType;
            mParamValue = aValue;
        }
    }
}
