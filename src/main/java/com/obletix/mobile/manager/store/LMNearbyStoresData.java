/*
 * Value object that identifies one nearby-stores request and serves as the key of LMStoreManager's
 * in-progress map. equals and hashCode use all four fields, so two requests with the same address,
 * account, limit and priority count as the same load. The fields are public and mutable; changing
 * one while the object is a map key changes its hash.
 */
package com.obletix.mobile.manager.store;

import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;

/**
 * The key identifier for a set of nearby stores data
 */
public class LMNearbyStoresData {
    public LFAddressModel address;
    public LFUserAccountModel account;
    public int limit;
    public LMStoreManagerLoadPriority priority;

    public LMNearbyStoresData(LFAddressModel address,
                              LFUserAccountModel account,
                              int limit,
                              LMStoreManagerLoadPriority priority) {
        this.address = address;
        this.account = account;
        this.limit = limit;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LMNearbyStoresData that = (LMNearbyStoresData) o;

        if (limit != that.limit) return false;
        // A null account matches only another null account; the same holds for address below.
        if (account != null ? !account.equals(that.account) : that.account != null) return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        // Priority is compared by reference, not with equals.
        if (priority != that.priority) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (account != null ? account.hashCode() : 0);
        // limit enters the hash unchanged; e.g. all other fields null and limit 5 gives
        // ((0*31+0)*31+5)*31+0 = 155.
        result = 31 * result + limit;
        result = 31 * result + (priority != null ? priority.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LMNearbyStoresData");
        sb.append("{address=").append(address);
        sb.append(", account=").append(account);
        sb.append(", limit=").append(limit);
        sb.append(", priority=").append(priority);
        sb.append('}');
        return sb.toString();
    }
}
