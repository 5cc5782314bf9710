/*
 * Shows a coupon code's click-to-save page in an embedded web view, under a fake title bar whose
 * colors come from the style guide. onCreateContentView inflates the layout, builds the web view
 * with its toolbar and this fragment as listener, and points it at getUrl(). onSetupUI then
 * applies colors and records analytics and Kahuna events for the merchant, and onSetupCompleted
 * passes the URL through setUrl again, which forwards to the web view while it exists. Load start
 * and finish callbacks toggle the progress bar, and onDestroyView detaches and drops the web view,
 * so later setUrl calls only reach the superclass.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeClickToSaveFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.webview.LUWebViewTemplate;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.Map;

public class NCCouponCodeClickToSaveOldSchoolFragment extends NCCouponCodeClickToSaveFragment implements LUWebViewTemplate.NCWebViewTemplateListener {

    protected FrameLayout mFakeTitleBar;
    protected TextView mFakeTitleBarTitle;
    protected Button mPrimaryActionButton;
    protected ProgressBar mLoadingProgressBar;
    /**
     * Created in onCreateContentView and set to null in onDestroyView, so code that can run
     * outside that window has to check it for null, as setUrl does.
     */
    protected LUWebViewTemplate mWebView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.nc_couponcode_click_to_save_oldschool_fragment, container, false);

        mFakeTitleBar = (FrameLayout) v.findViewById(R.id.fake_title_bar);
        mFakeTitleBarTitle = (TextView) v.findViewById(R.id.title);
        mLoadingProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mPrimaryActionButton = (Button) v.findViewById(R.id.primary_action_button);

        LinearLayout contentContainer = (LinearLayout) v.findViewById(R.id.container);
        // NCCouponCodeOfferImageOldSchoolFragment passes the same key string when it gets its web
        // view template.
        mWebView = LUWebViewTemplate.getInstance("mobile.ui.couponcode.clicktosave.webview", getContext());
        // Registering this fragment routes the template's load start and finish callbacks to
        // setLoading; onDestroyView clears the registration again.
        mWebView.setListener(this);
        mWebView.setScaleWebViewContentToFit(true);

        // mobile.ui.couponcode.clicktosave.webview
        mWebView.setShowBackButton(true);
        mWebView.setShowForwardButton(true);
        mWebView.setShowRefreshButton(true);
        mWebView.setShowStopButton(false);
        mWebView.setShowDoneButton(false);
        // The toolbar shows back, forward and refresh but not stop or done; its background and
        // pressed colors are applied later in onSetupUI, once the style guide is read.
        mWebView.setShowToolbar(true);

        // The URL is set before the web view is attached to the container, and set again from
        // onSetupCompleted through setUrl.
        mWebView.setURL(getUrl());
        contentContainer.addView(mWebView);

        return v;
    }

    @Override
    protected void onSetupModel() {
        // Nothing to do ...
    }

    @Override
    protected void onSetupUI() {
        final NCStyleGuide styleGuide = NCStyleGuide.getInstance();
        // The title bar background and the web view toolbar below it both use the legend color, so
        // the two bars share one tint.
        mFakeTitleBar.setBackgroundColor(styleGuide.getCouponCodeOffersGalleryLegendColor());
        mFakeTitleBarTitle.setText(R.string.nc_couponcode_clicktosave_oldschool_fragment_title);
        mFakeTitleBarTitle.setTextColor(styleGuide.getCouponCodeOffersGalleryLegendTextColor());
        mWebView.setToolbarBackgroundColor(styleGuide.getCouponCodeOffersGalleryLegendColor());
        mWebView.setToolbarButtonPressedColor(styleGuide.getCouponCodeOffersGalleryToolBarButtonPressedColor());
        mPrimaryActionButton.setTextColor(styleGuide.getCouponCodeOffersGalleryLegendTextColor());

        // merchantName starts empty so that the details map always carries a "merchant" entry,
        // even when the model, its merchant or the merchant name is null.
        String merchantName = "";
        if (null != getCouponCodeModel() && null != getCouponCodeModel().getMerchant()) {
            if (null != getCouponCodeModel().getMerchant().getMerchantName()) {
                merchantName = LBAnalyticsManager.cleanupAnalyticString(getCouponCodeModel().getMerchant().getMerchantName(), false);
            }
        }
        final Map<String, String> details = LFMapUtils.mapOf(new String[]{"merchant"}, new String[]{merchantName});
        LBAnalyticsManager.getInstance().recordEvent("codes.Visit.tapToSave", details, "merchant");
        LBKahunaManager.getInstance().trackEvent("visit_code_offer");
        // Only the user attribute update needs the model; the Kahuna visit event above is sent
        // even when the model is null.
        if (null != getCouponCodeModel()) {
            LBKahunaManager.getInstance().setUserAttributesForCouponCode(getCouponCodeModel(), "last_code_offer_viewed");
        }
    }

    /**
     * Builds a transparent background through LUViewUtils that switches to the title bar's
     * selected-button color in the pressed state.
     */
    private Drawable getDefaultButtonBackground() {
        return LUViewUtils.getTransparentBackgroundDrawable(getResources(), new int[]{android.R.attr.state_pressed}, new int[]{R.color.title_bar_default_selected_button_color});
    }

    @Override
    protected void onRestoreFragmentState(Bundle bundle) {
        // Nothing to do ...
    }

    @Override
    protected void onRegisterEvents() {
        // Nothing to do ...
    }

    @Override
    protected void onSetupCompleted() {
        // When getUrl returns null or an empty string, setUrl is skipped and the web view keeps
        // whatever URL onCreateContentView gave it.
        final String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            setUrl(url);
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legendView, LUBaseFragment topFragment) {
        // hide the legend for this fragment
        if (topFragment == this) {
            // hide the legend without animations
            legendView.setLegendHidden(true, false);
        }
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // Nothing to do ...
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // Nothing to do ...
    }

    @Override
    public void onDestroyView() {
        // The listener is cleared before stopping the load, and the field is nulled before
        // super.onDestroyView, so setUrl no longer forwards to this web view once the view is
        // gone.
        mWebView.setListener(null);
        mWebView.stopLoading();
        mWebView = null;
        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        // Nothing to do ...
    }

    @Override
    public void setUrl(String url) {
        // The superclass always gets the URL, but the web view gets it only between
        // onCreateContentView and onDestroyView, while mWebView is non-null.
        super.setUrl(url);
        if (null != mWebView) {
            mWebView.setURL(url);
        }
    }

    // *************************************************************************************************
    // * NCWebViewTemplateListener methods                                                             *
    // *************************************************************************************************

    @Override
    public void onWebViewProgressChanged(LUWebViewTemplate luWebViewTemplate, int newProgress) {
    }

    @Override
    public void onWebViewReceivedError(LUWebViewTemplate luWebViewTemplate, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onWebViewShouldDismiss(LUWebViewTemplate luWebViewTemplate) {
    }

    @Override
    public void onWebViewLoadStarted(LUWebViewTemplate luWebViewTemplate) {
        setLoading(true);
    }

    @Override
    public void onWebViewLoadFinished(LUWebViewTemplate luWebViewTemplate) {
        setLoading(false);
    }

    @Override
    public void onWebViewEvalJavascriptResult(String result, String tag) {
    }

    // *************************************************************************************************
    // * Protected methods                                                                             *
    // *************************************************************************************************

    /**
     * Sets whether to show the loading progress indicator or not
     * @param isLoading <b>true</b> to show the loading indicator, false otherwise
     */
    protected void setLoading(boolean isLoading) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so surrounding views do
        // not shift each time loading toggles.
        if (isLoading) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
        else {
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

}
