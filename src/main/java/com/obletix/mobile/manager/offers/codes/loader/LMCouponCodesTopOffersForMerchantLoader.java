/*
 * Requests the coupons for one merchant, parsed by the inherited coupon binding and
 * postProcessData, which accepts either the grouped or the ungrouped reply shape.
 */
package com.obletix.mobile.manager.offers.codes.loader;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.HashMap;
import java.util.List;

public class LMCouponCodesTopOffersForMerchantLoader extends LMCouponCodesLoader<List<LFCouponCodeModel>> {
    protected static final String REMAINING_PATH_FORMAT = "/merchants/%s/coupons";
    
    public LMCouponCodesTopOffersForMerchantLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        super(configurationManager, deviceManager, applicationManager);
    }

    /**
     * merchantId goes into the path as given, without the Uri.encode step the search loaders
     * apply. Merchant id abc with maxResults 5 gives /merchants/abc/coupons plus limit=5.
     */
    public boolean formRequest(String merchantId, int maxResults) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(LMCouponCodesLoader.PARAM_KEY_LIMIT, String.valueOf(maxResults));
        String remainingPath = String.format(REMAINING_PATH_FORMAT, merchantId);
        return formRequest(remainingPath, params);
    }

}
