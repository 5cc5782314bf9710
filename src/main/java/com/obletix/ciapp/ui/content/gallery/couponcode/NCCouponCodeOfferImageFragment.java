package com.obletix.ciapp.ui.content.gallery.couponcode;

import android.os.Bundle;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

/**
 * Base for fragments that show an offer image for a coupon code. Only the coupon code model is
 * saved.
 */
public abstract class NCCouponCodeOfferImageFragment extends LUBaseErrorFragment {
    private static final String SAVE_STATE_KEY_COUPON_CODE = "ccode";

    /**
     * Returns an instance of an {@link NCCouponCodeOfferImageFragment} based on the config key "mobile.ui.couponcode.offerimage".
     *
     * @return An instance of an {@link NCCouponCodeOfferImageFragment}.
     */
    public static NCCouponCodeOfferImageFragment getInstance() {
        // The configured class must extend this type or the cast throws. The coupon code model
        // must be set before the fragment is added.
        NCCouponCodeOfferImageFragment fragment = (NCCouponCodeOfferImageFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.couponcode.offerimage");
        return fragment;
    }

    /**
     * Concrete subclasses need a public no-argument constructor so Android can recreate them.
     */
    protected NCCouponCodeOfferImageFragment() {
        super();
    }

    /**
     * Event listener for a {@link NCCouponCodeOfferImageFragment}
     */
    public interface NCCouponCodeOfferImageFragmentListener {
        /**
         * Called when the fragment has finished execution.
         *
         * @param fragment - Instance of {@link NCCouponCodeOfferImageFragment} that has finished its execution.
         */
        void onCouponCodeOfferImageFragmentComplete(NCCouponCodeOfferImageFragment fragment);
    }

    protected LFCouponCodeModel mCouponCodeModel;
    /**
     * The listener is not saved, so the host must set it again after recreation.
     */
    protected NCCouponCodeOfferImageFragmentListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            String ccodeString = savedInstanceState.getString(SAVE_STATE_KEY_COUPON_CODE);

            LFCouponCodeModel ccode = LFCouponCodeModel.deserialize(ccodeString, LFCouponCodeModel.class);

            // A null result leaves any model set before onCreate in place. The key is absent when
            // no model was saved.
            if (ccode != null) {
                setCouponCodeModel(ccode);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LFCouponCodeModel couponCodeModel = getCouponCodeModel();

        // The key is written only for a non-null model, as a serialized string.
        if (couponCodeModel != null) {
            String couponCodeModelString = couponCodeModel.serialize();
            outState.putString(SAVE_STATE_KEY_COUPON_CODE, couponCodeModelString);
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
     * Gets the callback listener
     * @return Instance of {@link NCCouponCodeOfferImageFragmentListener} callback to event when fragment completes.
     */
    public NCCouponCodeOfferImageFragmentListener getListener() {
        return mListener;
    }

    /**
     * Sets the callback listener
     * @param listener Instance of {@link NCCouponCodeOfferImageFragmentListener} callback to event when fragment completes.
     */
    public void setListener(NCCouponCodeOfferImageFragmentListener listener) {
        mListener = listener;
    }
}
