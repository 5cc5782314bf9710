package com.obletix.ciapp.ui.content.gallery.printable;

import android.os.Bundle;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Fragment that presents the details UI for printable offer details.
 *
 * Go to the Factory Methods section to see how to instantiate this class
 */
public abstract class NCPrintableOfferDetailsFragment extends LUBaseFragment {

    ///////////////////////////////// Listener Interface ///////////////////////////

    // region Listener

    /**
     * Listener interface to communicate with this
     * {@link com.obletix.mobile.ui.templates.fragment.LUBaseFragment LUBaseFragment}.
     */
    public interface NCPrintableOfferDetailsListener {

        // region Listener callback methods

        /**
         * Called by this {@link NCPrintableOfferDetailsFragment}
         * to communicate with its listener.
         */
        void onPrintableOffersDetailsComplete(NCPrintableOfferDetailsFragment fragment);

        // endregion
    }

    // endregion

    ///////////////////////////////// Factory Methods ////////////////////////////////

    // region Factory Methods

    /**
     * Provides an instance of this class.
     */
    public static NCPrintableOfferDetailsFragment getInstance(LFPrintableOfferModel offerModel) {
        // The concrete class comes from the "mobile.ui.printable.gallery.offer.details" config
        // key. The cast fails at runtime if that class does not extend this one.
        NCPrintableOfferDetailsFragment fragment = (NCPrintableOfferDetailsFragment)
                LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.printable.gallery.offer.details");
        fragment.setOffer(offerModel);
        return fragment;
    }

    // endregion

    ///////////////////////////////// Lifecycle Methods ///////////////////////////////

    // region Lifecycle Methods

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // deserialize the offer
        if (savedInstanceState != null) {
            // The offer is restored only when a saved bundle exists. On first creation the offer
            // set by getInstance() stays in place.
            String serializedOffer = savedInstanceState.getString(SAVE_STATE_KEY_OFFER);
            if (serializedOffer != null) {
                // A null result means the saved string could not be turned back into a model. The
                // offer is then left unset and only an assertion is logged.
                LFPrintableOfferModel offerModel = LFPrintableOfferModel.deserialize(serializedOffer, LFPrintableOfferModel.class);
                if (offerModel == null) {
                    LFLog.assertFail("NCPrintableOffersGallery",
                            "cannot restore OfferModel from serialized String: " + serializedOffer);
                } else {
                    // The restored model replaces any offer set before onCreate.
                    setOffer(offerModel);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no offer, nothing is written under SAVE_STATE_KEY_OFFER. onCreate then finds no
        // string and leaves the offer unset after recreation.
        if (mOffer != null) {
            // serialize the offer in the bundle
            String serializedOffer = mOffer.serialize();
            outState.putString(SAVE_STATE_KEY_OFFER, serializedOffer);
        }
    }

    // endregion

    // region Accessors

    public LFPrintableOfferModel getOffer() { return mOffer; }
    public void setOffer(LFPrintableOfferModel offer) { mOffer = offer; }

    public NCPrintableOfferDetailsListener getListener() { return mListener; }
    public void setListener(NCPrintableOfferDetailsListener listener) { mListener = listener; }

    // endregion

    ///////////////////////////////// Interface Objects ///////////////////////////////

    // region Object

    private static final String SAVE_STATE_KEY_OFFER = "offer";

    /**
     * The printable offer that the details will be presented.
     */
    private LFPrintableOfferModel mOffer;

    /**
     * {@link NCPrintableOfferDetailsFragment.NCPrintableOfferDetailsListener
     * NCPrintableOfferDetailsFragment.NCPrintableOfferDetailsListener}object used
     * to communicate with this object.
     */
    private NCPrintableOfferDetailsListener mListener;

    // endregion
}
