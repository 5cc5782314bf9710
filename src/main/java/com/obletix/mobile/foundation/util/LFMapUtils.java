package com.obletix.mobile.foundation.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for maps.
 */
public class LFMapUtils {

    /**
     * A map of keys[i] to values[i].
     */
    public static <K, V> Map<K, V> mapOf(final K[] keys, final V[] values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("keys and values differ in length");
        }
        final Map<K, V> map = new HashMap<K, V>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /**
     * The same map under the caller's type parameters.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> cast(final Map<?, ?> map) {
        return (Map<K, V>) map;
    }
}
