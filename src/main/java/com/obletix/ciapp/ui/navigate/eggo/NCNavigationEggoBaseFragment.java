/*
 * Runs a full-screen navigation home that loads top merchant models through a coupon-code data
 * broker, lets subclasses build and show the UI, and passes section navigation to the listener
 * only while the content area is empty. On view creation it calls setupModels, setupUI and
 * onSetupCompleted in that order. Each resume asks the broker for a refresh. The broker's
 * callbacks either replace the merchant list and dismiss the error view, or show a no-data error
 * view with a retry button when there is nothing to display. The content area holds one child
 * fragment found by its tag, and the first navigation action is sent to analytics once per visit
 * to the home screen.
 */
package com.obletix.ciapp.ui.navigate.eggo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.NCUISection;
import com.obletix.ciapp.ui.navigate.NCNavigationFragment;
import com.obletix.mobile.businesslogic.LBCouponCodeOfferDataBroker;
import com.obletix.mobile.businesslogic.LBUIFactory;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;

import java.util.HashMap;
import java.util.List;

public abstract class NCNavigationEggoBaseFragment extends NCNavigationFragment implements LBCouponCodeOfferDataBroker.TopMerchantsListener, LUErrorViewTemplate.LUErrorViewListener {
    /**
     * The content fragment is added under this tag and getFragmentInContentArea finds it by the
     * same tag, so the two must stay equal.
     */
    private static final String FRAGMENT_TAG_CONTENT_AREA = "nav_content";

    /**
     * Created in setupModels with this fragment as its listener, and detached and dropped in
     * onDestroyView.
     */
    private LBCouponCodeOfferDataBroker mCouponCodeDataBroker;
    /**
     * May be null or empty; it is read from the broker in setupModels and replaced in
     * onTopMerchantsUpdated.
     */
    protected List<LFMerchantModel> mTopMerchantModels;

    /**
     * While this is non-empty trackFirstAction records nothing; removeFragmentsFromContentArea
     * clears it, so the next navigation counts as a first action again.
     */
    private String mFirstAction;
    /**
     * The error view currently shown, or null when none is attached.
     */
    protected LUErrorViewTemplate mErrorView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Models come first because setupUI and onSetupCompleted in subclasses read
        // mTopMerchantModels.
        setupModels();
        setupUI();

        onSetupCompleted();

