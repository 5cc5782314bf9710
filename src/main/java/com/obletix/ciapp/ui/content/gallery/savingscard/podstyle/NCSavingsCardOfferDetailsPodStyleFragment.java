package com.obletix.ciapp.ui.content.gallery.savingscard.podstyle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOfferDetailsFragment;
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.savingcard.availablecards.NCAvailableCardsFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBSavingsCardOffersDataBroker;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardActivationModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fragment that shows details of a given SavingsCardOffer using the "pod" cell style.
 */
public class NCSavingsCardOfferDetailsPodStyleFragment extends NCSavingsCardOfferDetailsFragment implements View.OnClickListener {

    // Private Fields
    private AlertDialog mActivationErrorAlertDialog;
    /**
     * A dialog field is non-null from creation until its listener or cleanupDialogs clears it.
     */
    private AlertDialog mAddCardAlertDialog;
    private NCAvailableCardsFragment mAvailableCardsFragment;
    private LBSavingsCardOffersDataBroker mDataBroker;
    private DataBrokerListener mDataBrokerListener;
    private AlertDialog mFailureAlertDialog;
    private ImageLoadedListener mImageLoadListener;
    private AlertDialog mIncompatibleCardAlertDialog;
    private AlertDialog mLoginAlertDialog;
    private NCLoginFragment mLoginFragment;
    private UserLoginListener mUserLoginListener;
    private UserLogoutListener mUserLogoutListener;
    private AlertDialog mNoNetworkAlertDialog;
    private TextView mPodButton;
    private View mPodBackground;
    private ImageView mPodImageView;
    private TextView mPodTitle;
    private TextView mPodSubtitle;
    private TextView mPodL1;
    private TextView mPodExpiration;
    private TextView  mPodRedemption;
    private TextView mPodRedemptionLabel;
    private TextView mPodDisclaimer;
    private TextView mPodDisclaimerLabel;
    private TextView mPodStores1;
    private TextView mPodStores2;
    private TextView mPodStoresLabel;
    private View mPodDisclaimerLayout;
    private LinearLayout  mPodRedemptionLayout;
    private LinearLayout  mPodStoresLayout;


    //-----------------------------------------------------------------------------------------------------------------
    // Template Fragment Methods
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {

        // No-op.
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment fragmentInTopOfLegendStack) {

        legendFragment.setPrimaryTitle(getString(R.string.nc_savingscard_offer_details_podstyle_fragment_title));
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Base Fragment Methods
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup parentViewGroup, Bundle bundle) {

        // attachToRoot is false. The view is returned rather than added here, and parentViewGroup
        // only supplies layout params.
        View view = layoutInflater.inflate(R.layout.nc_savingscard_offer_details_podstyle_fragment, parentViewGroup,
                false);

        // Obtain references to UI elements.
        mPodTitle = (TextView) view.findViewById(R.id.pod_title);
        mPodSubtitle = (TextView) view.findViewById(R.id.pod_subtitle);
        mPodL1 = (TextView) view.findViewById(R.id.pod_l1);
        mPodExpiration = (TextView) view.findViewById(R.id.pod_expiration);
        mPodImageView = (ImageView) view.findViewById(R.id.pod_primary_image);
        mPodDisclaimer = (TextView) view.findViewById(R.id.pod_disclaimer);
        mPodDisclaimerLabel = (TextView) view.findViewById(R.id.pod_disclaimer_label);
        mPodRedemption = (TextView) view.findViewById(R.id.pod_redemption);
        mPodRedemptionLabel = (TextView) view.findViewById(R.id.pod_redemption_label);
        mPodBackground = view.findViewById(R.id.pod_background);
        mPodStores1 = (TextView) view.findViewById(R.id.pod_stores1);
        mPodStores2 = (TextView) view.findViewById(R.id.pod_stores2);
        mPodStoresLabel = (TextView) view.findViewById(R.id.pod_stores_label);
        mPodDisclaimerLayout = view.findViewById(R.id.pod_disclaimer_layout);
        mPodRedemptionLayout = (LinearLayout) view.findViewById(R.id.pod_redemption_layout);
        mPodStoresLayout = (LinearLayout) view.findViewById(R.id.pod_stores_layout);

        mPodButton = (TextView) view.findViewById(R.id.pod_button);

        return view;
    }

    @Override
    protected void onSetupModel() {

        // Setup the listener.
        mDataBrokerListener = new DataBrokerListener();

        // Setup the data broker.
        mDataBroker = new LBSavingsCardOffersDataBroker();
        // The delegate is set before setupModel(), so any callback it raises has a receiver.
        mDataBroker.setDelegate(mDataBrokerListener);
        mDataBroker.setupModel();
    }

    @Override
    protected void onSetupUI() {

        // Update UI explicitly.
        LFSavingsCardOfferModel offer = getOffer();
        setupOfferUI(offer);

        // This is recorded every time onSetupUI runs.
        LBAnalyticsManager.getInstance().recordEvent("s2c.Visit.detail");
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedFragmentState) {

        // No-op.
    }

