package com.obletix.ciapp.ui.content.gallery.printable;

import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

import java.util.List;

/**
 * Surfaces UI for requesting to email a user a list of printable offers.
 *
 * Go to the Factory Methods section to see how to instantiate this class
 */
public abstract class NCEmailPrintableOffersFragment extends LUBaseFragment {

    /**
     * Listener interface to communicate with this
     * {@link com.obletix.mobile.ui.templates.fragment.LUBaseFragment LUBaseFragment}.
     */
    public interface Listener {

        /**
         * Called when the offers list is successfully emailed.
         *
         */
        void onOffersSent();
    }

    ///////////////////////////////// Factory Methods ////////////////////////////////

    // region Factory Methods

    /**
     * Provides an instance of this class.
     */
    public static NCEmailPrintableOffersFragment getInstance(List<LFPrintableOfferModel> offers) {
        // The concrete class comes from the "mobile.ui.printable.email.offers" config key, not
        // from this abstract type. If the configured class does not extend this one, the cast
        // fails at runtime.
        NCEmailPrintableOffersFragment fragment = (NCEmailPrintableOffersFragment) LMClassUtils
                .getClassInstanceFromConfigKey("mobile.ui.printable.email.offers");
        // The list is kept as the caller's own reference, not a copy. Later changes to it show
        // through getOffers().
        fragment.setOffers(offers);
        return fragment;

    }

    // endregion

    // region Accessors

    public List<LFPrintableOfferModel> getOffers() { return mOffers; }
    public void setOffers(List<LFPrintableOfferModel> offers) { mOffers = offers; }

    public Listener getListener() { return mListener; }
    /**
     * Nothing here sets the listener, so callers must set it after getInstance() or it stays null.
     */
    public void setListener(Listener listener) { mListener = listener; }

    // endregion

    ///////////////////////////////// Interface Objects ///////////////////////////////

    // region Object

    /**
     * {@link NCEmailPrintableOffersFragment.Listener NCEmailPrintableOffersFragment.Listener} object used
     * to communicate with this object.
     */
    private Listener mListener;

    private List<LFPrintableOfferModel> mOffers;

    // endregion
}
