/*
 * Fragment base that overlays one error view on the base layout and routes its primary-button
 * presses to retryActionOnError. Views come from the "mobile.ui.error.nodata" configuration key.
 * The no-data variant picks its message from network reachability and always offers retry. The
 * custom variant offers an action only when text is given. Both show methods first dismiss any
 * current view, because only one is tracked.
 */
package com.obletix.mobile.ui.templates.fragment;

import android.text.TextUtils;
import android.view.View;

import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;

public abstract class LUBaseErrorFragment extends LUBaseFragment implements LUErrorViewTemplate.LUErrorViewListener {
    /**
     * Non-null exactly while an error view is attached to the base layout; isErrorViewShown reads
     * this.
     */
    private LUErrorViewTemplate mErrorView;


    protected LUBaseErrorFragment() {
        // Prevent direct creation of this class by declaring protected constructor.
    }

    /**
     * Default does nothing, so pressing retry has no effect unless a subclass overrides it.
     */
    protected void retryActionOnError(LUErrorViewTemplate errorView) {
        // do not enforce override.
    }

    protected void showNoDataNoNetworkErrorMessage() {
        String message;

        // Removing the old view first keeps repeated calls from stacking overlays. It also reruns
        // legend setup.
        dismissNoDataNoNetworkErrorMessage();
        mErrorView = createErrorView();

        // A reachable network gives the plain no-data text; otherwise the text also mentions the
        // missing connection.
        if(LMManagerFactory.getInstance().getReachabilityManager().isActiveNetworkReachable()) {
            message = getString(R.string.lu_base_fragment_no_data_message);
        } else {
            message = getString(R.string.lu_base_fragment_no_internet_and_data_message);
        }

        mErrorView.setMessage(message);
        mErrorView.setEnableAction(true);
        String actionText = getString(R.string.lu_dialog_button_retry);
        mErrorView.setActionText(actionText);
        mErrorView.setListener(this);
        // Clickable so touches stop at the overlay instead of reaching the content underneath.
        mErrorView.setClickable(true);
        mErrorView.setVisibility(View.VISIBLE);
        // The base layout is a FrameLayout, so the last child added draws on top of the content
        // and progress bar.
        getBaseLayout().addView(mErrorView);
    }

    protected void dismissNoDataNoNetworkErrorMessage() {
        if (mErrorView != null) {
            // Listener cleared before removal so the detached view cannot call back into this
            // fragment.
            mErrorView.setListener(null);
            getBaseLayout().removeView(mErrorView);
            mErrorView = null;

            // Set up the Legend again now that the error view is gone.
            LULegendFragment legendFragment = getLegendFragment();
            LUBaseFragment topFragment = (legendFragment != null) ? legendFragment.getTopFragment() : null;
            onSetupLegend(legendFragment, topFragment);
        }
    }

    protected void showCustomErrorMessage(String message, String actionText) {
        // Unlike the no-data dismiss, this path does not rerun legend setup.
        dismissCustomErrorMessage();
        mErrorView = createErrorView();

        mErrorView.setMessage(message);
        // With null or empty text, setEnableAction is not called, so the button keeps its inflated
        // state and no listener is attached.
        if (!TextUtils.isEmpty(actionText)) {
            mErrorView.setActionText(actionText);
            mErrorView.setEnableAction(true);
            mErrorView.setListener(this);
        }
        mErrorView.setClickable(true);
        mErrorView.setVisibility(View.VISIBLE);
        getBaseLayout().addView(mErrorView);
    }

    protected void dismissCustomErrorMessage() {
        if (mErrorView != null) {
            mErrorView.setListener(null);
            getBaseLayout().removeView(mErrorView);
            mErrorView = null;
        }
    }

    protected boolean isErrorViewShown() {
        return mErrorView != null;
    }

    private LUErrorViewTemplate createErrorView() {
        // Built on the current activity, which is null while the fragment is detached.
        return LUErrorViewTemplate.getInstance("mobile.ui.error.nodata", getActivity());
    }

    @Override
    public void onErrorViewPrimaryButtonPressed(LUErrorViewTemplate errorView) {
        retryActionOnError(errorView);
    }
}
