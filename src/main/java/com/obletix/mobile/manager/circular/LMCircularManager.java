package com.obletix.mobile.manager.circular;

/**
 * Merchant manager for circular.
 */
public class LMCircularManager {

    /**
     * A mocked version of the loading method
     *
     * @param zipCode the zip code you care about
     * @return always false
     */
    public boolean loadMerchants(String zipCode) {
        // Ignores zipCode and starts no load, so callers always get false.
        return false;
    }
}