        // On recreation the child fragment manager restores the tagged content fragment, so
        // visibility is derived again from whether it exists; on a fresh creation the subclass
        // layout's own initial visibility is used.
        if (savedInstanceState != null) {
            Fragment fragset = getFragmentInContentArea();

            // Check to see if the content area should be showing.
            // Needed if we are recreating a NCNavigationEggoFragment that already has a fragment in the content area.
            showContentAreaView(fragset != null);
        }
    }

    protected void setupModels() {
        mCouponCodeDataBroker = new LBCouponCodeOfferDataBroker();
        mCouponCodeDataBroker.setTopMerchantsListener(this);
        mCouponCodeDataBroker.setupModels();

        // Takes whatever list the broker has right after setupModels, before any network refresh
        // has finished.
        mTopMerchantModels = mCouponCodeDataBroker.getTopMerchantModels();
    }

    protected abstract void setupUI();

    /**
     * Last step of the setup, called after the models and the UI are set up.
     */
    protected void onSetupCompleted() {

    }

    protected void startNetworkActivity() {
        // The result comes back asynchronously through onTopMerchantsUpdated or
        // onTopMerchantsNotUpdated.
        mCouponCodeDataBroker.startTopMerchantModelsUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        startNetworkActivity();
    }

    @Override
    public void onDestroyView() {
        // The listener is cleared before the reference is dropped, so later broker callbacks no
        // longer reach a fragment without a view.
        mCouponCodeDataBroker.setTopMerchantsListener(null);
        mCouponCodeDataBroker = null;

        super.onDestroyView();
    }

    /**
     * Navigation is ignored while a content fragment is shown, so a second tap while a section is
     * open does nothing; it also does nothing without a listener.
     */
    protected void dispatchNavigateToSectionListener(NCUISection toSection, Object anObject) {
        // Check if a fragment is already in the content area
        if (getFragmentInContentArea() == null) {
            if (mListener != null) {
                // Track first action taken by user
                String action;
                // Example: SETTINGS maps to "sett.Visit.index"; sections not listed map to null,
                // are not tracked, but still navigate.
                switch (toSection) {
                    case ALL_CLICKABLE:
                        action = "code.Visit.gallery";
                        break;
                    case ALL_SHOWANDSAVE:
                        action = "show.Visit.gallery";
                        break;
                    case ALL_SWIPEABLE:
                        action = "cliq.Visit.gallery";
                        break;
                    case ALL_GROCERY:
                        action = "pah.Visit.gallery";
                        break;
                    case SETTINGS:
                        action = "sett.Visit.index";
                        break;
                    case CLICKABLE_MERCHANT:
                        action = "home.Act.topStore";
                        break;
                    default:
                        action = null;
                        break;
                }

                if (!TextUtils.isEmpty(action)) {
                    trackFirstAction(action);
                }

                mListener.onNavigateToSection(toSection, anObject);
            }
        }
    }

    @Override
    public boolean isFullScreenNav() {
        return true;
    }

    @Override
    public void addFragmentToContentArea(Fragment fragment) {
        // The fragment is added to the content area using the child fragment manager.
        FragmentManager fragmentManager = getChildFragmentManager();
        // replace swaps out any fragment already in the container, so at most one content fragment
        // exists under the tag.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Add the content fragment to the nav layout
        fragmentTransaction.replace(R.id.navigation_content_area, fragment, FRAGMENT_TAG_CONTENT_AREA);
        // Running the pending transaction right away lets getFragmentInContentArea find the new
        // fragment as soon as this method returns.
        fragmentTransaction.commit();

        // Execute the commit() immediately
        fragmentManager.executePendingTransactions();

        // Show the content area
        showContentAreaView(true);
    }

    @Override
    public void removeFragmentsFromContentArea() {
        // The superclass removes the nested children and then the content fragment synchronously,
        // before the first action is reset and the navigation is shown again.
        super.removeFragmentsFromContentArea();
        mFirstAction = null;

        showContentAreaView(false);
    }

    @Override
    public Fragment getFragmentInContentArea() {
        return getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_CONTENT_AREA);
    }

    protected abstract void showContentAreaView(boolean show);

    /**
     * Display the LUErrorViewTemplate.
     *
     * @param errorView Error view to display.
     */
    protected abstract void showErrorView(LUErrorViewTemplate errorView);

    protected void showNoDataNoNetworkErrorMessage() {
        // Any earlier error view is removed first, so only one is attached at a time.
        dismissNoDataNoNetworkErrorMessage();

        mErrorView = LBUIFactory.getErrorViewInstance("mobile.ui.error.nodata", getActivity());

        String errorMessage;
        // A reachable network means the server had no data; otherwise the message says both
        // internet and data are missing.
        if (LMManagerFactory.getInstance().getReachabilityManager().isActiveNetworkReachable()) {
            errorMessage = getString(R.string.nc_navigation_eggo_fragment_error_no_data_message);
        } else {
            errorMessage = getString(R.string.nc_navigation_eggo_fragment_error_no_internet_and_data_message);
        }

        mErrorView.setMessage(errorMessage);
        mErrorView.setEnableAction(true);

        String actionText = getString(R.string.lu_dialog_button_retry);
        mErrorView.setActionText(actionText);
        // The retry button reports to onErrorViewPrimaryButtonPressed on this fragment.
        mErrorView.setListener(this);

        int color = getResources().getColor(R.color.fragment_background_color);
        mErrorView.setBackgroundColor(color);
        mErrorView.setVisibility(View.VISIBLE);

        showErrorView(mErrorView);
    }

    protected void dismissNoDataNoNetworkErrorMessage() {
        // mErrorView is set to null even when removal fails, so a second call does nothing.
        if (mErrorView != null) {
            mErrorView.setListener(null);
            ViewParent parent = mErrorView.getParent();
            if (parent != null) {
                if (parent instanceof ViewGroup) {
                    ViewGroup pgroup = (ViewGroup) parent;
                    pgroup.removeView(mErrorView);
                } else {
                    LFLog.assertFail("NCNavigationEggoBaseFragment", "Cannot remove mErrorView, its parent is not a ViewGroup!! " + parent + " " + parent.getClass());
                }
            } else {
                LFLog.assertFail("NCNavigationEggoBaseFragment", "Cannot remove mErrorView, its parent is null!!");
            }
            mErrorView = null;
        }
    }

    /*
     * LUErrorViewTemplate.LUErrorViewListener
     */
    @Override
    public void onErrorViewPrimaryButtonPressed(LUErrorViewTemplate errorView) {
        // If the retried update fails again while the list is still empty,
        // onTopMerchantsNotUpdated shows the error view once more.
        dismissNoDataNoNetworkErrorMessage();
        startNetworkActivity();
    }

    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    protected LMImageCacheManager getImageCacheManager() {
        return LMManagerFactory.getInstance().getImageCacheManager();
    }

    protected void trackFirstAction(String action) {
        // Example: "show.Visit.gallery" is recorded first; a later "sett.Visit.index" is ignored
        // until mFirstAction is cleared.
        if (!TextUtils.isEmpty(action) && TextUtils.isEmpty(mFirstAction)) {
            mFirstAction = action;

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("firstAction", action);

            LBAnalyticsManager.getInstance().recordEvent("home.Act.firstAction",
                    data,
                    "firstAction");
        }
    }

    /*
     * LBCouponCodeOfferDataBroker.TopMerchantsListener
     */
    @Override
    public void onTopMerchantsUpdated(LBCouponCodeOfferDataBroker broker) {
        mTopMerchantModels = broker.getTopMerchantModels();
        dismissNoDataNoNetworkErrorMessage();
    }

    @Override
    public void onTopMerchantsNotUpdated(LBCouponCodeOfferDataBroker broker) {
        // A failed update only shows the error when there is nothing to display, so a list loaded
        // earlier stays on screen.
        if (mTopMerchantModels == null || mTopMerchantModels.size() == 0) {
            showNoDataNoNetworkErrorMessage();
        }
    }
}
