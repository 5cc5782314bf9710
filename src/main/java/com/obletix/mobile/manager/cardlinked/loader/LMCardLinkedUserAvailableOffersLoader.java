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

/**
 * Gets the user's available offers that can be redeemed for Card Linked.
 */
public class LMCardLinkedUserAvailableOffersLoader extends LMCardLinkedBaseLoader<List<LFCardLinkedOfferModel>> {

    /**
     * Create the user available offers loader
     *
     * @param configManager Configuration manager
     * @param deviceManager Device manager
     * @param applicationManager Application manager
     */
    public LMCardLinkedUserAvailableOffersLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        // The response is parsed as an array of offer bindings, which postProcessData casts back
        // to that type.
        super(LMCardLinkedOfferJsonBinding[].class, configManager, deviceManager, applicationManager);
    }

    /**
     * Form the request for the card linked user available offers.
     *
     *
     * @param owner
     *                  The user info
     * @return
     *                  If the request was properly formed
     */
    public boolean formCardLinkedUserAvailableOffersRequest(LMCardLinkedUserInfo owner) {
        final String REQUEST_OPERATION = "/users/%s/avlbapps";
        boolean success = false;

        // A null owner returns false without forming a request and without an assertFail.
        if (owner != null) {
            final String userId = owner.getUserAccount().getUserId();
            String requestOperation = String.format(REQUEST_OPERATION, userId);
            final String REQUEST_TYPE = "GET";
            success = super.formCardLinkedRequest(requestOperation, REQUEST_TYPE, null, owner);
        }

        return success;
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

            // Every offer is forced to AVAILABLE, overriding the state set by the conversion.
            // Offers are ranked by position in the response from 0, so the third offer gets rank
            // 2.
            int i = 0;
            for (LFCardLinkedOfferModel offer : cardLinkedOffersArray) {
                offer.setOfferState(LFCardLinkedOfferModel.OfferState.AVAILABLE);
                offer.setRank(i++);
            }

            ret = LFCollectionUtils.listOf(cardLinkedOffersArray);
        }

        return ret;
    }

}
