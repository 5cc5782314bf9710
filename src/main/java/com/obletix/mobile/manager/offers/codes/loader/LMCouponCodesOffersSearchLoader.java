/*
 * Requests coupons matching a search term, keeping the default coupon binding so the inherited
 * postProcessData turns the reply into LFCouponCodeModel objects.
 */
package com.obletix.mobile.manager.offers.codes.loader;

import android.net.Uri;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.HashMap;
import java.util.List;

public class LMCouponCodesOffersSearchLoader extends LMCouponCodesLoader<List<LFCouponCodeModel>> {
    protected static final String REMAINING_PATH = "/search/coupons/%s";

    public LMCouponCodesOffersSearchLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        super(configurationManager, deviceManager, applicationManager);
    }

    /**
     * The term is percent-escaped into one path segment, so "50% off" gives
     * /search/coupons/50%25%20off. maxResults is sent as the limit parameter.
     */
    public boolean formRequest(String searchTerm, int maxResults) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(LMCouponCodesLoader.PARAM_KEY_LIMIT, String.valueOf(maxResults));

        String encodedSearchTerm = Uri.encode(searchTerm);
        String remainingPath = String.format(REMAINING_PATH, encodedSearchTerm);
        return formRequest(remainingPath, params);
    }
}
