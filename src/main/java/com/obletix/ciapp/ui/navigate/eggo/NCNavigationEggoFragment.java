/*
 * Builds the concrete navigation screen: four coloured section buttons, a settings button, a
 * horizontal strip of top store images, and a content frame that replaces the navigation container
 * while a section fragment is shown. Button taps are mapped to sections and go through
 * dispatchNavigateToSectionListener, and store taps pass the tapped merchant model with
 * CLICKABLE_MERCHANT. Views found in onCreateView are labelled in setupUI, and the store strip is
 * filled in onSetupCompleted and again whenever the error view is dismissed, which is also how
 * freshly loaded merchants appear. The error view takes the strip's place inside the top stores
 * container.
 */
package com.obletix.ciapp.ui.navigate.eggo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.NCUISection;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;

public class NCNavigationEggoFragment extends NCNavigationEggoBaseFragment {
    protected FrameLayout mContentAreaLayout;
    protected LinearLayout mNavContainer;
    protected LinearLayout mTopStoresContainer;
    protected TextView mTopStoresLabel;
    protected HorizontalScrollView mTopStoresHScrollView;
    protected LinearLayout mTopStoreContainerLayout;
    protected View mRedNavButton;
    protected View mYellowNavButton;
    protected View mGreenNavButton;
    protected View mBlueNavButton;
    protected View mSettingsButton;
    /**
     * Both listeners are created in onCreate, before onCreateView attaches them to the buttons.
     */
    protected NavButtonClickListener mNavButtonClickListener;
    protected SettingsButtonClickListener mSettingsButtonClickListener;
    /**
     * Taken from the activity in onCreate and used to inflate store items; it is separate from the
     * onCreateView parameter of the same name.
     */
    LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavButtonClickListener = new NavButtonClickListener();
        mSettingsButtonClickListener = new SettingsButtonClickListener();
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.nc_navigation_eggo_fragment, container, false);

        // setupUI, showTopStoreResults, showErrorView and showContentAreaView all use these
        // fields, so they depend on this method having run.
        mContentAreaLayout = (FrameLayout) v.findViewById(R.id.navigation_content_area);
        mNavContainer = (LinearLayout) v.findViewById(R.id.navigation_container);
        mTopStoresContainer = (LinearLayout) v.findViewById(R.id.top_stores_container);
        mTopStoresLabel = (TextView) v.findViewById(R.id.top_stores_label);
        mTopStoresHScrollView = (HorizontalScrollView) v.findViewById(R.id.top_stores_scroll_view);
        mTopStoreContainerLayout = (LinearLayout) v.findViewById(R.id.top_stores_images_container);
        mRedNavButton = v.findViewById(R.id.red_button);
        mYellowNavButton = v.findViewById(R.id.yellow_button);
        mGreenNavButton = v.findViewById(R.id.green_button);
        mBlueNavButton = v.findViewById(R.id.blue_button);
        mSettingsButton = v.findViewById(R.id.settings_button);

        // Eggo Content Section
        mRedNavButton.setOnClickListener(mNavButtonClickListener);
        // The four colour buttons share one listener, which tells them apart by reference in
        // handleNavButtonClick; settings has its own listener.
        mYellowNavButton.setOnClickListener(mNavButtonClickListener);
        mGreenNavButton.setOnClickListener(mNavButtonClickListener);
        mBlueNavButton.setOnClickListener(mNavButtonClickListener);
        mSettingsButton.setOnClickListener(mSettingsButtonClickListener);

        return v;
    }

    @Override
    protected void setupUI() {
        // Runs from the base onViewCreated after setupModels.
        setupRedNavButton();
        setupYellowNavButton();
        setupGreendNavButton();
        setupBlueNavButton();

        // Recorded each time the view is created, and again in showContentAreaView(false) when a
        // section is closed.
        LBAnalyticsManager.getInstance().recordEvent("home.Visit.gallery");
    }

    @Override
    protected void onSetupCompleted() {
        // Runs once the models are loaded, so any list the broker already holds shows before the
        // network refresh.
        showTopStoreResults();
    }

    protected void showTopStoreResults() {
        // A null or empty list leaves the strip as it is, neither hidden nor cleared.
        if (mTopMerchantModels != null && mTopMerchantModels.size() > 0) {
            mTopStoresHScrollView.setVisibility(View.VISIBLE);

            // Clearing first stops repeated calls, after each update or error dismissal, from
            // duplicating store items.
            mTopStoreContainerLayout.removeAllViews();

            for (int i = 0; i < mTopMerchantModels.size(); i++) {
                // Declared final so each click listener holds its own merchant.
                final LFMerchantModel item = mTopMerchantModels.get(i);
                // The cast requires the item layout's root view to be an
                // NCNavigationEggoTopStoresView.
                NCNavigationEggoTopStoresView topStoresImageContainer = (NCNavigationEggoTopStoresView) inflater.inflate(R.layout.nc_navigation_eggo_top_store_list_item, mTopStoreContainerLayout, false);
                topStoresImageContainer.setTopStoreImageURL(item.getImageUrlLarge());
                topStoresImageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded on every store tap; dispatchNavigateToSectionListener may also
                        // record the same name once as the first action.
                        LBAnalyticsManager.getInstance().recordEvent("home.Act.topStore");
                        dispatchNavigateToSectionListener(NCUISection.CLICKABLE_MERCHANT,item);
                    }
                });
                // The inflated item's params are copied and given equal left and right margins;
                // with a margin of 8 px, neighbouring items end up 16 px apart.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(topStoresImageContainer.getLayoutParams());
                int marginSize = getResources().getDimensionPixelSize(R.dimen.nc_navigation_eggo_top_stores_container_left_right_margin);
                layoutParams.setMargins(marginSize, 0, marginSize, 0);
                mTopStoreContainerLayout.addView(topStoresImageContainer, layoutParams);
            }
        }
    }

    protected void setupRedNavButton() {
        TextView labelView = (TextView) mRedNavButton.findViewById(R.id.red_button_label);
        ImageView imageView = (ImageView) mRedNavButton.findViewById(R.id.red_button_image);
        String text = getString(R.string.nc_navigation_eggo_fragment_coupon_code);
        String contentDescription = getString(R.string.nc_navigation_eggo_fragment_accessibility_coupon_code);
        int imageResource = R.drawable.nc_navigation_eggo_fragment_ic_coupon_codes;
        setupNavButton(mRedNavButton, labelView, imageView, text, contentDescription, imageResource);
    }

    protected void setupYellowNavButton() {
        TextView labelView = (TextView) mYellowNavButton.findViewById(R.id.yellow_button_label);
        ImageView imageView = (ImageView) mYellowNavButton.findViewById(R.id.yellow_button_image);
        String text = getString(R.string.nc_navigation_eggo_fragment_in_store);
        String contentDescription = getString(R.string.nc_navigation_eggo_fragment_accessibility_in_store);
        int imageResource = R.drawable.nc_navigation_eggo_fragment_ic_instore_offers;
        setupNavButton(mYellowNavButton, labelView, imageView, text, contentDescription, imageResource);
    }

    protected void setupGreendNavButton() {
        TextView labelView = (TextView) mGreenNavButton.findViewById(R.id.green_button_label);
        ImageView imageView = (ImageView) mGreenNavButton.findViewById(R.id.green_button_image);
        String text = getString(R.string.nc_navigation_eggo_fragment_card_linked_offers);
        String contentDescription = getString(R.string.nc_navigation_eggo_fragment_accessibility_card_linked_offers);
        int imageResource = R.drawable.nc_navigation_eggo_fragment_ic_cloe;
        setupNavButton(mGreenNavButton, labelView, imageView, text, contentDescription, imageResource);
    }

    protected void setupBlueNavButton() {
        TextView labelView = (TextView) mBlueNavButton.findViewById(R.id.blue_button_label);
        ImageView imageView = (ImageView) mBlueNavButton.findViewById(R.id.blue_button_image);
        String text = getString(R.string.nc_navigation_eggo_fragment_grocery_coupons);
        String contentDescription = getString(R.string.nc_navigation_eggo_fragment_accessibility_grocery_coupons);
        int imageResource = R.drawable.nc_navigation_eggo_fragment_ic_printable_offers;
        setupNavButton(mBlueNavButton, labelView, imageView, text, contentDescription, imageResource);
    }

    /**
     * The same content description goes on both the icon and the whole button for accessibility.
     */
    protected void setupNavButton(View navButton, TextView labelView, ImageView imageView, String label, String contentDescription, int drawable) {
        labelView.setText(label);
        imageView.setImageResource(drawable);
        imageView.setContentDescription(contentDescription);
        navButton.setContentDescription(contentDescription);
    }

    @Override
    public NCUISection getDefaultNavigationSection() {
        // No default for Eggo nav, return NONE
        return NCUISection.NONE;
    }

    class NavButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            handleNavButtonClick(v);
        }
    }

    /**
     * Example: the green button gives ALL_SWIPEABLE; any other view keeps NONE and nothing is
     * dispatched.
     */
    protected void handleNavButtonClick(View v) {
        NCUISection toSection = NCUISection.NONE;

        if (v == mRedNavButton) {
            toSection = NCUISection.ALL_CLICKABLE;
        } else if (v == mYellowNavButton) {
            toSection = NCUISection.ALL_SHOWANDSAVE;
        } else if (v == mGreenNavButton) {
            toSection = NCUISection.ALL_SWIPEABLE;
        } else if (v == mBlueNavButton) {
            toSection = NCUISection.ALL_GROCERY;
        }

        if (toSection != NCUISection.NONE) {
            dispatchNavigateToSectionListener(toSection, null);
        }
    }

    class SettingsButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Always sends SETTINGS with no object, still subject to the content-area check in
            // dispatchNavigateToSectionListener.
            dispatchNavigateToSectionListener(NCUISection.SETTINGS, null);
        }
    }

    @Override
    protected void showErrorView(LUErrorViewTemplate errorView) {
        // The strip is hidden so the full-width error view appears in its place inside the top
        // stores container.
        mTopStoresHScrollView.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTopStoresContainer.addView(errorView, lp);
    }

    @Override
    protected void dismissNoDataNoNetworkErrorMessage() {
        super.dismissNoDataNoNetworkErrorMessage();
        // showNoDataNoNetworkErrorMessage calls this first, so the strip is refilled and then
        // hidden again by showErrorView.
        showTopStoreResults();
    }

    @Override
    protected void showContentAreaView(boolean show) {
        // The navigation container and the content frame are never visible at the same time.
        if (show) {
            mNavContainer.setVisibility(View.GONE);
            mContentAreaLayout.setVisibility(View.VISIBLE);
        } else {
            mNavContainer.setVisibility(View.VISIBLE);
            mContentAreaLayout.setVisibility(View.GONE);
            // Closing a section counts as another visit to the home screen.
            LBAnalyticsManager.getInstance().recordEvent("home.Visit.gallery");
        }
    }
}
