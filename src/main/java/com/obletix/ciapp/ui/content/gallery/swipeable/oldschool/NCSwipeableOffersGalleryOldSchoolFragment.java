/*
 * Shows a two-tab strip and hosts one child offers gallery below it, swapping that child in the
 * child fragment manager whenever the selected tab changes. Legend callbacks (setup, restore, pop
 * to top, home, primary and secondary controls, filter) go to the current child, or to the base
 * class when there is no child. The selected tab index is kept in saved instance state, and the
 * child is found again by its tag after recreation. onCreateContentView fixes mCurrentTab,
 * onSetupUI creates the child for that tab if none was found, and onSetupLegend or
 * onViewStateRestored then passes the legend setup on to the child.
 */
package com.obletix.ciapp.ui.content.gallery.swipeable.oldschool;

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
import com.obletix.ciapp.ui.content.gallery.local.NCLocalOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.swipeable.NCSwipeableOffersGalleryFragment;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.widget.LUTabWidget;

/**
 * NCSwipeableOffersGalleryOldSchoolFragment implements a 2-tab offer gallery (restaurant/retail and
 * savings card tabs) and loads an offers gallery into its content whenever the selected tab changes.
 */
public class NCSwipeableOffersGalleryOldSchoolFragment extends NCSwipeableOffersGalleryFragment{

    /**
     * Key for mCurrentTab in the saved bundle; onCreateContentView reads it back and uses 0 when
     * it is absent.
     */
    private static final String STATE_TAB_INDEX_LAST_SELECTED = "tab.index.last_selected";    
    
    /**
     * Every replace uses this container id and this tag, so findOffersFragment can find the
     * restored child by the tag alone.
     */
    private static final int FRAGMENT_CONTAINER_VIEW_ID = android.R.id.content;
    private static final String FRAGMENT_TAG = "swipeable.offers.fragment.tag";

