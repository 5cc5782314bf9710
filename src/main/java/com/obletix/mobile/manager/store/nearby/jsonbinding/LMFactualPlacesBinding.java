/*
 * Holds a places response in public fields named after its keys and turns the first returned place
 * into a store model. The response wraps an array of places. convertBindingToStoreModel reads only
 * element zero and copies its id, phone and name onto the store. Street, city, state, postal code
 * and coordinates go into a nested address that has its own location object.
 */
package com.obletix.mobile.manager.store.nearby.jsonbinding;

import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.store.LFStoreModel;

public class LMFactualPlacesBinding {
    public int version;
    public Response response;

    /**
     * Later entries in data are ignored. With a null response, null or empty data, or a null first
     * entry, a blank Store is used, so the result has null strings and zero coordinates rather
     * than throwing. Website, country, neighborhood and category fields are not copied.
     */
    public LFStoreModel convertBindingToStoreModel() {
        // Use the first returned place, or an empty store when none came back
        Store store = (response != null && response.data != null && response.data.length > 0 && response.data[0] != null)
                ? response.data[0] : new Store();
        LFStoreModel lfStoreModel = new LFStoreModel();
        // The factual_id becomes the store id, so stores built here are keyed by that identifier.
        lfStoreModel.setStoreId(store.factual_id);
        lfStoreModel.setPhoneNumber(store.tel);
        lfStoreModel.setName(store.name);
        LFAddressModel address = new LFAddressModel();
        address.setStreet(store.address);
        address.setCity(store.locality);
        address.setState(store.region);
        address.setPostalCode(store.postcode);
        LFLocation loc = new LFLocation();
        loc.setLatitude(store.latitude);
        loc.setLongitude(store.longitude);
        address.setLocation(loc);
        lfStoreModel.setAddress(address);
        return lfStoreModel;
    }

    public static class Response {
        public Store[] data;
    }

    public static class Store {
        public double longitude;
        public String name;
        public int[] category_ids;
        public String postcode;
        public double latitude;
        public String[] neighborhood;
        public String region;
        public String country;
        public String website;
        public String locality;
        public String address;
        public String tel;
        public String[][] category_labels;
        public String factual_id;
    }
}
