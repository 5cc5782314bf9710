/*
 * Asks the registration engine's GetUserLoyaltyCardInfo API for the loyalty cards linked to a
 * user. formRequest builds the request from the partner token, nid and pid held in configuration
 * plus the account's user ID. Each UserLoyaltyCards element in the reply becomes an
 * LFSavingsCardModel. LCNumber sets its card number through a reflected setter, and StoreID
 * attaches a new merchant through a callback. Unlike the coupon and restriction loaders, this one
 * passes false as the last superclass argument.
 */
package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class LMSavingsCardGetCardInfoLoader extends LMSavingsCardClipLoader<LFSavingsCardModel> {

    protected static final String CLIP_API_NAME = "GetUserLoyaltyCardInfo";
    protected static final String CLIP_SERVICE_ENGINE = "registrationengine.asmx";

    protected static final String XML_TAG_USER_LOYALTY_CARDS = "UserLoyaltyCards";
    protected static final String XML_TAG_LC_NUMBER = "LCNumber";
    protected static final String XML_TAG_STORE_ID = "StoreID";

    /**
     * Request parameter names, whose prefixes and casing differ from the coupon loaders; for
     * example, this API uses nNID where GetCouponsInCards uses nNid.
     */
    protected static final String XML_TAG_NID = "nNID";
    protected static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";
    protected static final String XML_TAG_PID = "nPID";
    protected static final String XML_TAG_USER_ID = "nUserID";

    protected static final String METHOD_SET_CARD_NUMBER = "setCardNumber";

    public LMSavingsCardGetCardInfoLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
                                          LMApplicationManager applicationManager) {
        super(CLIP_API_NAME, CLIP_SERVICE_ENGINE, configurationManager, deviceManager, applicationManager, false);
    }

    /**
     * Validate.notNull throws IllegalArgumentException for a null account, so a missing account
     * fails here before any configuration is read. The boolean result is whatever the inherited
     * map-based formRequest returns.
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
        // The user ID is put into the map as returned, without conversion, under the nUserID name.
        requestParams.put(XML_TAG_USER_ID, userAccount.getUserId());

        return (formRequest(requestParams));
    }

    protected String getListItemTag() {
        return (XML_TAG_USER_LOYALTY_CARDS);
    }

    /**
     * Only the card number is read by reflection; StoreID is handled by the callback map below.
     */
    protected Map<String, Method> getListItemPropertyTagMap() {
        final Map<String, Method> itemPropertyTagMap = new HashMap<String, Method>();

        itemPropertyTagMap.put(XML_TAG_LC_NUMBER, findMethod(LFSavingsCardModel.class, METHOD_SET_CARD_NUMBER,
                String.class));

        return (itemPropertyTagMap);
    }

    protected Map<String, SetItemPropertyCallback<LFSavingsCardModel>> getListItemPropertyCallbackTagMap() {
        final Map<String, SetItemPropertyCallback<LFSavingsCardModel>> itemPropertyCallbackTagMap =
                new HashMap<String, SetItemPropertyCallback<LFSavingsCardModel>>();

        // Each StoreID value creates a new LFMerchantModel that carries only the merchant ID, so
        // merchants on different cards are never shared instances.
        itemPropertyCallbackTagMap.put(XML_TAG_STORE_ID, new SetItemPropertyCallback<LFSavingsCardModel>() {
            public void setItemProperty(LFSavingsCardModel model, String propertyValue) {
                final LFMerchantModel merchant = new LFMerchantModel();
                merchant.setMerchantId(propertyValue);
                model.setMerchant(merchant);
            }
        });

        return (itemPropertyCallbackTagMap);
    }

}
