/*
 * Fetches the card-linked offers currently on offer, which needs no user: the request is a GET on
 * /apps with null user info. The parsed array of offer bindings is converted to models, and each
 * one is marked AVAILABLE before the array is returned as a list.
 */
package com.obletix.mobile.manager.cardlinked.loader;

import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedOfferJsonBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.List;

public class LMCardLinkedOffersLoader extends
        LMCardLinkedBaseLoader<List<LFCardLinkedOfferModel>>
{
    public LMCardLinkedOffersLoader(LMConfigurationManager configManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        super(LMCardLinkedOfferJsonBinding[].class,
              configManager,
              deviceManager,
              applicationManager);
    }

    /**
     * Expose CardLinked function to request active offers from CardLinked.
     *
     * @return whether the request was successfully queued
     */
    public boolean formCardLinkedOffersRequest()
    {
        boolean isFormed;

        String operationPath = "/apps";
        isFormed = formCardLinkedRequest(operationPath, "GET", null, null);

        return isFormed;
    }

    @Override
    protected List<LFCardLinkedOfferModel> postProcessData(Object data,
            LFError errorOut) throws Exception
    {
        // Null is returned when data is null, not an empty list.
        List<LFCardLinkedOfferModel> offers = null;

        if (data != null)
        {
            // The cast relies on the constructor's array class being what the base loader parsed
            // into.
            LMCardLinkedOfferJsonBinding[] loaderResponse = (LMCardLinkedOfferJsonBinding[]) data;

            LFCardLinkedOfferModel[] convertedOffers = LMCardLinkedOfferJsonBinding
                    .convertToCardLinkedOfferModel(loaderResponse, getConfigurationManager());

            // Only the state is set; unlike the history loader no rank is assigned, so rank stays
            // whatever the conversion produced.
            for (LFCardLinkedOfferModel model : convertedOffers)
            {
                model.setOfferState(LFCardLinkedOfferModel.OfferState.AVAILABLE);
            }

            offers = LFCollectionUtils.listOf(convertedOffers);
        }

        return offers;
    }
}
