package com.obletix.ciapp.ui.content.gallery.couponcode;

import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

import java.util.List;

/**
 * All fragments that display top offers for a coupon code gallery should subclass this fragment.
 */
public abstract class NCCouponCodeTopOffersGalleryFragment extends LUBaseErrorFragment {

    private List<LFOfferCategoryModel> mOfferCategoryModels;

    /**
     * Returns an instance of an {@link NCCouponCodeTopOffersGalleryFragment} based on the config key "mobile.ui.couponcode.gallery.topoffers"
     * and sets the categories it should locate top offers in.
     *
     * @param offerCategoryModels The categories to locate top offers in.
     * @return An instance of an {@link NCCouponCodeTopOffersGalleryFragment}.
     */
    public static NCCouponCodeTopOffersGalleryFragment getInstance(List<LFOfferCategoryModel> offerCategoryModels) {
        // The cast needs the configured class to extend this type. The categories are set before
        // the fragment is returned.
        NCCouponCodeTopOffersGalleryFragment fragment = (NCCouponCodeTopOffersGalleryFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.couponcode.gallery.topoffers");
        fragment.setOfferCategoryModels(offerCategoryModels);
        return fragment;
    }

    /**
     * Gets the {@link LFOfferCategoryModel}s that this fragment will fetch top offers for.
     *
     * @return The OfferCategoryModels this fragment refers to.
     */
    public List<LFOfferCategoryModel> getOfferCategoryModels() {
        // This returns the same list that was passed in, not a copy.
        return mOfferCategoryModels;
    }

    /**
     * Sets the {@link LFOfferCategoryModel}s that this fragment will fetch top offers for.
     * <p/>
     * This method should be called before attempting to add this fragment to view.
     *
     * @param offerCategoryModels The OfferCategoryModels this fragment should refer to.
     */
    public void setOfferCategoryModels(List<LFOfferCategoryModel> offerCategoryModels) {
        // The list is stored by reference, so later changes by the caller are visible here. It is
        // not written to saved state.
        mOfferCategoryModels = offerCategoryModels;
    }
}
