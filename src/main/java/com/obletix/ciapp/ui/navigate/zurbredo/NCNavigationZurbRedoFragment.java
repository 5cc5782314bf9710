/*
 * Four coloured tabs for home, grocery, shopping and nearby. Finer sections are folded into one of
 * these by getTopLevelNavigationSection before a tab is chosen. navigateToSection sets the tab,
 * records its index itself and notifies the listener with the top-level section and the caller's
 * context. Tab clicks notify it with a null context, and only when the index changes. Content
 * fragments are swapped with fade animations. While the fragment is not resumed, the content
 * container gets a solid background colour, which a Handler clears after a delay.
 */
package com.obletix.ciapp.ui.navigate.zurbredo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.obletix.mobile.ui.util.LUViewUtils;
import com.obletix.mobile.ui.widget.LUTabWidget;

public class NCNavigationZurbRedoFragment extends NCNavigationFragment {
    private LUTabWidget mTabWidget;
    private static final String STATE_LAST_SELECTED_TAB_INDEX = "last_selected_tab_index";
    /**
     * -1 means no tab chosen yet; it is compared with each selection so a repeated index is
     * ignored.
     */
    private int mLastSelectedTabIndex = -1;
    private static final String FRAGMENT_TAG_CONTENT = "content";
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.nc_navigation_zurbredo_fragment, container, false);
        mTabWidget = (LUTabWidget) v.findViewById(android.R.id.tabs);
        mTabWidget.setTabSelectionChangedListener(new OnTabSelectionChangedListener());
        // The order of these calls sets the indices 0 to 3; each tab gets its own background
        // drawable and text colour list.
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_navigation_zurbredo_fragment_tab_home, R.drawable.nc_navigation_zurbredo_fragment_ic_tab_featured, R.drawable.nc_tab_indicator_green, R.color.nc_tab_indicator_text_green));
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_navigation_zurbredo_fragment_tab_grocery, R.drawable.nc_navigation_zurbredo_fragment_ic_tab_grocery, R.drawable.nc_tab_indicator_blue, R.color.nc_tab_indicator_text_blue));
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_navigation_zurbredo_fragment_tab_shopping, R.drawable.nc_navigation_zurbredo_fragment_ic_tab_shopping, R.drawable.nc_tab_indicator_yellow, R.color.nc_tab_indicator_text_yellow));
        mTabWidget.addTab(createTabView(mTabWidget, R.string.nc_navigation_zurbredo_fragment_tab_nearby, R.drawable.nc_navigation_zurbredo_fragment_ic_tab_nearby, R.drawable.nc_tab_indicator_red, R.color.nc_tab_indicator_text_red));
        // A fresh start selects tab 0; on restore only the remembered index is read back.
        if (savedInstanceState == null) {
            mTabWidget.setCurrentTab(0);
        } else {
            mLastSelectedTabIndex = savedInstanceState.getInt(STATE_LAST_SELECTED_TAB_INDEX, -1);
        }
        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container background is cleared 1000 ms after the view is created, posted through
        // clearContentContainerBackgroundAsync.
        clearContentContainerBackgroundAsync(1000);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so a restored fragment keeps ignoring reselection of the current tab.
        outState.putInt(STATE_LAST_SELECTED_TAB_INDEX, mLastSelectedTabIndex);
    }

    @Override
    public void navigateToSection(final NCUISection section, final Object context) {
        if (section == null) {
            // A null section only asserts; no tab changes and no listener call happens.
            LFLog.assertFail("LUFramework", "navigateToSection null section");
        } else {
            // Example: ALL_CLICKABLE maps to ALL_SHOPPING, giving index 2, and the listener
            // receives ALL_SHOPPING, not the section passed in.
            final NCUISection topLevelSection = getTopLevelNavigationSection(section);
            int tabIndex = 0;
            switch (topLevelSection) {
            case HOME:
                tabIndex = 0;
                break;
            case ALL_GROCERY:
                tabIndex = 1;
                break;
            case ALL_SHOPPING:
                tabIndex = 2;
                break;
            case ALL_NEARBY:
                tabIndex = 3;
                break;
            default:
                // Any top-level section not listed asserts and returns without touching the tab.
                LFLog.assertFail("LUFramework", "navigateToSection unknown section " + section);
                return;
            }
            // The index is recorded here as well, so a selection callback for the same tab that
            // comes later is ignored.
            mTabWidget.setCurrentTab(tabIndex, false);
            mLastSelectedTabIndex = tabIndex;
            // Unlike a tab click, this passes the caller's context, and it runs even when the tab
            // was already selected.
            callNavigationSectionListener(topLevelSection, context);
        }
    }

    @Override
    public NCUISection getDefaultNavigationSection() {
        return NCUISection.HOME;
    }

    /**
     * some uisections are subsections of main tabs. this is the place for
     * mappings
     * 
     * @param section
     * @return the top section this 'section' belongs to
     */
    protected NCUISection getTopLevelNavigationSection(final NCUISection section) {
        // Sections not listed below are their own top-level section and come back unchanged; for
        // example, HOME returns HOME.
        NCUISection ret = section;
        switch (section) {
        case ALL_PRINTABLE:
        case ALL_SAVINGSCARD:
            ret = NCUISection.ALL_GROCERY;
            break;
        case ALL_CLICKABLE:
        case ALL_CARD_LINKED:
        case ALL_SHOWABLE:
            ret = NCUISection.ALL_SHOPPING;
            break;
        default:
        }

        return ret;
    }

    private class OnTabSelectionChangedListener implements LUTabWidget.OnTabSelectionChangedListener {
        @Override
        public void onTabSelectionChanged(final int tabIndex, final boolean clicked) {
            if (tabIndex != mLastSelectedTabIndex) {
                // Defaults to HOME, so an index outside 0 to 3 asserts but still notifies HOME and
                // is recorded as selected.
                NCUISection navSection = NCUISection.HOME;
                switch (tabIndex) {
                case 0:
                    navSection = NCUISection.HOME;
                    break;
                case 1:
                    navSection = NCUISection.ALL_GROCERY;
                    break;
                case 2:
                    navSection = NCUISection.ALL_SHOPPING;
                    break;
                case 3:
                    navSection = NCUISection.ALL_NEARBY;
                    break;
                default:
                    LFLog.assertFail("LUFramework", "no idea what section is chosen");
                    break;
                }
                // A tab change from the widget carries no context, so null is passed.
                callNavigationSectionListener(navSection, null);
                mLastSelectedTabIndex = tabIndex;
            }
        }
    }

    private void callNavigationSectionListener(final NCUISection section, final Object context) {
        if (mListener != null) {
            mListener.onNavigateToSection(section, context);
        }
    }

    /**
     * textBackgroundResId names a colour state list for the title text, not a background;
     * backgroundResId is the tab's own background.
     */
    private View createTabView(final ViewGroup tabWidget, final int title, final int icon, final int backgroundResId, final int textBackgroundResId) {
        final Context context = getActivity();
        final View tab = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nc_navigation_zurbredo_fragment_tab_view, tabWidget, false);

        tab.setBackgroundResource(backgroundResId);

        final TextView titleView = (TextView) tab.findViewById(android.R.id.title);
        // A ColorStateList lets the title colour follow the tab's state, such as selected or
        // pressed.
        final ColorStateList colorStateList = context.getResources().getColorStateList(textBackgroundResId);
        titleView.setTextColor(colorStateList);
        titleView.setText(title);

        // An icon of 0 leaves the icon view as the layout defines it.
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
        // When the fragment is not resumed, the container is painted with the fragment background
        // colour, and that colour is cleared 250 ms later.
        if (!isResumed()) {
            setContentContainerBackground();
            clearContentContainerBackgroundAsync(250);
        }

        final FragmentManager fm = getChildFragmentManager();
        // All four slots (enter, exit, pop enter, pop exit) fade; executing pending transactions
        // makes the new fragment findable by tag as soon as this returns.
        fm.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out).replace(R.id.navigation_content_area, fragment, FRAGMENT_TAG_CONTENT).commit();
        fm.executePendingTransactions();
    }

    @Override
    public void removeFragmentsFromContentArea() {
        final FragmentManager fm = getChildFragmentManager();
        final Fragment fragmentInContentArea = getFragmentInContentArea();
        if (fragmentInContentArea != null) {
            // Uses the platform fade animations, unlike the app's own fades used when adding.
            fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).remove(fragmentInContentArea).commit();
            fm.executePendingTransactions();
        }
    }

    @Override
    public Fragment getFragmentInContentArea() {
        return getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_CONTENT);
    }

    private void setContentContainerBackground() {
        final View v = getView();
        final Resources res = getResources();
        // Before the view exists, or without resources, nothing is painted.
        if (v != null && res != null) {
            final View container = v.findViewById(R.id.navigation_content_area);
            if (container != null) {
                final int backgroundColor = res.getColor(R.color.fragment_background_color);
                container.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * asynchronously clear background of the content container
     * 
     * @param delay
     */
    private void clearContentContainerBackgroundAsync(final int delay) {
        // The view is captured when this is called; if it is null then, the runnable does nothing
        // even if a view exists by the time it runs.
        final View v = getView();
        final Runnable clearRunnable = new Runnable() {
            @Override
            public void run() {
                if (v == null) {
                    return;
                }
                final View container = v.findViewById(R.id.navigation_content_area);
                if (container != null) {
                    LUViewUtils.setBackground(container, null);
                }
            }
        };

        // A Handler made with no arguments binds to the calling thread's Looper, so the runnable
        // runs on that thread, which must have one.
        final Handler h = new Handler();
        // A delay of 0 or less posts the runnable without waiting.
        if (delay > 0) {
            h.postDelayed(clearRunnable, delay);
        } else {
            h.post(clearRunnable);
        }
    }
}
