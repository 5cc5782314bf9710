/*
 * Fetches the offers a card-linked user is enrolled in and returns them as models marked
 * ACTIVATED. formCardLinkedActiveOffersRequest signs and queues a GET through the base loader, and
 * postProcessData converts the parsed array of LMCardLinkedOfferJsonBinding.
 */
package com.obletix.mobile.manager.cardlinked.loader;

import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedOfferJsonBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.List;

public class LMCardLinkedActiveOffersLoader extends LMCardLinkedBaseLoader<List<LFCardLinkedOfferModel>> {

    public LMCardLinkedActiveOffersLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super(LMCardLinkedOfferJsonBinding[].class, configManager, deviceManager, applicationManager);
    }

    public boolean formCardLinkedActiveOffersRequest(LMCardLinkedUserInfo userInfo) {

        boolean success = false;

        // Null user info returns false without a request. With no body, the base loader signs an
        // empty string, so X-Hub-Signature still depends on the session key.
        if (userInfo != null) {
            String operationPath = String.format(CARD_LINKED_ACTIVE_OFFERS_PATH, userInfo.getUserAccount().getUserId());
            success = formCardLinkedRequest(operationPath, "GET", null, userInfo);
        }

        return success;
    }

    @Override
    protected List<LFCardLinkedOfferModel> postProcessData(Object jsonObject, LFError errorOut) throws Exception {

        List<LFCardLinkedOfferModel> offerList = null;

        // A null parse result returns null without setting errorOut. Every converted offer is set
        // to ACTIVATED because this path lists the offers the user has enrolled in.
        if (jsonObject != null) {
            LMCardLinkedOfferJsonBinding[] binding = (LMCardLinkedOfferJsonBinding[]) jsonObject;
            LFCardLinkedOfferModel[] cardLinkedOfferModels = LMCardLinkedOfferJsonBinding.convertToCardLinkedOfferModel(binding, getConfigurationManager());

            for (LFCardLinkedOfferModel offer : cardLinkedOfferModels) {
                offer.setOfferState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
            }

            offerList = LFCollectionUtils.listOf(cardLinkedOfferModels);
        }

        return offerList;
    }
}
