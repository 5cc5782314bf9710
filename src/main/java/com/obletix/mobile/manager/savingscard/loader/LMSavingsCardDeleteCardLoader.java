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

/**
 * Call the CLIP DeleteUserLoyaltyCardInfo endpoint to delete a savings card of the user.
 *
 * @see LMSavingsCardClipLoader
 */
public class LMSavingsCardDeleteCardLoader extends LMSavingsCardClipLoader<LFSavingsCardModel> {


    /**
     * CLIP service engine hosting the API.
     */
    protected static final String CLIP_SERVICE_ENGINE = "registrationengine.asmx";

    /**
     * Model setter used to set the card number
     */
    protected static final String METHOD_SET_CARD_NUMBER = "setCardNumber";

    /**
     * CLIP api to invoke in order to delete a card.
     */
    protected static final String CLIP_API_NAME = "DeleteUserLoyaltyCardInfo";


    /**
     * partner token xml tag
     */
    protected static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";
    /**
     * NID xml tag
     */
    protected static final String XML_TAG_NID = "nNID";
    /**
     * PID xml tag
     */
    protected static final String XML_TAG_PID = "nPID";
    /**
     * UserID xml tag
     */
    protected static final String XML_TAG_USER_ID = "nUserID";
    /**
     * user loyalty cards list xml tag
     */
    protected static final String XML_TAG_USER_LOYALTY_CARDS = "UserLoyaltyCards";
    /**
     * merchant id xml tag
     */
    protected static final String XML_TAG_STORE_ID = "StoreID";
    /**
     * loyalty card number xml tag
     */
    protected static final String XML_TAG_LC_NUMBER = "LCNumber";

    /**
     * Constructor for loader
     *
     * @param configurationManager The configuration manager for getting config params
     * @param deviceManager The device manager
     * @param applicationManager The application manager
     */
    public LMSavingsCardDeleteCardLoader(
            LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager,
            LMApplicationManager applicationManager) {
        // false is passed as deObfuscryptResponse, the same settings as the add-cards loader.
        super(CLIP_API_NAME, CLIP_SERVICE_ENGINE, configurationManager, deviceManager, applicationManager, false);
    }

    //CHECKSTYLE:OFF

    /**
     * Delete the user's loyalty card.
     *
     * @param userAccount which user is deleting the card
     * @param savingsCard a savings card to delete
     * @return true if populating the request succeeded, false otherwise
     */
    //CHECKSTYLE:ON
    public boolean formRequest(LFUserAccountModel userAccount, LFSavingsCardModel savingsCard) {
        // Null arguments throw here rather than returning false. The card also needs a non-null
        // merchant for the store id below.
        Validate.notNull(userAccount);
        Validate.notNull(savingsCard);

        // Partner token, NID and PID are read from configuration on every call.
        final LMConfigurationManager configurationManager = getConfigurationManager();
        final String loyaltyCardPartnerToken = configurationManager.getLoyaltyCardPartnerToken();
        final String nid = configurationManager.getWebServiceNid();
        final String pid = configurationManager.getWebServicePid();

        final Map<String, Object> params = new HashMap<String, Object>();
        params.put(XML_TAG_PARTNER_TOKEN, loyaltyCardPartnerToken);
        params.put(XML_TAG_NID, nid);
        params.put(XML_TAG_PID, pid);
        params.put(XML_TAG_USER_ID, userAccount.getUserId());
        // The one card goes directly into the params, not wrapped in a UserLoyaltyCards list.
        params.put(XML_TAG_STORE_ID, savingsCard.getMerchant().getMerchantId());
        // Only the card number is sent. Unlike the add request, no password is appended after a
        // pipe.
        params.put(XML_TAG_LC_NUMBER, savingsCard.getCardNumber());

        return formRequest(params);
    }

    /**
     * This is what's enclosing the property tags.
     * @return the tag of the item inside of which we have simple fields.
     */
    protected String getListItemTag() {
        // In the response, each UserLoyaltyCards element becomes one model in the returned list.
        return XML_TAG_USER_LOYALTY_CARDS;
    }

    /**
     * These are the properties that get populated simply by calling the models set property methods.
     * @return mapping of field tags to methods to call to set the values inside a model object
     */
    protected Map<String, Method> getListItemPropertyTagMap() {
        // Only LCNumber uses a plain setter. If findMethod returns null, the tag is consumed and
        // ignored.
        Map<String, Method> map = new HashMap<String, Method>();
        map.put(XML_TAG_LC_NUMBER,
                findMethod(LFSavingsCardModel.class, METHOD_SET_CARD_NUMBER, String.class));
        return map;
    }

    @Override
    protected Map<String, SetItemPropertyCallback<LFSavingsCardModel>>
            getListItemPropertyCallbackTagMap() {
        // StoreID is wrapped in a new merchant on each value because the model keeps the id on a
        // nested merchant.
        HashMap<String, SetItemPropertyCallback<LFSavingsCardModel>> map =
                new HashMap<String, SetItemPropertyCallback<LFSavingsCardModel>>();

        // The store id goes into a nested merchant rather than a plain setter.
        map.put(XML_TAG_STORE_ID, new SetItemPropertyCallback<LFSavingsCardModel>() {

            @Override
            public  void setItemProperty(LFSavingsCardModel model, String propertyValue) {
                LFMerchantModel merchant = new LFMerchantModel();
                merchant.setMerchantId(propertyValue);
                model.setMerchant(merchant);
            }
        });

        return map;
    }
}
