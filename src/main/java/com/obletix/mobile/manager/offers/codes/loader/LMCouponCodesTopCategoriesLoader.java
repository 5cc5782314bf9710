/*
 * Fetches the coupon codes server's category list and flattens it into LFOfferCategoryModel
 * objects. formRequest asks for the fixed categories path with only the inherited timestamp and
 * signature. postProcessData reads LMCouponCodesTopCategoriesJSONBinding, the parse target set in
 * the constructor, instead of the coupon binding.
 */
package com.obletix.mobile.manager.offers.codes.loader;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.offers.codes.loader.bindings.LMCouponCodesTopCategoriesJSONBinding;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LMCouponCodesTopCategoriesLoader extends LMCouponCodesLoader<List<LFOfferCategoryModel>> {
    protected static final String REMAINING_PATH = "/categories";
    
    public LMCouponCodesTopCategoriesLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        super(LMCouponCodesTopCategoriesJSONBinding.class, configurationManager, deviceManager, applicationManager);
    }

    /**
     * Sends no limit; the empty map only fills the parameter of the inherited formRequest.
     */
    public boolean formRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        return formRequest(REMAINING_PATH, params);
    }
    
    /**
     * Throws LFLoaderException for any status other than 200. Null or wrong-typed data goes to
     * LFLog.assertFail, and a missing response or categories field is only logged; categories
     * stays null on all of these paths.
     */
    @Override
    protected List<LFOfferCategoryModel> postProcessData(Object data, LFError errorOut) throws Exception {
        ArrayList<LFOfferCategoryModel> categories = null;

        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            LFLog.v("LFLoader", getClass().getSimpleName() + ": Server response code " + mResponse.getResponseCode());
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        } else if (data == null) {
            LFLog.assertFail("LFLoader", getClass().getSimpleName() + ": Data is null");
        } else if (!(data instanceof LMCouponCodesTopCategoriesJSONBinding)) {
            LFLog.assertFail("LFLoader",
                    getClass().getSimpleName() + ": Data is not correct type: " + (data != null ? data.toString() : "null"));
        } else {
            LMCouponCodesTopCategoriesJSONBinding binding = (LMCouponCodesTopCategoriesJSONBinding) data;
            if (binding.response == null) {
                LFLog.v("LFLoader", getClass().getSimpleName() + ": Binding's response field is null");
            } else if (binding.response.categories == null) {
                LFLog.v("LFLoader", getClass().getSimpleName() + ": Binding's response.categories field is null");
            } else {
                categories = new ArrayList<LFOfferCategoryModel>();

                LFOfferCategoryModel category;
                // The reply nests categories inside groups, and every inner list is appended in
                // order to one flat list. A group whose inner list is null is skipped, so groups
                // [A, B], null, [C] give A, B, C. A reply whose groups are all empty or null gives
                // an empty list, not null.
                for (LMCouponCodesTopCategoriesJSONBinding.Response.RelatedCategories relatedCategories : binding.response.categories) {
                    if (relatedCategories.categories == null) {
                        LFLog.v("LFLoader", getClass().getSimpleName() + ": Binding's relatedCategories.categories field is null");
                        continue;
                    } else {
                        for (LMCouponCodesTopCategoriesJSONBinding.Response.RelatedCategories.Category categoryBinding : relatedCategories.categories) {
                            category = new LFOfferCategoryModel();
                            category.setCategoryID(categoryBinding.id);
                            category.setCategoryName(categoryBinding.name);
                            categories.add(category);
                        }
                    }
                }
            }
        }

        return categories;
    }
}
