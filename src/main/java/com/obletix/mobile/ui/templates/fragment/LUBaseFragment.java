package com.obletix.mobile.ui.templates.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.util.LUFragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses will represent 'screens' in the application.
 *
 * Each subclass will supply its own implementation of certain abstract methods to
 * define the layout, behavior and events associated with the 'screen'.
 *
 */
public abstract class LUBaseFragment extends Fragment implements LULegendFragment.Listener {

    private Context mApplicationContext;
    private FrameLayout mBaseLayout;
    private LULegendFragment mLegendFragment;
    private List<ContextMenuListener> mContextMenuListeners;
    private ProgressBar mProgressBar;
    private Object mContextData;
    /**
     * True from onCreate until the first onStart. It decides whether state is restored in
     * onViewCreated with the saved bundle or in onStart with null.
     */
    private boolean mIsFreshLaunchOrRestore;
    protected LULegendFragment.LegendProxyListener mLegendProxyListener;

    public interface ContextMenuListener {
        boolean onContextItemSelected(MenuItem menuItem);
    }

    protected LUBaseFragment() {
        // Prevent direct creation of this class by declaring protected constructor.
        mContextMenuListeners = new ArrayList<ContextMenuListener>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a fallback for getContext while the fragment is detached.
        mApplicationContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsFreshLaunchOrRestore = true;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Always set up the legend when the view is created.
        LULegendFragment legendFragment = getLegendFragment();
        LUBaseFragment topFragment = (legendFragment != null) ? legendFragment.getTopFragment() : null;
        onSetupLegend(legendFragment, topFragment);

        // attachToRoot false: the fragment manager attaches the returned view itself. Passing
        // container still applies its layout params.
        mBaseLayout = (FrameLayout)inflater.inflate(R.layout.lu_base_fragment, container, false);
        mBaseLayout.setClickable(true); // Absorb any click behind us

        // Content may be null. The base layout with its progress bar is still returned.
        View contentView = onCreateContentView(inflater, mBaseLayout, savedInstanceState);
        if (contentView != null) {
            mBaseLayout.addView(contentView);
        }

        // Add the spinner progress bar. Keep it invisible until needed.
        mProgressBar = (ProgressBar) inflater.inflate(R.layout.lu_base_fragment_progress_bar, mBaseLayout, false);
        mProgressBar.setVisibility(View.INVISIBLE);
        mBaseLayout.addView(mProgressBar);

        return mBaseLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Model before UI, and restore last, so the restore acts on views the UI step has bound.
        onSetupModel();
        onSetupUI();

        // Fresh launch or restore with saved state: restore the fragment state as early as possible.
        if (mIsFreshLaunchOrRestore && savedInstanceState != null) {
            onRestoreFragmentState(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered after setup completes and unregistered in onDestroyView, before the view is
        // torn down.
        onRegisterEvents();
        onSetupCompleted();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Later starts restore with null state. On a fresh launch without a saved bundle,
        // onRestoreFragmentState is not called at the first start.
        if (!mIsFreshLaunchOrRestore) {
            // Not a fresh launch or restore, so restore the fragment state here without a saved state.
            onRestoreFragmentState(null);
        }
        mIsFreshLaunchOrRestore = false;
    }

    @Override
    public void onDestroyView() {
        onUnregisterEvents();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Listeners are asked in the order they were added. The first to return true stops both
        // the loop and the default handling.
        for (ContextMenuListener listener : mContextMenuListeners) {
            if (listener.onContextItemSelected(menuItem)) {
                return true; // No other listeners are notified.
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    public boolean onBackPressed() {
        return false;
    }

    public void addContextMenuListener(ContextMenuListener listener) {
        // Duplicates are not checked. A listener added twice is asked twice, and one remove drops
        // only one entry.
        mContextMenuListeners.add(listener);
    }

    public void removeContextMenuListener(ContextMenuListener listener) {
        mContextMenuListeners.remove(listener);
    }

    public Context getContext() {
        // Prefers the activity. When it is detached, this logs an assertion failure and returns
        // the application context, which is still null before the first onAttach.
        Context ctx = getActivity(); // Could be null
        if (null == ctx) {
            LFLog.assertFail("LUFragment", "getActivity() returned null");
            ctx = mApplicationContext; // Fallback to application context.
        }

        return ctx;
    }

    public Object getContextData() {
        return mContextData;
    }

    public void setContextData(Object contextData) {
        mContextData = contextData;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    protected abstract void onSetupModel(); // Populate instance variables, get parameters, etc.
    protected abstract void onSetupUI(); // Set adapters, bindModelToUI, etc.
    protected abstract void onRestoreFragmentState(Bundle savedInstanceState); //Restoring state like scrolling and text focus
    protected abstract void onSetupCompleted();
    protected abstract void onRegisterEvents();
    protected abstract void onUnregisterEvents();

    /**
     * Indicates if LUBaseFragment is the top fragment in the fragment stack
     * @return True if the LUBaseFragment is top most
     */
    protected boolean isTopFragment() {

        // Initialize the stack fragment to check if this is a top most
        LULegendFragment legendFragment = getLegendFragment();
        // A proxy listener takes precedence over the legend fragment. With neither set,
        // stackFragment stays null and the result is false.
        LUBaseFragment stackFragment = null;

        // Get fragment stack from LULegendFragment or LegendProxyListener
        LULegendFragment.LegendProxyListener legendProxyListener = getLegendProxyListener();
        if (null != legendProxyListener) {
            stackFragment = legendProxyListener.getTopFragment(this);
        } else if (legendFragment != null){
            stackFragment = legendFragment.getTopFragment();
        } else {
            LFLog.assertFail("LUFragment", "A valid legend fragment or proxy listener must be set");
        }

        // Return true if this is a top most fragment
        return (stackFragment == this);
    }

    public void showProgress() {
        // Does nothing before onCreateView has created the bar. hideProgress uses INVISIBLE, so
        // the bar keeps its layout space.
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    public LULegendFragment getLegendFragment() {
        return mLegendFragment;
    }

    public void setLegendFragment(LULegendFragment legendFragment) {
        mLegendFragment = legendFragment;
    }

    protected FrameLayout getBaseLayout() {
        return mBaseLayout;
    }

    /**
     * If LULegendFragment is not provide in setLegendFragment(), proxy operations will
     * be handled by an external LegendProxyListener.
     *
     * @return LegendProxyListener to proxy client app for legend like operations
     */
    public LULegendFragment.LegendProxyListener getLegendProxyListener() {
        return mLegendProxyListener;
    }

    /**
     * Set the delegate listener for legend
     *
     * @param legendProxyListener legendProxyListener to proxy client app for legend like operations
     */
    public void setLegendProxyListener(LULegendFragment.LegendProxyListener legendProxyListener) {
        mLegendProxyListener = legendProxyListener;
    }

    /**
     * LULegendFragment.Listener interface implementation.
     *
     * @param legendFragment
     * @return "true" if you take the event. "false" not take the event. This can be a nav back action.
     */
    @Override
    public boolean onHomeControlActivated(LULegendFragment legendFragment) {
        return false;// not take the event
    }

    /**
     * LULegendFragment.Listener interface implementation.
     * You must overwrite this method. We want the subclass to make informed decision. For example,
     * a fragment in the middle of the fragment stack might interprete this differently so you should
     * to specify the behavior in the subclass level.
     *
     * @param legendFragment
     * @param resourceId
     */
    @Override
    public void onPrimaryControlActivated(LULegendFragment legendFragment, int resourceId) {
        LFLog.assertFail("LUFramework", "subclass need to overwrite.  Need to be handled");
    }

    /**
     * LULegendFragment.Listener interface implementation.
     * You must overwrite this method in the subclass.
     */
    @Override
    public void onSecondaryControlActivated(LULegendFragment legendFragment, int resourceId) {
        LFLog.assertFail("LUFramework", "subclass need to overwrite.  Need to be handled");
    }

    /**
     * Implement legend interface as a noop and it's the
     * intention for every subclass to implement as desired
     */
    @Override
    public void onTitleControlActivated(LULegendFragment legendFragment, int controlId) {
    }

    @Override
    public boolean onRequestFilter(LULegendFragment legendFragment, String query, boolean requestComplete) {
        return false;
    }

    /**
     * Works around child fragments flickering when the parent fragment is removed.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The workaround animation wins. The default animation is used only when it returns null.
        Animation animation = LUFragmentUtils.applyChildFragmentFlickerOnParentFragmentRemovalWorkaround(this, transit, enter, nextAnim);

        if (animation == null) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return animation;
    }

    /**
     * Restore fragments and legend based on the given fragment stack.
     *
     * @param legendFragment fragment that holds the sticky legend
     * @param selectedFragment fragment on the selected navigation tab, LUBaseFragment subclass
     */
    public abstract void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment selectedFragment);

    /**
     * Every subclass must have a way to setup the legend
     *
     * @param legendFragment fragment that holds the sticky legend
     * @param selectedFragment fragment on the selected navigation tab, LUBaseFragment subclass
     */
    public abstract void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment selectedFragment);
}
