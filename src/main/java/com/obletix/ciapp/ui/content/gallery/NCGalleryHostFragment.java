package com.obletix.ciapp.ui.content.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.widget.LUTabWidget;

import java.util.List;

/**
 * The host fragment for tabbed fragment content.
 *
 */
public abstract class NCGalleryHostFragment extends LUBaseFragment implements LULegendFragment.LegendProxyListener {

    /*-- Constants --*/

    private static final int FRAGMENT_CONTAINER_VIEW_ID = android.R.id.content;
    /**
     * This tag is used in the child fragment manager. findOffersFragment relies on it to recover
     * the hosted fragment after re-creation.
     */
    private static final String FRAGMENT_TAG = "hosted.fragment.tag";
    /**
     * Bundle key under which mCurrentTab survives a state save. It is read back in
     * onCreateContentView.
     */
    private static final String STATE_TAB_INDEX_LAST_SELECTED = "tab.index.last_selected";

    /*-- Member Variables --*/

    private LUBaseFragment mCurrentFragment;
    /**
     * True once the hosted fragment has set up the legend since the last onSetupLegend.
     * onViewStateRestored uses it to catch a child that appeared after that call.
     */
    private boolean mCurrentFragmentOnSetupLegendCalled;
    /**
     * Index of the tab whose fragment is hosted. onCreateContentView sets it before onSetupUI
     * creates that fragment.
     */
    private int mCurrentTab;

    /*-- LULegendFragment.LegendProxy --*/

    @Override
    public void onRestoreLegendStack(LULegendFragment legend, LUBaseFragment topFragment) { 

        // Find the current fragment if the restore came before inflate.
        if (null == mCurrentFragment) {
            // On re-creation the child fragment manager already holds the hosted fragment. It is
            // recovered by tag rather than creating a second one.
            mCurrentFragment = findOffersFragment();
        }

        if (null != mCurrentFragment) {
            mCurrentFragment.onRestoreLegendStack(legend, topFragment);
        }

    } /** End public void onRestoreLegendStack(LULegendFragment legend, LUBaseFragment topFragment) **/

    @Override
    public void onSetupLegend(LULegendFragment legend, LUBaseFragment topFragment) {

        // This only acts when the host is the top of the legend stack; otherwise a fragment pushed
        // above it owns the legend.
        if (topFragment == this) {

            if (null == mCurrentFragment) {
                mCurrentFragment = findOffersFragment();
            }

            legend.setPrimaryTitle(getString(getHostFragmentTitle()));
            // The flag is cleared before the child setup. If no child exists yet it stays false,
            // so onViewStateRestored performs the setup later.
            mCurrentFragmentOnSetupLegendCalled = false;
            if (null != mCurrentFragment) {
                setupChildFragmentLegend();
            }
        }

    } /** End public void onSetupLegend(LULegendFragment legend, LUBaseFragment topFragment) **/

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup
        View contentView = null;

        // Inflate content view.
        final int layoutId = R.layout.nc_gallery_host_fragment;
        contentView = inflater.inflate(layoutId, container, false);
        if (null != contentView) {

            // Tab Widget
            final LUTabWidget tabWidget = (LUTabWidget) contentView.findViewById(android.R.id.tabs);
            tabWidget.setTabSelectionChangedListener(new TabSelectionChangedListener());

            int tabCount = getHostedFragmentCount();
            int titleResId;
            View tabContentView;
            // One tab is created per hosted fragment, with indices 0 to count-1. Every index must
            // be valid for getHostedFragmentTabTitle and getHostedFragmentInstance, and a count of
            // 0 adds no tabs.
            for (int i = 0; i < tabCount; i++) {

                // Dynamically create tab.
                titleResId = getHostedFragmentTabTitle(i);
                // Every tab is created with its divider shown.
                tabContentView = createTabView(tabWidget, titleResId, true);
                tabWidget.addTab(tabContentView);
            }

            // Set initial tab selection.
            if (null == savedInstanceState) {
                mCurrentTab = getInitialSelectedTabIndex();
            } else {
                // A saved index takes precedence over the subclass's initial index. A bundle
                // without the key falls back to tab 0.
                mCurrentTab = savedInstanceState.getInt(STATE_TAB_INDEX_LAST_SELECTED, 0);
            }
            tabWidget.setCurrentTab(mCurrentTab, false);

        } else {
            LFLog.assertFail("NCGalleryHostFragment", "inflated view is null");
        }

