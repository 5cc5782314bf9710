package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Call the CLIP UpdateUserLoyaltyCardInfo endpoint to push a list of new savings cards.
 *
 * @see LMSavingsCardClipLoader
 */
public class LMSavingsCardAddCardsLoader
        extends LMSavingsCardClipLoader<LFSavingsCardModel> {

    /**
     * CLIP service engine hosting the API.
     */
    protected static final String CLIP_SERVICE_ENGINE = "registrationengine.asmx";

    /**
     * Model setter used to set the card number
     */
    protected static final String METHOD_SET_CARD_NUMBER = "setCardNumber";

    /**
     * CLIP api to invoke in order to add a list of cards.
     */
    protected static final String CLIP_API_NAME = "UpdateUserLoyaltyCardInfo";

    /**
     * cards list xml tag
     */
    protected static final String XML_TAG_CARDS_ADDED = "cardsAdded";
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
    public LMSavingsCardAddCardsLoader(LMConfigurationManager configurationManager,
                                  LMDeviceManager deviceManager,
                                  LMApplicationManager applicationManager) {
        // false is passed as deObfuscryptResponse. The response tags are parsed by the base class
        // with the maps below.
        super(CLIP_API_NAME, CLIP_SERVICE_ENGINE, configurationManager,
                deviceManager, applicationManager, false);
    }

    //CHECKSTYLE:OFF

    /**
     * Add cards to the user's loyalty cards list.
     *
     * @param userAccount which user is adding cards
     * @param savingsCards a list containing cards to add
     * @return true if populating the request succeeded, false otherwise
     */
    //CHECKSTYLE:ON
    public boolean formRequest(LFUserAccountModel userAccount,
                               Set<LFSavingsCardModel> savingsCards) {
        // Null arguments throw here rather than returning false. Each card also needs a non-null
        // merchant, or the loop below throws.
        Validate.notNull(userAccount);
        Validate.notNull(savingsCards);

        final List<Map<String, Object>> cardItemMapList = new ArrayList<Map<String, Object>>();

        // Each card gets its own single-key map under UserLoyaltyCards, so the list holds one
        // wrapper per card.
        for (LFSavingsCardModel savingsCard : savingsCards) {
            final Map<String, Object> cardItem = new HashMap<String, Object>();
            cardItem.put(XML_TAG_STORE_ID, savingsCard.getMerchant().getMerchantId());
            // PIN can be appended on the end of the card number
            // delimited by a pipe symbol.
            final String cardNumber;
            // For card number "1234" and password "99" the sent number is "1234|99". An empty
            // password is not null, so it gives "1234|".
            if (savingsCard.getPassword() != null) {
                cardNumber = savingsCard.getCardNumber() + "|" + savingsCard.getPassword();
            } else {
                cardNumber = savingsCard.getCardNumber();
            }
            cardItem.put(XML_TAG_LC_NUMBER, cardNumber);
            final Map<String, Object> cardItemMap = new HashMap<String, Object>();
            cardItemMap.put(XML_TAG_USER_LOYALTY_CARDS, cardItem);
            cardItemMapList.add(cardItemMap);
        }

        // Partner token, PID and NID are read from configuration on every call, not cached in the
        // loader.
        final LMConfigurationManager configurationManager = getConfigurationManager();
        final String loyaltyCardPartnerToken = configurationManager.getLoyaltyCardPartnerToken();
        final String pid = configurationManager.getWebServicePid();
        final String nid = configurationManager.getWebServiceNid();

        final Map<String, Object> params = new HashMap<String, Object>();
        params.put(XML_TAG_PARTNER_TOKEN, loyaltyCardPartnerToken);
        params.put(XML_TAG_NID, nid);
        params.put(XML_TAG_PID, pid);
        params.put(XML_TAG_USER_ID, userAccount.getUserId());

        params.put(XML_TAG_CARDS_ADDED, cardItemMapList);
        return formRequest(params);
    }

    /**
     * This is what's enclosing the property tags.
     * @return the tag of the item inside of which we have simple fields.
     */
    protected String getListItemTag() {
        // In the response, each UserLoyaltyCards start tag creates a new model and its end tag
        // adds it to the result list.
        return XML_TAG_USER_LOYALTY_CARDS;
    }

    /**
     * These are the properties that get populated simply by calling the models set property methods.
     * @return mapping of field tags to methods to call to set the values inside a model object
     */
    protected Map<String, Method> getListItemPropertyTagMap() {
        // Only LCNumber is set through a plain setter. If findMethod returns null, the tag's text
        // is consumed but nothing is set.
        final Map<String, Method> map = new HashMap<String, Method>();
        map.put(XML_TAG_LC_NUMBER, findMethod(
                LFSavingsCardModel.class, METHOD_SET_CARD_NUMBER, String.class));
        return map;
    }

    @Override
    protected Map<String, SetItemPropertyCallback<LFSavingsCardModel>>
            getListItemPropertyCallbackTagMap() {
        // StoreID cannot use a setter because the id lives on a nested merchant. Each value
        // creates a fresh merchant, replacing any earlier one on the model.
        final HashMap<String, SetItemPropertyCallback<LFSavingsCardModel>> map =
                new HashMap<String, SetItemPropertyCallback<LFSavingsCardModel>>();

        // The store id goes into a nested merchant rather than a plain setter.
        map.put(XML_TAG_STORE_ID, new SetItemPropertyCallback<LFSavingsCardModel>() {

            @Override
            public  void setItemProperty(LFSavingsCardModel model, String propertyValue) {
                final LFMerchantModel merchant = new LFMerchantModel();
                merchant.setMerchantId(propertyValue);
                model.setMerchant(merchant);
            }
        });

        return map;
    }
}
