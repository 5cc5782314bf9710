/*
 * Builds signed GET requests to a coupon codes server and turns the parsed JSON binding into a
 * list of LFCouponCodeModel objects. formRequest joins the configured base URL with a caller path.
 * It adds a millisecond timestamp, an HMAC-SHA1 signature of that timestamp and any caller
 * parameters as query parameters, attaches headers from LMCIHTTPHeaders and passes the URL to the
 * inherited formRequestWithURL. On the reply, postProcessData picks the grouped or ungrouped
 * response shape, and both shapes go through processCouponDoc, which maps one document to one
 * model. Subclasses supply the path and limit, and some replace the binding class and
 * postProcessData.
 */
package com.obletix.mobile.manager.offers.codes.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.obletix.mobile.foundation.loader.LFJSONLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFStringUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.foundation.util.apache.MapUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.offers.codes.loader.bindings.LMCouponCodesJSONBinding;
import com.obletix.mobile.manager.shared.loader.LMCIHTTPHeaders;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The default loader for all Coupon Codes calls. Can create a request with GET parameters and parses responses to produce a {@link List} of
 * {@link LFCouponCodeModel} (or children).
 */
public class LMCouponCodesLoader<T> extends LFJSONLoader<T> {
    /**
     * Query parameter names shared with subclasses; formRequest always adds timestamp and sig,
     * while limit is only set by subclasses.
     */
    protected static final String PARAM_KEY_TIMESTAMP = "timestamp";
    protected static final String PARAM_KEY_SIG = "sig";
    protected static final String PARAM_KEY_LIMIT = "limit";
    /**
     * Collaborators checked non-null at construction and not reassigned here; configuration
     * supplies the base URL and signing key, and the device and application managers feed the
     * request headers.
     */
    private LMConfigurationManager mConfigurationManager;
    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicationManager;

