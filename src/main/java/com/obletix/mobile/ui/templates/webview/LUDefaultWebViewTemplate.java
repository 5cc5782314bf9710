/*
 * Hosts an Android WebView inside an inflated layout with a toolbar of back, forward, refresh,
 * stop and close buttons. Each overridden setter calls super first, so the LUWebViewTemplate
 * superclass holds the setting, and then applies the value to the WebView or toolbar views.
 * ViewClient and ChromeClient pass page start, finish, progress and errors to the
 * NCWebViewTemplateListener from getListener, and refresh which toolbar buttons are enabled.
 * Script evaluation needs setEnableEvalJavascript(true) first, which registers a randomly named
 * bridge object that evalJavascript's wrapper calls back with each result and tag. SSL errors open
 * a modal dialog whose listener either proceeds or cancels the request.
 */
package com.obletix.mobile.ui.templates.webview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.util.LUViewUtils;

public class LUDefaultWebViewTemplate extends LUWebViewTemplate {
    /**
     * Prefix of the name under which the Java bridge object is exposed to page script;
     * setEnableEvalJavascript appends a random number to it.
     */
    protected static final String JAVASCRIPT_BRIDGE_BASE_NAME = "__unusedVariable_sometimes_";
    /**
     * Format string with three %s slots, filled in order with the expression, the bridge name and
     * the tag; the expression runs inside try/catch, so a throwing expression reports null instead
     * of skipping the callback.
     */
    protected static final String EVAL_JAVASCRIPT_WRAPPER =
            "javascript:(function() {" +
                    "var evalResult = (function() {try{return %s;}catch(js_eval_err){return null;}})();" +
                    "%s.setValue(evalResult,\"%s\");})()";

    protected FrameLayout mWebViewContainer;
    protected WebView mWebView;

    protected View mToolbarContainer;
    protected ToolbarButtonClickListener mToolbarListener;

    protected ImageButton mBackButton;
    protected ImageButton mForwardButton;
    protected ImageButton mRefreshButton;
    protected ImageButton mStopButton;
    protected ImageButton mCloseButton;

    protected Dialog mSslErrorDialog;
    protected SslErrorDialogListener mSslErrorDialogListener;

    /**
     * Empty or null while no bridge is registered; setEnableEvalJavascript uses that emptiness to
     * decide whether to add or remove the bridge.
     */
    protected String mJavascriptBridgeName;
    protected WebviewJavascriptInterface mWebviewJavascriptInterface;