    /**
     * True once the current child has had onSetupLegend through onSetupLegend; when it is false,
     * onViewStateRestored makes that call instead.
     */
    private boolean mOffersFragmentOnSetupLegendCalled;
    /**
     * 0 is the restaurant/retail tab and 1 the savings card tab, matching the order of addTab
     * calls and the cases in createOffersFragment.
     */
    private int mCurrentTab;
    private LUBaseFragment mOffersFragment;
    
    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment){
        // Legend setup is forwarded only when this fragment is the top fragment; otherwise nothing
        // reaches the child.
        if(topFragment == this){
            if(mOffersFragment == null){
                // After recreation the field is null even though the child fragment manager may
                // still hold the child, so it is looked up by tag and given the legend.
                mOffersFragment = findOffersFragment(legendFragment);
            }
            
            mOffersFragmentOnSetupLegendCalled = false;
            if(mOffersFragment != null){
                // The child is passed as its own topFragment, so it sets up the legend as if it
                // were at the top of the stack.
                mOffersFragment.onSetupLegend(legendFragment, mOffersFragment);
                mOffersFragmentOnSetupLegendCalled = true;
            }
        }
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack){
        if(mOffersFragment == null){
            mOffersFragment = findOffersFragment(legendFragment);
        }
        
        if(mOffersFragment != null){
            mOffersFragment.onRestoreLegendStack(legendFragment, fragmentAboveInLegendStack);
        }
    }
    
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        View contentView = null;
        int layoutId = R.layout.nc_swipeable_offers_gallery_oldschool_fragment;
        View view = inflater.inflate(layoutId, container, false);
        if(view == null){
            LFLog.assertFail("NCSwipeableOffersGallery", "inflated view is null");
        }else{
            LUTabWidget tabWidget = (LUTabWidget)view.findViewById(
                    android.R.id.tabs);
            tabWidget.setTabSelectionChangedListener(
                    new TabSelectionChangedListener());
            
            tabWidget.addTab(createTabView(tabWidget, 
                            R.string.nc_swipeable_offers_gallery_oldschool_fragment_tab_restaurant_retail, true));
            tabWidget.addTab(createTabView(tabWidget, 
                            R.string.nc_swipeable_offers_gallery_oldschool_fragment_tab_savings_card, false));
            
            // A fresh start always opens the first tab.
            if(savedInstanceState == null){
                mCurrentTab = 0;
            }else{
                mCurrentTab = savedInstanceState.getInt(STATE_TAB_INDEX_LAST_SELECTED,
                        0);
            }

            // mCurrentTab is set before this call, so if the widget reports the selection to the
            // listener, setCurrentOffersTab sees the same id and creates nothing.
            tabWidget.setCurrentTab(mCurrentTab, false);
            
            contentView = view;
        }
        return contentView;
    }
    
    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState){}

    @Override
    protected void onRegisterEvents(){}

    @Override
    protected void onUnregisterEvents(){}

    @Override
    protected void onSetupCompleted(){}

    @Override
    protected void onSetupModel(){}

    @Override
    protected void onSetupUI(){
        // A child already found by onSetupLegend or onRestoreLegendStack is reused; otherwise one
        // is built for the current tab.
        if(mOffersFragment == null){
            createOffersFragment(mCurrentTab);
        }
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        // Covers the case where onSetupLegend found no child and cleared the flag, so the child
        // created in onSetupUI still gets its legend setup.
        if(!mOffersFragmentOnSetupLegendCalled && 
                mOffersFragment != null){
            mOffersFragment.onSetupLegend(getLegendFragment(), mOffersFragment);
            mOffersFragmentOnSetupLegendCalled = true;
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB_INDEX_LAST_SELECTED, 
                mCurrentTab);
    }
    
    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment){
        if(mOffersFragment != null){
            mOffersFragment.onPopToTopByLegend(legendFragment);
        }
    }
    
    @Override
    public boolean onHomeControlActivated(LULegendFragment legend){
        // With no child, the base class handles the home control.
        return mOffersFragment != null ? mOffersFragment.onHomeControlActivated(legend) :
            super.onHomeControlActivated(legend);
    }
    
    @Override
    public void onPrimaryControlActivated(LULegendFragment legend,
            int controlId){
        if(mOffersFragment != null){
            mOffersFragment.onPrimaryControlActivated(legend, controlId);
        }else{
            super.onPrimaryControlActivated(legend, controlId);
        }
    }
    
    @Override
    public void onSecondaryControlActivated(LULegendFragment legend,
            int controlId){
        if(mOffersFragment != null){
            mOffersFragment.onSecondaryControlActivated(legend, controlId);
        }else{
            super.onSecondaryControlActivated(legend, controlId);
        }
    }
    
    @Override
    public boolean onRequestFilter(LULegendFragment legend, String filterText, 
            boolean isIncrementalSearch){
        return mOffersFragment != null ? mOffersFragment.onRequestFilter(legend, filterText, isIncrementalSearch) :
            super.onRequestFilter(legend, filterText, isIncrementalSearch); 
    }

    private void setCurrentOffersTab(int tabId){
        // Selecting the tab that is already shown does nothing. Otherwise the new child replaces
        // the old one and gets legend setup right away. mCurrentTab changes only after both steps.
        if(tabId != mCurrentTab){
            createOffersFragment(tabId);
            mOffersFragment.onSetupLegend(getLegendFragment(), mOffersFragment);
            mCurrentTab = tabId;
        }
    }    
    
    /**
     * The tab is inflated without being attached; addTab adds it. showDivider is false only for
     * the second, last tab, whose divider is hidden.
     */
    private View createTabView(ViewGroup tabWidget, int titleStringResId, boolean showDivider){
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        View tab = null;
        int layoutId = R.layout.nc_swipeable_offers_gallery_oldschool_fragment_tab_view;
        View view = inflater.inflate(layoutId, tabWidget, false);
        if(view == null){
            LFLog.assertFail("NCSwipeableOffersGallery", "inflated tab is null");
        }else{
            TextView title = (TextView)view.findViewById(android.R.id.title);
            title.setText(titleStringResId);
            
            if(!showDivider){
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            
            tab = view;
        }
        return tab;
    }
    
    private void createOffersFragment(int id){
        LULegendFragment legendFragment = getLegendFragment();
        // Tab 0 maps to the local offers gallery and tab 1 to the savings card gallery, each built
        // with a null argument.
        switch (id){
            case 0:
                mOffersFragment = NCLocalOffersGalleryFragment.getInstance(
                        null);
                break;
            case 1:
                mOffersFragment = NCSavingsCardOffersGalleryFragment.getInstance(
                        null);
                break;
        }
        
        // The legend is attached before the transaction, so the child already has it when it is
        // added.
        mOffersFragment.setLegendFragment(legendFragment);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        try{
            transaction.replace(FRAGMENT_CONTAINER_VIEW_ID, mOffersFragment, FRAGMENT_TAG);
            transaction.commit();
        }finally{
            // Running the pending transaction at once means the child is attached before
            // setCurrentOffersTab calls its onSetupLegend. Being in finally, it also runs if
            // commit throws.
            fragmentManager.executePendingTransactions();
        }
    }
    
    /**
     * Returns null when no fragment has the tag or the one found is not an LUBaseFragment. A found
     * child gets the given legend before it is returned.
     */
    private LUBaseFragment findOffersFragment(LULegendFragment legendFragment){
        LUBaseFragment offersFragment = null;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if(fragment instanceof LUBaseFragment){
            ((LUBaseFragment)fragment).setLegendFragment(legendFragment);
            offersFragment = (LUBaseFragment)fragment;
        }
        return offersFragment;
    }

    /**
     * Every selection change goes to setCurrentOffersTab whether it came from a click or not,
     * since the clicked flag is not read.
     */
    private class TabSelectionChangedListener implements 
        LUTabWidget.OnTabSelectionChangedListener{
        
        @Override
        public void onTabSelectionChanged(int tabId, boolean clicked){
            setCurrentOffersTab(tabId);
        }
    }

}
