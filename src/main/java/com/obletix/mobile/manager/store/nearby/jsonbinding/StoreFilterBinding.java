/*
 * Builds the "$or" array of name filters for a store query, which Jackson writes under the field's
 * literal name.
 */
package com.obletix.mobile.manager.store.nearby.jsonbinding;

import java.util.List;

// Example: "$or" : [{"name": {"$eq" : "Olive Garden"}}]
public class StoreFilterBinding {

    public NameEqualsBinding[] $or;

    public StoreFilterBinding( List nameFilters) {
        StoreFilter storeFilter = new StoreFilter();
        storeFilter.filterList = nameFilters;
        // Every list element must be a NameEqualsBinding, or toArray throws ArrayStoreException;
        // order is kept.
        $or = (NameEqualsBinding[]) nameFilters.toArray(new NameEqualsBinding[0]);
    }

    public static class StoreFilter {
        public List filterList;
    }
}
