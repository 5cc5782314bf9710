package com.obletix.ciapp.ui.content.gallery.couponcode;

import android.os.Bundle;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

/**
 * All fragments that display details regarding a coupon code, should subclass from this fragment.
 */
public abstract class NCCouponCodeDetailsFragment extends LUBaseErrorFragment {

    /**
     * Event listener for a {@link NCCouponCodeDetailsFragment}
     */
    public interface Listener {

        /**
         * Called when the user has chosen to dismiss / hide this fragment
         */
        void onDismissCouponCodeDetailsFragment();
    }

    /**
     * These keys are written only when their model is non-null. A missing key reads back as null
     * in onCreate.
     */
    private static final String SAVE_STATE_KEY_COUPON_CODE = "ccode";
    private static final String SAVE_STATE_KEY_STORE_OFFER = "store_offer";

    /**
     * The listener is not saved, so the host must set it again after recreation.
     */
    private Listener mListener;
    protected LFCouponCodeModel mCouponCodeModel;
    protected LFStoreOfferModel mStoreOfferModel;

    /**
     * Returns an instance of an {@link NCCouponCodeDetailsFragment} based on the config key "mobile.ui.couponcode.details"
     * and specifies the {@link com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel} that this fragment should display.
     *
     * @param couponCodeModel The coupon code to display/use.
     * @return An instance of an {@link NCCouponCodeDetailsFragment}.
     */
    public static NCCouponCodeDetailsFragment getInstance(LFCouponCodeModel couponCodeModel) {
        // The cast needs the configured class to extend this type. The store offer stays null with
        // this overload.
        NCCouponCodeDetailsFragment fragment = (NCCouponCodeDetailsFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.couponcode.details");
        fragment.setCouponCodeModel(couponCodeModel);
        return fragment;
    }

    /**
     * Returns an instance of an {@link NCCouponCodeDetailsFragment} based on the config key "mobile.ui.couponcode.details"
     * and specifies the {@link com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel} as well as {@link com.obletix.mobile.foundation.model.store.LFStoreOfferModel}
     * that this fragment should display.
     *
     * @param couponCodeModel The coupon code to display / use.
     * @param storeOfferModel - The store offer the coupon code is associated to.  This can be null.
     * @return An instance of an {@link NCCouponCodeDetailsFragment}.
     */
    public static NCCouponCodeDetailsFragment getInstance(LFCouponCodeModel couponCodeModel, LFStoreOfferModel storeOfferModel) {
        // Both models are set before the fragment is returned, so they are in place before it is
        // added to the view hierarchy.
        NCCouponCodeDetailsFragment fragment = (NCCouponCodeDetailsFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.couponcode.details");
        fragment.setCouponCodeModel(couponCodeModel);
        fragment.setStoreOfferModel(storeOfferModel);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both models are decoded from the strings written in onSaveInstanceState, each with its
        // target class.
        if (savedInstanceState != null) {
            String ccodeString = savedInstanceState.getString(SAVE_STATE_KEY_COUPON_CODE);

            LFCouponCodeModel ccode = LFCouponCodeModel.deserialize(ccodeString, LFCouponCodeModel.class);

            // On a null result the field is left untouched rather than cleared. Any model set
            // before onCreate is kept.
            if (ccode != null) {
                setCouponCodeModel(ccode);
            }

            String storeOfferString = savedInstanceState.getString(SAVE_STATE_KEY_STORE_OFFER);

            // This uses the same static deserialize as above, with LFStoreOfferModel.class as the
            // target type.
            LFStoreOfferModel storeOfferModel = LFCouponCodeModel.deserialize(storeOfferString, LFStoreOfferModel.class);

            // The store offer is optional, so a null result is normal when none was set at save
            // time.
            if (storeOfferModel != null) {
                setStoreOfferModel(storeOfferModel);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Models are saved as serialized strings. A null model writes no key, and onCreate then
        // keeps whatever value is already set.
        LFCouponCodeModel couponCodeModel = getCouponCodeModel();

        if (couponCodeModel != null) {
            String couponCodeModelString = couponCodeModel.serialize();
            outState.putString(SAVE_STATE_KEY_COUPON_CODE, couponCodeModelString);
        }

        LFStoreOfferModel storeOfferModel = getStoreOfferModel();

        if (storeOfferModel != null) {
            String storeOfferString = storeOfferModel.serialize();
            outState.putString(SAVE_STATE_KEY_STORE_OFFER, storeOfferString);
        }
    }

    /**
     * Gets the specific coupon code this fragment is using.
     *
     * @return The coupon code this fragment is using.
     */
    public LFCouponCodeModel getCouponCodeModel() {
        return mCouponCodeModel;
    }

    /**
     * Sets the specific coupon code this fragment is using.  This method should be called before attempting to add this fragment to the view hierarchy.
     *
     * @param couponCodeModel The coupon code this fragment should use.
     */
    public void setCouponCodeModel(LFCouponCodeModel couponCodeModel) {
        mCouponCodeModel = couponCodeModel;
    }

    /**
     * Get the store offer the coupon code is associated with.
     *
     * @return The store offer for the associated coupon code.  This may be null.
     */
    public LFStoreOfferModel getStoreOfferModel() {
        return mStoreOfferModel;
    }

    /**
     * Set the store offer to associate the coupon code with.
     *
     * @param storeOfferModel The store offer for the associated coupon code.  This may be null.
     */
    public void setStoreOfferModel(LFStoreOfferModel storeOfferModel) {
        mStoreOfferModel = storeOfferModel;
    }

    /**
     * Gets an instance of the {@link Listener} callback.
     *
     * @return Instance of a {@link Listener}.
     */
    public Listener getListener() {
        return mListener;
    }

    /**
     * Sets an instance of the {@link Listener} callback.
     *
     * @param listener - Instance of a {@link Listener}.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }
}
