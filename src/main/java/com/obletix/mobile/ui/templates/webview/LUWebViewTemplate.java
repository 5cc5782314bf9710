package com.obletix.mobile.ui.templates.webview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.util.LUViewUtils;

/**
 * WebView template
 */
public abstract class LUWebViewTemplate extends RelativeLayout {

    /**
     * Listener that informs the caller of WebView-level events
     */
    public interface NCWebViewTemplateListener {

        /**
         * Called when the WebView starts loading a page
         *
         * @param sender the LUWebView template that initiated the callback
         */
        void onWebViewLoadStarted(LUWebViewTemplate sender);

        /**
         * Called when the WebView finishes loading a page
         *
         * @param sender the LUWebView template that initiated the callback
         */
        void onWebViewLoadFinished(LUWebViewTemplate sender);

        /**
         * Called during the loading of the WebView
         *
         * @param sender the LUWebView template that initiated the callback
         * @param progress the progress of the loading of the WebView
         */
        void onWebViewProgressChanged(LUWebViewTemplate sender, int progress);

        /**
         * Called when a message has been successfully executed
         *
         * @param value the value returned from the message
         * @param tag a {@link String} that can differentiate which message was successfully executed
         */
        void onWebViewEvalJavascriptResult(String value, String tag);

        /**
         * Called when a resource fails to load
         *
         * @param sender the LUWebView template that initiated the callback
         * @param errorCode the error code corresponding to an {@link android.webkit.WebViewClient} constant value
         * @param description the String describing the error
         * @param failingUrl the failing URL
         */
        void onWebViewReceivedError(LUWebViewTemplate sender, int errorCode, String description, String failingUrl);

        /**
         * Called to notify the listener that the WebView should be dismissed
         *
         * @param sender the LUWebView template that initiated the callback
         */
        void onWebViewShouldDismiss(LUWebViewTemplate sender);
    }

    /** Error code returned in the event of an unknown SSL error */
    public static final int ERROR_CODE_SSL = 1001;

    /** Whether the Javascript is enabled or disabled */
    protected boolean mEnableEvalJavascript = false;

    /** The listener that informs the caller of WebView-level events */
    protected NCWebViewTemplateListener mListener;

    /** The URL of the WebView */
    protected String mURL;

    /** Whether the back button is shown */
    protected boolean mShowBackButton = true;

    /** Whether the forward button is shown */
    protected boolean mShowForwardButton = true;

    /** Whether the refresh button is shown */
    protected boolean mShowRefreshButton = true;

    /** Whether the stop button is shown */
    protected boolean mShowStopButton = true;

    /** Whether the done button is shown */
    protected boolean mShowDoneButton = true;

    /** Whether the content is scaled to fit into the width of the WebView */
    protected boolean mScaleToFit;

    /** The cache mode to use */
    protected NCWebViewCacheMode mCacheMode = NCWebViewCacheMode.LOAD_DEFAULT;

    /** The toolbar background */
    protected Drawable mToolbarBackground;

    /** The toolbar button background */
    protected Drawable mToolbarButtonBackground;

    /**
     * Defaults to false, so the toolbar stays hidden until setShowToolbar(true) is called, while
     * every button flag above defaults to true.
     */
    protected boolean mShowToolbar;

    /**
     * Instances created in code are styled from the theme attribute luWebViewTemplateStyle.
     * LUWebViewTemplateStyle is used as the fallback style when the theme does not set that
     * attribute.
     */
    public LUWebViewTemplate(Context context) {
        this(context, null, R.attr.luWebViewTemplateStyle, R.style.LUWebViewTemplateStyle);
    }

