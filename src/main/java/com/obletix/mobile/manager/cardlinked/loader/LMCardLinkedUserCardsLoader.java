package com.obletix.mobile.manager.cardlinked.loader;

import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.List;

/**
 * Gets the user's linked cards that can be used to redeem linked offers.
 */
public class LMCardLinkedUserCardsLoader extends LMCardLinkedBaseLoader<List<LFCardLinkedCardModel>> {

    /**
     * Create the user cards loader.
     *
     * @param configManager Configuration manager
     * @param deviceManager Device manager
     * @param applicationManager Application manager
     */
    public LMCardLinkedUserCardsLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        // The response is parsed straight into card models, so postProcessData only casts and
        // needs no conversion step.
        super(LFCardLinkedCardModel[].class, configManager, deviceManager, applicationManager);
    }


    /**
     * Form the request for the User's cards linked to Card Linked users account.
     *
     * @param owner
     *                  The user info
     * @return
     *                  If the request was properly formed
     */
    public boolean formCardLinkedUserCardsRequest(LMCardLinkedUserInfo owner) {
        final String REQUEST_OPERATION = "/users/%s/cards";
        boolean success = false;

        // A null owner returns false without forming a request.
        if (owner != null) {
            final String userId = owner.getUserAccount().getUserId();
            String requestOperation = String.format(REQUEST_OPERATION, userId);
            final String REQUEST_TYPE = "GET";
            success = formCardLinkedRequest(requestOperation, REQUEST_TYPE, null, owner);
        }

        return success;
    }

    /**
     * Convert the CL user cards from JSON to LFCardLinkedCardModels
     *
     * @param data
     *            The unprocessed object
     *
     * @param errorOut
     *            This is an output parameter. It provides a mechanism to notify
     *            the result handler of an error. If it is left as null, the
     *            result was successful.
     *
     * @return The user's linked cards.
     */
    @Override
    protected List<LFCardLinkedCardModel> postProcessData(Object data, LFError errorOut) throws Exception {
        List<LFCardLinkedCardModel> ret = null;
        // Null data gives a null list; otherwise the cards keep the order of the response.
        if (data != null) {
            LFCardLinkedCardModel[] cardLinkedOffersArray = (LFCardLinkedCardModel[])data;

            ret = LFCollectionUtils.listOf(cardLinkedOffersArray);
        }

        return ret;
    }

}