    /**
     * Parses into LMCouponCodesJSONBinding, the only type the base postProcessData maps; with any
     * other binding class the base postProcessData returns null, so subclasses that pass one
     * override it.
     */
    public LMCouponCodesLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        this(LMCouponCodesJSONBinding.class, configurationManager, deviceManager, applicationManager);
    }

    public LMCouponCodesLoader(Class<?> modelClazz, LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super(modelClazz);

        // Validate.notNull throws IllegalArgumentException for a null manager, so construction
        // fails instead of leaving a loader with a missing collaborator.
        Validate.notNull(configurationManager, "<configurationManager> must not be null!");
        Validate.notNull(deviceManager, "<deviceManager> must not be null!");
        Validate.notNull(applicationManager, "<applicationManager> must not be null!");

        mConfigurationManager = configurationManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
    }

    /**
     * Forms a signed GET request with query parameters using the Coupon Codes specific URL
     * 
     * @param remainingPath path appended to the Coupon Codes base URL, starting with a forward slash
     * @param queryParams extra query parameters
     * @return whether the request was formed
     */
    public boolean formRequest(String remainingPath, Map<String, String> queryParams) {
        // The empty check runs first so charAt(0) cannot fail on a zero-length path; either failed
        // check throws IllegalArgumentException rather than returning false.
        Validate.notEmpty(remainingPath, "<remainingPath> can not be empty for Coupon Codes!");
        Validate.isTrue('/' == remainingPath.charAt(0), "<remainingPath> must start with a forward slash!");
        
        // The base URL is read on each call, so a configuration change applies to the next
        // request; a missing or empty value throws.
        String couponCodesBaseUrl = mConfigurationManager.getStringValueForKey("servers.coupon.codes.base.url");
        Validate.notEmpty(couponCodesBaseUrl, "Config Manager does not specify a valid Coupon Codes base Url!");
        
        // Plain concatenation: base B and path /merchants give B/merchants, and a base ending in a
        // slash would give B//merchants.
        String url = String.format("%s%s", couponCodesBaseUrl, remainingPath);
        Uri requestUri = Uri.parse(url);
        Uri.Builder uriBuilder = requestUri.buildUpon();

        // The same string is sent as the timestamp parameter and signed, so the two always match.
        String timeStamp = String.valueOf(getTimestamp());
        String signature = getSignature(timeStamp);

        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_KEY_TIMESTAMP, timeStamp);
        params.put(PARAM_KEY_SIG, signature);

        // Caller parameters are added after timestamp and sig, so a caller key named timestamp or
        // sig replaces the signed value.
        if (!MapUtils.isEmpty(queryParams)) {
            params.putAll(queryParams);
        }

        if (!MapUtils.isEmpty(params)) {
            Set<String> keys = params.keySet();
            // HashMap iteration has no fixed order, so the order of query parameters can differ
            // between requests.
            for (String paramKey : keys) {
                uriBuilder.appendQueryParameter(paramKey, params.get(paramKey));
            }
        }

        Map<String, String> headers = new HashMap<String, String>();
        // Header fields are rebuilt for every request from the device and application managers.
        LMCIHTTPHeaders ciHttpHeader = new LMCIHTTPHeaders(mDeviceManager, mApplicationManager);
        headers.putAll(ciHttpHeader.getCIHttpHeaderFields());

        // Returns whatever formRequestWithURL reports, sending the headers with the GET method and
        // null as the third argument.
        return formRequestWithURL(uriBuilder.build().toString(), headers, null, "GET");
    }
    
    /**
     * Checks only the binding shape, not the HTTP status. A grouped block takes precedence even
     * when a plain response is also present. Null data, a binding of another type, or a binding
     * with neither block yields null. The cast to T is unchecked, so T has to be a list type
     * compatible with ArrayList<LFCouponCodeModel>.
     */
    @Override
    protected T postProcessData(Object data, LFError errorOut) throws Exception {
        ArrayList<LFCouponCodeModel> couponCodes = null;
        
        if (data != null && data instanceof LMCouponCodesJSONBinding) {
            LMCouponCodesJSONBinding bindingObject = (LMCouponCodesJSONBinding) data;
            
            if (bindingObject.mGrouped != null) {
                // this is a grouped request. in this case, only a single coupon code is being requested for each merchant 
                couponCodes = processGroupedCouponCodes(bindingObject);
            } else if(bindingObject.mResponse != null) {
                // this is an ungrouped request
                couponCodes = processCouponCodesResponse(bindingObject);
            }
        }
        
        return (T) couponCodes;
    }

    /**
     * Returns null when there is no grouped block or no groups. Otherwise it returns at most one
     * model per group, skipping groups whose doc list is null or empty. With three groups where
     * the second has no docs, the result holds two models, built from the first doc of groups one
     * and three.
     */
    protected ArrayList<LFCouponCodeModel> processGroupedCouponCodes(LMCouponCodesJSONBinding bindingObject) {
        ArrayList<LFCouponCodeModel> couponCodeModels = null;
        
        if (bindingObject.mGrouped != null && bindingObject.mGrouped.mRetailerIdStr != null &&
                !CollectionUtils.isEmpty(bindingObject.mGrouped.mRetailerIdStr.mGroups)) {
            List<LMCouponCodesJSONBinding.Group> groups = bindingObject.mGrouped.mRetailerIdStr.mGroups;
            couponCodeModels = new ArrayList<LFCouponCodeModel>(groups.size());
            
            for (LMCouponCodesJSONBinding.Group groupBinding : groups) {
                if (groupBinding.mDocList != null && !CollectionUtils.isEmpty(groupBinding.mDocList.mDocs)) {
                    LMCouponCodesJSONBinding.Doc doc = groupBinding.mDocList.mDocs.get(0);    // only want the top coupon code for the merchant
                    LFCouponCodeModel couponCodeModel = processCouponDoc(doc);
                    couponCodeModels.add(couponCodeModel);
                }
            }
        }
        
        return couponCodeModels;
    }

    /**
     * Unlike the grouped path, always returns a list: empty when there is no response or no docs,
     * otherwise every doc mapped in response order.
     */
    protected ArrayList<LFCouponCodeModel> processCouponCodesResponse(LMCouponCodesJSONBinding bindingObject) {
        ArrayList<LFCouponCodeModel> coupons = new ArrayList<LFCouponCodeModel>();
        
        if (bindingObject.mResponse != null && !CollectionUtils.isEmpty(bindingObject.mResponse.mDocs)) {
            // process all coupons in the response
            List<LMCouponCodesJSONBinding.Doc> docs = bindingObject.mResponse.mDocs;
            for (LMCouponCodesJSONBinding.Doc doc : docs) {
                LFCouponCodeModel couponCodeModel = processCouponDoc(doc);
                if (couponCodeModel != null) {
                    coupons.add(couponCodeModel);
                }
            }
        }
        
        return coupons;
    }

    /**
     * Maps one doc to a coupon model with a nested merchant model, using the normalized merchant
     * name, passed through String.valueOf, as the merchant id. The type, flags and popularity come
     * from the overridable helpers below.
     */
    protected LFCouponCodeModel processCouponDoc(LMCouponCodesJSONBinding.Doc doc) {
        LFMerchantModel merchantModel = new LFMerchantModel();
        merchantModel.setMerchantId(String.valueOf(doc.mNormalizedMerchantName));
        merchantModel.setMerchantName(doc.mMerchantName);
        merchantModel.setImageUrl(doc.mMerchantImageUrlSmall);
        merchantModel.setImageUrlLarge(doc.mMerchantImageUrlLarge);

        LFCouponCodeModel couponCodeModel = new LFCouponCodeModel();
        couponCodeModel.setOfferId(doc.mId);
        couponCodeModel.setCategoryName(doc.mCategoryName);
        couponCodeModel.setShortDescription(doc.mSummary);
        couponCodeModel.setLongDescription(doc.mDescription);
        couponCodeModel.setMerchant(merchantModel);
        couponCodeModel.setStartDate(doc.mStartDate);
        couponCodeModel.setExpirationDate(doc.mExpirationDate);

        couponCodeModel.setCouponCode(doc.mCode);
        couponCodeModel.setCouponCodeType(getCouponCodeType(doc.mPrintableCouponKvTag, doc.mCouponImageUrlKvTag,
                doc.mCode));

        couponCodeModel.setExclusiveOffer(isExclusiveOffer(doc.mExclusiveOffer));
        couponCodeModel.setFreeShipping(isFreeShipping(doc.mFreeship));
        couponCodeModel.setPopularity(getPopularity(doc.mPopularity));
        
        couponCodeModel.setRedemptionURL(doc.mUrl);
        // The same image URL tag that separates hosted from external printable coupons in
        // getCouponCodeType is stored as the print image URL.
        couponCodeModel.setPrintImageURL(doc.mCouponImageUrlKvTag);
        
        return couponCodeModel;
    }

    /**
     * The printable tag wins over the code. Tag "1" with an image URL gives HOSTED_PRINTABLE, and
     * tag "1" with a null or empty URL gives EXTERNAL_PRINTABLE. Otherwise a code that still has
     * characters after spaces are removed gives GET_CODE, so "SAVE10" is GET_CODE while "   " or
     * null stays CLICK_TO_SAVE.
     */
    protected LFCouponCodeModel.LFCouponCodeType getCouponCodeType(String printableCouponKvTag, String printableCouponImageUrl,
            String code) {
        LFCouponCodeModel.LFCouponCodeType couponCodeType = LFCouponCodeModel.LFCouponCodeType.CLICK_TO_SAVE;
        
        if (TextUtils.equals("1", printableCouponKvTag)) {
            couponCodeType = LFCouponCodeModel.LFCouponCodeType.HOSTED_PRINTABLE;
            if (TextUtils.isEmpty(printableCouponImageUrl)) {
                couponCodeType = LFCouponCodeModel.LFCouponCodeType.EXTERNAL_PRINTABLE;
            }
        } else if (!TextUtils.isEmpty(code) && (code.replaceAll(" ", "").length() > 0)) {
            couponCodeType = LFCouponCodeModel.LFCouponCodeType.GET_CODE;
        }
        
        return couponCodeType;
    }

    /**
     * True only for the exact string "1"; null, empty, "0" or "true" all give false.
     */
    protected boolean isExclusiveOffer(String exclusiveOfferTag) {
        return TextUtils.isEmpty(exclusiveOfferTag) ? false : "1".equals(exclusiveOfferTag);
    }

    /**
     * Only the value 1 means free shipping; 0, 2 or negative values give false.
     */
    protected boolean isFreeShipping(int freeShippingTag) {
        return (freeShippingTag == 1);
    }

    /**
     * A missing popularity becomes 0.0, so every model gets a number.
     */
    protected double getPopularity(Double popularityTag) {
        return (popularityTag == null) ? 0 : popularityTag;
    }

    /**
     * Wall-clock milliseconds since the epoch from the default Calendar; protected so a subclass
     * can supply another value.
     */
    protected long getTimestamp() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Passes the timestamp string and the configured key to LFStringUtils.hmacSHA1, and the result
     * goes out as the sig parameter.
     */
    protected String getSignature(String timeString) {
        String signature = null;
        try {
            signature = LFStringUtils.hmacSHA1(timeString, getCouponCodesKey());
        } catch (InvalidKeyException e) {
        }
        
        return signature;
    }

    /**
     * Read from configuration on every signature, not cached.
     */
    protected String getCouponCodesKey() {
        return mConfigurationManager.getStringValueForKey("api.config.coupon.codes.key");
    }
}