    /**
     * Handles all five toolbar buttons with one listener by comparing the clicked view's id, so a
     * new button needs both a branch here and a setOnClickListener call in initializeToolbar.
     */
    protected class ToolbarButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_button) {
                mWebView.goBack();
            }
            else if (id == R.id.forward_button) {
                mWebView.goForward();
            }
            else if (id == R.id.refresh_button) {
                mWebView.reload();
            }
            else if (id == R.id.stop_button) {
                mWebView.stopLoading();
            }
            else if (id == R.id.close_button) {
                // Close does not touch the WebView itself; it only asks the listener to dismiss
                // this template, and does nothing if no listener is set.
                NCWebViewTemplateListener listener = getListener();
                if (listener != null) {
                    listener.onWebViewShouldDismiss(LUDefaultWebViewTemplate.this);
                }
            }
        }
    }

    /**
     * Instance exposed to page script under mJavascriptBridgeName; the wrapper from
     * EVAL_JAVASCRIPT_WRAPPER calls setValue with the evaluated result and the caller's tag.
     */
    class WebviewJavascriptInterface {
        /**
         * The annotation is what makes this method callable from script on API 17 and later;
         * WebView calls bridge methods on its own background thread, not the UI thread, so the
         * listener gets the result there.
         */
        @JavascriptInterface
        public void setValue(String evaluatedResult, String tag) {
            NCWebViewTemplateListener listener = getListener();
            if (listener != null) {
                listener.onWebViewEvalJavascriptResult(evaluatedResult, tag);
            }
        }
    }

    protected class ViewClient extends WebViewClient {

        // used to intercept page loads
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // we'll handle this ourselves
            view.loadUrl(url);
            // Returning true after loading the URL here keeps every navigation inside this WebView
            // instead of letting the system pick another app.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Refreshing here as well as on progress keeps back and forward enabled states in step
            // with the history as soon as a new page begins.
            refreshToolbarButtonStates();

            NCWebViewTemplateListener listener = getListener();
            if (listener != null) {
                listener.onWebViewLoadStarted(LUDefaultWebViewTemplate.this);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            refreshToolbarButtonStates();

            NCWebViewTemplateListener listener = getListener();
            if (listener != null) {
                listener.onWebViewLoadFinished(LUDefaultWebViewTemplate.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            NCWebViewTemplateListener listener = getListener();
            if (listener != null) {
                listener.onWebViewReceivedError(LUDefaultWebViewTemplate.this,
                        errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A fresh listener is made for each SSL error so that it carries this error's handler,
            // description and URL to the dialog buttons.
            mSslErrorDialogListener = new SslErrorDialogListener();
            mSslErrorDialogListener.mSslErrorHandler = handler;
            mSslErrorDialogListener.mSslErrorDescription = error.toString();
            // On API levels above 14 the failing URL is taken from the error itself; otherwise the
            // WebView's current URL is used in its place.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mSslErrorDialogListener.mSslErrorUrl = error.getUrl();
            }
            else {
                mSslErrorDialogListener.mSslErrorUrl = view.getUrl();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.lu_webview_template_ssl_error_dialog_title);
            builder.setMessage(R.string.lu_webview_template_ssl_error_dialog_message);
            // Not cancelable, so back or an outside touch cannot close the dialog without either
            // button running and the handler getting proceed or cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lu_dialog_button_continue, mSslErrorDialogListener);
            builder.setNegativeButton(R.string.lu_dialog_button_cancel, mSslErrorDialogListener);
            mSslErrorDialog = builder.create();
            showDialog(mSslErrorDialog);
        }

    }

    protected class ChromeClient extends WebChromeClient {
        // used to intercept progress
        @Override
        public void onProgressChanged(WebView view, int progress) {

            // Called repeatedly while loading, so the stop and refresh buttons flip as soon as
            // progress reaches 100.
            refreshToolbarButtonStates();

            NCWebViewTemplateListener listener = getListener();
            if (listener != null) {
                listener.onWebViewProgressChanged(LUDefaultWebViewTemplate.this, progress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            consoleMessage.message();

            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Bound to both dialog buttons; the which value tells which one was pressed.
     */
    protected class SslErrorDialogListener implements Dialog.OnClickListener {
        protected SslErrorHandler mSslErrorHandler;
        protected String mSslErrorDescription;
        protected String mSslErrorUrl;
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // User declined, so cancel the request
                    mSslErrorHandler.cancel();
                    // A declined certificate is reported to the listener as a load error with code
                    // 1001 and the saved description and URL.
                    NCWebViewTemplateListener listener = getListener();
                    if (listener != null) {
                        listener.onWebViewReceivedError(LUDefaultWebViewTemplate.this,
                                1001, mSslErrorDescription, mSslErrorUrl);
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // User has indicated it is OK, so proceed
                    mSslErrorHandler.proceed();
                    break;
            }
            // Runs after any button, dropping the dialog and listener references so the next SSL
            // error starts from empty fields.
            cleanupSslErrorDialog();
        }
    }

    /**
     * All four constructors call initializeView after super, so the views and WebView exist before
     * any later setter tries to apply settings to them.
     */
    public LUDefaultWebViewTemplate(Context context) {
        super(context);
        initializeView(context);
    }

    public LUDefaultWebViewTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public LUDefaultWebViewTemplate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context);
    }

    public LUDefaultWebViewTemplate(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeView(context);
    }

    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public float getWebViewScale() {
        return mWebView.getScale();
    }

    @Override
    public int getWebViewScrollX() {
        return mWebView.getScrollX();
    }

    @Override
    public int getWebViewScrollY() {
        return mWebView.getScrollY();
    }

    @Override
    public WebView.HitTestResult getWebViewHitTestResult() {
        return mWebView.getHitTestResult();
    }

    @Override
    public void performWebViewLongClick() {
        mWebView.performLongClick();
    }

    @Override
    public void setData(String data, String mimeType, String encoding) {
        super.setData(data, mimeType, encoding);
        // The superclass keeps the data and this loads it straight into the WebView in place of
        // any current page.
        mWebView.loadData(data, mimeType, encoding);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setEnableEvalJavascript(boolean enableEvalJavascript) {
        super.setEnableEvalJavascript(enableEvalJavascript);

        // Enabling twice keeps the first bridge, because a name already exists; disabling removes
        // it and clears both fields so a later enable registers a new one.
        if (enableEvalJavascript) {
            //If no Java bridge already exists, we're adding one
            if (TextUtils.isEmpty(mJavascriptBridgeName)) {
                //Bridge name is the base name followed by a random decimal number
                mJavascriptBridgeName =
                        JAVASCRIPT_BRIDGE_BASE_NAME + ((int)(Math.random() * 100000000));
                // Example: if Math.random() returns 0.12345678, the name ends in 12345678; the
                // cast gives a value from 0 to 99999999.
                mWebviewJavascriptInterface = createWebviewJavascriptInterface();
                mWebView.addJavascriptInterface(mWebviewJavascriptInterface, mJavascriptBridgeName);
            }
        }
        else {
            //If an existing Java bridge is there, we're removing it.
            if (!TextUtils.isEmpty(mJavascriptBridgeName)) {
                mWebView.removeJavascriptInterface(mJavascriptBridgeName);
                mJavascriptBridgeName = null;
                mWebviewJavascriptInterface = null;
            }
        }
    }

    /**
     * Needs the bridge to be enabled first: with mJavascriptBridgeName null, String.format writes
     * the text null where the bridge object name belongs. The result arrives later and
     * asynchronously through WebviewJavascriptInterface.setValue, matched by tag.
     */
    @Override
    public void evalJavascript(String javascript, String tag) {
        super.evalJavascript(javascript, tag);
        String evalJavascript =
                String.format(EVAL_JAVASCRIPT_WRAPPER, javascript, mJavascriptBridgeName, tag);
        // Loading a javascript: URL runs the wrapper in the current page rather than navigating
        // away.
        mWebView.loadUrl(evalJavascript);
    }

    @Override
    public void setScaleWebViewContentToFit(boolean shouldScaleWebViewContentToFit) {
        super.setScaleWebViewContentToFit(shouldScaleWebViewContentToFit);
        updateWebView(shouldScaleWebViewContentToFit);
    }

    @Override
    public void setURL(String url) {
        super.setURL(url);
        mWebView.loadUrl(url);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        mWebView.stopLoading();
    }

    @Override
    public void reload() {
        super.reload();
        mWebView.reload();
    }

    /**
     * Order matters: views are found before the WebView is made, the WebView exists before the
     * cache and toolbar setters run, and it is added to its container only after it is configured.
     */
    private void initializeView(Context context) {
        LayoutInflater layoutInflater = getLayoutInflater(context);
        View rootView = layoutInflater.inflate(R.layout.lu_default_webview_template,this, true);

        mWebViewContainer = (FrameLayout) rootView.findViewById(R.id.webview_container);
        mToolbarContainer = rootView.findViewById(R.id.toolbar);

        mBackButton = (ImageButton) rootView.findViewById(R.id.back_button);
        mForwardButton = (ImageButton) rootView.findViewById(R.id.forward_button);
        mRefreshButton = (ImageButton) rootView.findViewById(R.id.refresh_button);
        mStopButton = (ImageButton) rootView.findViewById(R.id.stop_button);
        mCloseButton = (ImageButton) rootView.findViewById(R.id.close_button);

        mWebView = createWebView(context);

        mWebView.setWebViewClient(new ViewClient());
        mWebView.setWebChromeClient(new ChromeClient());

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        // Setting cache mode through the override also records LOAD_DEFAULT in the superclass, not
        // just on the WebView.
        setWebViewCacheMode(NCWebViewCacheMode.LOAD_DEFAULT);

        applyFocusWorkaroundIfNecessary(mWebView);

        initializeToolbar();
        refreshToolbarButtonStates();
        // Applies whatever scale-to-fit value the superclass holds at this point.
        updateWebView(getScaleWebViewContentToFit());
        mWebViewContainer.addView(mWebView);
    }

    /**
     * Re-applies the superclass's stored toolbar values through the setters so the inflated views
     * match them before listeners are attached.
     */
    void initializeToolbar() {
        updateToolbarBackground();
        updateToolbarButtonBackground();
        updateToolbar();

        setShowBackButton(isShowBackButton());
        setShowForwardButton(isShowForwardButton());
        setShowRefreshButton(isShowRefreshButton());
        setShowStopButton(isShowStopButton());
        setShowDoneButton(isShowDoneButton());

        mToolbarListener = createToolbarListener();
        mBackButton.setOnClickListener(mToolbarListener);
        mForwardButton.setOnClickListener(mToolbarListener);
        mRefreshButton.setOnClickListener(mToolbarListener);
        mStopButton.setOnClickListener(mToolbarListener);
        mCloseButton.setOnClickListener(mToolbarListener);
    }

    protected ToolbarButtonClickListener createToolbarListener() {
        return new ToolbarButtonClickListener();
    }

    /**
     * Both settings switch together: true lays pages out on a wide viewport and zooms out to show
     * the whole width, false uses neither.
     */
    private void updateWebView(boolean shouldShowFullWebViewContent) {
        WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(shouldShowFullWebViewContent);
        settings.setUseWideViewPort(shouldShowFullWebViewContent);
    }

    @Override
    public void setWebViewCacheMode(NCWebViewCacheMode webViewCacheMode) {
        super.setWebViewCacheMode(webViewCacheMode);
        int mappedCacheMode = mapWebViewTemplateCacheMode(webViewCacheMode);
        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(mappedCacheMode);
    }

    /**
     * Unmatched values, including LOAD_DEFAULT, return -1, which is the value of
     * WebSettings.LOAD_DEFAULT; a null argument throws on the switch.
     */
    protected int mapWebViewTemplateCacheMode(NCWebViewCacheMode webViewCacheMode) {
        int mappedCacheMode = -1;
        switch(webViewCacheMode) {
            case LOAD_CACHE_ELSE_NETWORK:
                mappedCacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                break;
            case LOAD_CACHE_ONLY:
                mappedCacheMode = WebSettings.LOAD_CACHE_ONLY;
                break;
            case LOAD_NO_CACHE:
                mappedCacheMode = WebSettings.LOAD_NO_CACHE;
                break;
        }
        return mappedCacheMode;
    }

    @Override
    public void setShowToolbar(boolean showToolbar) {
        super.setShowToolbar(showToolbar);
        updateToolbar();
    }

    /**
     * Uses GONE so a hidden toolbar takes no layout space.
     */
    protected void updateToolbar() {
        if (getShowToolbar()) {
            mToolbarContainer.setVisibility(View.VISIBLE);
        }
        else {
            mToolbarContainer.setVisibility(View.GONE);
        }
    }

    protected void updateToolbarBackground() {
        LUViewUtils.setBackground(mToolbarContainer, getToolbarBackground());
    }

    /**
     * Each button gets its own result from createNewDrawable rather than all five sharing one
     * Drawable instance.
     */
    protected void updateToolbarButtonBackground() {
        Drawable background = getToolbarButtonBackground();
        LUViewUtils.setBackground(mBackButton, LUViewUtils.createNewDrawable(background));
        LUViewUtils.setBackground(mForwardButton, LUViewUtils.createNewDrawable(background));
        LUViewUtils.setBackground(mRefreshButton, LUViewUtils.createNewDrawable(background));
        LUViewUtils.setBackground(mStopButton, LUViewUtils.createNewDrawable(background));
        LUViewUtils.setBackground(mCloseButton, LUViewUtils.createNewDrawable(background));
    }

    @Override
    public void setToolbarBackgroundColor(int toolbarBackgroundColor) {
        super.setToolbarBackgroundColor(toolbarBackgroundColor);
        updateToolbarBackground();
    }

    @Override
    public void setToolbarBackground(Drawable toolbarBackground) {
        super.setToolbarBackground(toolbarBackground);
        updateToolbarBackground();
    }

    @Override
    public void setToolbarButtonBackground(Drawable toolbarButtonBackground) {
        super.setToolbarButtonBackground(toolbarButtonBackground);
        updateToolbarButtonBackground();
    }

    /**
     * The pressed color is not used here directly; the superclass is expected to fold it into
     * getToolbarButtonBackground, which is then reapplied.
     */
    @Override
    public void setToolbarButtonPressedColor(int toolbarButtonPressedColor) {
        super.setToolbarButtonPressedColor(toolbarButtonPressedColor);
        updateToolbarButtonBackground();
    }

    @Override
    public void setShowBackButton(boolean showBackButton) {
        super.setShowBackButton(showBackButton);
        setShowView(mBackButton, showBackButton);
    }

    @Override
    public void setShowForwardButton(boolean showForwardButton) {
        super.setShowForwardButton(showForwardButton);
        setShowView(mForwardButton, showForwardButton);
    }

    @Override
    public void setShowRefreshButton(boolean showRefreshButton) {
        super.setShowRefreshButton(showRefreshButton);
        setShowView(mRefreshButton, showRefreshButton);
    }

    @Override
    public void setShowStopButton(boolean showStopButton) {
        super.setShowStopButton(showStopButton);
        setShowView(mStopButton, showStopButton);
    }

    @Override
    public void setShowDoneButton(boolean showDoneButton) {
        super.setShowDoneButton(showDoneButton);
        setShowView(mCloseButton, showDoneButton);
    }

    /**
     * Split out so a subclass can change how the SSL dialog is shown.
     */
    protected void showDialog(Dialog dialog) {
        dialog.show();
    }

    private void cleanupSslErrorDialog() {
        mSslErrorDialog = null;
        mSslErrorDialogListener = null;
    }

    protected WebView createWebView(Context context) {
        return new WebView(context);
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Hidden buttons use INVISIBLE, unlike the toolbar's GONE, so the remaining buttons keep their
     * places; a null view is ignored.
     */
    protected void setShowView(View view, boolean showView) {
        if (view != null) {
            if (showView) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only below API 14 is the touch listener added; on newer versions nothing changes.
     */
    private void applyFocusWorkaroundIfNecessary(WebView webView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // before API 14, request focus on touch so the WebView receives input
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_DOWN:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed so the WebView still handles the
                    // touch normally.
                    return false;
                }
            });
        }
    }

    /**
     * Derives button states from the WebView alone: with progress at 40, refresh is disabled and
     * stop enabled, and at 100 the reverse; back and forward follow the history.
     */
    void refreshToolbarButtonStates() {
        boolean isLoading = (mWebView.getProgress() < 100);
        boolean canGoBack = mWebView.canGoBack();
        boolean canGoForward = mWebView.canGoForward();

        mBackButton.setEnabled(canGoBack);
        mForwardButton.setEnabled(canGoForward);
        mRefreshButton.setEnabled(!isLoading);
        mStopButton.setEnabled(isLoading);
    }

    /**
     * Split out so a subclass can supply its own bridge object.
     */
    protected WebviewJavascriptInterface createWebviewJavascriptInterface() {
        return new WebviewJavascriptInterface();
    }
}
