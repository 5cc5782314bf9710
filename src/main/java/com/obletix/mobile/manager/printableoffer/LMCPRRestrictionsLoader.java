package com.obletix.mobile.manager.printableoffer;

import android.text.TextUtils;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.offer.LFOfferRestrictionModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCPRLoader;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specialized loader for loading restriction data from the CPR engine.
 */
public class LMCPRRestrictionsLoader
        extends LMCPRLoader<ArrayList<LFOfferRestrictionModel>> {

    /**
     * Query parameter for the key for the hardware id of the device.
     */
    protected static final String QUERY_PARAM_KEY_HARDWARE_ID = "hardware_id";

    /**
     * @param configManager       See {@link com.obletix.mobile.manager.LMBaseManager}
     * @param deviceManager       See {@link com.obletix.mobile.manager.LMBaseManager}
     * @param applicationManger   See {@link com.obletix.mobile.manager.LMBaseManager}
     */
    public LMCPRRestrictionsLoader(
            final LMConfigurationManager configManager,
            final LMDeviceManager deviceManager,
            final LMApplicationManager applicationManger) {
        // The binding class given to the base constructor is the type the response JSON is parsed
        // into. postProcessData only converts objects of this type.
        super(LMCPRRestrictionsJSONBinding.class,
                configManager,
                deviceManager,
                applicationManger);
    }

    /**
     * Forms a request to load user restrictions from the CPR api.
     *
     * @param deviceId
     *              The device id of the user to load for.
     * @return
     *              true if the form operation succeeded, false otherwise.
     */
    public boolean formRestrictionsRequest(
            final String deviceId) {

        boolean success = false;
        // A null or empty device id never forms a request. The method returns false and nothing is
        // sent.
        if (!TextUtils.isEmpty(deviceId)) {
            final Map<String, String> queryParameters = new HashMap<>();
            queryParameters.put(QUERY_PARAM_KEY_HARDWARE_ID,
                    deviceId);
            // Uses the "restrictions" route with no extra path. hardware_id is the only query
            // parameter.
            success = formCPRRequest("restrictions", null, queryParameters);
        }

        return success;
    }

    @Override
    protected ArrayList<LFOfferRestrictionModel> postProcessData(
                Object object,
                final LFError errorOut)
            throws LFLoader.LFLoaderException {

        ArrayList<LFOfferRestrictionModel> userRestrictions = null;

        // Check the http status code
        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // Any status other than exactly 200 throws, including other 2xx codes, so callers get
            // a loader failure instead of a partial or empty list.
            throw new LFLoader.LFLoaderException(
                    "Server error, response code " + mResponse.getResponseCode());
        }

        // If the parsed object is null or of another type, the result stays null rather than
        // becoming an empty list.
        if ((object != null) && (object instanceof LMCPRRestrictionsJSONBinding)) {

            final LMCPRRestrictionsJSONBinding response = (LMCPRRestrictionsJSONBinding) object;

            // Make an array list from response
            userRestrictions =
                    new ArrayList<>(response.mCPRRestrictions.size());
            // Produces one model per server entry in server order. Entries with the same coupon id
            // are not merged.
            for (final LMCPRRestrictionJSONBinding cprRestriction : response.mCPRRestrictions) {
                final LFOfferRestrictionModel userRestriction = new LFOfferRestrictionModel();
                userRestriction.setClipCount(cprRestriction.mClipCount);
                userRestriction.setCouponId(cprRestriction.mCouponId);
                userRestriction.setPrintCount(cprRestriction.mPrintCount);
                userRestriction.setIsRestricted(cprRestriction.mRestricted);

                userRestrictions.add(userRestriction);
            }
        }

        // Null when no binding object was parsed. Otherwise the list has one entry per restriction
        // and may be empty.
        return userRestrictions;
    }

    //region JSON binding classes

    /**
     * JSON binding for load user restriction responses from CPR.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class LMCPRRestrictionsJSONBinding {
        /**
         * mCPRRestrictions - list of {@link LMCPRRestrictionJSONBinding} objects that contain
         * the key value pairs of the restriction attributes model for the user.
         */
        @SuppressWarnings("UnusedDeclaration")
        @JsonProperty("restrictions")
        public List<LMCPRRestrictionJSONBinding> mCPRRestrictions;
    }

    /**
     * JSON binding for coupon restriction key value pairs.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class LMCPRRestrictionJSONBinding {
        /**
         * The Coupon id.
         */
        @JsonProperty("coupon_id")
        protected String mCouponId;

        /**
         * Keeps track of printed coupon count because of current user restriction.
         */
        @JsonProperty("print_count")
        protected int mPrintCount;

        /**
         * Preserves coupon clip count because of current user restriction.
         */
        @JsonProperty("clip_count")
        protected int mClipCount;

        /**
         * true if coupon is restricted for current user, false otherwise.
         */
        @JsonProperty("restricted")
        protected boolean mRestricted;

    }

    //endregion
}
