/*
 * Shows a coupon code in an editable title field above an embedded web page and helps the user
 * move that code into a form field on the page. Touching the code copies it to the clipboard.
 * Where drag and drop is available, the touch also starts a drag, and a drop on the web view asks
 * the page through JavaScript which element lies under the drop point, injecting the code if that
 * element is an input. A floating copy of the drag shadow then animates back to the title, started
 * either by the JavaScript result or by a one-second fallback, with mIsDragDropReturnedToOrigin
 * letting only the first of them run. Web view load callbacks drive the progress bar, a one-time
 * help toast and a retry dialog on errors.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeGetCodesFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.webview.LUWebViewTemplate;
import com.obletix.mobile.ui.util.LUViewUtils;
import com.obletix.mobile.ui.widget.LUToast;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

public class NCCouponCodeGetCodesOldSchoolFragment extends NCCouponCodeGetCodesFragment implements LUWebViewTemplate.NCWebViewTemplateListener {

    /**
     * Tags passed to evalJavascript and handed back to onWebViewEvalJavascriptResult, so the
     * callback can tell the element lookup apart from the code injection.
     */
    private static final String JS_TAG_FIND_ELEMENT = "find_ele";
    private static final String JS_TAG_INJECT_CODE = "inject";

    /**
     * Bundle key under which mDragDropCallOutShown is kept across recreation, so the help toast is
     * not shown again after a saved state is restored.
     */
    private static final String SAVE_STATE_KEY_CALLOUT_SHOWN = "help_shown";

    protected FrameLayout mFakeTitleBar;
    protected EditText mFakeTitleBarTitle;
    protected ProgressBar mLoadingProgressBar;
    protected Button mPrimaryActionButton;

    /**
     * Set once the help toast has been shown after a finished page load; saved in
     * onSaveInstanceState and read back in onRestoreFragmentState.
     */
    protected boolean mDragDropCallOutShown;

    protected LUWebViewTemplate mWebView;

    protected Dialog mErrorDialog;
    private ErrorDialogListener mErrorDialogListener;

    private CodeDragListener mCodeDragListener;

    private TitleBarTitleTouchListener mTitleBarTitleTouchListener;

    /**
     * Replaced on every drag in startDrag; it holds the floating image and the origin it animates
     * back to. It is null until the first drag starts.
     */
    private DragDropBackToOriginAnimation mDragDropBackToOriginAnimation;

    private CodeDragShadowBuilder mCodeDragShadowBuilder;

    /**
     * Created in initDrag only when drag and drop is supported, so code that uses it is guarded by
     * isDragDropSupported.
     */
    private Handler mEnsureDragDropReturnedHandler;

    /**
     * Shared by the JavaScript result callback and the fallback runnable: whichever finds it false
     * sets it and plays the return animation, and the other then does nothing. It is reset to
     * false on each drop on the web view.
     */
    private boolean mIsDragDropReturnedToOrigin;

    private Runnable mEnsureDragDropReturnedRunnable;

    /**
     * Kept so the help toast can be cancelled in cleanupToastCallOuts when the view is destroyed.
     */
    private Toast mDragDropToastCallOut;

    private Toast mTitleTouchedNoDragDropToastCallOut;

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment fragmentBeingRootedInLegend) {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nc_couponcode_get_code_oldschool_fragment, container, false);

        mFakeTitleBar = (FrameLayout)v.findViewById(R.id.fake_title_bar);
        mFakeTitleBarTitle = (EditText)v.findViewById(R.id.title);
        mLoadingProgressBar = (ProgressBar)v.findViewById(R.id.progress);
        mPrimaryActionButton = (Button)v.findViewById(R.id.primary_action_button);

        LinearLayout contentContainer = (LinearLayout)v.findViewById(R.id.container);
        // The web view is built in code and appended to the container. JavaScript evaluation must
        // be enabled for the element lookup and the code injection after a drop, and the listener
        // routes load, error and script-result callbacks to this fragment.
        mWebView = LUWebViewTemplate.getInstance("mobile.ui.couponcode.clicktosave.webview", getContext());
        mWebView.setListener(this);
        mWebView.setScaleWebViewContentToFit(true);
        mWebView.setEnableEvalJavascript(true);
        mWebView.setShowBackButton(true);
        mWebView.setShowForwardButton(true);
        mWebView.setShowRefreshButton(true);
        mWebView.setShowStopButton(false);
        mWebView.setShowDoneButton(false);
        mWebView.setShowToolbar(true);
        mWebView.setURL(getUrl());
        contentContainer.addView(mWebView);

        return v;
    }

    @Override
    protected void onSetupModel() {
    }

    @Override
    protected void onSetupUI() {
        NCStyleGuide styleGuide = NCStyleGuide.getInstance();
        int textColor = styleGuide.getCouponCodeOffersGalleryLegendTextColor();
        int titleOutlineStrokeWidth = getResources().getDimensionPixelSize(R.dimen.nc_couponcode_getcode_oldschool_fragment_title_stroke_width);
        int backgroundColor = styleGuide.getCouponCodeOffersGalleryLegendColor();

        mFakeTitleBar.setBackgroundColor(backgroundColor);
        // The title field gets a fill in the bar colour with an outline in the text colour, so the
        // code reads as a box inside the bar.
        LUViewUtils.setBackgroundFillOutline(mFakeTitleBarTitle, backgroundColor, textColor, titleOutlineStrokeWidth);
        mFakeTitleBarTitle.setText(getCodeToDisplay());
        mFakeTitleBarTitle.setTextColor(textColor);
        mPrimaryActionButton.setTextColor(textColor);

        mWebView.setToolbarBackgroundColor(backgroundColor);
        mWebView.setToolbarButtonPressedColor(NCStyleGuide.getInstance().getCouponCodeOffersGalleryToolBarButtonPressedColor());

        // The touch listener on the title is the entry point for both copying and dragging the
        // code.
        mTitleBarTitleTouchListener = new TitleBarTitleTouchListener();
        mFakeTitleBarTitle.setOnTouchListener(mTitleBarTitleTouchListener);

        // The code text becomes selectable only when the platform level is at least HONEYCOMB.
        if (isHoneycomb()) {
            initCopyPasteHoneycomb();
        }

        // isDragDropSupported returns the same check as isHoneycomb unless overridden. initDrag
        // must run before any touch, because startDrag, the drop handling and onDestroyView rely
        // on the listener and handler it creates.
        if (isDragDropSupported()) {
            initDrag();
        }

        // The merchant name stays empty when the model, its merchant or the name is null, so the
        // analytics event is still recorded with a "merchant" entry.
        String merchantName = "";
        if (getCouponCodeModel() != null && getCouponCodeModel().getMerchant() != null && getCouponCodeModel().getMerchant().getMerchantName() != null) {
            merchantName = LBAnalyticsManager.cleanupAnalyticString(getCouponCodeModel().getMerchant().getMerchantName(), false);
        }

        Map<String, String> details = LFMapUtils.mapOf(new String[]{"merchant"}, new String[]{merchantName});
        LBAnalyticsManager.getInstance().recordEvent("codes.Visit.getCode",
            details, "merchant");

        LBKahunaManager.getInstance().trackEvent("visit_code_offer");

        // User attributes are set only when a coupon model exists; the visit event above is
        // tracked either way.
        if (getCouponCodeModel() != null) {
            LBKahunaManager.getInstance().setUserAttributesForCouponCode(getCouponCodeModel(), "last_code_offer_viewed");
        }
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // On first creation there is no bundle and the flag keeps its default of false, so the
        // help toast shows after the first load.
        if (savedInstanceState != null) {
            mDragDropCallOutShown = savedInstanceState.getBoolean(SAVE_STATE_KEY_CALLOUT_SHOWN);
        }
    }

    @Override
    protected void onRegisterEvents() {
    }

    @Override
    protected void onSetupCompleted() {
        // Reapplies the URL through setUrl, which stores it in the base class and forwards it to
        // the web view; a null or empty URL is skipped.
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            setUrl(url);
        }
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVE_STATE_KEY_CALLOUT_SHOWN, mDragDropCallOutShown);
    }

    @Override
    public void onDestroyView() {
        // The handler exists only when initDrag ran, so cancelling uses the same check; this stops
        // a pending fallback from animating after the view is gone.
        if (isDragDropSupported()) {
            cancelEnsureDragDropReturnedRunnable();
        }

        // The listener is detached before loading stops so late callbacks do not reach this
        // fragment; mWebView is nulled afterwards, which setUrl checks for.
        mWebView.setListener(null);
        mWebView.stopLoading();
        mWebView = null;

        cleanupDialogs();
        cleanupToastCallOuts();

        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
    }

    @Override
    public void setUrl(String url) {
        // Before the view exists or after it is destroyed, mWebView is null and only the base
        // class keeps the URL; onCreateContentView applies it when the view is built.
        super.setUrl(url);

        if (mWebView != null) {
            mWebView.setURL(url);
        }
    }

    @Override
    public void setCodeToDisplay(String codeToDisplay) {
        super.setCodeToDisplay(codeToDisplay);

        // The title field is null outside the view's lifetime; the stored code is still applied in
        // onSetupUI.
        if (mFakeTitleBarTitle != null) {
            mFakeTitleBarTitle.setText(codeToDisplay);
        }
    }

    @Override
    public void onWebViewProgressChanged(LUWebViewTemplate view, int newProgress) {
    }

    @Override
    public void onWebViewReceivedError(LUWebViewTemplate view, int errorCode, String description, String failingUrl) {
        // Every error hides the progress bar, but a dialog appears only when the failing URL
        // equals the web view's current URL and no dialog is already open. Errors reported for
        // other URLs only hide the bar.
        setLoading(false);

        if (TextUtils.equals(view.getURL(), failingUrl) && mErrorDialog == null) {
            // One listener serves both buttons and the dismissal, and each of these paths clears
            // the dialog fields.
            mErrorDialogListener = new ErrorDialogListener();

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.nc_couponcode_getcode_oldschool_fragment_error_message);
            builder.setPositiveButton(R.string.lu_dialog_button_retry, mErrorDialogListener);
            builder.setNegativeButton(R.string.lu_dialog_button_ok, mErrorDialogListener);
            mErrorDialog = builder.create();
            mErrorDialog.setOnDismissListener(mErrorDialogListener);
            mErrorDialog.show();
        }
    }

    @Override
    public void onWebViewShouldDismiss(LUWebViewTemplate view) {
    }

    @Override
    public void onWebViewLoadStarted(LUWebViewTemplate view) {
        setLoading(true);
    }

    @Override
    public void onWebViewLoadFinished(LUWebViewTemplate view) {
        // A finished load closes any error dialog still open, for example one left over from an
        // earlier failure.
        setLoading(false);

        if (mErrorDialog != null) {
            cleanupDialogs();
        }

        // The help toast appears at most once per fragment state; its text depends on whether drag
        // and drop is available, and showCallOutBelowTitleBar formats it with the code.
        if (!mDragDropCallOutShown) {
            String message;
            if (isDragDropSupported()) {
                message = getContext().getString(R.string.nc_couponcode_getcode_oldschool_fragment_help_message);
            } else {
                message = getContext().getString(R.string.nc_couponcode_getcode_oldschool_fragment_help_message_no_drag_drop);
            }

            mDragDropToastCallOut = showCallOutBelowTitleBar(message);

            mDragDropCallOutShown = true;
        }
    }

    @Override
    public void onWebViewEvalJavascriptResult(String result, String tag) {
        // For the element lookup, the result is the tagName of the element under the drop point.
        // It is compared with "input" ignoring case, so "INPUT" matches.
        if (JS_TAG_FIND_ELEMENT.equals(tag)) {
            if (isDragDropSupported()) {
                boolean isInputElement = "input".equalsIgnoreCase(result);
                if (isInputElement) {
                    // The injection is posted to the web view's queue instead of being run inside
                    // this callback. It reads the drop coordinates stored by CodeDragListener,
                    // which are already divided by the web view scale.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            injectTextIntoInputAtPoint(mCodeDragListener.mDropWebViewX, mCodeDragListener.mDropWebViewY);
                        }
                    });
                }
                //The element lookup has returned, so animate back to the origin unless that already happened.
                if (!mIsDragDropReturnedToOrigin) {
                    mIsDragDropReturnedToOrigin = true;
                    cancelEnsureDragDropReturnedRunnable();
                    // Passing true makes the return animation fade the image out first, marking a
                    // drop that hit an input.
                    mDragDropBackToOriginAnimation.animateDragDropBackToOrigin(isInputElement);
                }
            }
        } else if (JS_TAG_INJECT_CODE.equals(tag)) {
            //TODO add a way to inject through Bridge?
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initCopyPasteHoneycomb() {
        // A selectable title lets the user long-press to copy the code by hand.
        mFakeTitleBarTitle.setTextIsSelectable(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initDrag() {
        // One listener serves the title bar, where a drop puts the code back, and the web view,
        // where a drop targets the page; onDrag tells them apart by the view argument.
        mCodeDragListener = new CodeDragListener();
        mFakeTitleBar.setOnDragListener(mCodeDragListener);
        mWebView.setOnDragListener(mCodeDragListener);
        // The handler is bound to the looper of the thread running onSetupUI, and the fallback
        // runnable runs there.
        mEnsureDragDropReturnedHandler = new Handler();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startDrag(View view, float touchRawX, float touchRawY) {
        int[] viewXY = new int[2];
        view.getLocationOnScreen(viewXY);

        // The touch position inside the view, so the shadow is held where the finger grabbed it.
        // Example: view at screen x 100 and touch at raw x 130 gives offsetX 30. Negative offsets
        // become 0 in CodeDragShadowBuilder.
        int offsetX = (int)(touchRawX - viewXY[0]);
        int offsetY = (int)(touchRawY - viewXY[1]);

        mCodeDragShadowBuilder = new CodeDragShadowBuilder(view, offsetX, offsetY);
        // The same shadow is drawn into a bitmap for a half-transparent ImageView that stands in
        // for the code during the return animation. DragDropBackToOriginAnimation adds that image
        // to the base layout, invisible.
        Bitmap bitmap = LUViewUtils.drawDragShadowToBitmap(mCodeDragShadowBuilder);
        ImageView mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);
        mDragImageView.setAlpha(0.5f); //50% alpha. Should not hard-code.
        // The origin is the title's x and y within its parent, which is where the image animates
        // back to.
        mDragDropBackToOriginAnimation = new DragDropBackToOriginAnimation(mDragImageView, view.getX(), view.getY());

        // The drag is started on the title field, the only view this touch listener is attached
        // to. The title hides only if the system accepted the drag, so a refused drag leaves it
        // visible.
        boolean dragStarted = mFakeTitleBarTitle.startDrag(null, mCodeDragShadowBuilder, null, 0);
        if (dragStarted) {
            showTitleBarTitle(false);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the title's space, so the bar does not change size while
     * the code is being dragged.
     */
    private void showTitleBarTitle(boolean show) {
        if (show) {
            mFakeTitleBarTitle.setVisibility(View.VISIBLE);
        } else {
            mFakeTitleBarTitle.setVisibility(View.INVISIBLE);
        }
    }

    private void injectTextIntoInputAtPoint(float x, float y) {
        // JSONObject.quote turns the code into a quoted, escaped JavaScript string literal, so
        // quotes in the code cannot end the string early. Locale.US keeps a decimal point, so x
        // 12.5 is written as 12.50 and not 12,50.
        String js = String.format(Locale.US, "document.elementFromPoint(%.2f, %.2f).value = %s", x, y, JSONObject.quote(getCodeToDisplay()));
        mWebView.evalJavascript(js, JS_TAG_INJECT_CODE);
    }

    private void startEnsureDragDropReturnedRunnable() {
        // Each call stores a new runnable, and cancelEnsureDragDropReturnedRunnable removes only
        // the one stored last.
        mEnsureDragDropReturnedRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mIsDragDropReturnedToOrigin) {
                    mIsDragDropReturnedToOrigin = true;
                    // The fallback always passes false, so it never plays the fade-out used when
                    // an input was hit.
                    mDragDropBackToOriginAnimation.animateDragDropBackToOrigin(false);
                }
            }
        };

        //If no result arrives from the WebView within a second, animate back to the origin.
        //This is cancelled when the result callback comes in as expected.
        mEnsureDragDropReturnedHandler.postDelayed(mEnsureDragDropReturnedRunnable, 1000);
    }

    private void cancelEnsureDragDropReturnedRunnable() {
        mEnsureDragDropReturnedHandler.removeCallbacks(mEnsureDragDropReturnedRunnable);
    }

    /**
     * Picks the clipboard API by platform level: setText on android.text.ClipboardManager below
     * HONEYCOMB, and a plain-text ClipData from HONEYCOMB on.
     */
    private void copyToClipboard(String value) {
        if (isHoneycomb()) {
            copyToClipboardHoneycomb(value);
        } else {
            ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(value);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboardHoneycomb(String value) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("code", value);
        clipboard.setPrimaryClip(clip);
    }

    protected boolean isHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    protected boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Drag support follows the same level check; a subclass can override this to turn off the drag
     * path while keeping copy and selection.
     */
    protected boolean isDragDropSupported() {
        return isHoneycomb();
    }

    /**
     * Clears any old selection, focuses the field, selects all of it and fires a long click, so
     * the text-selection actions open with the whole code selected. It runs when the code is
     * dropped back on the title bar.
     */
    protected void showCopyTextMenu(EditText editText) {
        Selection.removeSelection(editText.getText());
        editText.requestFocus();
        editText.selectAll();
        editText.performLongClick();
    }

    protected void setLoading(boolean loading) {
        if (loading) {
            // INVISIBLE keeps the progress bar's space, so showing and hiding it does not shift
            // the layout.
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    protected Toast showCallOutBelowTitleBar(String message) {
        Resources resources = getContext().getResources();
        // The message is run through String.format with the displayed code as the argument, then
        // shown on a custom background in white text for the long toast duration.
        Toast toast = LUToast.makeText(getContext(),
                String.format(message, getCodeToDisplay()),
                resources.getDrawable(R.drawable.nc_couponcode_toast_background),
                Color.WHITE,
                Toast.LENGTH_LONG);

        Rect tableRect = new Rect();
        //noinspection ConstantConditions
        int yOffset;
        // The toast sits centred just below the title bar, with an offset equal to the bar's
        // visible bottom in screen coordinates minus the status bar height. Example: bottom 300
        // and a status bar of 75 give an offset of 225. If no part of the bar is visible, a
        // dimension resource supplies the offset.
        if (mFakeTitleBar.getGlobalVisibleRect(tableRect)) {
            int height = LUViewUtils.getSystemStatusBarHeight(this);
            yOffset = tableRect.bottom - height;
        } else {
            yOffset = resources.getDimensionPixelSize(R.dimen.nc_couponcode_getcode_oldschool_fragment_callout_fallback_position);
        }
        //noinspection deprecation
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, yOffset);
        toast.show();

        // Returned so the caller can keep the toast and cancel it in cleanupToastCallOuts.
        return toast;
    }

    /**
     * Dismisses the dialog only while it is showing, but always nulls mErrorDialog so a later
     * matching error can open a new one. It can be called repeatedly, for example by onClick and
     * onDismiss for the same dialog; later calls find the field null.
     */
    private void cleanupDialogs() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
            mErrorDialogListener = null;
        }

        mErrorDialog = null;
    }

    /**
     * Cancels both help toasts still on screen and drops the references.
     */
    private void cleanupToastCallOuts() {
        if (mDragDropToastCallOut != null) {
            mDragDropToastCallOut.cancel();
            mDragDropToastCallOut = null;
        }

        if (mTitleTouchedNoDragDropToastCallOut != null) {
            mTitleTouchedNoDragDropToastCallOut.cancel();
            mTitleTouchedNoDragDropToastCallOut = null;
        }
    }

    private Drawable getDefaultButtonBackground() {
        return LUViewUtils.getTransparentBackgroundDrawable(getResources(), new int[] {android.R.attr.state_pressed}, new int[] {R.color.title_bar_default_selected_button_color });
    }

    /**
     * Retry, the positive button, reloads the page; either button or a dismissal clears the dialog
     * fields through cleanupDialogs.
     */
    class ErrorDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mWebView.reload();
            }

            cleanupDialogs();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            cleanupDialogs();
        }
    }

    class TitleBarTitleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            // Only ACTION_DOWN is handled and consumed, so one touch both copies the code and
            // starts the drag with no long-press step. Other touch events return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                copyToClipboard(getCodeToDisplay());

                if (isDragDropSupported()) {
                    startDrag(v, event.getRawX(), event.getRawY());
                } else {
                    //Without drag and drop, show a notification instead.
                    String msg = getString(R.string.nc_couponcode_getcode_oldschool_fragment_help_message_no_drag_drop_copied);
                    mTitleTouchedNoDragDropToastCallOut = showCallOutBelowTitleBar(msg);

                    // Without drag and drop, when the web view's hit test reports an editable text
                    // field, a long click is sent to the web view after the code has been copied.
                    WebView.HitTestResult webViewHitTestResult = mWebView.getWebViewHitTestResult();
                    if (webViewHitTestResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                        mWebView.performWebViewLongClick();
                    }
                }
                consumed = true;
            }

            return consumed;
        }
    }

    /**
     * Handles drag events for the title bar and the web view: it moves the hidden image with the
     * drag, handles drops on each view and decides at the end of a drag whether the image must
     * return.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class CodeDragListener implements View.OnDragListener {
        /**
         * Drop point in page coordinates, meaning view pixels divided by the web view scale; read
         * when the code is injected.
         */
        float mDropWebViewX, mDropWebViewY;

        /**
         * True once the drop in the current drag landed on the web view. It is reset when a drag
         * enters the web view and read at ACTION_DRAG_ENDED.
         */
        boolean mIsDropCalled;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean consumed = false;

            if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                if (v == mWebView) {
                    mIsDropCalled = false;
                }

                consumed = true;
            } else if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                // Location events are relative to the receiving view; adding the view's window
                // position gives window coordinates. Example: web view at window y 200 and event y
                // 50 give 250. This keeps the hidden image at the latest drag point, where the
                // return animation starts.
                if (mDragDropBackToOriginAnimation != null) {
                    int[] screenXY = new int[2];
                    v.getLocationInWindow(screenXY);

                    float x = screenXY[0] + event.getX();
                    float y = screenXY[1] + event.getY();
                    mDragDropBackToOriginAnimation.onUpdateDragLocation(x, y);
                }

                consumed = true;
            } else if (event.getAction() == DragEvent.ACTION_DROP) {
                // A drop back on the title bar shows the code again and opens its copy menu.
                if (v == mFakeTitleBar) {
                    showTitleBarTitle(true);
                    showCopyTextMenu(mFakeTitleBarTitle);

                    consumed = true;
                } else if (v == mWebView) {
                    if (!isJellyBean()) {
                        //Before Jelly Bean, long click the WebView when the drop lands on an editable field.
                        WebView.HitTestResult webViewHitTestResult = mWebView.getWebViewHitTestResult();
                        if (webViewHitTestResult != null && webViewHitTestResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                            mWebView.performWebViewLongClick();
                        }
                    }

                    mIsDropCalled = true;

                    Point size = new Point();
                    Point touchPoint = new Point();
                    mCodeDragShadowBuilder.onProvideShadowMetrics(size, touchPoint);
                    // Moves from the finger to the centre of the shadow. Example: shadow 200 wide,
                    // touch point x 30 and event x 400 give 400 - (30 - 100) = 470.
                    float x = event.getX() - (touchPoint.x - (size.x / 2f));
                    float y = event.getY() - (touchPoint.y - (size.y / 2f));

                    // elementFromPoint expects page coordinates, so the view position is divided
                    // by getWebViewScale; for example, x 470 at scale 2.0 becomes 235.
                    mDropWebViewX = x / mWebView.getWebViewScale();
                    mDropWebViewY = y / mWebView.getWebViewScale();

                    //Drop event has started, so set this to false.
                    mIsDragDropReturnedToOrigin = false;

                    //Query the DOM with javascript for the element at the drop coordinates.
                    String javascript = String.format(Locale.US, "document.elementFromPoint(%.2f, %.2f).tagName", mDropWebViewX, mDropWebViewY);
                    // The tag name comes back through onWebViewEvalJavascriptResult with
                    // JS_TAG_FIND_ELEMENT, which animates the image back and injects the code if
                    // the element is an input.
                    mWebView.evalJavascript(javascript, JS_TAG_FIND_ELEMENT);

                    //Kick off a failsafe runnable that executes the animation back to start in case no result callback arrives within a second.
                    startEnsureDragDropReturnedRunnable();

                    consumed = true;
                }
            } else {
                // This branch also covers ACTION_DRAG_STARTED; returning true for it is what makes
                // the system send this view the later events of the drag.
                if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    // Cases: a drop outside any listener gives false and the image returns; a drop
                    // on the title bar gives true with mIsDropCalled false and it returns; a drop
                    // on the web view is left to the script result or the fallback.
                    boolean dropHandled = event.getResult();

                    //A drag that ended with a handled result but without a drop on the WebView counts as failed.
                    boolean dragFailed = !mIsDropCalled && dropHandled;

                    if (!dropHandled || dragFailed) {
                        // ACTION_DRAG_ENDED reaches every listening view, so limiting it to the
                        // title bar plays the animation once per drag.
                        if (v == mFakeTitleBar) {
                            mDragDropBackToOriginAnimation.animateDragDropBackToOrigin(false);
                        }
                    }
                }

                consumed = true;
            }

            return consumed;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class CodeDragShadowBuilder extends View.DragShadowBuilder {
        int mTouchOffsetX, mTouchOffsetY;

        public CodeDragShadowBuilder(View view, int touchOffsetX, int touchOffsetY) {
            super(view);

            // Negative offsets, from a touch outside the view's top or left edge, are clamped to 0
            // so the touch point stays inside the shadow.
            mTouchOffsetX = touchOffsetX < 0 ? 0 : touchOffsetX;
            mTouchOffsetY = touchOffsetY < 0 ? 0 : touchOffsetY;
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            View view = getView();
            if (view != null) {
                // The shadow matches the view's current size and is held at the grab offset. If
                // the view is gone, the points stay at whatever values they had, which is (0, 0)
                // for new Point objects.
                shadowSize.set(view.getWidth(), view.getHeight());
                shadowTouchPoint.set(mTouchOffsetX, mTouchOffsetY);
            }
        }
    }

    /**
     * Owns the floating image that stands in for the code once the drop is done. It is added
     * invisible to the base layout, follows the drag and, on animateDragDropBackToOrigin, moves to
     * the title's origin and then removes itself.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class DragDropBackToOriginAnimation {
        View mDragView;

        float mDragOriginX, mDragOriginY;

        public DragDropBackToOriginAnimation(View view, float toX, float toY) {
            mDragView = view;

            mDragOriginX = toX;
            mDragOriginY = toY;

            // The image stays invisible while the system draws the drag shadow and appears only
            // when the return animation starts.
            mDragView.setVisibility(View.INVISIBLE);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            getBaseLayout().addView(mDragView, lp);
        }

        public void onUpdateDragLocation(float x, float y) {
            mDragView.setX(x);
            mDragView.setY(y);
        }

        public void animateDragDropBackToOrigin(final boolean dropSuccess) {
            Point size = new Point();
            Point touchPoint = new Point();
            mCodeDragShadowBuilder.onProvideShadowMetrics(size, touchPoint);

            // The start point subtracts the touch point from both axes and the shadow height from
            // y. Example: image at (470, 600), touch point (30, 20) and height 80 give a start of
            // (440, 500).
            final float curX = mDragView.getX() - touchPoint.x;
            final float curY = mDragView.getY() - touchPoint.y - size.y;
            float curAlpha = mDragView.getAlpha();

            //Move the drag view back to its origin.
            ObjectAnimator translateX = ObjectAnimator.ofFloat(mDragView, "x", curX, mDragOriginX);
            translateX.setDuration(500);
            translateX.setInterpolator(new DecelerateInterpolator(1f));

            ObjectAnimator translateY = ObjectAnimator.ofFloat(mDragView, "y", curY, mDragOriginY);
            translateY.setDuration(500);
            translateY.setInterpolator(new DecelerateInterpolator(1f));

            // Alpha rises from 0.3 back to the image's current alpha, 0.5 as set in startDrag,
            // while it moves.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mDragView, "alpha", 0.3f, curAlpha);
            alpha.setDuration(500);
            alpha.setInterpolator(new AccelerateInterpolator(1f));

            final AnimatorSet animatorSet = new AnimatorSet();

            AnimatorSet.Builder animatorSetBuilder = animatorSet.play(translateX)
                    .with(translateY)
                    .with(alpha);

            if (dropSuccess) {
                //On a successful drop, fade the view out before moving it back.
                ObjectAnimator successAlpha = ObjectAnimator.ofFloat(mDragView, "alpha", curAlpha, 0.3f);
                successAlpha.setDuration(150);
                successAlpha.setInterpolator(new LinearInterpolator());

                // after() makes the 150 ms fade play before the 500 ms move, so a successful drop
                // lasts 650 ms in total and any other return lasts 500 ms.
                animatorSetBuilder.after(successAlpha);
            }

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The image is made visible only now, placed at the computed start point.
                    mDragView.setVisibility(View.VISIBLE);
                    mDragView.setX(curX);
                    mDragView.setY(curY);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //Show the title bar again.
                    showTitleBarTitle(true);

                    //Clean up after ourselves.
                    mDragView.setVisibility(View.INVISIBLE);

                    // The image and its bitmap serve one drag: they are detached and the bitmap
                    // recycled here, and startDrag builds new ones next time.
                    getBaseLayout().removeView(mDragView);

                    Drawable drawable = ((ImageView)mDragView).getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;

                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // The start is posted to the fragment's root view, so it runs after the current
            // message on the thread that owns the view hierarchy.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    animatorSet.start();
                }
            });
        }
    }
}
