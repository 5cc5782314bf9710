/*
 * An abstract fragment that hosts a stack of child LUBaseFragment screens in
 * R.id.content_container through an LULegendBackStack built on the child fragment manager, and
 * declares show and hide controls (home, primary, secondary, filter) that subclasses draw.
 * getInstance(root) links a root fragment and the legend both ways, and the root is held until
 * onActivityCreated pushes it as the first entry. On recreation the back stack, titles and colors
 * are read back from the bundle, and each stacked fragment is told the legend is ready. Pushes and
 * pops reset the controls first, and pops then ask the new top fragment to reconfigure the legend.
 * Back presses go to the top fragment first, then to the navigate listener or a pop.
 */
package com.obletix.mobile.ui.templates.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.R;
import com.obletix.mobile.ui.util.LUFragmentUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class LULegendFragment extends Fragment
{

    /**
     * Bundle keys written by onSaveInstanceState and read in onActivityCreated; the two boolean
     * flags tell an unset color apart from a stored value, which a plain int could not.
     */
    public static final String SAVE_STATE_ALL_TITLES = "all_titles";
    public static final String SAVE_STATE_IS_PRIMARY_COLOR_SET = "is_primary_color_set";
    public static final String SAVE_STATE_PRIMARY_COLOR = "primary_color";
    public static final String SAVE_STATE_IS_PRIMARY_TEXT_COLOR_SET = "is_primary_text_color_set";
    public static final String SAVE_STATE_PRIMARY_TEXT_COLOR = "primary_text_color";

    /**
     * Instantiates whatever class the config key "mobile.ui.legend" names and casts it, so a
     * configured class that does not extend LULegendFragment fails here with a ClassCastException.
     */
    public static LULegendFragment getInstance()
    {
        return (LULegendFragment) LMClassUtils
                .getClassInstanceFromConfigKey("mobile.ui.legend");
    }

    /**
     * With a non-null root, the root learns its legend and the legend keeps the root to push later
     * in onActivityCreated; with a null root the legend starts with an empty stack.
     */
    public static LULegendFragment getInstance(final LUBaseFragment rootFragment) {
        LULegendFragment legend = getInstance();
        if(rootFragment != null) {
            rootFragment.setLegendFragment(legend);
            legend.initWithRootFragment(rootFragment);
        }
        return legend;
    }

    /**
     * Root waiting to be pushed: non-null only between initWithRootFragment and the first
     * onActivityCreated, and while set getRootFragment and getTopFragment both return it instead
     * of reading the stack.
     */
    protected LUBaseFragment mInitRootFragment;

    /**
     * Created in onAttach, so pushes, pops and stack reads need the fragment to be attached first.
     */
    protected LULegendBackStack mBackStack;

    private Drawable mBackIndicatorDrawable;

    private Drawable mReturnToNavDrawable;

    private String mPrimaryTitle;

    private Drawable mTitleImage;

    private boolean mIsPrimaryColorSet = false;

    private int mPrimaryColor;

    private boolean mIsPrimaryTextColorSet = false;

    private int mPrimaryTextColor;

    /**
     * Owned by the legend: setAllTitles copies into it, but getAllTitles hands out this live list,
     * so a caller's edits change what gets saved.
     */
    private ArrayList<String> mAllTitles = new ArrayList<String>();

    protected LegendNavigateListener mLegendNavigateListener;

    public void initWithRootFragment(LUBaseFragment rootFragment) {
        mInitRootFragment = rootFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Rebuilt on every attach over the child fragment manager, so stacked fragments live
        // inside this fragment.
        mBackStack = new LULegendBackStack(getChildFragmentManager(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.lu_legend_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // A null bundle means first creation; the pending root is pushed without replacing
        // anything, because the stack is still empty.
        if(savedInstanceState == null) {
            // first time create
            if(mInitRootFragment != null) {
                mBackStack.push(mInitRootFragment, R.id.content_container, false);
                // free reference to fragment
                mInitRootFragment = null;
            }
        }
        else {
            // The stack is restored before dispatchRestoreLegendStack runs at the end, so that
            // loop sees the restored entries.
            mBackStack.restoreSavedState(savedInstanceState);

            ArrayList<String> savedAllTitles = savedInstanceState.getStringArrayList(SAVE_STATE_ALL_TITLES);
            if(savedAllTitles != null) {
                setAllTitles(savedAllTitles);
            }

            // The flag is only saved when a color was set, so a missing key reads false and the
            // color keeps its default.
            final boolean isPrimaryColorSet = savedInstanceState.getBoolean(SAVE_STATE_IS_PRIMARY_COLOR_SET, false);
            if(isPrimaryColorSet) {
                final int primaryColor = savedInstanceState.getInt(SAVE_STATE_PRIMARY_COLOR);
                setPrimaryColor(primaryColor);
            }

            final boolean isPrimaryTextColorSet = savedInstanceState.getBoolean(SAVE_STATE_IS_PRIMARY_TEXT_COLOR_SET, false);
            if(isPrimaryTextColorSet){
                final int primaryTextColor = savedInstanceState.getInt(SAVE_STATE_PRIMARY_TEXT_COLOR);
                setPrimaryTextColor(primaryTextColor);
            }

            // tell the fragments in back stack that legend setup is ready
            dispatchRestoreLegendStack();
        }
    }

    /**
     * Walks the stack from bottom to top, handing each fragment this legend and the fragment
     * directly above it; for a stack of three the calls get (0, 1), (1, 2) and (2, null).
     */
    protected void dispatchRestoreLegendStack()
    {
        LUBaseFragment fragment, fragmentAbove;
        final int backStackSize = mBackStack.size();
        for(int i = 0; i < backStackSize; ++i) {
            fragment = mBackStack.getFragment(i);
            fragmentAbove = null;
            if(i < (backStackSize - 1)) {
                fragmentAbove = mBackStack.getFragment(i + 1);
            }
            fragment.onRestoreLegendStack(this, fragmentAbove);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mBackStack.saveInstanceState(outState);

        // An empty title list is not saved, so on restore setAllTitles is skipped and the list
        // stays empty.
        if(mAllTitles.size() > 0) {
            outState.putStringArrayList(SAVE_STATE_ALL_TITLES, mAllTitles);
        }

        if(mIsPrimaryColorSet){
            outState.putBoolean(SAVE_STATE_IS_PRIMARY_COLOR_SET, mIsPrimaryColorSet);
            outState.putInt(SAVE_STATE_PRIMARY_COLOR, mPrimaryColor);
        }
        if(mIsPrimaryTextColorSet)
        {
            outState.putBoolean(SAVE_STATE_IS_PRIMARY_TEXT_COLOR_SET, mIsPrimaryTextColorSet);
            outState.putInt(SAVE_STATE_PRIMARY_TEXT_COLOR, mPrimaryTextColor);
        }
    }

    /**
     * Returns true when the press was consumed, and true without acting when the fragment is not
     * added. If the top fragment declines and it is the only entry, a return-to-nav drawable plus
     * a listener activates the listener instead. Otherwise a larger stack pops. A single entry
     * without that listener returns false so the host can handle the press.
     */
    public boolean onBackPressed()
    {
        boolean handled = true;
        if(isAdded()) {
            if(!getTopFragment().onBackPressed()) {
                if(mBackStack.size() == 1 && getReturnToNavDrawable() != null)
                {
                    LegendNavigateListener listener = getNavigateListener();
                    if(listener != null)
                    {
                        listener.onLegendNavActivated(this);
                        return handled; // early return
                    }
                }
                if(mBackStack.size() > 1) {
                    // can be safely popped
                    LUBaseFragment fragment = popFragment(true);
                    if(fragment == null) {
                        handled = false;
                    }
                } else {
                    // can't be popped
                    handled = false;
                }
            }
        }
        return handled;
    }

    /**
     * Always replaces the current fragment; when animated, the same fade pair serves enter, exit,
     * pop-enter and pop-exit.
     */
    public void pushFragment(LUBaseFragment fragment, boolean animate)
    {
        resetControls();
        if(animate) {
            mBackStack.push(fragment, R.id.content_container, true,
                    R.anim.lu_legend_fragment_fade_in,
                    R.anim.lu_legend_fragment_fade_out,
                    R.anim.lu_legend_fragment_fade_in,
                    R.anim.lu_legend_fragment_fade_out);
        } else {
            mBackStack.push(fragment, R.id.content_container, true);
        }
    }

    /**
     * Same as the two-argument push, but the caller chooses whether the old fragment is replaced.
     */
    public void pushFragment(LUBaseFragment fragment, boolean animate, boolean replaceOldFragment)
    {
        resetControls();
        if(animate) {
            mBackStack.push(fragment, R.id.content_container, replaceOldFragment,
                    R.anim.lu_legend_fragment_fade_in,
                    R.anim.lu_legend_fragment_fade_out,
                    R.anim.lu_legend_fragment_fade_in,
                    R.anim.lu_legend_fragment_fade_out);
        } else {
            mBackStack.push(fragment, R.id.content_container, replaceOldFragment);
        }
    }

    /**
     * Refuses to remove the last entry, logging an assertion failure and returning null. Otherwise
     * it resets the controls and removes the top. The new top then gets onPopToTopByLegend and
     * then onSetupLegend, with itself as the fragment argument, so it redraws its controls.
     */
    public LUBaseFragment popFragment(boolean animated)
    {
        LUBaseFragment fragment;
        if(mBackStack.size() <= 1) {
            LFLog.assertFail("LUFramework", "shouldn't pop the last fragment");
            fragment = null;
        } else {
            resetControls();
            fragment = mBackStack.removeLast();
            LUBaseFragment topFragment = getTopFragment();
            topFragment.onPopToTopByLegend(this);
            // make sure legend is properly configured
            topFragment.onSetupLegend(this, topFragment);
        }
        return fragment;
    }

    public abstract void hideFilterControl(boolean animate);

    public abstract void hidePrimaryControl(boolean animate);

    public abstract void hideHomeControl(boolean animate);

    public abstract void hideSecondaryControl(boolean animate);

    /**
     * Pops the entries above popToFragment through removeToFragment and returns that list. A null
     * target or a one-entry stack returns null after an assertion log. The new top is notified in
     * the same order as in popFragment.
     */
    public List<LUBaseFragment> popToFragment(LUBaseFragment popToFragment, boolean animated)
    {
        List<LUBaseFragment> fragments = null;
        if(popToFragment == null) {
            LFLog.assertFail("LUFramework", "popToFragment cannot be null");
        } else if(mBackStack.size() <= 1) {
            LFLog.assertFail("LUFramework", "shouldn't pop the last fragment");
        } else {
            resetControls();
            fragments = mBackStack.removeToFragment(popToFragment);
            LUBaseFragment topFragment = getTopFragment();
            topFragment.onPopToTopByLegend(this);
            // make sure legend is properly configured
            topFragment.onSetupLegend(this, topFragment);
        }
        return fragments;
    }

    /**
     * Returns null with nothing popped when the root is already on top, and also, after an
     * assertion log, when there is no root.
     */
    public List<LUBaseFragment> popToRootFragment(boolean animated)
    {
        List<LUBaseFragment> fragments = null;
        LUBaseFragment rootFragment = getRootFragment();
        if(rootFragment == null) {
            LFLog.assertFail("LUFramework", "rootFragment should not be null");
        } else if(rootFragment != getTopFragment()) {
            fragments = popToFragment(rootFragment, animated);
        }
        return fragments;
    }

    /**
     * Does nothing by default; subclasses that can hide the whole legend override it, and
     * resetControls calls it to show the legend.
     */
    public void setLegendHidden(boolean hidden, boolean animate){}

    /**
     * Runs before every push and pop so the incoming top fragment starts from a bare legend: the
     * legend is shown and the home, primary and secondary controls are hidden, while the filter
     * control is left as it is.
     */
    protected void resetControls()
    {
        setLegendHidden(false, false);
        hideHomeControl(false);
        hidePrimaryControl(false);
        hideSecondaryControl(false);
    }

    public abstract void showHomeControl(int iconResId, boolean animated);

    public abstract void showPrimaryControl(String titleText, boolean animated);

    public abstract void showPrimaryControl(int titleResId, boolean animated);

    public abstract void showFilterControl(String filterTitleValue,
                                           String filterTitleBackground,
                                           boolean animated);

    public abstract void showSecondaryControl(String titleText, boolean animated);

    public abstract void showSecondaryControl(int iconResId, boolean animated);

    /**
     * Before the first onActivityCreated the pending root counts as both root and top; after that
     * index 0 is the root and the last index is the top, and an empty stack gives null.
     */
    public LUBaseFragment getRootFragment()
    {
        return (mInitRootFragment != null)? mInitRootFragment : ((mBackStack.size() == 0)? null : mBackStack.getFragment(0));
    }

    public LUBaseFragment getTopFragment()
    {
        return (mInitRootFragment != null)? mInitRootFragment : ((mBackStack.size() == 0)? null : mBackStack.getFragment(mBackStack.size() - 1));
    }

    public LegendNavigateListener getNavigateListener()
    {
        return mLegendNavigateListener;
    }

    public void setNavigateListener(LegendNavigateListener listener)
    {
        mLegendNavigateListener = listener;
    }

    public int getPrimaryColor()
    {
        return mPrimaryColor;
    }

    /**
     * Also sets the flag so the color is saved; before any set, getPrimaryColor returns 0.
     */
    public void setPrimaryColor(int color)
    {
        mIsPrimaryColorSet = true;
        mPrimaryColor = color;
    }

    /**
     * returns the primary text color
     */
    public int getPrimaryTextColor() {
        return mPrimaryTextColor;
    }

    /**
     * Also sets the flag so the text color is saved and restored; before any set the getter
     * returns 0.
     */
    public void setPrimaryTextColor(int color){
        mIsPrimaryTextColorSet = true;
        mPrimaryTextColor = color;
    }

    public Drawable getBackIndicator()
    {
        return mBackIndicatorDrawable;
    }

    public void setBackIndicator(Drawable d)
    {
        mBackIndicatorDrawable = d;
    }

    public Drawable getReturnToNavDrawable() {
        return mReturnToNavDrawable;
    }

    public void setReturnToNavDrawable(Drawable returnToNavDrawable) {
        mReturnToNavDrawable = returnToNavDrawable;
    }

    public void setPrimaryTitle(String title) {
        mPrimaryTitle = title;
    }

    public String getPrimaryTitle() {
        return mPrimaryTitle;
    }

    public Drawable getTitleImage() {
        return mTitleImage;
    }

    public void setTitleImage(Drawable titleImage) {
        this.mTitleImage = titleImage;
    }

    /**
     * Clears first, so passing null leaves an empty list.
     */
    public void setAllTitles(List<String> titles) {
        mAllTitles.clear();
        if(titles != null) mAllTitles.addAll(titles);
    }

    public List<String> getAllTitles() {
        return mAllTitles;
    }

    /**
     * Uses the LUFragmentUtils animation when it returns one and falls back to the default
     * otherwise.
     */
    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        Animation animation = LUFragmentUtils.applyChildFragmentFlickerOnParentFragmentRemovalWorkaround(this, transit, enter, nextAnim);
        if (animation == null) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    /**
     * Called from onBackPressed when only one fragment is stacked and a return-to-nav drawable is
     * set.
     */
    public interface LegendNavigateListener
    {
        public void onLegendNavActivated(LULegendFragment legend);
    }

    /**
     * Mirrors the legend's push, pop and control methods, each taking the calling fragment as an
     * extra first argument.
     */
    public interface LegendProxyListener
    {
        public void pushFragment(LUBaseFragment legend, LUBaseFragment pushedFragment, boolean animated, boolean replaceOldFragment);

        public LUBaseFragment popFragment(LUBaseFragment fragment, boolean animated);

        public LUBaseFragment getTopFragment(LUBaseFragment self);

        public void hideFilterControl(LUBaseFragment fragment, boolean animated);

        public void showPrimaryControl(LUBaseFragment fragment, int titleResId, boolean animated);

        public void hidePrimaryControl(LUBaseFragment fragment, boolean animated);

        public void showFilterControl(LUBaseFragment fragment,
                                      String filterTitleValue,
                                      String filterTitleBackground,
                                      boolean animated);

        public void showSecondaryControl(LUBaseFragment fragment, int iconResId, boolean animated);

        public void hideSecondaryControl(LUBaseFragment fragment, boolean animated);

        public List<LUBaseFragment> popToFragment(LUBaseFragment self, LUBaseFragment popToFragment, boolean animated);
    }

    /**
     * Callbacks for legend control events; the home and filter callbacks return a boolean, and the
     * others pass the legend with a resource id.
     */
    public interface Listener
    {
        public boolean onHomeControlActivated(LULegendFragment fragment);

        public void onPrimaryControlActivated(LULegendFragment fragment, int titleResId);

        public boolean onRequestFilter(LULegendFragment fragment, String filterValue, boolean requestView);

        public void onSecondaryControlActivated(LULegendFragment fragment, int iconResId);

        public void onPopToTopByLegend(LULegendFragment legendFragment);

        public void onTitleControlActivated(LULegendFragment fragment, int titleResId);
    }
}
