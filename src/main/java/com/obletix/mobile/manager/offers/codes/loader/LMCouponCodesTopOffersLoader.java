package com.obletix.mobile.manager.offers.codes.loader;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.HashMap;
import java.util.List;

/**
 *  Form the request for top coupon codes
 */
public class LMCouponCodesTopOffersLoader extends LMCouponCodesLoader<List<LFCouponCodeModel>> {
    /**
     * Path handed to the inherited formRequest together with the query parameters built below.
     */
    protected static final String REMAINING_PATH = "/coupons";

    /**
     * Constructor
     */
    public LMCouponCodesTopOffersLoader(LMConfigurationManager configurationManager,
                                        LMDeviceManager deviceManager,
                                        LMApplicationManager applicationManager) {
        super(configurationManager, deviceManager, applicationManager);
    }

    /**
     * Form a request to fetch coupon codes
     *
     * @param maxResults max results fetched
     * @return true on success false on failure
     */
    public boolean formRequest(int maxResults) {
        HashMap<String, String> inputParams = new HashMap<String, String>();
        // maxResults is sent as is, so 20 becomes limit=20. No range check is done here, so zero
        // or negative values reach the request unchanged.
        inputParams.put("limit", String.valueOf(maxResults));
        return formRequest(REMAINING_PATH, inputParams);
    }
}
