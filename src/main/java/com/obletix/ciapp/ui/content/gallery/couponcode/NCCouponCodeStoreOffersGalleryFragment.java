package com.obletix.ciapp.ui.content.gallery.couponcode;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

/**
 * Neither model is written to saved state here. After recreation both are null unless a subclass
 * saves them.
 */
public abstract class NCCouponCodeStoreOffersGalleryFragment extends LUBaseErrorFragment {

    private LFMerchantModel mMerchantModel;
    private LFCouponCodeModel mCouponCodeModel;

    /**
     * Get an implementation of {@link NCCouponCodeStoreOffersGalleryFragment}. This will be based on the required config key: "mobile.ui.couponcode.gallery.storeoffers"
     * @param merchantModel Instance of an {@link LFMerchantModel} the gallery is for.
     * @param couponCodeModel Instance of an {@link LFCouponCodeModel} the gallery is for.
     * @return An instance of an {@link NCCouponCodeStoreOffersGalleryFragment}.
     */
    public static NCCouponCodeStoreOffersGalleryFragment getInstance(LFMerchantModel merchantModel, LFCouponCodeModel couponCodeModel) {
        // The cast needs the configured class to extend this type. Both models are set before the
        // fragment is returned.
        NCCouponCodeStoreOffersGalleryFragment fragment = (NCCouponCodeStoreOffersGalleryFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.couponcode.gallery.storeoffers");
        fragment.setMerchantModel(merchantModel);
        fragment.setCouponCodeModel(couponCodeModel);
        return fragment;
    }

    public LFCouponCodeModel getCouponCodeModel() {
        return mCouponCodeModel;
    }

    public void setCouponCodeModel(LFCouponCodeModel couponCodeModel) {
        mCouponCodeModel = couponCodeModel;
    }

    public LFMerchantModel getMerchantModel() {
        return mMerchantModel;
    }

    public void setMerchantModel(LFMerchantModel merchantModel) {
        mMerchantModel = merchantModel;
    }
}
