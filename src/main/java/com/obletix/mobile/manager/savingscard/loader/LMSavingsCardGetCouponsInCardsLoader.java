/*
 * Fetches the activated coupons for all of a user's cards through the loyalty card engine's
 * GetCouponsInCards API. Response parsing into offer models comes from
 * LMSavingsCardGetActivatedCouponsClipLoader. This class only builds the request, from the
 * configured partner token, nid and pid plus the account's user ID. Apart from the key spellings
 * and using the user ID in place of the card number, it matches
 * LMSavingsCardGetCouponsInCardNumberLoader.
 */
package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.HashMap;
import java.util.Map;

public class LMSavingsCardGetCouponsInCardsLoader extends LMSavingsCardGetActivatedCouponsClipLoader {

    protected static final String CLIP_API_NAME = "GetCouponsInCards";
    protected static final String CLIP_SERVICE_ENGINE = "loyaltycardserviceengine.asmx";

    protected static final String XML_TAG_CARD_COUPON = "CardCoupon";
    protected static final String XML_TAG_ID = "ID";

    /**
     * Parameter names here use the prefixed style and differ from the single-card API's lower-case
     * names; nNid in particular differs in case from the card info loader's nNID.
     */
    protected static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";
    protected static final String XML_TAG_NID = "nNid";
    protected static final String XML_TAG_PID = "nPID";
    protected static final String XML_TAG_USER_ID = "nUserID";

    public LMSavingsCardGetCouponsInCardsLoader(LMConfigurationManager configurationManager, LMDeviceManager
            deviceManager, LMApplicationManager applicationManager) {
        super(CLIP_API_NAME, CLIP_SERVICE_ENGINE, configurationManager, deviceManager, applicationManager);
    }

    /**
     * A null account throws IllegalArgumentException from Validate.notNull; otherwise four entries
     * go into the map and the inherited formRequest decides the result.
     */
    public boolean formRequest(final LFUserAccountModel userAccount) {
        Validate.notNull(userAccount);

        final LMConfigurationManager configurationManager = getConfigurationManager();
        final String partnerToken = configurationManager.getLoyaltyCardPartnerToken();
        final String nid = configurationManager.getWebServiceNid();
        final String pid = configurationManager.getWebServicePid();

        final Map<String, Object> requestParams = new HashMap<String, Object>();

        requestParams.put(XML_TAG_PARTNER_TOKEN, partnerToken);
        requestParams.put(XML_TAG_NID, nid);
        requestParams.put(XML_TAG_PID, pid);
        requestParams.put(XML_TAG_USER_ID, userAccount.getUserId());

        return (formRequest(requestParams));
    }

}
