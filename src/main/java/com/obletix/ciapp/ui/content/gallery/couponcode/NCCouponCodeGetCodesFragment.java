package com.obletix.ciapp.ui.content.gallery.couponcode;

import android.os.Bundle;

import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

/**
 * Base for fragments that show a coupon code and where to get it. Only the URL and the code text
 * survive recreation.
 */
public abstract class NCCouponCodeGetCodesFragment extends LUBaseErrorFragment {
    private static final String SAVE_STATE_KEY_URL = "url";
    private static final String SAVE_STATE_KEY_CODE = "code";

    /**
     * Return an implementation of {@link NCCouponCodeGetCodesFragment}. This will be based on the required config key:
     * "mobile.ui.couponcode.getcode"
     *
     * @return an instance of {@link NCCouponCodeGetCodesFragment} based off of the required config key.
     */
    public static NCCouponCodeGetCodesFragment getInstance() {
        // The configured class must extend this type or the cast throws. URL, code, model and
        // listener all start unset.
        return (NCCouponCodeGetCodesFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.couponcode.getcode");
    }

    /**
     * Concrete subclasses need a public no-argument constructor so Android can recreate them.
     */
    protected NCCouponCodeGetCodesFragment() {
        super();
    }

    /**
     * Called by the fragment when the user has gone through the display code fragment and the fragment is done.
     */
    public interface NCCouponCodeGetCodesFragmentListener {
        /**
         * Event that occurs when the fragment has completed.
         * 
         * @param fragment - The fragment that has completed.
         */
        void onCouponCodeGetCodesFragmentComplete(NCCouponCodeGetCodesFragment fragment);
    }

    /**
     * The model and listener are not part of the saved state. After recreation they are null until
     * set again.
     */
    protected LFCouponCodeModel mCouponCodeModel;
    protected String mUrl;
    protected String mCodeToDisplay;
    protected NCCouponCodeGetCodesFragmentListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both keys are always written on save, so each read returns the saved value. That value
        // is null if the field was null.
        if (savedInstanceState != null) {
            String urlString = savedInstanceState.getString(SAVE_STATE_KEY_URL);
            String codeString = savedInstanceState.getString(SAVE_STATE_KEY_CODE);

            // These setters run unconditionally and overwrite any values set before onCreate,
            // including with null.
            setUrl(urlString);
            setCodeToDisplay(codeString);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Bundle accepts null strings, so unset values round-trip as null.
        outState.putString(SAVE_STATE_KEY_URL, getUrl());
        outState.putString(SAVE_STATE_KEY_CODE, getCodeToDisplay());
    }

    /**
     * Gets the fully qualified URL representing where to get the coupon code.
     * 
     * @return The fully qualified URL representing where to get the coupon code.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Sets the fully qualified URL representing where to get the coupon code.
     * 
     * @param url The URL representing where to get the coupon code.
     */
    public void setUrl(String url) {
        mUrl = url;

    }

    /**
     * Gets the coupon code to display to the user.
     * 
     * @return The coupon code to display to the user.
     */
    public String getCodeToDisplay() {
        return mCodeToDisplay;
    }

    /**
     * Sets the coupon code to display to the user.
     * 
     * @param codeToDisplay - The coupon code to display to the user.
     */
    public void setCodeToDisplay(String codeToDisplay) {
        mCodeToDisplay = codeToDisplay;
    }

    /**
     * Gets the coupon code model being used to display the code to the user.
     * 
     * @return The coupon code model being used to display the code to the user.
     */
    public LFCouponCodeModel getCouponCodeModel() {
        return mCouponCodeModel;
    }

    /**
     * Sets the coupon code model to use to display the code to the user.
     * 
     * @param couponCodeModel - The coupon code model being used to display the code to the user.
     */
    public void setCouponCodeModel(LFCouponCodeModel couponCodeModel) {
        mCouponCodeModel = couponCodeModel;
    }

    /**
     * The listener to use when this fragment is done.
     * 
     * @return The listener to use when this fragment is done.
     */
    public NCCouponCodeGetCodesFragmentListener getListener() {
        return mListener;
    }

    /**
     * Sets the listener to use when this fragment is done.
     * 
     * @param listener - A listener to use when this fragment is done.
     */
    public void setListener(NCCouponCodeGetCodesFragmentListener listener) {
        mListener = listener;
    }

}