    public LUWebViewTemplate(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.luWebViewTemplateStyle, R.style.LUWebViewTemplateStyle);
    }

    /**
     * A caller-supplied defStyleAttr still gets LUWebViewTemplateStyle as its fallback style
     * resource.
     */
    public LUWebViewTemplate(final Context context, AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.LUWebViewTemplateStyle);
    }

    public LUWebViewTemplate(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        // RelativeLayout only receives defStyleAttr; defStyleRes is applied solely to this class's
        // own attributes below.
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LUWebViewTemplate, defStyleAttr, defStyleRes);
        final Resources resource = getResources();

        /*
         * Sets the various attributes the custom drawables and colors.
         */
        mToolbarBackground = LUViewUtils.getDrawable(a, resource, R.styleable.LUWebViewTemplate_webviewToolbarBackground, R.color.lu_webview_template_toolbar_background_color);

        // The toolbar background must already be resolved here. When no button drawable is styled,
        // the fallback below uses it as the unpressed layer.
        Drawable buttonBackground = a.getDrawable(R.styleable.LUWebViewTemplate_webviewToolbarButtonBackground);
        if (buttonBackground != null) {
            mToolbarButtonBackground = buttonBackground;
        } else {
            // Read only when no button drawable is styled. The styled pressed colour wins,
            // otherwise the library colour resource is used.
            int backgroundColor = a.getColor(R.styleable.LUWebViewTemplate_webviewToolbarButtonPressedColor, resource.getColor(R.color.lu_webview_template_toolbar_button_pressed_color));
            Drawable pressedDrawable = new ColorDrawable(backgroundColor);
            buttonBackground = createToolbarButtonBackground(pressedDrawable, getToolbarBackground());
            mToolbarButtonBackground = buttonBackground;
        }
        a.recycle();
    }

    /**
     * Obtain an instance of the class associated with the configuration key.
     *
     * @param configKey The configuration key.
     * @param context The context needed for the instance's constructor.
     * @return An instance of the class associated with the configuration key.
     */
    public static LUWebViewTemplate getInstance(final String configKey, final Context context) {
        // The Context is offered as the single constructor argument, declared as Context.class
        // rather than as the runtime class of the passed context.
        final LMClassUtils.ConstructorParameter constructorParameter = new LMClassUtils.ConstructorParameter(Context.class, context);
        // Throws ClassCastException if the configured class is not an LUWebViewTemplate; a null
        // result passes through as null.
        return (LUWebViewTemplate)LMClassUtils.getClassInstanceFromConfigKey(configKey, constructorParameter);
    }

    /**
     * Gets the listener that is informed of WebView-level events
     *
     * @return the listener that is informed of WebView-level events
     */
    public NCWebViewTemplateListener getListener() {
        return mListener;
    }

    /**
     * Sets the listener that is informed of WebView-level events
     *
     * @param listener the listener that is informed of WebView-level events
     */
    public void setListener(final NCWebViewTemplateListener listener) {
        mListener = listener;
    }

    /**
     * Sets the URL that the embedded WebView will load
     *
     * @param url the URL to load
     */
    public void setURL(final String url) {
        mURL = url;
    }

    /**
     * Sets the Data string that the embedded WebView will load
     *
     * @param data the data string to load
     * @param mimeType the MIME type (i.e. text/html)
     * @param encoding the encoding type (i.e. UTF-8)
     */
    public void setData(final String data, final String mimeType, final String encoding) {
    }

    /**
     * Gets the URL that the embedded WebView is currently loading
     *
     * @return the URL the embedded WebView is currently loading
     */
    public String getURL() {
        return mURL;
    }

    /**
     * Reload the current URL
     */
    public void reload() {
    }

    /**
     * Navigate back to the previous page in history.
     */
    public abstract void goBack();

    /**
     * Gets whether the WebView can navigate back in history
     *
     * @return whether the WebView can navigate back in history
     */
    public abstract boolean canGoBack();

    /**
     * Stops loading the WebView
     */
    public void stopLoading() {
    }

    /**
     * Toggles the Javascript enabled/disabled state
     *
     * @param enable boolean value indicating whether the javascript is enabled
     */
    public void setEnableEvalJavascript(final boolean enable) {
        mEnableEvalJavascript = enable;
    }

    /**
     * Gets the Javascript enables state
     *
     * @return whether Javascript is enabled for this instance of the WebView template
     */
    public boolean isEvalJavascriptEnabled() {
        return mEnableEvalJavascript;
    }

    /**
     * Evaluates JavaScript in the context of the currently displayed page. If JavaScript is disabled
     * in the {@link #setEnableEvalJavascript(boolean)} method, this method throws an
     * IllegalStateException.
     *
     * @param script The string to execute in JavaScript.
     * @param tag The tag to associate the javascript call with.
     */
    public void evalJavascript(final String script, final String tag) {
        // The flag defaults to false, so this throws on every instance until
        // setEnableEvalJavascript(true) has been called.
        if (!mEnableEvalJavascript) {
            throw new IllegalStateException("Need to call setEnableEvalJavascript first");
        }
    }

    /**
     * Gets the value of whether or not the webview will scale the content to fit (regardless if the
     * Meta tag containing the viewport is set)
     *
     * @return whether or not the webview will scale the content to fit or not
     */
    public boolean getScaleWebViewContentToFit() {
        return mScaleToFit;
    }

    /**
     * Sets whether or not the webview will scale the content to fit (regardless if the Meta tag
     * containing the viewport is set)
     *
     * @param scaleToFit whether or not the webview will scale the content to fit or not
     */
    public void setScaleWebViewContentToFit(final boolean scaleToFit) {
        mScaleToFit = scaleToFit;
    }

    /**
     * Gets the scale for the webview
     *
     * @return scale for the webview
     */
    public float getWebViewScale() {
        // These base values describe an unscaled view: scale 1 and zero scroll offsets in both
        // directions.
        return 1;
    }

    /**
     * Gets the scroll x distance for the webview
     *
     * @return scroll x distance for the webview
     */
    public int getWebViewScrollX() {
        return 0;
    }

    /**
     * Gets the scroll y distance for the webview
     *
     * @return scroll y distance for the webview
     */
    public int getWebViewScrollY() {
        return 0;
    }

    /**
     * Executes a long click on the webview
     */
    public void performWebViewLongClick() {
    }

    /**
     * Gets the hit test result for HTML nodes from the webview
     *
     * @return the hit test result for HTML nodes from the webview
     */
    public WebView.HitTestResult getWebViewHitTestResult() {
        // Callers must handle null, because this base implementation never returns a hit test
        // result.
        return null;
    }

    /**
     * Gets whether the WebView toolbar should be shown
     *
     * @return whether the WebView toolbar should be shown
     */
    public boolean getShowToolbar() {
        return mShowToolbar;
    }

    /**
     * Sets whether or not the WebView toolbar should be shown
     *
     * @param value whether or not the WebView toolbar should be shown
     */
    public void setShowToolbar(final boolean value) {
        mShowToolbar = value;
    }

    /**
     * Gets the background drawable for the toolbar
     *
     * @return the background drawable for the toolbar
     */
    public Drawable getToolbarBackground() {
        return mToolbarBackground;
    }

    /**
     * Sets the background color for the toolbar
     *
     * @param value the background color for the toolbar
     */
    public void setToolbarBackgroundColor(final int value) {
        // Replaces any drawable set earlier. The button background is not rebuilt, so its
        // unpressed layer keeps the previous toolbar background until setToolbarButtonPressedColor
        // is called again.
        mToolbarBackground = new ColorDrawable(value);
    }

    /**
     * Sets the background drawable for the toolbar
     *
     * @param value the background drawable for the toolbar
     */
    public void setToolbarBackground(final Drawable value) {
        // Same rule as for the colour setter: the current button background keeps the old toolbar
        // drawable as its unpressed layer.
        mToolbarBackground = value;
    }

    /**
     * Gets the toolbar button background
     *
     * @return the toolbar button background
     */
    public Drawable getToolbarButtonBackground() {
        return mToolbarButtonBackground;
    }

    /**
     * Sets the toolbar button background
     *
     * @param value the toolbar button background
     */
    public void setToolbarButtonBackground(final Drawable value) {
        // Replaces the whole state list, including any pressed colour applied before.
        mToolbarButtonBackground = value;
    }

    /**
     * Sets the tool bar's button press color.
     *
     * @param color The tool bar's button press color.
     */
    public void setToolbarButtonPressedColor(final int color) {
        // Pairs the new colour with the toolbar background current at this moment. Set the toolbar
        // background first, or the unpressed layer is the older one.
        Drawable pressedDrawable = new ColorDrawable(color);
        Drawable buttonBackground = createToolbarButtonBackground(pressedDrawable, getToolbarBackground());
        mToolbarButtonBackground = buttonBackground;
    }

    /**
     * Creates the toolbar button background.
     *
     * @param pressedDrawable The drawable of the button when it's pressed.
     * @param defaultDrawable The drawable of the button when it's not pressed.
     * @return The Drawable of the button background.
     */
    private Drawable createToolbarButtonBackground(final Drawable pressedDrawable, final Drawable defaultDrawable) {
        // State sets are matched in order and the empty set matches every state, so the pressed
        // entry must stay first; swapped, the pressed colour would never show. Each layer is a new
        // Drawable built from the source's constant state, so it keeps its own bounds apart from
        // the toolbar's own drawable.
        return LUViewUtils.getStateListBackgroundDrawable(
                new int[][]{
                        new int[]{
                                android.R.attr.state_pressed
                        },
                        new int[0]
                },
                new Drawable[]{
                        LUViewUtils.createNewDrawable(pressedDrawable),
                        LUViewUtils.createNewDrawable(defaultDrawable)
                });
    }

    /**
     * Gets the visibility state of the back navigation button
     *
     * @return the visibility state of the back navigation button
     */
    public boolean isShowBackButton() {
        return mShowBackButton;
    }

    /**
     * Set the visibility state of the back navigation button
     *
     * @param value the visibility state of the back navigation button
     */
    public void setShowBackButton(final boolean value) {
        mShowBackButton = value;
    }

    public boolean isShowForwardButton() {
        return mShowForwardButton;
    }

    public void setShowForwardButton(final boolean value) {
        mShowForwardButton = value;
    }

    /**
     * Gets the vivibility state of the refresh navigation button
     *
     * @return the vivibility state of the refresh navigation button
     */
    public boolean isShowRefreshButton() {
        return mShowRefreshButton;
    }

    /**
     * Sets the visibility state of the refresh navigation button
     *
     * @param value the visibility state of the refresh navigation button
     */
    public void setShowRefreshButton(final boolean value) {
        mShowRefreshButton = value;
    }

    /**
     * Gets the visibility state of the stop navigation button
     *
     * @return the visibility state of the stop navigation button
     */
    public boolean isShowStopButton() {
        return mShowStopButton;
    }

    /**
     * Sets the visibility state of the stop navigation button
     *
     * @param value the visibility state of the stop navigation button
     */
    public void setShowStopButton(final boolean value) {
        mShowStopButton = value;
    }

    /**
     * Gets the visibility state of the done navigation button
     *
     * @return the visibility state of the done navigation button
     */
    public boolean isShowDoneButton() {
        return mShowDoneButton;
    }

    /**
     * Sets the visibility state of the done navigation button
     *
     * @param value the visibility state of the done navigation button
     */
    public void setShowDoneButton(final boolean value) {
        mShowDoneButton = value;
    }

    /**
     * Gets the current {@link NCWebViewCacheMode} for this WebView
     *
     * @return the current {@link NCWebViewCacheMode} for this WebView
     */
    public NCWebViewCacheMode getWebViewCacheMode() {
        return mCacheMode;
    }

    /**
     * Sets the current {@link NCWebViewCacheMode} for this WebView
     *
     * @param cacheModeType the {@link NCWebViewCacheMode} to set for this WebView
     */
    public void setWebViewCacheMode(final NCWebViewCacheMode cacheModeType) {
        mCacheMode = cacheModeType;
    }

    /**
     * WebView cache modes
     * <p>
     * <b>Possible type values for the cache mode:</b>
     * <p>
     * {@link #LOAD_DEFAULT} - Default, follows {WebSettings} default algorithm. </li>
     * <p>
     * {@link #LOAD_CACHE_ELSE_NETWORK} - Use cache if it exists, else load from network. </li>
     * <p>
     * {@link #LOAD_NO_CACHE} - Never use cache, always load from network. </li>
     * <p>
     * {@link #LOAD_CACHE_ONLY} - Use only resources from cache, never load from network. </li>
     */
    public enum NCWebViewCacheMode {
        LOAD_DEFAULT,
        LOAD_CACHE_ELSE_NETWORK,
        LOAD_NO_CACHE,
        LOAD_CACHE_ONLY
    }
}
