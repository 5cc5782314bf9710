package com.obletix.ciapp.ui.content.gallery.couponcode;

import android.os.Bundle;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

/**
 * All fragments that select a vendor ({@link com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeVendorModel}) for a coupon code by having the user click, should subclass from this fragment.
 */
public abstract class NCCouponCodeClickToSaveFragment extends LUBaseErrorFragment {

    /**
     * Called by this fragment when the user has gone through clicks to save fragment.
     */
    public interface NCCouponCodeClickToSaveFragmentListener {

        /**
         * This event is called by the fragment whose job is complete.
         *
         * @param fragment - The fragment that has completed.
         */
        void onCouponCodeClickToSaveFragmentComplete(NCCouponCodeClickToSaveFragment fragment);
    }

    /**
     * Only this key is written to the saved state. The coupon code model and listener are not
     * saved, so after recreation they stay null until the host sets them again.
     */
    private static final String SAVE_STATE_KEY_URL = "url";

    protected LFCouponCodeModel mCouponCodeModel;
    protected String mUrl;
    protected NCCouponCodeClickToSaveFragmentListener mListener;

    /**
     * Return an implementation of {@link NCCouponCodeClickToSaveFragment}.  This will be based on the required config key: "mobile.ui.couponcode.clicktosave"
     *
     * @return an instance of {@link NCCouponCodeClickToSaveFragment} based off of the required config key.
     */
    public static NCCouponCodeClickToSaveFragment getInstance() {
        // The configured class must be this type or a subclass, or the cast throws
        // ClassCastException. The returned fragment has no URL, coupon code model or listener yet,
        // so the caller sets them before showing it.
        NCCouponCodeClickToSaveFragment fragment = (NCCouponCodeClickToSaveFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.couponcode.clicktosave");
        return fragment;
    }

    /**
     * Instances only come from concrete subclasses. Android recreates fragments with a public
     * no-argument constructor, so subclasses need one.
     */
    protected NCCouponCodeClickToSaveFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is null on first creation. Then the URL given through setUrl before the fragment
        // was added is kept.
        if (savedInstanceState != null) {
            // Only the URL is restored; the coupon code model is not part of the saved state.
            String urlString = savedInstanceState.getString(SAVE_STATE_KEY_URL);
            // If no URL was saved, this sets null and replaces any value set before onCreate.
            setUrl(urlString);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null URL is stored as null and read back as null in onCreate.
        outState.putString(SAVE_STATE_KEY_URL, getUrl());
    }

    /**
     * Gets the fully qualified URL representing the click-to-save link provided by the {@link com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeVendorModel}.
     *
     * @return The fully qualified click-to-save URL link.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Sets the fully qualified URL representing the click-to-save link provided by the {@link com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeVendorModel}.
     *
     * @param url - The fully qualified click-to-save URL link.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Gets the particular coupon code that the {@link #getUrl()} was specified from.
     *
     * @return The {@link LFCouponCodeModel} that the {@link #getUrl()} was specified from.
     */
    public LFCouponCodeModel getCouponCodeModel() {
        return mCouponCodeModel;
    }

    /**
     * Sets the particular coupon code that the {@link #getUrl()} was specified from.
     *
     * @param couponCodeModel - The {@link LFCouponCodeModel} that the {@link #getUrl()} was specified from.
     */
    public void setCouponCodeModel(LFCouponCodeModel couponCodeModel) {
        mCouponCodeModel = couponCodeModel;
    }

    /**
     * Gets the {@link NCCouponCodeClickToSaveFragmentListener}.
     *
     * @return The {@link NCCouponCodeClickToSaveFragmentListener} to use when this fragment has completed.
     */
    public NCCouponCodeClickToSaveFragmentListener getListener() {
        return mListener;
    }

    /**
     * Sets the {@link NCCouponCodeClickToSaveFragmentListener}.
     *
     * @param listener - The {@link NCCouponCodeClickToSaveFragmentListener} to use when this fragment has completed.
     */
    public void setListener(NCCouponCodeClickToSaveFragmentListener listener) {
        mListener = listener;
    }
}
