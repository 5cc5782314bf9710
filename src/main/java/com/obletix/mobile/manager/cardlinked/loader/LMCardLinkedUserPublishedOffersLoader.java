package com.obletix.mobile.manager.cardlinked.loader;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedUserInfo;
import com.obletix.mobile.manager.cardlinked.jsonbinding.LMCardLinkedOfferJsonBinding;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the user's published offers from Card Linked.
 */
public class LMCardLinkedUserPublishedOffersLoader extends LMCardLinkedBaseLoader<List<LFCardLinkedOfferModel>> {

    /**
     * Create the user published offers loader
     *
     * @param configManager Configuration manager
     * @param deviceManager Device manager
     * @param applicationManager Application manager
     */
    public LMCardLinkedUserPublishedOffersLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super(LMCardLinkedOfferJsonBinding[].class, configManager, deviceManager, applicationManager);
    }


    /**
     * Form the request for all the card linked user offers.
     *
     *
     * @param owner
     *                  The user info
     * @return
     *                  If the request was properly formed
     */
    public boolean formCardLinkedUserPublishedOffersRequest(LMCardLinkedUserInfo owner) {
        // Unlike the available-offers and cards loaders, a null owner triggers assertFail before
        // returning false.
        if (owner == null) {
            LFLog.assertFail("LFCardLinked", "Trying to get all the offers without a valid User Info");
            return false;
        }

        final String REQUEST_OPERATION = "/users/%s/allapps";
        final String userId = owner.getUserAccount().getUserId();
        String requestOperation = String.format(REQUEST_OPERATION, userId);
        final String REQUEST_TYPE = "GET";
        return super.formCardLinkedRequest(requestOperation, REQUEST_TYPE, null, owner);
    }

    /**
     * Convert the CL offers from JSON to LFCardLinkedOffers
     *
     * @param data
     *            The unprocessed object
     *
     * @param errorOut
     *            This is an output parameter. It provides a mechanism to notify
     *            the result handler of an error. If it is left as null, the
     *            result was successful.
     *
     * @return The CL offers as LFCardLinkedOffers
     */
    @Override
    protected List<LFCardLinkedOfferModel> postProcessData(Object data, LFError errorOut) throws Exception {

        List<LFCardLinkedOfferModel> ret = null;
        // Null data gives a null result and leaves errorOut untouched.
        if (data != null) {
            LMCardLinkedOfferJsonBinding[] clOfferBindingArray = (LMCardLinkedOfferJsonBinding[])data;
            LFCardLinkedOfferModel[] cardLinkedOffersArray = LMCardLinkedOfferJsonBinding.convertToCardLinkedOfferModel(clOfferBindingArray, getConfigurationManager());
            ret = LFCollectionUtils.listOf(cardLinkedOffersArray);
            // if we have redeemed offers remove them from all offers since they are redeemed.
            int i = 0;
            // Redeemed offers are collected and removed after the loop, because removing from the
            // list inside the for-each would break the iteration.
            List<LFCardLinkedOfferModel> redeemedOffers = new ArrayList<LFCardLinkedOfferModel>();
            for (LFCardLinkedOfferModel offer : ret) {
                // The state here comes from the JSON conversion. Nothing overwrites it first,
                // unlike in the available-offers loader.
                if (offer.getOfferState() == LFCardLinkedOfferModel.OfferState.REDEEMED) {
                    redeemedOffers.add(offer);
                } else {
                    // Ranks count only the offers that stay, so they have no gaps. States
                    // AVAILABLE, REDEEMED, AVAILABLE give ranks 0 and 1.
                    offer.setRank(i++);
                }
            }
            // Remove redeemed offers
            ret.removeAll(redeemedOffers);
        }

        return ret;
    }

}