    @Override
    protected void onRegisterEvents() {

        // Register for login/logout events.
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        mUserLoginListener = new UserLoginListener();
        mUserLogoutListener = new UserLogoutListener();

        // Login and registration share one listener, and both clear the broker and reload.
        eventManager.register("event.account.user.login", mUserLoginListener);
        eventManager.register("event.account.user.register", mUserLoginListener);
        eventManager.register("event.account.user.logout.completed", mUserLogoutListener);
    }

    @Override
    protected void onSetupCompleted() {

        // No-op.
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {

        // Dropping the fragment references lets the login and add card screens be shown again
        // after the stack is popped.
        cleanupFragments();
    }

    @Override
    protected void onUnregisterEvents() {

        // Unregister for login/logout events.
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        // These must be the same listener instances that were registered, so the fields are
        // cleared only after unregistering.
        eventManager.unregister("event.account.user.login", mUserLoginListener);
        eventManager.unregister("event.account.user.register", mUserLoginListener);
        eventManager.unregister("event.account.user.logout.completed", mUserLogoutListener);

        mUserLoginListener = null;
        mUserLogoutListener = null;
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Public API
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public void setOffer(LFSavingsCardOfferModel offerModel) {

        super.setOffer(offerModel);

        setupOfferUI(offerModel);
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Protected Utility Methods
    //-----------------------------------------------------------------------------------------------------------------

    protected void startNetworkActivity() {

        // Cache the connectivity manager.
        LMReachabilityManager connectivityManager = LMManagerFactory.getInstance().getReachabilityManager();

        // Check network connectivity.
        if (!connectivityManager.isActiveNetworkReachable()) {

            // Not connected, notify user.
            showNoNetworkAlertDialog();
        } else {

            // Connected. Refresh model.
            List<LFOfferCategoryModel> categoryModels = mDataBroker.getCategorizedOfferModels();

            // A null category list means the broker has never loaded, so the text says loading. An
            // empty list counts as loaded, so the text says refreshing.
            String progressMessage = ((categoryModels == null)
                    ? getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_progress_title_loading)
                    : getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_progress_title_refreshing));

            // This progress view is dismissed in onOffersUpdated or onOffersNotUpdated. One of
            // them must run, or the view stays up.
            LBUIUtils.showProgressView(progressMessage, getActivity());
            mDataBroker.startModelUpdate();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Private Utility Methods
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public void onDestroyView() {

        // Cleanup data broker.
        mDataBroker.setDelegate(null);
        // The delegate is detached before the broker is dropped, so late broker callbacks do not
        // reach this fragment after its views are gone.
        mDataBroker = null;
        mDataBrokerListener = null;

        // Unregister any pending image listener.
        if (mImageLoadListener != null) {
            LMManagerFactory.getInstance().getEventManager().unregister("LMImageCacheManagerImageReady",
                    mImageLoadListener);
            mImageLoadListener = null;
        }

        // Cleanup dialogs and fragments.
        cleanupDialogs();
        // Detaches the login fragment listener, so a later completion does not call back into this
        // destroyed view.
        cleanupFragments();

        // Dismiss progress dialog.
        LBUIUtils.dismissProgressView();

        // The superclass is called last, after dialogs and the progress view have been cleared.
        super.onDestroyView();
    }

    /**
     * Each dialog is dismissed only if it is showing, and its reference is dropped in every case.
     */
    private void cleanupDialogs() {

        // Dismiss the dialog.
        if ((mLoginAlertDialog != null) && mLoginAlertDialog.isShowing()) {
            mLoginAlertDialog.dismiss();
        }
        mLoginAlertDialog = null;

        if ((mActivationErrorAlertDialog != null) && mActivationErrorAlertDialog.isShowing()) {
            mActivationErrorAlertDialog.dismiss();
        }
        mActivationErrorAlertDialog = null;

        // Dismiss the dialog.
        if ((mAddCardAlertDialog != null) && mAddCardAlertDialog.isShowing()) {
            mAddCardAlertDialog.dismiss();
        }
        mAddCardAlertDialog = null;

        // Dismiss the dialog.
        if ((mFailureAlertDialog != null) && mFailureAlertDialog.isShowing()) {
            mFailureAlertDialog.dismiss();
        }
        mFailureAlertDialog = null;

        // Dismiss the dialog.
        if ((mIncompatibleCardAlertDialog != null) && mIncompatibleCardAlertDialog.isShowing()) {
            mIncompatibleCardAlertDialog.dismiss();
        }
        mIncompatibleCardAlertDialog = null;

        // Dismiss the dialog.
        if ((mNoNetworkAlertDialog != null) && mNoNetworkAlertDialog.isShowing()) {
            mNoNetworkAlertDialog.dismiss();
        }
        mNoNetworkAlertDialog = null;
    }

    /**
     * The login listener is detached so a completion after this point does not try to pop this
     * fragment.
     */
    private void cleanupFragments() {

        // Cleanup login fragment.
        if (mLoginFragment != null) {
            mLoginFragment.setListener(null);
            mLoginFragment = null;
        }

        // Cleanup add card fragment.
        mAvailableCardsFragment = null;
    }

    protected void setupOfferUI(LFSavingsCardOfferModel offerModel) {

        // Sanity check.
        if ((offerModel == null) || (mPodTitle == null)) {
            return;
        }

        // Some global settings for the Pod.
        int podColor = NCStyleGuide.getInstance().getSavingsCardOffersGalleryLegendColor();

        // Set the Summary.
        mPodTitle.setText(offerModel.getSavingsSummary());
        mPodTitle.setTextColor(podColor);

        // Set the Subtitle.
        mPodSubtitle.setText(offerModel.getProductSummary());

        // Set the L1 description.
        mPodL1.setText(offerModel.getLongDescription());

        // Set expiration.
        String expirationDate = LBOfferUtils.getFormattedExpirationDate(
                LFDateUtils.getFourDigitYearDateFormat(getContext()),
                offerModel,
                getResources().getString(R.string.nc_fragment_use_by_date_prefix),
                null,  // skip appending 'days to use this offer' text
                getResources().getString(R.string.nc_fragment_exp_date_invalid));
        mPodExpiration.setText(expirationDate);

        // Set image.
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        // Cancel any pending load listener.
        if (mImageLoadListener != null) {
            // A cache miss for an earlier offer may have left a listener registered. Unregistering
            // it here keeps at most one image listener per fragment.
            eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }

        // Set the image url.
        String imageUrl = offerModel.getImageUrl();
        if (imageUrl != null) {

            // Attempt to load image.
            LMImageCacheManager imageCacheManager = LMManagerFactory.getInstance().getImageCacheManager();
            // On a cache hit the bitmap is shown at once. On a miss a listener waits for the
            // image-ready event, and the view keeps whatever bitmap it already had until then.
            Bitmap imageBitmap = imageCacheManager.loadDynamicCacheImage(imageUrl);

            if (imageBitmap != null) {
                mPodImageView.setImageBitmap(imageBitmap);
            } else {

                // Register to receive the bitmap.
                mImageLoadListener = new ImageLoadedListener();
                eventManager.register("LMImageCacheManagerImageReady",
                        mImageLoadListener);
            }
        } else {
            // With no image URL the view is cleared, so an image from an earlier offer does not
            // stay on screen.
            mPodImageView.setImageBitmap(null);
        }

        // Set the available stores.
        assignAvailableStores(offerModel);
        mPodStoresLabel.setTextColor(podColor);

        Set<LFMerchantModel> merchantModels = offerModel.getMerchants();
        // Hide the stores if there are none; use a horizontal layout for a single store.
        if (merchantModels != null) {
            // A null merchant set leaves the stores layout as assignAvailableStores left it.
            int numStores = merchantModels.size();

            if (numStores == 0) {
                mPodStoresLayout.setVisibility(View.GONE);
            } else if (numStores == 1) {
                // Set Horizontal Layout
                mPodStoresLayout .setOrientation(LinearLayout.HORIZONTAL);
            } else {
                mPodStoresLayout.setOrientation(LinearLayout.VERTICAL);
            }
        }

        // Assign the Redemption.
        String redemptionInfo = offerModel.getRedemptionText();
        // The redemption section is shown when there is text and hidden otherwise.
        if (redemptionInfo != null ) {
            // Enable Layout
            mPodRedemptionLayout.setVisibility(View.VISIBLE);

            // Set text
            mPodRedemption.setText(redemptionInfo);
            mPodRedemptionLabel.setTextColor(podColor);
        } else {
            mPodRedemptionLayout.setVisibility(View.GONE);
        }

        // Assign the Disclaimer.
        String disclaimerInfo = offerModel.getDisclaimer();
        // The disclaimer section is shown when there is text and hidden otherwise.
        if (disclaimerInfo != null) {
            // Enable Layout
            mPodDisclaimerLayout.setVisibility(View.VISIBLE);

            // Set text
            mPodDisclaimer.setText(disclaimerInfo);
            mPodDisclaimerLabel.setTextColor(podColor);
        } else {
            mPodDisclaimerLayout.setVisibility(View.GONE);
        }

        // Setup the "Add to Card" button.
        boolean cardLinked = (offerModel.getRestrictions() != LFSavingsCardOfferModel.Restrictions.NONE);

        // Change background colors based on state.
        mPodBackground.setBackgroundResource(getBackgroundImageResource(cardLinked));

        // A linked offer gets white text and a disabled button. The click listener is still set
        // below, but onClick ignores offers that are not NONE.
        if (cardLinked) {
            mPodButton.setText(R.string.nc_savingscard_offer_details_podstyle_fragment_added_to_card);
            mPodButton.setTextColor(Color.WHITE);
            mPodButton.setEnabled(false);
        } else {
            mPodButton.setText(R.string.nc_savingscard_offer_details_podstyle_fragment_add_to_card);
            mPodButton.setTextColor(podColor);
            mPodButton.setEnabled(true);
        }

        // Setup listener.
        mPodButton.setOnClickListener(this);
    }

    /**
     * Linked offers use the checked background and all others use the unchecked one.
     */
    protected int getBackgroundImageResource(boolean cardLinked) {

        if (cardLinked) {
            return R.drawable.nc_offers_oldschool_static_table_cell_primary_color_green_checked;
        } else {
            return R.drawable.nc_offers_oldschool_static_table_cell_primary_color_green_unchecked;
        }
    }

    /**
     * Assigns the names of each eligible store to the text views. This method splits the store names alphabetically
     * between the two text views.
     */
    protected void assignAvailableStores(LFSavingsCardOfferModel offer) {

        // Each builder gets a trailing line break after every name. The break is trimmed below,
        // and only when the builder is non-empty, so the length never drops below zero.
        StringBuilder firstHalf = new StringBuilder();
        StringBuilder secondHalf = new StringBuilder();
        List<String> merchantNames = new ArrayList<>();

        // Collect the names of available stores.
        Set<LFMerchantModel> merchants = offer.getMerchants();
        if (merchants != null) {
            for (LFMerchantModel merchant : merchants) {
                merchantNames.add(merchant.getMerchantName());
            }
        }

        // Sort alphabetically.
        Collections.sort(merchantNames);

        // Loop through each store and append it to first/second half.
        int numStores = merchantNames.size() - 1;
        // numStores holds the last index, not the count, so names at indexes 0 through numStores /
        // 2 go to the first column and the rest to the second. With five names the last index is 4
        // and 4 / 2 = 2, so three go left and two go right. With four names the last index is 3
        // and 3 / 2 = 1, so the split is two and two. A single name lands in the first column
        // only. With no names the last index is -1, the loop never runs and both columns stay
        // empty.
        for (int idx = 0; idx <= numStores; idx++) {

            // If we are on the top half or bottom half of the alphabet, assign accordingly.
            StringBuilder builder = (idx <= numStores / 2 ? firstHalf : secondHalf);

            // Append the merchant name, then a line break.
            builder.append(merchantNames.get(idx));
            builder.append('\n');
        }

        // Get rid of the last line break.
        if (firstHalf.length() > 0) {

            // This removes the last line break. The stores layout is shown when there is a name
            // and hidden otherwise.
            firstHalf.setLength(firstHalf.length() - 1);
            mPodStores1.setText(firstHalf.toString());

            // Show layout.
            mPodStoresLayout.setVisibility(View.VISIBLE);
        } else {
            mPodStoresLayout.setVisibility(View.GONE);
        }

        if (secondHalf.length() > 0) {
            secondHalf.setLength(secondHalf.length() - 1);
            mPodStores2.setText(secondHalf.toString());
        } else {
            mPodStores2.setText("");
        }
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Click Listener: View.OnClickListener
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {

        // Cache the connectivity manager.
        LMReachabilityManager connectivityManager = LMManagerFactory.getInstance().getReachabilityManager();

        // Check network connectivity.
        if (!connectivityManager.isActiveNetworkReachable()) {

            // Not connected, notify user.
            showNoNetworkAlertDialog();
        } else {

            // The checks run in a fixed order: already added, then logged in, then has cards, then
            // has a compatible card, then activate. Each show*Dialog method returns true when it
            // blocks the action, and the tracking label records which check stopped it. A null
            // restriction counts as not added.
            LFSavingsCardOfferModel offer = getOffer();
            LFSavingsCardOfferModel.Restrictions restriction = offer.getRestrictions();

            // If it's already added, ignore.
            if (restriction == null || restriction == LFSavingsCardOfferModel.Restrictions.NONE) {

                // Check for a user account.
                if (showLoginAlertDialog()) {
                    // Record the fact that the offer was NOT activated
                    NCTrackingUtils.trackCouponAddedToCard(offer, "noaccount", true);
                } else {

                    // Check for savings cards.
                    if (showAddCardAlertDialog()) {
                        // Record the fact that the offer was NOT activated
                        NCTrackingUtils.trackCouponAddedToCard(offer, "nocards", true);
                    } else {

                        // Check for compatible savings cards.
                        if (showIncompatibleCardAlertDialog(offer)) {
                            // Record the fact that the offer was NOT activated
                            NCTrackingUtils.trackCouponAddedToCard(offer, "nocardforstore", true);
                        } else {

                            // Attempt activation of offer.
                            if (mDataBroker.startActivateOffer(offer)) {
                                // Record the fact that the offer was activated
                                NCTrackingUtils.trackCouponAddedToCard(offer, "", true);

                                // Show a progress dialog while we activate.
                                LBUIUtils.showProgressView(
                                        getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_activating_coupon),
                                        getActivity());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the message shown when the user's cards are not compatible with the offer.
     */
    protected String getIncompatibleCardsMessage(LFSavingsCardOfferModel offer) {

        // The message is formatted with the offer's merchant names from LBOfferUtils.
        return getString(
                R.string.nc_savingscard_offers_gallery_oldschool_fragment_incompatible_card_alert_message,
                LBOfferUtils.getSavingsCardOfferMerchantNames(offer));
    }

    /**
     * Shows the "No Network" alert dialog.
     */
    protected void showNoNetworkAlertDialog() {

        // Sanity checks.
        if ((mNoNetworkAlertDialog != null) && mNoNetworkAlertDialog.isShowing()) {
            // A second no-network request while one is showing logs an assertion and shows nothing
            // new.
            LFLog.assertFail("NCCardLinkedOffersGallery", "NoNetwork alert dialog is already showing");
        } else {

            // Setup the dismissal listener.
            NoNetworkAlertDialogListener listener = new NoNetworkAlertDialogListener();

            // Setup the alert dialog.
            mNoNetworkAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_link_card_alert_title)
                    .setMessage(R.string.nc_savingscard_offers_oldschool_fragment_msg_no_network)
                    .setPositiveButton(R.string.lu_dialog_button_ok, listener)
                    .create();
            // One listener handles both the button and the dismissal, so either path clears
            // mNoNetworkAlertDialog.
            mNoNetworkAlertDialog.setOnDismissListener(listener);

            // Show the dialog.
            mNoNetworkAlertDialog.show();
        }
    }

    /**
     * Shows an alert dialog that allows the user to log in.
     *
     * @return True if the user is not logged in and the login alert applies; false if not
     */
    protected boolean showLoginAlertDialog() {

        boolean showedLogin;

        // Don't show the login dialog if the user is already logged in.
        LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();
        if (accountManager.isLoggedIn()) {

            showedLogin = false;
        } else {

            // The method returns true even when the dialog is already showing. A second tap still
            // stops the activation chain without opening a second dialog.
            if ((mLoginAlertDialog == null) || !mLoginAlertDialog.isShowing()) {

                // Setup the dismissal listener.
                LoginAlertDialogListener listener = new LoginAlertDialogListener();

                // Setup the alert dialog.
                mLoginAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_login_alert_title)
                        .setMessage(R.string.nc_savingscard_offers_gallery_oldschool_fragment_login_alert_message)
                        .setPositiveButton(R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_login,
                                listener)
                        .setNegativeButton(R.string.lu_dialog_button_cancel, listener)
                        .create();
                // The same listener covers the button and dismissal, so the reference is cleared
                // however the dialog closes.
                mLoginAlertDialog.setOnDismissListener(listener);

                // Show the dialog.
                mLoginAlertDialog.show();
            }

            // True for every logged-out user, whether or not a new dialog was created.
            showedLogin = true;
        }

        return showedLogin;
    }

    /**
     * Shows an alert dialog that prompts the user to add a card to their account.
     *
     * @return True if an alert dialog was presented, meaning that the user has no cards registered; false if not
     */
    protected boolean showAddCardAlertDialog() {

        boolean showedAddCard;

        // Return if the user has a registered card; we can't do much without it.
        List<LFSavingsCardModel> cardModels = mDataBroker.getUserCardModels();

        // A null card list is treated the same as an empty one and shows the add card prompt.
        if (!CollectionUtils.isEmpty(cardModels)) {

            showedAddCard = false;
        } else {

            // Show the add card dialog.
            if ((mAddCardAlertDialog == null) || !mAddCardAlertDialog.isShowing()) {

                // Setup the dismissal listener.
                AddCardAlertDialogListener listener = new AddCardAlertDialogListener();

                // Setup the alert dialog.
                mAddCardAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_add_card_alert_title)
                        .setMessage(R.string.nc_savingscard_offers_gallery_oldschool_fragment_add_card_alert_message)
                        .setPositiveButton(R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_add_card,
                                listener)
                        .setNegativeButton(R.string.lu_dialog_button_cancel, listener)
                        .create();
                // The same listener covers the button and dismissal, so the reference is cleared
                // however the dialog closes.
                mAddCardAlertDialog.setOnDismissListener(listener);

                // Show the dialog.
                mAddCardAlertDialog.show();
            }

            // True whenever the user has no cards, even if the dialog was already up.
            showedAddCard = true;
        }

        return showedAddCard;
    }

    /**
     * Shows the general failure alert dialog.
     *
     * @return always true
     */
    protected boolean showFailureAlertDialog() {

        // Don't show the failure dialog if it is already showing.
        if ((mFailureAlertDialog == null) || !mFailureAlertDialog.isShowing()) {

            // Setup the alert dialog.
            mFailureAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_title)
                    .setMessage(R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_message)
                    .setNegativeButton(R.string.lu_dialog_button_continue, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The reference is cleared both on click and on dismiss. A button
                            // click also dismisses the dialog, so either path leaves the field
                            // null.
                            mFailureAlertDialog = null;
                        }
                    })
                    .create();
            mFailureAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    mFailureAlertDialog = null;
                }
            });

            // Show the dialog.
            mFailureAlertDialog.show();
        }

        // It always returns true, so callers can use the result directly as "a dialog blocked the
        // action".
        return true;
    }

    /**
     * Shows an alert dialog describing an activation error.
     *
     * @param error the activation error
     */
    protected void showActivationErrorDialog(LFSavingsCardActivationModel.Error error) {

        // Don't show the dialog if it is already showing.
        if ((mActivationErrorAlertDialog == null) || !mActivationErrorAlertDialog.isShowing()) {

            // Create the alert message.
            String message = getString(
                    R.string.nc_savingscard_offers_gallery_oldschool_fragment_activation_error_alert_message,
                    error.getReason());

            // Setup the alert dialog.
            mActivationErrorAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_title)
                    .setMessage(message)
                    .setNegativeButton(R.string.lu_dialog_button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cleared here and again in onDismiss, which runs after the button
                            // closes the dialog.
                            mActivationErrorAlertDialog = null;
                        }
                    })
                    .create();
            mActivationErrorAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    mActivationErrorAlertDialog = null;
                }
            });

            // Show the dialog.
            mActivationErrorAlertDialog.show();
        }
    }

    /**
     * Shows an alert dialog that prompts the user to add a savings card compatible with the current offer.
     *
     * @param offer the savings card offer
     * @return True if the user's cards are not compatible with the current offer; false if not
     */
    protected boolean showIncompatibleCardAlertDialog(LFSavingsCardOfferModel offer) {

        boolean showedIncompatible;

        // Check if the user has a savings card compatible with the offer.
        if (mDataBroker.userCanActivateOffer(offer)) {

            showedIncompatible = false;
        } else {

            if ((mIncompatibleCardAlertDialog == null) || !mIncompatibleCardAlertDialog.isShowing()) {

                String message = getIncompatibleCardsMessage(offer);

                // getIncompatibleCardsMessage is protected and may be overridden. A null message
                // falls back to the general failure dialog.
                if (message == null) {

                    // showFailureAlertDialog always returns true, and the assignment below also
                    // sets true, so this branch still blocks activation.
                    showedIncompatible = showFailureAlertDialog();
                } else {

                    // Setup the dismissal listener.
                    IncompatibleCardAlertDialogListener listener = new IncompatibleCardAlertDialogListener();

                    // Setup the alert dialog.
                    mIncompatibleCardAlertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_incompatible_card_alert_title)
                            .setMessage(message)
                            .setPositiveButton(R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_add_card,
                                    listener)
                            .setNegativeButton(R.string.lu_dialog_button_cancel, listener)
                            .create();
                    // The same listener covers the button and dismissal, so the reference is
                    // cleared however the dialog closes.
                    mIncompatibleCardAlertDialog.setOnDismissListener(listener);

                    // Show the dialog.
                    mIncompatibleCardAlertDialog.show();
                }
            }

            // True for every user without a compatible card, including when no dialog was created
            // here.
            showedIncompatible = true;
        }

        return showedIncompatible;
    }

    /**
     * Returns whether any alert dialog reference is set.
     *
     * @return true if a login, add card, incompatible card, failure or activation error dialog is set
     */
    protected boolean isShowingAlertDialog() {

        // Only references are tested, not isShowing(). The no-network dialog is left out.
        return ((mLoginAlertDialog != null) || (mAddCardAlertDialog != null) || (mIncompatibleCardAlertDialog != null)
                || (mFailureAlertDialog != null) || (mActivationErrorAlertDialog != null));
    }

    /**
     * Invoked when a user logs in or registers.
     */
    protected void onUserLoginOrRegister() {

        // Clear previous broker models.
        mDataBroker.clearModels();

        // Start network requests for offers and cards.
        startNetworkActivity();
    }

    /**
     * Invoked when a user logs out.
     */
    protected void onUserLogout() {

        // Clear previous broker models.
        mDataBroker.clearModels();

        // Start network requests for offers and cards.
        startNetworkActivity();
    }

    /**
     * Shows the specified fragment.
     *
     * @param fragment the fragment to show
     * @param animated if true, the transition to the fragment will be animated
     */
    protected void showFragment(LUBaseFragment fragment, boolean animated) {

        // Find the legend fragment.
        final LULegendFragment legendFragment = getLegendFragment();

        // Show with the proxy listener.
        if (mLegendProxyListener != null) {
            // A proxy listener, when set, takes precedence over the legend fragment.
            mLegendProxyListener.pushFragment(this, fragment, animated, false);
        }
        // Show with a legend fragment.
        else if (legendFragment != null) {
            legendFragment.pushFragment(fragment, animated, false);
        }
        // Unable to present fragment.
        else {
            // With neither a proxy nor a legend fragment the push is skipped and only an assertion
            // is logged.
            LFLog.assertFail("NCSavingsCardOffersGallery", "A valid legend fragment or proxy listener must be set");
        }
    }

    /**
     * Shows the login fragment.
     */
    protected void onShowLoginFragment() {

        // Sanity check: Only show if the fragment is not already showing.
        if (mLoginFragment != null) {
            // The reference stays set until cleanupFragments runs, so a second request logs an
            // assertion instead of pushing a duplicate.
            LFLog.assertFail("NCSavingsCardOffersGallery", "Login fragment already showing");
        } else {

            // Instantiate.
            mLoginFragment = NCLoginFragment.getInstance();
            mLoginFragment.setListener(new LoginFragmentListener());

            // Show the fragment.
            showFragment(mLoginFragment, true);
        }
    }

    /**
     * Dismisses the login fragment.
     */
    protected void onDismissLoginFragment() {

        // Dismiss if the fragment is showing.
        if (mLoginFragment != null) {

            // Find the legend fragment.
            LULegendFragment legendFragment = getLegendFragment();

            // Pop through the proxy listener.
            if (mLegendProxyListener != null) {
                // The same precedence as showFragment applies. The proxy pops one level, and the
                // legend pops back to this fragment.
                mLegendProxyListener.popFragment(this, true);
            }
            // Pop to this fragment.
            else if (legendFragment != null) {
                legendFragment.popToFragment(this, true);
            }
            // Unable to pop to fragment.
            else {
                LFLog.assertFail("NCSavingsCardOffersGallery", "Unable to dismiss fragment");
            }
        }
    }

    /**
     * Shows the "Add Card" fragment.
     */
    protected void onShowAddCardFragment() {

        // Sanity check: Only show if the fragment is not already showing.
        if (mAvailableCardsFragment != null) {
            // Same guard as the login screen; the reference is cleared only by cleanupFragments.
            LFLog.assertFail("NCSavingsCardOffersGallery", "AddCard fragment already showing");
        } else {

            // Instantiate.
            mAvailableCardsFragment = NCAvailableCardsFragment.getInstance();

            // Show the fragment.
            showFragment(mAvailableCardsFragment, true);
        }
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Data Broker Listener
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * The data broker event listener.
     */
    private class DataBrokerListener implements LBSavingsCardOffersDataBroker.Delegate {

        @Override
        public void onOfferActivated(LBSavingsCardOffersDataBroker dataBroker,
                                     LFSavingsCardActivationModel activationModel) {

            // The UI is rebuilt from the current offer before the progress view is dismissed.
            setupOfferUI(getOffer());

            LBUIUtils.dismissProgressView();
        }

        /**
         * Only the first reported error is shown. A missing model or an empty error array falls
         * back to the general failure dialog.
         */
        @Override
        public void onOfferNotActivated(LBSavingsCardOffersDataBroker dataBroker,
                                        LFSavingsCardActivationModel activationModel) {

            // Dismiss the progress dialog.
            LBUIUtils.dismissProgressView();

            // Retrieve activation errors.
            LFSavingsCardActivationModel.Error[] errors = ((activationModel != null)
                    ? activationModel.getErrors() : null);

            // Did we receive specific errors?
            if ((errors != null) && (errors.length > 0)) {

                // Show an error dialog.
                showActivationErrorDialog(errors[0]);
            } else {

                // Show general failure alert dialog.
                showFailureAlertDialog();
            }
        }

        @Override
        public void onOffersUpdated(LBSavingsCardOffersDataBroker dataBroker) {

            // Check if coupon is activated and set activation status accordingly
            // Get all activated offer models to check if the current offer is activated
            List<LFSavingsCardOfferModel> allActivatedOfferModels = mDataBroker.getAllActivatedOfferModels();
            // contains() relies on the offer model's equals(). Either branch overwrites the
            // restriction with ON_CARD or NONE, so any other restriction value is lost after a
            // refresh.
            if (allActivatedOfferModels != null && allActivatedOfferModels.contains(getOffer())) {

                    // Found a matching activated offer
                    getOffer().setRestrictions(LFSavingsCardOfferModel.Restrictions.ON_CARD);
                    setupOfferUI(getOffer());
            } else {

                    // If we didn't find an activation, set it as non-activated
                    getOffer().setRestrictions(LFSavingsCardOfferModel.Restrictions.NONE);
                    setupOfferUI(getOffer());
            }

            // Dismiss the progress dialog.
            LBUIUtils.dismissProgressView();
        }

        @Override
        public void onOffersNotUpdated(LBSavingsCardOffersDataBroker dataBroker) {

            // Dismiss the progress dialog.
            LBUIUtils.dismissProgressView();
        }
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Login Fragment Listener: NCLoginFragment.NCLoginFragmentListener
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * A listener for the {@link com.obletix.ciapp.ui.content.settings.account.NCLoginFragment}.
     */
    private class LoginFragmentListener implements NCLoginFragment.NCLoginFragmentListener {

        /**
         * Invoked when the login fragment is complete.
         *
         * @param loginFragment the login fragment
         */
        @Override
        public void onLoginFragmentComplete(NCLoginFragment loginFragment) {

            // Dismiss login fragment.
            onDismissLoginFragment();
        }
    }


    //-----------------------------------------------------------------------------------------------------------------
    // User Login/Logout Listeners
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * A listener for the user login and register events.
     */
    private class UserLoginListener implements LMEventManager.LMEventListener {

        /**
         * Event type and data are ignored, and every login or registration triggers a full reload.
         */
        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {

            // Call the user registration/login callback.
            onUserLoginOrRegister();
        }
    }

    /**
     * A listener for the user logout completed event.
     */
    private class UserLogoutListener implements LMEventManager.LMEventListener {

        /**
         * Event data is ignored, and logout clears the broker and reloads.
         */
        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {

            // Call the user logout callback.
            onUserLogout();
        }
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Alert Dialog Listeners: DialogInterface.OnClickListener and DialogInterface.OnDismissListener
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * A listener for the login alert dialog.
     */
    private class LoginAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The positive button opens the login screen. The dialog closes itself after the
            // click, and onDismiss clears the reference again.
            if (which == DialogInterface.BUTTON_POSITIVE) {

                // Show the login fragment.
                onShowLoginFragment();

                // Clear the reference to the dialog.
                mLoginAlertDialog = null;
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {

                // Cancel the dialog.
                if (isShowingAlertDialog()) {
                    mLoginAlertDialog.dismiss();
                }
                mLoginAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

            // Clear the reference to the login alert dialog.
            mLoginAlertDialog = null;
        }
    }

    /**
     * A listener for the no network alert dialog.
     */
    private class NoNetworkAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Cancel the dialog.
            if (mNoNetworkAlertDialog != null) {
                // dismiss() fires onDismiss, which also nulls the field. The null check keeps a
                // second click or late event from dereferencing null.
                mNoNetworkAlertDialog.dismiss();
                mNoNetworkAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

            // Clear reference to no network dialog.
            mNoNetworkAlertDialog = null;
        }
    }

    /**
     * A listener for the add card alert dialog.
     */
    private class AddCardAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The positive button opens the available cards screen. The dialog closes after the
            // click, and onDismiss clears the reference again.
            if (which == DialogInterface.BUTTON_POSITIVE) {

                // Show the "Add Card" UI.
                onShowAddCardFragment();

                // Clear the reference to the dialog.
                mAddCardAlertDialog = null;
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {

                // Cancel the dialog.
                if (isShowingAlertDialog()) {
                    mAddCardAlertDialog.dismiss();
                }
                mAddCardAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

            // Clear the reference to the addcard alert dialog.
            mAddCardAlertDialog = null;
        }
    }

    /**
     * A listener for the incompatible card alert dialog.
     */
    private class IncompatibleCardAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Shares the add card flow. Because onShowAddCardFragment asserts when
            // mAvailableCardsFragment is already set, the screen opens only once until
            // cleanupFragments runs.
            if (which == DialogInterface.BUTTON_POSITIVE) {

                // Show the "Add Card" UI.
                onShowAddCardFragment();

                // Clear the reference to the dialog.
                mIncompatibleCardAlertDialog = null;
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {

                // Cancel the dialog.
                if (mIncompatibleCardAlertDialog != null) {
                    mIncompatibleCardAlertDialog.dismiss();
                }
                mIncompatibleCardAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

            // Clear the reference to the incompatible card alert dialog.
            mIncompatibleCardAlertDialog = null;
        }
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Image Load Listener
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * A listener for the image cache "image ready" event.
     */
    private class ImageLoadedListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {

            // Get the url of the loaded image.
            String imageUrl = (String) eventData.get("LMImageCacheManagerImageURL");

            // Is this the right image?
            LFSavingsCardOfferModel offerModel = getOffer();
            // TextUtils.equals treats two nulls as equal and never throws. Events for other URLs
            // are ignored, and the listener stays registered until its own URL arrives.
            if (TextUtils.equals(imageUrl, offerModel.getImageUrl())) {

                // Show the loaded image.
                mPodImageView.setImageBitmap((Bitmap) eventData.get(
                        "LMImageCacheManagerImageObject"));

                // Unregister.
                LMManagerFactory.getInstance().getEventManager().unregister(
                        "LMImageCacheManagerImageReady", this);
            }
        }
    }
}
