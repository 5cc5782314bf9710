package com.obletix.ciapp.ui.content.gallery.couponcode;

import android.widget.FrameLayout;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

/**
 * Base view for a coupon code offer search gallery. It cannot manage the fragment stack itself, so
 * it asks its listener to push and pop fragments.
 */
public abstract class NCCouponCodeOfferSearchGalleryView extends FrameLayout {

    public interface NCCouponCodeOfferSearchGalleryViewListener {
        /**
         * Method used to push a fragment onto the fragment navigation stack.
         *
         * @param sourceView       - The view pushing the given fragment.
         * @param proposedFragment - The proposed fragment to push.
         * @param animated         - State to animate during push. true if animated, otherwise false.
         */
        void onCouponCodeOfferSearchGalleryViewPushFragment(NCCouponCodeOfferSearchGalleryView sourceView, LUBaseFragment proposedFragment, boolean animated);

        /**
         * Pops the top fragment off the navigation stack.
         *
         * @param animated - Boolean flag to indicate animated pop or not. True if pop is animated, otherwise false.
         * @return The fragment being popped.
         */
        LUBaseFragment onCouponCodeOfferSearchGalleryViewPopFragment(boolean animated);
    }

    private String mSearchTerm;
    private NCCouponCodeOfferSearchGalleryViewListener mListener;

    /**
     * Only the fragment's context reaches the superclass, and the fragment itself is not kept. It
     * must be attached so getContext() is not null.
     */
    public NCCouponCodeOfferSearchGalleryView(LUBaseFragment targetFragment) {
        super(targetFragment.getContext());
    }

    /**
     * The config key is chosen by the caller. The constructor is looked up by the parameter type
     * LUBaseFragment, so subclasses must keep that exact signature.
     */
    public static NCCouponCodeOfferSearchGalleryView getInstance(String configKey, LUBaseFragment targetFragment) {
        return (NCCouponCodeOfferSearchGalleryView) LMClassUtils.getClassInstanceFromConfigKey(configKey,
                new LMClassUtils.ConstructorParameter(LUBaseFragment.class, targetFragment));
    }

    public String getSearchTerm() {
        return mSearchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.mSearchTerm = searchTerm;
    }

    public NCCouponCodeOfferSearchGalleryViewListener getListener() {
        return mListener;
    }

    public void setListener(NCCouponCodeOfferSearchGalleryViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Hosts forward back presses and legend taps to these, since this view drives its own pushed
     * fragments.
     */
    public abstract boolean onBackPressed();
    public abstract void onPopToTopByLegend(LULegendFragment tappedFragment);
}
