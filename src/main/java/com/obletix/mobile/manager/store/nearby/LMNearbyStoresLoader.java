package com.obletix.mobile.manager.store.nearby;

import com.obletix.mobile.foundation.loader.LFJSONLoader;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;

import java.util.List;

/**
 * Abstract Loader to provide an interface shared by derived loaders
 */
public abstract class LMNearbyStoresLoader extends LFJSONLoader<List<LFStoreOfferModel>> {

    /**
     * Error categories for nearby-store loads.
     */
    public enum LMNearbyStoresLoaderError {
        /**
         * An unknown error occurred
         */
        UNKNOWN,

        /**
         * The data returned was not in the correct format
         */
        INCORRECT_FORMAT,

        /**
         * The returned information for this failed to be authorized
         */
        AUTHORIZATION_ERROR
    }

    /**
     * Constructor
     *
     * @param   classToParse        bindings class to convert the JSON to
     */
    public LMNearbyStoresLoader(final Class classToParse) {
        // The binding class fixes the type of the parsed object given to postProcessData.
        // Subclasses cast to it, so it must match, as LMFactualStoresLoader does with
        // LMFactualPlacesBinding.
        super(classToParse);
    }

    /**
     * Form a network load request for places near the geo location coordinates
     *
     * @param storeNames    A target a list of string names of stores. If provided,
     *                      only stores near the location whose name matches in this list
     *                      will be loaded
     * @param location      the address to search for places around
     * @param radius        radius around the location coordinates to find places
     * @param limitPlaces   limit the number of places to be returned
     */
    public abstract boolean formRequestForStores(List<String> storeNames,
                                            LFAddressModel location,
                                            double radius,
                                            int limitPlaces);

}
