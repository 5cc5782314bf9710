package com.obletix.mobile.foundation.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Utilities to help with loading states.
 *
 */
public class LFLoadingUtils {

    /**
     * Model to track the loading state of a collection.
     *
     */
    public static class LFLoadingState<T> {

        /**
         * Plain HashSet: no ordering and no synchronization. Membership depends on the
         * identifiers' equals and hashCode, and one null identifier is accepted.
         */
        Set<T> mLoadingData;

        /**
         * Default constructor.
         */
        public LFLoadingState() {
            mLoadingData = new HashSet<T>();
        }

        /**
         * Set the loading state for an identifier.
         *
         * @param identifier
         *            Unique identifier to add to the set.
         * @return true if the identifier is added to the set, otherwise false
         * @see Set#add(Object)
         */
        public boolean setLoading(T identifier) {
            // Returns false when the identifier is already loading, so a caller can use the result
            // to avoid starting a duplicate load.
            return mLoadingData.add(identifier);
        }

        /**
         * Clear the loading state for an identifier.
         *
         * @param identifier
         *            Unique identifier to remove from the set.
         * @return true if the identifier is removed from the set, otherwise false
         * @see Set#remove(Object)
         */
        public boolean clearLoading(T identifier) {
            // Returns false when the identifier was not loading, for example when clear() already
            // removed it.
            return mLoadingData.remove(identifier);
        }

        /**
         * Clear all entries from the loading data collection.
         *
         * @see Set#clear()
         */
        public void clear() {
            mLoadingData.clear();
        }

        /**
         * Check to see if the identifier is in the loading collection.
         *
         * @param identifier
         *            Unique identifier to look for in the set.
         * @return true if the identifier is in the set, otherwise false
         * @see Set#contains(Object)
         */
        public boolean isLoading(T identifier) {
            return mLoadingData.contains(identifier);
        }
    }
}
