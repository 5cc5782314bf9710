/*
 * Fetches, through the print engine's GetUserRestrictionsForCards API, per-offer restriction flags
 * for a user's cards. formRequest sends the partner token, the pid and the account's user ID, and
 * no nid, unlike the other loaders here. Each CouponCardLimits element in the reply becomes an
 * LMSavingsCardOfferRestrictionsBinding, with an offer ID and three boolean flags set through
 * reflected setters. No callback map is defined, so every mapped tag sets one property directly.
 */
package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.savingscard.binding.LMSavingsCardOfferRestrictionsBinding;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class LMSavingsCardGetDeviceRestrictionsLoader extends LMSavingsCardClipLoader<LMSavingsCardOfferRestrictionsBinding> {

    protected static final String CLIP_API_NAME = "GetUserRestrictionsForCards";
    protected static final String CLIP_SERVICE_ENGINE = "printengine.asmx";

    /**
     * Element name for one offer's limits; each such element yields one restriction binding.
     */
    protected static final String XML_TAG_COUPON_CARD_LIMITS = "CouponCardLimits";

    /**
     * The offer ID tag is the same "ID" used in coupon responses, which lets a restriction be
     * matched to an offer model by ID.
     */
    protected static final String XML_TAG_OFFER_ID = "ID";
    protected static final String XML_TAG_PRINTED = "Printed";
    protected static final String XML_TAG_ON_CARD = "OnCard";
    protected static final String XML_TAG_IS_REDEEMED = "IsRedeemed";

    protected static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";
    protected static final String XML_TAG_PID = "nPID";
    /**
     * The user ID is sent under an account-ID name here, while the other loaders send it as
     * nUserID.
     */
    protected static final String XML_TAG_ACCOUNT_ID = "nAccountID";

    protected static final String METHOD_SET_OFFER_ID = "setOfferId";
    protected static final String METHOD_SET_PRINTED = "setPrinted";
    protected static final String METHOD_SET_ON_CARD = "setOnCard";
    protected static final String METHOD_SET_REDEEMED = "setRedeemed";

    public LMSavingsCardGetDeviceRestrictionsLoader(LMConfigurationManager configurationManager,
                                                    LMDeviceManager deviceManager, LMApplicationManager
                                                            applicationManager) {
        super(CLIP_API_NAME, CLIP_SERVICE_ENGINE, configurationManager, deviceManager, applicationManager, true);
    }

    /**
     * Validate.notNull throws IllegalArgumentException on a null account; configuration is only
     * read after that check passes.
     */
    public boolean formRequest(final LFUserAccountModel userAccount) {
        Validate.notNull(userAccount);

        final LMConfigurationManager configurationManager = getConfigurationManager();
        final String partnerToken = configurationManager.getLoyaltyCardPartnerToken();
        final String pid = configurationManager.getWebServicePid();

        final Map<String, Object> requestParams = new HashMap<String, Object>();

        requestParams.put(XML_TAG_PARTNER_TOKEN, partnerToken);
        requestParams.put(XML_TAG_PID, pid);
        // Sends getUserId under the nAccountID name; no separate account identifier is read from
        // the model.
        requestParams.put(XML_TAG_ACCOUNT_ID, userAccount.getUserId());

        return (formRequest(requestParams));
    }

    protected String getListItemTag() {
        return (XML_TAG_COUPON_CARD_LIMITS);
    }

    /**
     * Builds a new map on every call. Boolean.TYPE names a primitive boolean parameter, as opposed
     * to Boolean.class, so these lookups are for setters declared with boolean parameters.
     */
    protected Map<String, Method> getListItemPropertyTagMap() {
        final Map<String, Method> itemPropertyTagMap = new HashMap<String, Method>();

        itemPropertyTagMap.put(XML_TAG_OFFER_ID, findMethod(LMSavingsCardOfferRestrictionsBinding.class, METHOD_SET_OFFER_ID, String
                .class));
        itemPropertyTagMap.put(XML_TAG_PRINTED, findMethod(LMSavingsCardOfferRestrictionsBinding.class,
                METHOD_SET_PRINTED, Boolean.TYPE));
        itemPropertyTagMap.put(XML_TAG_ON_CARD, findMethod(LMSavingsCardOfferRestrictionsBinding.class,
                METHOD_SET_ON_CARD, Boolean.TYPE));
        itemPropertyTagMap.put(XML_TAG_IS_REDEEMED, findMethod(LMSavingsCardOfferRestrictionsBinding.class,
                METHOD_SET_REDEEMED, Boolean.TYPE));

        return (itemPropertyTagMap);
    }

}
