/*
 * Backstack of LUBaseFragment that gives each fragment the legend fragment passed at construction.
 * This happens both when a fragment is pushed and when the stack is rebuilt from saved state, so
 * getLegendFragment() is set before the fragment's onCreateView runs onSetupLegend.
 */
package com.obletix.mobile.ui.templates.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.apache.commons.lang.Validate;

/**
 * LULegendBackstack sets the legend fragment on fragments as they are pushed
 * onto or restored into the backstack.
 *
 */
public class LULegendBackStack extends LUFragmentBackStack<LUBaseFragment> {

    /**
     * Shared by every fragment in this stack; it is never null after construction.
     */
    protected LULegendFragment mLegendFragment;

    public LULegendBackStack(FragmentManager fragmentManager, LULegendFragment legendFragment) {
        super(fragmentManager);
        Validate.notNull(legendFragment, "legendFragment cannot be null");
        mLegendFragment = legendFragment;
    }

    @Override
    protected void doPushFragment(LUBaseFragment fragment, int containerViewId,
                              boolean replace, FragmentTransaction fragmentTransaction) {
        // Support-library commit only schedules the transaction, so setting the legend right after
        // still comes before the fragment's view is created.
        super.doPushFragment(fragment, containerViewId, replace, fragmentTransaction);

        // Set the legend fragment here as a convenience.
        fragment.setLegendFragment(mLegendFragment);
    }

    @Override
    public void restoreSavedState(Bundle savedState) {
        // A null bundle leaves the stack and its fragments untouched.
        if (savedState != null) {
            super.restoreSavedState(savedState);

            // Covers every fragment in the list, including any present before the restore.
            for(LUBaseFragment baseFragment : mFragments) {
                baseFragment.setLegendFragment(mLegendFragment);
            }
        }
    }
}
