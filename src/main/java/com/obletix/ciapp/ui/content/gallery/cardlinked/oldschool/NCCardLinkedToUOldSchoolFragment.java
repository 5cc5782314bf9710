/*
 * Shows a titled web page. getInstance stores the title and URL as fragment arguments, and
 * onCreate reads them back. onCreateContentView places a web view inside the layout's container,
 * and onSetupCompleted starts the load when the network is reachable, showing a progress view that
 * is dismissed at full progress or on a load error. A load error or no network shows the base
 * class's no-data/no-network message; retrying dismisses it and tries again. Back presses move
 * through the web history first, and onDestroyView detaches and releases the web view.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.webview.LUWebViewTemplate;

public class NCCardLinkedToUOldSchoolFragment extends LUBaseErrorFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";
    private String mTitle;
    private LUWebViewTemplate mWebView;
    private String mUrl;


    /*
     * Factory method to create a new instance of NCCardLinkedToUOldSchoolFragment
     */
    public static NCCardLinkedToUOldSchoolFragment getInstance(String title, String url) {

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_URL, url);

        // Values travel in the arguments Bundle, so they are still there when the framework
        // recreates the fragment through its no-argument constructor.
        NCCardLinkedToUOldSchoolFragment fragment = new NCCardLinkedToUOldSchoolFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        // The fragment must be created through getInstance; otherwise args is null and this
        // throws.
        this.mTitle = args.getString(KEY_TITLE);
        this.mUrl = args.getString(KEY_URL);
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragmentInLegendStack) {

        if (this == topFragmentInLegendStack) {
            this.getLegendFragment().setPrimaryTitle(mTitle);
        }
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {

    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View baseView = inflater.inflate(R.layout.nc_about_detail_oldschool_fragment, container, false);
        this.mWebView = LUWebViewTemplate.getInstance("mobile.ui.about.webview", this.getActivity());
        this.mWebView.setWebViewCacheMode(LUWebViewTemplate.NCWebViewCacheMode.LOAD_NO_CACHE);
        this.mWebView.setListener(new NCCardLinkedToUOldSchoolFragment.WebViewListener());
        this.mWebView.setVisibility(View.VISIBLE);
        FrameLayout contentLayout = (FrameLayout) baseView.findViewById(R.id.about_detail_container);

        contentLayout.addView(this.mWebView);

        return baseView;
    }

    @Override
    protected void onSetupModel() {

    }

    @Override
    protected void onSetupUI() {

    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

    }

    @Override
    protected void onRegisterEvents() {

    }

    @Override
    protected void onSetupCompleted() {
        // The first load starts only once setup is complete, after onCreateContentView has created
        // mWebView.
        this.startNetworkActivity();
    }

    /**
     * Loads the URL in the web view when the network is reachable, otherwise shows the no-network error.
     */
    protected void startNetworkActivity() {
        LMReachabilityManager rm = LMManagerFactory.getInstance().getReachabilityManager();

        // The progress view is shown before loading starts so that the listener's completion or
        // error callback can dismiss it.
        if (rm.isActiveNetworkReachable()) {
            LBUIUtils.showProgressView(getString(R.string.progress_loading), this.getActivity());
            this.mWebView.setURL(this.mUrl);
        } else {
            this.showNoDataNoNetworkErrorMessage();
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before mWebView is nulled, so no later callback reaches the
        // cleared field. The progress view is dismissed in case the load never finished.
        this.mWebView.setListener(null);
        this.mWebView.stopLoading();
        this.mWebView = null;
        LBUIUtils.dismissProgressView();

        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {

    }

    private class WebViewListener implements LUWebViewTemplate.NCWebViewTemplateListener {

        public void onWebViewEvalJavascriptResult(String result, String javascriptIdentifier) {
        }

        public void onWebViewLoadFinished(LUWebViewTemplate view) {
        }

        public void onWebViewLoadStarted(LUWebViewTemplate view) {
        }

        public void onWebViewProgressChanged(LUWebViewTemplate view, int progress) {

            // Using >= rather than == also catches values above 100. The view is already visible
            // from onCreateContentView, so this mainly dismisses the progress view.
            if (progress >= 100) {
                NCCardLinkedToUOldSchoolFragment.this.mWebView.setVisibility(View.VISIBLE);
                LBUIUtils.dismissProgressView();
            }
        }

        public void onWebViewReceivedError(LUWebViewTemplate view, int errorCode, String description, String failingUrl) {
            LBUIUtils.dismissProgressView();
            NCCardLinkedToUOldSchoolFragment.this.showNoDataNoNetworkErrorMessage();
        }

        public void onWebViewShouldDismiss(LUWebViewTemplate view) {

        }
    }

    @Override
    protected void retryActionOnError(LUErrorViewTemplate errorViewTemplate) {
        super.retryActionOnError(errorViewTemplate);

        // The error is dismissed before trying again; if the network is still unreachable,
        // startNetworkActivity shows it again.
        this.dismissNoDataNoNetworkErrorMessage();
        this.startNetworkActivity();
    }

    @Override
    public boolean onBackPressed() {

        boolean result = false;
        // mWebView is null after onDestroyView, so a back press at that point goes straight to the
        // base class.
        if (this.mWebView != null && this.mWebView.canGoBack()) {
            result = true;
            this.mWebView.goBack();
        } else {
            result = super.onBackPressed();
        }

        return result;
    }

}
