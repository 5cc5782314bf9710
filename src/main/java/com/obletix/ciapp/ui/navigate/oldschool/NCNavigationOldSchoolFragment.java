/*
 * Bottom tab bar with four tabs whose indices 0 to 3 stand for the printable, swipeable, local and
 * settings sections. navigateToSection turns a section into a tab index. If that tab is already
 * selected, it notifies the listener directly. Otherwise it stores the caller's context and
 * changes the tab, and the selection callback hands that context on through chooseTab.
 * mLastSelectedTabIndex ties the two paths together and is kept across instance-state saves. The
 * content area holds a single child fragment found by its tag.
 */
package com.obletix.ciapp.ui.navigate.oldschool;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.NCUISection;
import com.obletix.ciapp.ui.navigate.NCNavigationFragment;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.widget.LUTabWidget;

public class NCNavigationOldSchoolFragment extends NCNavigationFragment {
    private LUTabWidget mTabWidget;
    private static final String STATE_LAST_SELECTED_TAB_INDEX = "last_selected_tab_index";
    /**
     * -1 means no tab chosen yet; the selection callback compares with this so selecting the same
     * tab again is ignored.
     */
    private int mLastSelectedTabIndex = -1;
    /**
     * Context held from navigateToSection until chooseTab uses it; it is cleared after one use.
     */
    private Object mPendingContext;
    /**
     * Tag that lets getFragmentInContentArea find the current child fragment.
     */
    private static final String FRAGMENT_TAG_CONTENT = "content";

    public NCNavigationOldSchoolFragment() {
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.nc_navigation_oldschool_fragment, container, false);

        mTabWidget = (LUTabWidget) v.findViewById(android.R.id.tabs);
        mTabWidget.setTabSelectionChangedListener(new OnTabSelectionChangedListener());

        // The order of these calls sets the tab indices 0 to 3 that both switch statements rely
        // on.
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_navigation_oldschool_fragment_tab_coupons, R.drawable.nc_navigation_oldschool_fragment_ic_tab_coupons));
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_navigation_oldschool_fragment_tab_save_to_card, R.drawable.nc_navigation_oldschool_fragment_ic_tab_save_to_card));
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_navigation_oldschool_fragment_tab_offers, R.drawable.nc_navigation_oldschool_fragment_ic_tab_offers));
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_navigation_oldschool_fragment_tab_settings, R.drawable.nc_navigation_oldschool_fragment_ic_tab_settings));

        // A fresh start selects tab 0; on restore only the remembered index is read back and no
        // tab is selected here.
        if (savedInstanceState == null) {
            mTabWidget.setCurrentTab(0);
        } else {
            mLastSelectedTabIndex = savedInstanceState.getInt(STATE_LAST_SELECTED_TAB_INDEX, -1);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the index so a restored fragment still ignores reselection of the same tab.
        outState.putInt(STATE_LAST_SELECTED_TAB_INDEX, mLastSelectedTabIndex);
    }

    @Override
    public void navigateToSection(final NCUISection section, final Object context) {
        // Example: ALL_LOCAL gives index 2, the third tab added in onCreateView.
        int tabIndex = 0;
        switch (section) {
            case ALL_PRINTABLE:
                tabIndex = 0;
                break;
            case ALL_SWIPEABLE:
                tabIndex = 1;
                break;
            case ALL_LOCAL:
                tabIndex = 2;
                break;
            case SETTINGS:
                tabIndex = 3;
                break;
            default:
                // Any other section only asserts and returns, leaving the tab and listener
                // untouched.
                LFLog.assertFail("LUFramework", "navigateToSection unknown section " + section);
                return;
        }

        // The selection callback ignores an index equal to mLastSelectedTabIndex, so for the
        // current tab the listener is called here with the context instead.
        if (tabIndex == mLastSelectedTabIndex) {
            if (mListener != null) {
                mListener.onNavigateToSection(section, context);
            }
            return;
        }
        // Stored before the tab change so chooseTab can pass it on when the selection callback
        // runs.
        mPendingContext = context;
        mTabWidget.setCurrentTab(tabIndex, true);
    }

    @Override
    public NCUISection getDefaultNavigationSection() {
        return NCUISection.ALL_PRINTABLE;
    }

    private class OnTabSelectionChangedListener implements LUTabWidget.OnTabSelectionChangedListener {

        @Override
        public void onTabSelectionChanged(final int tabIndex, final boolean clicked) {
            LFLog.d("test", "onTabSelectionChanged " + tabIndex + " clicked " + clicked);
            // Reselecting the current tab does nothing; only a change reaches chooseTab.
            if (tabIndex != mLastSelectedTabIndex) {
                switch (tabIndex) {
                case 0:
                    chooseTab(NCUISection.ALL_PRINTABLE);
                    break;
                case 1:
                    chooseTab(NCUISection.ALL_SWIPEABLE);
                    break;
                case 2:
                    chooseTab(NCUISection.ALL_LOCAL);
                    break;
                case 3:
                    chooseTab(NCUISection.SETTINGS);
                    break;
                default:
                    // An index outside 0 to 3 asserts, yet it is still recorded below.
                    LFLog.assertFail("LUFramework", "no idea what section is chosen");
                    break;
                }
    
                // Updated after chooseTab, so the listener is notified before the new index counts
                // as selected.
                mLastSelectedTabIndex = tabIndex;
            }
        }
    }

    private void chooseTab(final NCUISection section) {
        // With no listener, the selection is dropped. The context from navigateToSection is passed
        // once; tab clicks carry no extra data.
        final Object context = mPendingContext;
        mPendingContext = null;
        if (mListener != null) {
            mListener.onNavigateToSection(section, context);
        }
    }

    private View createTabView(final ViewGroup tabWidget, final int title, final int icon) {
        // Inflated with the tab widget as parent for layout parameters but not attached; addTab
        // attaches it.
        final View tab = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nc_navigation_oldschool_fragment_tab_view, tabWidget, false);
        final TextView titleView = (TextView) tab.findViewById(android.R.id.title);
        titleView.setText(title);
        // An icon of 0 means no icon; the icon view is then left as the layout defines it.
        if (icon != 0) {
            final ImageView iconView = (ImageView) tab.findViewById(android.R.id.icon);
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        }

        return tab;
    }

    @Override
    public boolean isFullScreenNav() {
        return false;
    }

    @Override
    public void addFragmentToContentArea(final Fragment fragment) {
        final FragmentManager fm = getChildFragmentManager();
        // Replace removes whatever sits in the container; executing pending transactions at once
        // makes getFragmentInContentArea return the new fragment as soon as this returns.
        fm.beginTransaction().replace(R.id.navigation_content_area, fragment, FRAGMENT_TAG_CONTENT).commit();
        fm.executePendingTransactions();
    }

    @Override
    public void removeFragmentsFromContentArea() {
        final FragmentManager fm = getChildFragmentManager();
        final Fragment fragmentInContentArea = getFragmentInContentArea();
        // Nothing is committed when no child carries the content tag.
        if (fragmentInContentArea != null) {
            fm.beginTransaction().remove(fragmentInContentArea).commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public Fragment getFragmentInContentArea() {
        return getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_CONTENT);
    }
}
