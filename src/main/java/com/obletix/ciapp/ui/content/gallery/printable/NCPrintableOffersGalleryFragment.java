package com.obletix.ciapp.ui.content.gallery.printable;

import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

import java.util.List;

/**
 * Fragment that presents the UI for active printable offers.
 *
 * Go to the Factory Methods section to see how to instantiate this class
 */
public abstract class NCPrintableOffersGalleryFragment extends LUBaseErrorFragment {

    ///////////////////////////////// Factory Methods ////////////////////////////////

    // region Factory Methods

    /**
     * Provides an instance of this class.
     */
    public static NCPrintableOffersGalleryFragment getInstance(List<LFOfferCategoryModel> offerCategoryModels) {
        // The concrete class comes from the "mobile.ui.printable.gallery" config key and must
        // extend this class. Unlike the others, this one derives from LUBaseErrorFragment.
        NCPrintableOffersGalleryFragment fragment = (NCPrintableOffersGalleryFragment)
                LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.printable.gallery");
        // The categories list is stored by reference with no null check or copy, unlike the cart,
        // so null passes straight through.
        fragment.setOfferCategoryModels(offerCategoryModels);
        return fragment;
    }

    // endregion

    // region Accessors

    /**
     * @return the delegate of this fragment.
     */
    public Delegate getDelegate() { return mDelegate; }
    /**
     * The factory never sets a delegate, so it is null until a caller sets one.
     */
    public void setDelegate(Delegate delegate) { mDelegate = delegate; }

    /**
     * @return the offer categories models the gallery should display.
     */
    public List<LFOfferCategoryModel> getOfferCategoryModels() { return mOfferCategoryModels; }

    /**
     * @param offerCategoryModels the offer categories the gallery should display.
     */
    public void setOfferCategoryModels(List<LFOfferCategoryModel> offerCategoryModels) { mOfferCategoryModels = offerCategoryModels; }

    // endregion

    ///////////////////////////////// Instance Members ////////////////////////////////

    // region Object

    /**
     * Custom interface to delegate callbacks from this
     * {@link com.obletix.mobile.ui.templates.fragment.LUBaseFragment LUBaseFragment}.
     */
    public interface Delegate {
        /**
         * Called when this
         * {@link com.obletix.mobile.ui.templates.fragment.LUBaseFragment LUBaseFragment}
         * is scrolled.
         */
        void didScroll(NCPrintableOffersGalleryFragment sender, boolean includeFooter);
    }

    /**
     * The delegate of this fragment
     * {@link NCPrintableOffersGalleryFragment.Delegate NCPrintableOffersGalleryFragment.Delegate}
     * object for custom callbacks.
     */
    private Delegate mDelegate;

    /**
     * The offer categories to display.
     */
    private List<LFOfferCategoryModel> mOfferCategoryModels;

    // endregion
}
