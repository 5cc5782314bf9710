/*
 * Fetches a limited list of merchants from the coupon codes server and maps each entry to
 * LFMerchantModel. formRequest adds the limit parameter to the fixed merchants path, and the
 * inherited builder signs the request. postProcessData replaces the coupon parsing to read
 * LMCouponCodesTopMerchantsJSONBinding, which the constructor sets as the parse target.
 */
package com.obletix.mobile.manager.offers.codes.loader;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.offers.codes.loader.bindings.LMCouponCodesTopMerchantsJSONBinding;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LMCouponCodesTopMerchantsLoader extends LMCouponCodesLoader<List<LFMerchantModel>> {
    protected static final String REMAINING_PATH = "/merchants";

    public LMCouponCodesTopMerchantsLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        super(LMCouponCodesTopMerchantsJSONBinding.class, configurationManager, deviceManager, applicationManager);
    }

    /**
     * maxResults is sent as the limit parameter without range checks, so 20 gives /merchants with
     * limit=20 alongside timestamp and sig.
     */
    public boolean formRequest(int maxResults) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(LMCouponCodesLoader.PARAM_KEY_LIMIT, String.valueOf(maxResults));
        return formRequest(REMAINING_PATH, params);
    }

    /**
     * Any status other than 200 throws LFLoaderException. Null or wrong-typed data goes to
     * LFLog.assertFail, and a missing response or merchants field is only logged; merchants stays
     * null in those cases. An empty merchants array gives an empty list, and entries are copied
     * one to one in reply order with the normalized name as merchant id.
     */
    @Override
    protected List<LFMerchantModel> postProcessData(Object data, LFError errorOut) throws Exception {
        ArrayList<LFMerchantModel> merchants = null;

        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            LFLog.v("LFLoader", getClass().getSimpleName() + ": Server response code " + mResponse.getResponseCode());
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        } else if (data == null) {
            LFLog.assertFail("LFLoader", getClass().getSimpleName() + ": Data is null");
        } else if (!(data instanceof LMCouponCodesTopMerchantsJSONBinding)) {
            LFLog.assertFail("LFLoader",
                    getClass().getSimpleName() + ": Data is not correct type: " + (data != null ? data.toString() : "null"));
        } else {
            LMCouponCodesTopMerchantsJSONBinding binding = (LMCouponCodesTopMerchantsJSONBinding) data;
            if (binding.response == null) {
                LFLog.v("LFLoader", getClass().getSimpleName() + ": Binding's response field is null");
            } else if (binding.response.merchants == null) {
                LFLog.v("LFLoader", getClass().getSimpleName() + ": Binding's response.merchants field is null");
            } else {
                merchants = new ArrayList<LFMerchantModel>();

                LFMerchantModel merchant;
                for (LMCouponCodesTopMerchantsJSONBinding.Response.Merchant bindingMerchant : binding.response.merchants) {
                    merchant = new LFMerchantModel();
                    merchant.setMerchantId(bindingMerchant.normalizedName);
                    merchant.setMerchantName(bindingMerchant.name);
                    merchant.setImageUrl(bindingMerchant.merchantImgUrlSm);
                    merchant.setImageUrlLarge(bindingMerchant.merchantImgUrlLg);
                    merchants.add(merchant);
                }
            }
        }

        return merchants;
    }
}
