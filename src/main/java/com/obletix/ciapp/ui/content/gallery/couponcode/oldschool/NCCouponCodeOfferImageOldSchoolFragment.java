/*
 * Shows a coupon's print image by wrapping its print image URL in a small HTML img snippet and
 * loading it into an embedded web view, but only while the network is reachable.
 * onCreateContentView builds the web view without a toolbar and wires the title bar button to the
 * fragment listener. setCouponCodeModel, the error view's retry and the reachability event each go
 * through loadImageIfNetworkReachable, which either shows the no-network message or loads the
 * image. The event is registered in onRegisterEvents and removed in onUnregisterEvents. Load
 * callbacks toggle the progress bar, a finished load also records an image-shown tracking event,
 * and back presses walk the web view history first.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeOfferImageFragment;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.webview.LUWebViewTemplate;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.Map;

public class NCCouponCodeOfferImageOldSchoolFragment extends NCCouponCodeOfferImageFragment implements LUWebViewTemplate.NCWebViewTemplateListener, LMEventManager.LMEventListener {

    /**
     * %s takes the image URL and %% becomes a literal percent sign, so a URL u yields <img src='u'
     * style='width:100%' />, stretching the image to the web view width; the pre-Honeycomb wrapper
     * centers the image with no width style.
     */
    protected static final String WEBVIEW_IMG_HTML_WRAPPER = "<img src='%s' style='width:100%%' />";
    protected static final String WEBVIEW_IMG_HTML_WRAPPER_PRE_HONEYCOMB = "<center><img src='%s'/></center>";
    protected ImageButton mFakeTitleBarPrimaryAction;
    protected ProgressBar mLoadingProgressBar;
    protected LUWebViewTemplate mWebView;
    /**
     * Created in onCreateContentView and attached to the title bar's primary action button; its
     * clicks report completion to the fragment listener.
     */
    private TitleBarClickListener mTitleBarClickListener;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.nc_couponcode_offer_image_oldschool_fragment, container, false);

        mFakeTitleBarPrimaryAction = (ImageButton) v.findViewById(R.id.primary_action_button);
        mLoadingProgressBar = (ProgressBar) v.findViewById(R.id.progress);

        FrameLayout contentContainer = (FrameLayout) v.findViewById(R.id.container);

        mTitleBarClickListener = new TitleBarClickListener();
        mFakeTitleBarPrimaryAction.setOnClickListener(mTitleBarClickListener);
        LUViewUtils.setBackground(mFakeTitleBarPrimaryAction, getDefaultButtonBackground());

        // Uses the same template key string as the click-to-save fragment, with the toolbar turned
        // off because only an image is shown.
        mWebView = LUWebViewTemplate.getInstance("mobile.ui.couponcode.clicktosave.webview", getContext());
        mWebView.setListener(this);
        mWebView.setScaleWebViewContentToFit(true);
        mWebView.setShowToolbar(false);
        // Index 0 puts the web view beneath the FrameLayout's other children, so views declared in
        // the layout, such as the progress bar, are drawn above it.
        contentContainer.addView(mWebView, 0);

        return v;
    }

    @Override
    protected void onSetupModel() {
        // Nothing to do ...
    }

    @Override
    protected void onSetupUI() {

        // merchantName stays empty unless the model, its merchant and the merchant name are all
        // present, so the "merchant" key is always sent.
        String merchantName = "";
        if (null != getCouponCodeModel() && null != getCouponCodeModel().getMerchant()) {
            if (null != getCouponCodeModel().getMerchant().getMerchantName()) {
                merchantName = LBAnalyticsManager.cleanupAnalyticString(getCouponCodeModel().getMerchant().getMerchantName(), false);
            }
        }
        final Map<String, String> details = LFMapUtils.mapOf(new String[]{"merchant"}, new String[]{merchantName});
        LBAnalyticsManager.getInstance().recordEvent("codes.Visit.offerImage", details, "merchant");
        LBKahunaManager.getInstance().trackEvent("visit_code_offer");
        LBKahunaManager.getInstance().setUserAttributesForCouponCode(mCouponCodeModel, "last_code_offer_viewed");

    }

    @Override
    protected void onRestoreFragmentState(Bundle bundle) {
        // Nothing to do ...
    }

    @Override
    protected void onRegisterEvents() {
        // Listens only for the reachable event; onUnregisterEvents removes the same name, so the
        // two calls must stay paired.
        LMEventManager eventManager = getEventManager();
        eventManager.register("event.reachability.changed.reachable", this);
    }

    @Override
    protected void onSetupCompleted() {
        // Passing the current model back through setCouponCodeModel triggers the first image load
        // now that the view exists; with no model, nothing is loaded here.
        final LFCouponCodeModel couponCodeModel = getCouponCodeModel();
        if (null != couponCodeModel) {
            setCouponCodeModel(couponCodeModel);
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
    public boolean onBackPressed() {
        // While the web view has history, back navigates inside it and consumes the press; only
        // then does the superclass decide.
        boolean returnBoolean = false;
        if (null != mWebView && mWebView.canGoBack()) {
            mWebView.goBack();
            returnBoolean = true;
        } else {
            returnBoolean = super.onBackPressed();
        }
        return returnBoolean;
    }

    @Override
    public void onDestroyView() {
        // The listener is cleared before stopping the load, and the field is nulled so later
        // reachability events and model updates skip loading.
        mWebView.setListener(null);
        mWebView.stopLoading();
        mWebView = null;
        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = getEventManager();
        eventManager.unregister("event.reachability.changed.reachable", this);
    }

    @Override
    protected void retryActionOnError(LUErrorViewTemplate errorView) {
        // Retrying goes through the reachability check again, so retrying while offline just shows
        // the no-network message again.
        loadImageIfNetworkReachable();
    }

    @Override
    public void setCouponCodeModel(LFCouponCodeModel couponCodeModel) {
        // The superclass runs first, so the load below reads the new model through
        // getCouponCodeModel when it builds the image URL.
        super.setCouponCodeModel(couponCodeModel);
        loadImageIfNetworkReachable();
    }

    // *************************************************************************************************
    // * LMEventListener methods                                                                               *
    // *************************************************************************************************

    @Override
    public void onEvent(String eventName, Map<String, Object> data) {
        // Only the reachable event is handled; any other event name is ignored.
        if ("event.reachability.changed.reachable".equals(eventName)) {
            handleNetworkReachable();
        }
    }

    /**
     * Kept as a separate protected hook, so a subclass can change what happens on reconnect; by
     * default it reloads the image.
     */
    protected void handleNetworkReachable() {
        loadImageIfNetworkReachable();
    }

    // *************************************************************************************************
    // * NCWebViewTemplateListener methods                                                             *
    // *************************************************************************************************

    @Override
    public void onWebViewProgressChanged(LUWebViewTemplate luWebViewTemplate, int newPercentage) {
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

        // This runs after every finished load, so a reload after reconnecting or a retry records
        // the image as shown again.
        NCTrackingUtils.trackCouponCodeOfferImageShown(getCouponCodeModel());
    }

    @Override
    public void onWebViewEvalJavascriptResult(String result, String resultType) {
    }

    // *************************************************************************************************
    // * Protected methods                                                                             *
    // *************************************************************************************************

    protected void loadImage() {
        // Does nothing without a web view; if getImageUrl returns null, String.format writes the
        // text null as the src.
        String html;
        if (mWebView != null) {
            // API level 11 (Honeycomb) and later get the full-width wrapper; older versions get
            // the centered one.
            boolean isHC = isHoneyCombOrLater();
            if (isHC) {
                html = String.format(WEBVIEW_IMG_HTML_WRAPPER, getImageUrl());
            } else {
                html = String.format(WEBVIEW_IMG_HTML_WRAPPER_PRE_HONEYCOMB, getImageUrl());
            }

            mWebView.setData(html, "text/html", "utf-8");
        }
    }

    protected void loadImageIfNetworkReachable() {
        // Calls before onCreateContentView or after onDestroyView do nothing. When offline, it
        // shows the error and does not retry; the next reachable event or an error view retry
        // calls this method again.
        if (null != mWebView) {
            LMReachabilityManager reachabilityManager = getReachabilityManager();
            if (!reachabilityManager.isActiveNetworkReachable()) {
                showNoDataNoNetworkErrorMessage();
                // wait for reachability change
            } else {
                dismissNoDataNoNetworkErrorMessage();
                loadImage();
            }
        }

    }

    protected String getImageUrl() {
        // Returns null when there is no model; otherwise it returns the model's print image URL,
        // which may itself be null.
        String url = null;

        LFCouponCodeModel couponCodeModel = getCouponCodeModel();
        if (couponCodeModel != null) {
            url = couponCodeModel.getPrintImageURL();
        }

        return url;
    }

    /**
     * Sets whether to show the loading progress indicator or not
     * @param isLoading <b>true</b> to show the loading indicator, false otherwise
     */
    protected void setLoading(boolean isLoading) {
        // INVISIBLE keeps the bar's layout space, so nothing shifts as loads start and finish.
        if (isLoading) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private Drawable getDefaultButtonBackground() {
        return LUViewUtils.getTransparentBackgroundDrawable(getResources(), new int[]{android.R.attr.state_pressed}, new int[]{R.color.title_bar_default_selected_button_color});
    }

    protected boolean isHoneyCombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Looked up from the LMManagerFactory singleton on each call instead of being stored in a
     * field.
     */
    protected LMReachabilityManager getReachabilityManager() {
        return LMManagerFactory.getInstance().getReachabilityManager();
    }

    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }


    // *************************************************************************************************
    // * TitleBarClickListener innerclass                                                              *
    // *************************************************************************************************

    class TitleBarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A tap tells the fragment listener that the offer image step is complete for this
            // fragment; with no listener set, the tap does nothing.
            NCCouponCodeOfferImageFragment.NCCouponCodeOfferImageFragmentListener listener = getListener();
            if (null != listener) {
                listener.onCouponCodeOfferImageFragmentComplete(NCCouponCodeOfferImageOldSchoolFragment.this);
            }
        }
    }


}
