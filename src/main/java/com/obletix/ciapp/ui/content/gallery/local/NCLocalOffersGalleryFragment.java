package com.obletix.ciapp.ui.content.gallery.local;

import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

import java.util.List;

/**
 *
 * Abstract fragment for containing and managing a collection of offer galleries to be displayed
 **/
abstract public class NCLocalOffersGalleryFragment extends LUBaseErrorFragment {

    /*******************************************************************************************************************
     *
     * Public
     *
     ******************************************************************************************************************/

    /**
     * Create the local offers gallery fragment of the class configured for this app
     *
     * @param offerCategoryModels the offer categories to display
     * @return the instantiated fragment
     */
    public static NCLocalOffersGalleryFragment getInstance(List<LFOfferCategoryModel> offerCategoryModels) {

        // The concrete class comes from the "mobile.ui.local.gallery" config key.
        NCLocalOffersGalleryFragment fragment = (NCLocalOffersGalleryFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.local.gallery");

        fragment.setOfferCategoryModels(offerCategoryModels);

        return fragment;
    }

    /**
     * Interface to allow the implementing class to handle what needs to be done to notify a containing view about scroll
     * The implementing class will be in totally control of how to handle a scroll event
     */
    public interface Delegate {

        /**
         * The sender is the gallery that scrolled, so one delegate can serve several galleries.
         */
        void didScroll(NCLocalOffersGalleryFragment sender, boolean animated);
    }

    public Delegate getDelegate() {return mDelegate;}

    public void setDelegate(final Delegate delegate) {mDelegate = delegate;}

    public List<LFOfferCategoryModel> getOfferCategoryModels() {
        return mOfferCategoryModels;
    }

    public void setOfferCategoryModels(List<LFOfferCategoryModel> offerCategoryModels) {
        // Keeps the caller's list by reference. Later changes the caller makes to it are seen by
        // this fragment.
        mOfferCategoryModels = offerCategoryModels;
    }


    /*******************************************************************************************************************
     *
     * Private
     *
     ******************************************************************************************************************/

    /**
     * Model used to store a list of offer categories. This list of categories will be used to determine what to display
     * in each respective gallery.
     */
    private List<LFOfferCategoryModel> mOfferCategoryModels;

    private Delegate mDelegate;
}
