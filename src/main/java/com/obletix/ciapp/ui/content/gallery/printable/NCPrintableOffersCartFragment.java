package com.obletix.ciapp.ui.content.gallery.printable;

import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that presents the UI for clipped coupons.
 *
 * Go to the Factory Methods section to see how to instantiate this class
 */
public abstract class NCPrintableOffersCartFragment extends LUBaseFragment {

    ///////////////////////////////// Listener Interface ///////////////////////////

    /**
     * Listener interface to communicate with this
     * {@link com.obletix.mobile.ui.templates.fragment.LUBaseFragment LUBaseFragment}.
     */
    public interface Listener {
        void onClose(NCPrintableOffersCartFragment fragment);
    }

    // region Factory Methods

    /**
     * Provides an instance of this class.
     */
    public static NCPrintableOffersCartFragment getInstance(List<LFPrintableOfferModel> clippedCoupons) {
        // The concrete class comes from the "mobile.ui.printable.cart" config key. The cast fails
        // at runtime if that class does not extend this one.
        NCPrintableOffersCartFragment fragment = (NCPrintableOffersCartFragment)
                LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.printable.cart");
        fragment.setClippedCoupons(clippedCoupons);
        return fragment;
    }

    // endregion

    // region Accessors

    /**
     * @return the list of clipped coupons.
     */
    public List<LFPrintableOfferModel> getClippedCoupons() { return mClippedCoupons; }

    /**
     * @param clippedCoupons the list of coupons the cart should display.
     */
    public void setClippedCoupons(List<LFPrintableOfferModel> clippedCoupons) {
        // create a new copy of the models to display.
        if (clippedCoupons != null) {
            // Copying means later changes to the caller's list do not alter the cart.
            // getClippedCoupons() still returns this internal copy itself, so edits made through
            // it do.
            mClippedCoupons = new ArrayList<LFPrintableOfferModel>(clippedCoupons);
        } else {
            // A null argument becomes an empty list, so after any setter call the cart list is
            // never null.
            mClippedCoupons = new ArrayList<LFPrintableOfferModel>();
        }
    }

    /**
     * @return the listener for this object.
     */
    public Listener getListener() { return mListener; }

    /**
     * @param listener listener to this object.
     */
    public void setListener(Listener listener) { mListener = listener; }

    // endregion

    ///////////////////////////////// Instance Members //////////////////////////////

    // region Object

    private Listener mListener;

    /**
     * Stays null until setClippedCoupons() runs; getInstance() always calls it.
     */
    private List<LFPrintableOfferModel> mClippedCoupons;

    // endregion

}
