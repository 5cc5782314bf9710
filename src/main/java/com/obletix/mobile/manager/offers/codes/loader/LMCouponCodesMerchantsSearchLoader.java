/*
 * Searches the coupon codes server for merchants matching a term and maps the reply to
 * LFMerchantModel objects. formRequest builds a path from the URL-encoded term, adds a limit
 * parameter and relies on the inherited signed request builder. postProcessData replaces the
 * coupon parsing with merchant parsing from LMCouponCodesMerchantsSearchJSONBinding, which the
 * constructor registers as the parse target.
 */
package com.obletix.mobile.manager.offers.codes.loader;

import android.net.Uri;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.offers.codes.loader.bindings.LMCouponCodesMerchantsSearchJSONBinding;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMCouponCodesMerchantsSearchLoader extends LMCouponCodesLoader<List<LFMerchantModel>> {
    /**
     * The encoded search term fills the single %s as one path segment.
     */
    protected static final String REMAINING_PATH = "/search/merchants/%s";

    public LMCouponCodesMerchantsSearchLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        super(LMCouponCodesMerchantsSearchJSONBinding.class, configurationManager, deviceManager, applicationManager);
    }

    /**
     * Uri.encode percent-escapes the term, so "shoes & bags" becomes
     * /search/merchants/shoes%20%26%20bags, and a slash in the term cannot add a path segment.
     * maxResults is sent as the limit parameter without range checks.
     */
    public boolean formRequest(String searchTerm, int maxResults) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(LMCouponCodesLoader.PARAM_KEY_LIMIT, String.valueOf(maxResults));

        String encodedSearchTerm = Uri.encode(searchTerm);
        String remainingPath = String.format(REMAINING_PATH, encodedSearchTerm);
        return formRequest(remainingPath, params);
    }

    /**
     * Unlike the base class, checks the HTTP status first and throws LFLoaderException for
     * anything but 200. Null or wrong-typed data is reported through LFLog.assertFail, and a
     * missing response or merchants field is only logged; on these paths merchants stays null. An
     * empty merchants array yields an empty list.
     */
    @Override
    protected List<LFMerchantModel> postProcessData(Object data, LFError errorOut) throws Exception {
        ArrayList<LFMerchantModel> merchants = null;

        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            LFLog.v("LFLoader", getClass().getSimpleName() + ": Server response code " + mResponse.getResponseCode());
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        } else if (data == null) {
            LFLog.assertFail("LFLoader", getClass().getSimpleName() + ": Data is null");
        } else if (!(data instanceof LMCouponCodesMerchantsSearchJSONBinding)) {
            LFLog.assertFail("LFLoader",
                    getClass().getSimpleName() + ": Data is not correct type: " + (data != null ? data.toString() : "null"));
        } else {
            LMCouponCodesMerchantsSearchJSONBinding binding = (LMCouponCodesMerchantsSearchJSONBinding) data;
            if (binding.response == null) {
                LFLog.v("LFLoader", getClass().getSimpleName() + ": Binding's response field is null");
            } else if (binding.response.merchants == null) {
                LFLog.v("LFLoader", getClass().getSimpleName() + ": Binding's response.merchants field is null");
            } else {
                merchants = new ArrayList<LFMerchantModel>();

                LFMerchantModel merchant;
                for (LMCouponCodesMerchantsSearchJSONBinding.Response.Merchant bindingMerchant : binding.response.merchants) {
                    merchant = new LFMerchantModel();
                    // The normalized name serves as the merchant id, as in the coupon doc mapping
                    // of LMCouponCodesLoader.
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