        return contentView;

    } /** End protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) **/

    @Override
    protected void onSetupModel() {

        // Do nothing.
    }

		/**
		 * The hosted fragment is created only when none exists yet. After re-creation it may
		 * already have been recovered by tag in onRestoreLegendStack or onSetupLegend.
		 */
		@Override
    protected void onSetupUI() {

        // If this is the initial setup, setup the proper tab on first load
        if (null ==  mCurrentFragment) {
            // Create the current fragment
            this.createHostedFragment(mCurrentTab);
        }

    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // Do nothing.
    }

    @Override
    protected void onRegisterEvents() {
        // Do nothing.
    } /** End protected void onRegisterEvents() **/

    @Override
    protected void onSetupCompleted() {
        // Do nothing.
    } /** End protected void onSetupCompleted() **/

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        // Let the parent do its stuff.
        super.onViewStateRestored(savedInstanceState);

        // If the fragment was created before inflate the legend will not have been setup.
        if (!mCurrentFragmentOnSetupLegendCalled)
        if (null != mCurrentFragment) {
            // This covers onSetupLegend having run while no hosted fragment existed yet.
            setupChildFragmentLegend();
        }

    } /** End public void onViewStateRestored(Bundle savedInstanceState) **/

    @Override
    protected void onUnregisterEvents() {
        // Do nothing.
    } /** End protected void onUnregisterEvents() **/

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The tab index saved here is restored in onCreateContentView under
        // STATE_TAB_INDEX_LAST_SELECTED.
        super.onSaveInstanceState(outState);
        // Store current selected tab with bundle
        outState.putInt(STATE_TAB_INDEX_LAST_SELECTED, mCurrentTab);
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legend) {
        if (null != mCurrentFragment) {
            mCurrentFragment.onPopToTopByLegend(legend);
        }

    } /** End public void onPopToTopByLegend(LULegendFragment legend) **/

    @Override
    public boolean onHomeControlActivated(LULegendFragment legend) {

        // Home, back, control and filter events go to the hosted fragment when one exists, and to
        // the base behaviour otherwise.
        final boolean result = ((null != mCurrentFragment) ? (mCurrentFragment
                        .onHomeControlActivated(legend)) : (super.onHomeControlActivated(legend)));

        return result;
    }

    @Override
    public boolean onBackPressed() {
        return ((null != mCurrentFragment) ? (mCurrentFragment.onBackPressed())
                        : (super.onBackPressed()));
    }

    @Override
    public void onPrimaryControlActivated(LULegendFragment legend, int iconResId) {

        if (null != mCurrentFragment) {
            mCurrentFragment.onPrimaryControlActivated(legend, iconResId);
        } else {
            super.onPrimaryControlActivated(legend, iconResId);
        }
    }

    @Override
    public void onSecondaryControlActivated(LULegendFragment legend, int iconResId) {

        if (null != mCurrentFragment) {
            mCurrentFragment.onSecondaryControlActivated(legend, iconResId);
        } else {
            super.onSecondaryControlActivated(legend, iconResId);
        }

    } /** End public void onSecondaryControlActivated(LULegendFragment legend, int iconResId) **/

    @Override
    public boolean onRequestFilter(LULegendFragment legend, String filterString, boolean submitted) {

        return ((null != mCurrentFragment) ? (mCurrentFragment.onRequestFilter(legend, filterString, submitted))
                        : (super.onRequestFilter(legend, filterString, submitted)));

    }

    @Override
    public void onDestroyView() {
        // Update last selected tab before fragment is detatched
        saveInitialSelectedTabIndex();

        // The subclass persists the tab before super tears the view down, so getCurrentTabIndex
        // still returns the last selection.
        super.onDestroyView();
    }

    /*-- Class --*/

    /*-- Class:LUTabWidget.OnTabSelectionChangedListener --*/

    private class TabSelectionChangedListener implements LUTabWidget.OnTabSelectionChangedListener {

        /**
         * The outgoing fragment is told about the tab widget activation before it is replaced.
         * This requires both the view and a hosted fragment to exist.
         */
        @Override
        public void onTabSelectionChanged(int tabIndex, boolean clicked) {
            // Setup
            final LUTabWidget tabWidget = (LUTabWidget) NCGalleryHostFragment.this.getView().findViewById(android.R.id.tabs);

            // Notify the current fragment that the tab widget was activated.
            NCGalleryHostFragment.this.mCurrentFragment.onTitleControlActivated(getLegendFragment(), tabWidget.getId());

            // Update the selected fragment.
            setCurrentOffersTab(tabIndex);

        } /** End public void onTabSelectionChanged(int tabIndex, boolean clicked) **/

    } /** End class TabSelectionChangedListener implements LUTabWidget.OnTabSelectionChangedListener **/

    /*-- Abstract Template Methods --*/

    /**
     * The name of the host fragment.
     *
     * @return the resource id of the title for the host fragment.
     */
    protected abstract int getHostFragmentTitle();

    /**
     * Returns the number of tabs to show.
     *
     * @return the total number of tabs.
     */
    protected abstract int getHostedFragmentCount();

    /**
     * Returns the resource id of the tab title at the specified index.
     *
     * @param index the index of the tab for which the title will be provided.
     * @return the resource id of the tab title.
     */
    protected abstract int getHostedFragmentTabTitle(int index);

    /**
     * Provides an LUBaseFragment to be rendered and dislayed as the content view for the specified tab index.
     *
     * The application must return a value for all possible tab indices.
     *
     * @param index the index of the tab for which a fragment will be shown as content.
     * @return the LUBaseFragment to display.
     */
    protected abstract LUBaseFragment getHostedFragmentInstance(int index);

    /**
     * Provides the initial index of the tab that will be selected.
     *
     * @return the index of the tab that will be initially selected.
     */
    protected abstract int getInitialSelectedTabIndex();

    /**
     * Save the tab index that will be selected initially from global preferences defined by the subclass.
     */
    protected abstract void saveInitialSelectedTabIndex();

    /*-- Helper Methods --*/

    protected View createTabView(ViewGroup parent, int titleResId, boolean displayDivider) {

        View tabView = null;

        // Inflate tab cell.
        LayoutInflater layoutInflater = ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // This layout must provide android.R.id.title, and also R.id.divider whenever
        // displayDivider is false.
        final int layoutId = R.layout.nc_grocery_offers_gallery_oldschool_fragment_tab_view;
        tabView = layoutInflater.inflate(layoutId, parent, false);
        if (null != tabView) {

            // Set tab title text.
            TextView titleTextView = (TextView) tabView.findViewById(android.R.id.title);
            // titleResId is treated as a string resource id.
            titleTextView.setText(titleResId);

            // Hide or show divider if necessary.
            if (!displayDivider) {
                View dividerView = tabView.findViewById(R.id.divider);
                dividerView.setVisibility(View.GONE);
            }

        } else {
            LFLog.assertFail("NCGalleryHostFragment", "inflated tab is null");
        }

        return tabView;

    } /** End protected View createTabView(ViewGroup parent, int titleResId, boolean displayDivider) **/

    /**
     * The legend is reset first, so controls hidden by the previous tab's fragment reappear. The
     * child then receives a null legend and must not depend on that argument.
     */
    private void setupChildFragmentLegend() {

        // Reset the legend.
        resetLegend();

        // Give the top fragment a chance to setup the legend.
        mCurrentFragment.onSetupLegend(null, mCurrentFragment);
        mCurrentFragmentOnSetupLegendCalled = true;

    } /** End private void setupChildFragmentLegend() **/

    private void resetLegend() {

        // Setup
        LULegendFragment legend = getLegendFragment();

        // Bring back hidden legend items.
        legend.setLegendHidden(false, false);
        legend.hideHomeControl(false);
        legend.hidePrimaryControl(false);
        legend.hideSecondaryControl(false);
        legend.hideFilterControl(false);

    } /** End private void resetLegend() **/

    private void createHostedFragment(int tabIndex) {

        // Set the fragment showing the content for the selected tab.
        mCurrentFragment = getHostedFragmentInstance(tabIndex);
        // The child sends its legend calls through this host; see the LegendProxyListener methods
        // below.
        mCurrentFragment.setLegendProxyListener(this);

        // Replace the content fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // executePendingTransactions runs in finally, so the replace takes effect immediately and
        // mCurrentFragment is attached before the legend setup that follows. Any exception from
        // replace or commit still propagates.
        try {

            // Post this transaction to the handler.
            fragmentTransaction.replace(FRAGMENT_CONTAINER_VIEW_ID, mCurrentFragment, FRAGMENT_TAG);
            fragmentTransaction.commit();

        } finally {

            // Execute pending transactions.
            fragmentManager.executePendingTransactions();

        }

    } /** End private void createHostedFragment(int tabIndex) **/

    private LUBaseFragment findOffersFragment() {

        // Setup
        LUBaseFragment fragment = null;
        Fragment candidate = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // instanceof is false for null, so null is returned when nothing is registered under the
        // tag or the fragment has another type.
        if (candidate instanceof LUBaseFragment) {
            fragment = (LUBaseFragment) candidate;
            // The recovered fragment gets this host as its legend proxy listener again.
            fragment.setLegendProxyListener(NCGalleryHostFragment.this);
        }

        return fragment;
    }

    /*-- Utility Methods --*/

    private void setCurrentOffersTab(int tabIndex) {

        // Only update if the tab has changed.
        if (tabIndex != mCurrentTab) {

            // Set the fragment showing the content for the selected tab.
            createHostedFragment(tabIndex);

            // Setup the child fragment.
            setupChildFragmentLegend();

            // Update state.
            mCurrentTab = tabIndex;
        }

    } /** End private void setCurrentOffersTab(int tabIndex) **/

    /**
     * Subclasses can read this from saveInitialSelectedTabIndex, since it holds the last selected
     * tab.
     */
    protected int getCurrentTabIndex() {
        return mCurrentTab;
    }

    /*-- LULegendFragment.LegendProxyListener --*/

    @Override
    public void showPrimaryControl(LUBaseFragment fragment, int iconId, boolean primaryActive) {
        // These legend calls ignore the calling fragment and act on the host's legend directly.
        getLegendFragment().showPrimaryControl(iconId, primaryActive);
    }

    @Override
    public void showSecondaryControl(LUBaseFragment fragment, int iconId, boolean secondaryActive) {
        getLegendFragment().showSecondaryControl(iconId, secondaryActive);
    }

    @Override
    public void hidePrimaryControl(LUBaseFragment fragment, boolean animate) {
        getLegendFragment().hidePrimaryControl(animate);
    }

    @Override
    public void hideSecondaryControl(LUBaseFragment fragment, boolean animate) {
        getLegendFragment().hideSecondaryControl(animate);
    }

    @Override
    public void pushFragment(LUBaseFragment fragment, LUBaseFragment subFragment, boolean addToLegendNavigationBackStack, boolean replaceCurrentFragment) {
        final LULegendFragment legendFrag = getLegendFragment();
        // The fragment argument is ignored. subFragment goes onto the legend's own stack, above
        // this host.
        legendFrag.pushFragment(subFragment, addToLegendNavigationBackStack, replaceCurrentFragment);
    }

    @Override
    public List<LUBaseFragment> popToFragment(LUBaseFragment fragment, LUBaseFragment subFragment, boolean animate) {
        final LULegendFragment legendFrag = getLegendFragment();
        List<LUBaseFragment> fragmentList = legendFrag.popToFragment(subFragment, animate);
        return fragmentList;
    }

    @Override
    public LUBaseFragment popFragment(LUBaseFragment fragment, boolean animate) {
        final LULegendFragment legendFrag = getLegendFragment();
        final LUBaseFragment baseFrag = legendFrag.popFragment(animate);
        return baseFrag;
    }

    @Override
    public LUBaseFragment getTopFragment(LUBaseFragment fragment) {

        // Setup
        LULegendFragment legend = getLegendFragment();
        LUBaseFragment topFragment = legend.getTopFragment();
        // The host hides itself behind its hosted fragment, so this returns null if no hosted
        // fragment exists yet.
        if (topFragment == NCGalleryHostFragment.this) {
            topFragment = mCurrentFragment;
        }

        return topFragment;

    }

    @Override
    public void showFilterControl(LUBaseFragment fragment, String text, String hint, boolean animated) {
        getLegendFragment().showFilterControl(text, hint, animated);
    }

    @Override
    public void hideFilterControl(LUBaseFragment fragment, boolean animated) {
        getLegendFragment().hideFilterControl(animated);
    }

}
