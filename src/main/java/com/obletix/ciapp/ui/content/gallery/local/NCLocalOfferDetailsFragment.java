package com.obletix.ciapp.ui.content.gallery.local;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Instantiating Fragment for showing a page of Local Offer Details
 * The NCLocalOfferDetails is responsible for showing of offer details
 * The offer needs to be set via the NCLocalOfferDetails#setOffer(LFLocalOfferModel) method by the caller
 */
abstract public class NCLocalOfferDetailsFragment extends LUBaseFragment {

    /*******************************************************************************************************************
     *
     * Public
     *
     ******************************************************************************************************************/

    /**
     * Create the offer details fragment of the class configured for this app
     *
     * @param offer the offer to show
     * @return the new instance of the configured fragment
     */
    public static NCLocalOfferDetailsFragment getInstance(LFLocalOfferModel offer) {

        // The concrete class comes from the "mobile.ui.local.gallery.offer.details" config key.
        // The offer is set on the instance rather than passed as fragment arguments, so it
        // survives recreation only through onSaveInstanceState below.
        NCLocalOfferDetailsFragment fragment = (NCLocalOfferDetailsFragment)LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.local.gallery.offer.details");

        fragment.setOffer(offer);

        return fragment;
    }

    /*******************************************************************************************************************
     * Public methods overrides
     ******************************************************************************************************************/

    /**
     * Restore the offer that was serialized in onSaveInstanceState, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        //on activity recreation, get the offer model from the serialized state
        if(savedInstanceState != null)
        {
            // The offer is stored as a serialized string under SAVE_STATE_KEY_OFFER. A missing key
            // means no offer was set when the state was saved.
            String serializedOffer = savedInstanceState.getString(SAVE_STATE_KEY_OFFER);

            if(serializedOffer != null)
            {
                LFLocalOfferModel offer = LFLocalOfferModel.deserialize(serializedOffer, LFLocalOfferModel.class);
                if(offer == null)
                {
                    // A string that cannot be deserialized only asserts and leaves mOffer as it
                    // was.
                    LFLog.assertFail("NCLocalOffersGallery", "Cannot deserialize model: " + serializedOffer);
                }
                else
                {
                    setOffer(offer);
                }
            }
        }
    }

    /**
     * Save the offer
     *
     * @param outState The bundle to serialize the offer to
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is written when no offer is set. onCreate treats that as a missing key and
        // restores nothing.
        if(mOffer != null)
        {
            outState.putString(SAVE_STATE_KEY_OFFER, mOffer.serialize());
        }
    }


    public LFLocalOfferModel getOffer() {
        return mOffer;
    }

    public void setOffer(LFLocalOfferModel offer) {

        mOffer = offer;
    }


    /**
     * The map search text of an address for a geo intent's q query: its street lines, city and state, the empty ones
     * left out, URI-encoded.
     */
    protected static String getMapQuery(LFAddressModel address) {
        StringBuilder query = new StringBuilder();
        for (String part : new String[]{address.getStreet(), address.getStreet2(), address.getCity(), address.getState()}) {
            if (!TextUtils.isEmpty(part)) {
                if (query.length() > 0) {
                    query.append(' ');
                }
                query.append(part);
            }
        }
        return Uri.encode(query.toString());
    }


    /*******************************************************************************************************************
     *
     * Private
     *
     ******************************************************************************************************************/

    /**
     * Bundle key of the serialized offer
     */
    private static final String SAVE_STATE_KEY_OFFER = "offer";

    /**
     * The offer shown. It is either set via setOffer or restored in onCreate from the state saved in
     * onSaveInstanceState.
     */
    private LFLocalOfferModel mOffer;
}
