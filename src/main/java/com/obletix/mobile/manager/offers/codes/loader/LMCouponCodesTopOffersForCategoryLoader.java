/*
 * Requests the coupons for one category, parsed by the inherited coupon binding and
 * postProcessData into LFCouponCodeModel objects.
 */
package com.obletix.mobile.manager.offers.codes.loader;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.HashMap;
import java.util.List;

public class LMCouponCodesTopOffersForCategoryLoader extends LMCouponCodesLoader<List<LFCouponCodeModel>> {
    protected static final String REMAINING_PATH_FORMAT = "/categories/%s/coupons";
    
    public LMCouponCodesTopOffersForCategoryLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        super(configurationManager, deviceManager, applicationManager);
    }

    /**
     * categoryId is placed in the path without encoding, so id 42 with maxResults 10 gives
     * /categories/42/coupons with limit=10; the id therefore has to be path-safe already.
     */
    public boolean formRequest(String categoryId, int maxResults) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(LMCouponCodesLoader.PARAM_KEY_LIMIT, String.valueOf(maxResults));
        return formRequest(String.format(REMAINING_PATH_FORMAT, categoryId), params);
    }
}
