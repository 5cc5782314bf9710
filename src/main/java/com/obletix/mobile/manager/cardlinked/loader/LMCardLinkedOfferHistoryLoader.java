/*
 * Fetches the offers a user has already redeemed and returns them in server order. The form method
 * sends a GET to /users/<id>/transactions. The reply is parsed into an array of
 * LMCardLinkedOfferJsonBinding and converted to offer models with the configuration manager. Each
 * model is then marked REDEEMED and ranked by its position.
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

public class LMCardLinkedOfferHistoryLoader extends
        LMCardLinkedBaseLoader<List<LFCardLinkedOfferModel>>
{
    public LMCardLinkedOfferHistoryLoader(LMConfigurationManager configManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        // The array class tells the base loader to parse the reply as a JSON array of offer
        // bindings, which postProcessData casts back.
        super(LMCardLinkedOfferJsonBinding[].class, configManager, deviceManager, applicationManager);
    }

    /**
     * Expose CardLinked function to request the history for a certain user.
     *
     * @param userInfo LMCardLinkedUserInfo associated for the operation
     *
     * @return whether the request was successfully queued
     */
    public boolean formCardLinkedOfferHistoryRequest(LMCardLinkedUserInfo userInfo)
    {
        boolean isFormed = false;

        // A null user returns false with no assertion logged, unlike the other form methods.
        if (userInfo != null)
        {
            String operationPath = String.format("/users/%s/transactions", userInfo
                    .getUserAccount().getUserId());
            isFormed = formCardLinkedRequest(operationPath, "GET", null, userInfo);
        }

        return isFormed;
    }

    @Override
    protected List<LFCardLinkedOfferModel> postProcessData(Object data,
            LFError errorOut) throws Exception
    {
        // Stays null when no data was parsed, so callers get null rather than an empty list.
        List<LFCardLinkedOfferModel> offers = null;

        if (data != null)
        {
            LMCardLinkedOfferJsonBinding[] loaderResponse = (LMCardLinkedOfferJsonBinding[]) data;

            LFCardLinkedOfferModel[] convertedOffers = LMCardLinkedOfferJsonBinding
                    .convertToCardLinkedOfferModel(loaderResponse, getConfigurationManager());

            // Process redemptions
            int index = 0;
            for (LFCardLinkedOfferModel model : convertedOffers)
            {
                model.setOfferState(LFCardLinkedOfferModel.OfferState.REDEEMED);
                // Rank is the zero-based position in the converted array, e.g. three entries get
                // ranks 0, 1 and 2.
                model.setRank(index++);
            }

            offers = LFCollectionUtils.listOf(convertedOffers);
        }

        return offers;
    }
}
