package com.obletix.mobile.foundation.util.apache;

import java.util.Map;

/**
 * A small selection of methods from <code>org.apache.commons.collections4.MapUtils</code>.
 *
 */
public class MapUtils {

    /**
     *
     * Null-safe check if the specified map is null or empty.
     * Null returns true.
     *
     *
     * @param map  the collection to check, may be null
     * @return true if empty or null
     */
    public static boolean isEmpty(Map map) {
        // The null check runs first, so isEmpty() is never called on a null map.
        return (map == null || map.isEmpty());
    }

}
