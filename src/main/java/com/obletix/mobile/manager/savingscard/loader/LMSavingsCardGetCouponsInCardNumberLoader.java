/*
 * Fetches the coupons activated on one savings card through the loyalty card engine's
 * GetCouponsInCardNumber API. Parsing each CardCoupon element into an offer model is left to
 * LMSavingsCardGetActivatedCouponsClipLoader. This class only builds the request, from the
 * configured partner token, nid and pid plus the given card's number.
 */
package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.HashMap;
import java.util.Map;

public class LMSavingsCardGetCouponsInCardNumberLoader extends LMSavingsCardGetActivatedCouponsClipLoader {

    protected static final String CLIP_API_NAME = "GetCouponsInCardNumber";
    protected static final String CLIP_SERVICE_ENGINE = "loyaltycardserviceengine.asmx";

    /**
     * These hide the base class constants of the same name and value; the base class's parsing
     * methods still read its own copies.
     */
    protected static final String XML_TAG_CARD_COUPON = "CardCoupon";
    protected static final String XML_TAG_ID = "ID";

    /**
     * Lower-case parameter name that carries the card number for this API.
     */
    protected static final String XML_TAG_CARD_NUMBER = "cardnumber";

    protected static final String XML_TAG_PARTNER_TOKEN = "partnertoken";
    protected static final String XML_TAG_NID = "nid";
    protected static final String XML_TAG_PID = "pid";

    public LMSavingsCardGetCouponsInCardNumberLoader(LMConfigurationManager configurationManager, LMDeviceManager
            deviceManager, LMApplicationManager applicationManager) {
        super(CLIP_API_NAME, CLIP_SERVICE_ENGINE, configurationManager, deviceManager, applicationManager);
    }

    /**
     * Only the card object is checked for null; its card number goes into the map as returned,
     * even when that is null.
     */
    public boolean formRequest(final LFSavingsCardModel savingsCard) {
        Validate.notNull(savingsCard);

        final LMConfigurationManager configurationManager = getConfigurationManager();
        final String partnerToken = configurationManager.getLoyaltyCardPartnerToken();
        final String nid = configurationManager.getWebServiceNid();
        final String pid = configurationManager.getWebServicePid();

        final Map<String, Object> requestParams = new HashMap<String, Object>();

        requestParams.put(XML_TAG_PARTNER_TOKEN, partnerToken);
        requestParams.put(XML_TAG_NID, nid);
        requestParams.put(XML_TAG_PID, pid);
        requestParams.put(XML_TAG_CARD_NUMBER, savingsCard.getCardNumber());

        return (formRequest(requestParams));
    }

}
