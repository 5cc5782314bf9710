/*
 * Shows the terms of service as a web page in a web view that stays hidden until loading reports
 * 100 percent progress. When setup completes, startNetworkActivity checks reachability: offline,
 * it shows the no-network error; online, it shows a progress view, loads the URL from
 * configuration and records an analytics event. The web view listener reveals the page and hides
 * the progress view on completion, or hides the progress view and shows the error on a load
 * failure. Retrying from the error view clears the error and repeats the load, and back presses
 * step through web history before reaching the superclass.
 */
package com.obletix.ciapp.ui.content.tos.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.tos.NCToSFragment;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.webview.LUWebViewTemplate;

public class NCToSOldSchoolFragment
        extends NCToSFragment {

    /**
     * Created in onCreateContentView and nulled in onDestroyView; only onBackPressed checks it for
     * null, so the other uses rely on running between those two calls.
     */
    private LUWebViewTemplate mWebView;

    /* *****************************************************************
     * Legend State Lifecycle Methods.
     * *****************************************************************/

    @Override
    public void onSetupLegend(final LULegendFragment legendFragment,
                              final LUBaseFragment fragmentAboveInLegendStack) {

        if (legendFragment != null) {
            // The legend fragment may be null, in which case no title is set.
            legendFragment.setPrimaryTitle(getString(R.string.nc_tos_oldschool_fragment_title));
        }
    }

    @Override
    public void onRestoreLegendStack(final LULegendFragment legendFragment,
                                     final LUBaseFragment fragmentAboveInLegendStack) {
        // Do nothing.
    }

    @Override
    public void onPopToTopByLegend(final LULegendFragment legendFragment) {
        // Do nothing.
    }

    /* *****************************************************************
     * Fragment Content Template Lifecycle Methods.
     * *****************************************************************/

    @Override
    public View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View fragmentView = inflater.inflate(R.layout.nc_tos_oldschool_fragment, container, false);

        // Setup the web view
        mWebView = LUWebViewTemplate.getInstance("mobile.ui.tos.webview", getActivity());
        mWebView.setListener(new WebViewListener());
        // Kept hidden so a partly loaded page is never shown; onWebViewProgressChanged makes it
        // visible at 100 percent.
        mWebView.setVisibility(View.GONE);

        // The web view is created in code and added to the layout's container frame.
        final FrameLayout contentLayout = (FrameLayout) fragmentView.findViewById(R.id.container);
        contentLayout.addView(mWebView);

        return fragmentView;
    }

    @Override
    protected void onSetupUI() {
    }

    @Override
    protected void onSetupCompleted() {
        // Loading starts here, after the content view has created mWebView, because
        // startNetworkActivity uses it unchecked.
        startNetworkActivity();
    }

    @Override
    protected void onRegisterEvents() {
        // Do nothing.
    }

    @Override
    protected void onUnregisterEvents() {
        // Do nothing.
    }

    @Override
    protected void onSetupModel() {
        // Do nothing.
    }

    @Override
    protected void onRestoreFragmentState(final Bundle savedInstanceState) {
        // Do nothing.
    }

    /* *****************************************************************
     * Network Request Methods.
     * *****************************************************************/

    protected void startNetworkActivity() {

        final LMReachabilityManager reachabilityManager
                = LMManagerFactory.getInstance().getReachabilityManager();
        // Offline, only the error is shown: no progress view, no URL load and no analytics event.
        if (!reachabilityManager.isActiveNetworkReachable()) {

            showNoDataNoNetworkErrorMessage();
        } else {

            // The progress view stays up until progress reaches 100, a load error arrives, or the
            // view is destroyed.
            LBUIUtils.showProgressView(getString(R.string.progress_loading), getActivity());
            final LMConfigurationManager configManager
                    = LMManagerFactory.getInstance().getConfigurationManager();
            mWebView.setURL(configManager.getStringValueForKey("mobile.license.agreement.url"));

            LBAnalyticsManager.getInstance().recordEvent("legal.Visit.eula");
        }
    }

    /**
     * The error is dismissed before the reload, so if the network is still down
     * startNetworkActivity shows it again.
     */
    @Override
    protected void retryActionOnError(final LUErrorViewTemplate errorView) {
        // First, call superclass implementation
        super.retryActionOnError(errorView);
        // Hide the error message
        dismissNoDataNoNetworkErrorMessage();
        // Reload the content
        startNetworkActivity();
    }

    /* *****************************************************************
     * Lifecycle Methods.
     * *****************************************************************/

    @Override
    public void onDestroyView() {

        // The listener is detached before nulling the field, since its callbacks dereference
        // mWebView and would throw on a late event.
        mWebView.setListener(null);
        mWebView.stopLoading();
        mWebView = null;

        // Covers a load that was still running when the view was destroyed.
        LBUIUtils.dismissProgressView();

        // Call the superclass method
        super.onDestroyView();
    }

    /* *****************************************************************
     * Back Pressed Handler.
     * *****************************************************************/

    @Override
    public boolean onBackPressed() {

        final boolean isHandled;
        // While the error view is shown, back always goes to the superclass, even if the web view
        // has history.
        if (!isErrorViewShown()
                && (mWebView != null) && mWebView.canGoBack()) {

            mWebView.goBack();

            isHandled = true;
        } else {

            // Call the super class implementation
            isHandled = super.onBackPressed();
        }

        return isHandled;
    }

    private class WebViewListener implements LUWebViewTemplate.NCWebViewTemplateListener {

        @Override
        public void onWebViewLoadStarted(final LUWebViewTemplate view) { }

        @Override
        public void onWebViewLoadFinished(final LUWebViewTemplate view) { }

        @Override
        public void onWebViewProgressChanged(final LUWebViewTemplate view,
                                             final int newProgress) {

            // Any report of 100 or more repeats both calls, which is harmless because each just
            // sets the same state again.
            if (newProgress >= 100) {
                mWebView.setVisibility(View.VISIBLE);
                LBUIUtils.dismissProgressView();
            }
        }

        @Override
        public void onWebViewReceivedError(final LUWebViewTemplate view,
                                           final int errorCode, final String description,
                                           final String failingUrl) {

            // The web view stays hidden here unless progress had already reached 100.
            LBUIUtils.dismissProgressView();
            showNoDataNoNetworkErrorMessage();
        }

        @Override
        public void onWebViewEvalJavascriptResult(final String result, final String tag) { }

        @Override
        public void onWebViewShouldDismiss(final LUWebViewTemplate view) { }
    }
}
