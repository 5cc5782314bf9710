/*
 * Shows the details of one savings-card offer and lets the user add it to their card. Views bound
 * in onCreateContentView are filled by setupOfferUI whenever the offer is set or the UI is set up.
 * An image missing from the cache arrives later through an image-ready event. A tap on the button
 * runs checks for network, login, saved cards and card compatibility, and each check can show an
 * alert and stop the chain before the data broker is asked to activate the offer. Broker delegate
 * callbacks close the progress view and then re-render or show errors, login or register events
 * reload the broker, and onDestroyView tears down the broker, dialogs, fragment references and
 * image listener.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.oldschool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOfferDetailsFragment;
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.savingcard.availablecards.NCAvailableCardsFragment;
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

public class NCSavingsCardOfferDetailsOldSchoolFragment extends NCSavingsCardOfferDetailsFragment
        implements View.OnClickListener {
    /**
     * Each alert dialog field is set when its dialog is built and reset to null by that dialog's
     * click or dismiss listener, so the show methods can tell whether one is still open.
     */
    private AlertDialog mActivationErrorAlertDialog;
    private AlertDialog mAddCardAlertDialog;
    private Button mAddToCardButton;
    private NCAvailableCardsFragment mAvailableCardsFragment;
    /**
     * Created in onSetupModel and set to null in onDestroyView; onClick, startNetworkActivity and
     * the login, card and compatibility checks all dereference it, so they rely on onSetupModel
     * having run.
     */
    private LBSavingsCardOffersDataBroker mDataBroker;
    private DataBrokerListener mDataBrokerListener;
    private View mDisclaimerLayout;
    private AlertDialog mFailureAlertDialog;
    /**
     * Non-null only while waiting for an image that was not in the cache; setupOfferUI and
     * onDestroyView unregister it before dropping it.
     */
    private ImageLoadedListener mImageLoadListener;
    private AlertDialog mIncompatibleCardAlertDialog;
    private AlertDialog mLoginAlertDialog;
    /**
     * Also acts as a guard: onShowLoginFragment refuses to push a second login screen while this
     * is set.
     */
    private NCLoginFragment mLoginFragment;
    private AlertDialog mNoNetworkAlertDialog;
    private TextView mPodDisclaimer;
    private TextView mPodExpiration;
    private ImageView mPodImageView;
    private TextView mPodL1;
    private TextView mPodRedemption;
    private TextView mPodStores1;
    private TextView mPodStores2;
    private TextView mPodSubtitle;
    private TextView mPodTitle;
    private View mRedemptionLayout;
    private View mStoresLayout;
    /**
     * The same instance must be passed to unregister as to register, so it is kept until
     * onUnregisterEvents.
     */
    private UserLoginListener mUserLoginListener;

    public void onRestoreLegendStack(LULegendFragment legendFragment,
                                     LUBaseFragment fragmentAboveInLegendStack) {
    }

    /**
     * Only the primary title is set; onRestoreLegendStack leaves the legend unchanged.
     */
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment bottomFragment) {
        legendFragment.setPrimaryTitle(getString(R.string.nc_savingscard_offer_details_oldschool_fragment_title));
    }

    /**
     * Binds every view once; setupOfferUI checks mAddToCardButton for null to tell whether this
     * binding has happened yet.
     */
    protected View onCreateContentView(LayoutInflater inflator, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflator.inflate(R.layout.nc_savingscard_offer_details_oldschool_fragment, parent, false);
        mPodTitle = (TextView) view.findViewById(R.id.pod_title);
        mPodSubtitle = (TextView) view.findViewById(R.id.pod_subtitle);
        mPodL1 = (TextView) view.findViewById(R.id.pod_l1);
        mPodExpiration = (TextView) view.findViewById(R.id.pod_expiration);
        mPodImageView = (ImageView) view.findViewById(R.id.pod_image);
        mPodDisclaimer = (TextView) view.findViewById(R.id.pod_disclaimer);
        mPodRedemption = (TextView) view.findViewById(R.id.pod_redemption);
        mPodStores1 = (TextView) view.findViewById(R.id.pod_stores1);
        mPodStores2 = (TextView) view.findViewById(R.id.pod_stores2);
        mDisclaimerLayout = view.findViewById(R.id.disclaimer_layout);
        mRedemptionLayout = view.findViewById(R.id.redemption_layout);
        mStoresLayout = view.findViewById(R.id.stores_layout);
        mAddToCardButton = (Button) view.findViewById(R.id.button);
        return view;
    }

    /**
     * A new broker is made for each view, and its delegate is removed again in onDestroyView so no
     * callback reaches a destroyed view.
     */
    protected void onSetupModel() {
        mDataBrokerListener = new DataBrokerListener();
        mDataBroker = new LBSavingsCardOffersDataBroker();
        mDataBroker.setDelegate(mDataBrokerListener);
        mDataBroker.setupModel();
    }

    /**
     * Nothing later in this class makes the button visible again, so once hidden it stays hidden
     * for the life of this view.
     */
    protected void onSetupUI() {
        LFSavingsCardOfferModel offer = getOffer();
        if ((offer != null) && (offer.getRestrictions() != LFSavingsCardOfferModel.Restrictions.NONE)) {
            // Any restriction other than NONE, including null, hides the button.
            mAddToCardButton.setVisibility(View.GONE);
        }
        setupOfferUI(offer);
    }

    protected void onRestoreFragmentState(Bundle savedInstanceState) {
    }

    /**
     * Login and register both lead to onUserLoginOrRegister, which clears the broker models and
     * loads them again.
     */
    protected void onRegisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        mUserLoginListener = new UserLoginListener();
        eventManager.register("event.account.user.login", mUserLoginListener);
        eventManager.register("event.account.user.register", mUserLoginListener);
    }

    protected void onSetupCompleted() {
    }

    /**
     * Dropping the fragment references lets onShowLoginFragment and onShowAddCardFragment push new
     * instances later without their already-showing guards firing.
     */
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        cleanupFragments();
    }

    /**
     * Unregistering must come before the field is set to null, or the event manager would be
     * handed null instead of the listener.
     */
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.unregister("event.account.user.login", mUserLoginListener);
        eventManager.unregister("event.account.user.register", mUserLoginListener);

        mUserLoginListener = null;
    }

    /**
     * Re-renders at once; if the views are not bound yet setupOfferUI returns early, and onSetupUI
     * renders whatever getOffer() returns once they are.
     */
    public void setOffer(LFSavingsCardOfferModel offer) {
        super.setOffer(offer);
        setupOfferUI(offer);
    }

    /**
     * Fills every section of the layout from the offer and also hooks the button to onClick; it
     * can run many times for one view (onSetupUI, setOffer, activation and update callbacks), so
     * each section is reset as well as filled.
     */
    protected void setupOfferUI(LFSavingsCardOfferModel offer) {
        if ((offer == null) || (mAddToCardButton == null)) {
            return;
        }
        this.mPodTitle.setText(offer.getSavingsSummary());
        this.mPodSubtitle.setText(offer.getProductSummary());
        this.mPodL1.setText(offer.getLongDescription());

        // The use-by prefix and the invalid-date text are passed in from resources, so the wording
        // of the expiration line lives in the app strings.
        String expirationDate = LBOfferUtils.getFormattedExpirationDate(LFDateUtils.getFourDigitYearDateFormat(getContext()),
                offer, getResources().getString(R.string.nc_fragment_use_by_date_prefix), null,
                getResources().getString(R.string.nc_fragment_exp_date_invalid));
        this.mPodExpiration.setText(expirationDate);

        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // A listener left over from an earlier offer is dropped first, so at most one listener is
        // ever waiting and it waits for the current URL.
        if (mImageLoadListener != null) {
            eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
        String imageUrl = offer.getImageUrl();
        if (imageUrl != null) {
            LMImageCacheManager imageCacheManager = LMManagerFactory.getInstance().getImageCacheManager();
            Bitmap bitmap = imageCacheManager.loadDynamicCacheImage(imageUrl);
            // On a cache hit the bitmap is set now; on a miss the previous bitmap stays in the
            // view until ImageLoadedListener receives the matching image.
            if (bitmap != null) {
                this.mPodImageView.setImageBitmap(bitmap);
            } else {
                mImageLoadListener = new ImageLoadedListener();
                eventManager.register("LMImageCacheManagerImageReady", mImageLoadListener);
            }
        } else {
            // An offer with no image URL clears the picture so an earlier offer's image is not
            // left on screen.
            this.mPodImageView.setImageBitmap(null);
        }
        assignAvailableStores(offer);
        String redemption = offer.getRedemptionText();
        if (redemption != null) {
            // Sections are shown or hidden to match the offer.
            mRedemptionLayout.setVisibility(View.VISIBLE);
            this.mPodRedemption.setText(redemption);
        } else {
            mRedemptionLayout.setVisibility(View.GONE);
        }
        String disclaimer = offer.getDisclaimer();
        if (disclaimer != null) {
            mDisclaimerLayout.setVisibility(View.VISIBLE);
            this.mPodDisclaimer.setText(disclaimer);
        } else {
            mDisclaimerLayout.setVisibility(View.GONE);
        }
        // Text and click listener are set again on each render; whether the button is visible is
        // decided only in onSetupUI.
        this.mAddToCardButton.setText(R.string.nc_savingscard_offer_details_oldschool_fragment_button_add);
        this.mAddToCardButton.setOnClickListener(this);

        // Recorded on every call, so a re-render after activation or an offers update records the
        // visit again.
        LBAnalyticsManager.getInstance().recordEvent("s2c.Visit.detail");
    }

    /**
     * Expects a non-null merchant list on the offer, since it is iterated directly; an empty list
     * hides the whole stores section.
     */
    protected void assignAvailableStores(LFSavingsCardOfferModel offer) {
        StringBuilder storesList1 = new StringBuilder();
        StringBuilder storesList2 = new StringBuilder();
        List<String> names = new ArrayList<String>();
        for (LFMerchantModel merchant : offer.getMerchants()) {
            names.add(merchant.getMerchantName());
        }
        Collections.sort(names);
        // Sorted merchant names are split over two columns, the first one taking the extra name
        int i = 0;
        // Example: five names give max 4 and max / 2 = 2, so indices 0 to 2 go to column one and 3
        // to 4 to column two; four names give max 3 and max / 2 = 1, a 2 and 2 split; with no
        // names max is -1 and the loop does not run.
        for (int max = names.size() - 1; i <= max; i++) {
            if (i <= max / 2) {
                storesList1.append(names.get(i));
                storesList1.append('\n');
            } else {
                storesList2.append(names.get(i));
                storesList2.append('\n');
            }
        }
        // Each name is followed by a newline, so the last one is cut off; column one is empty only
        // when there are no merchants, which is why it alone decides the section's visibility.
        if (storesList1.length() > 0) {
            storesList1.setLength(storesList1.length() - 1);
            this.mPodStores1.setText(storesList1.toString());
            mStoresLayout.setVisibility(View.VISIBLE);
        } else {
            mStoresLayout.setVisibility(View.GONE);
        }
        if (storesList2.length() > 0) {
            storesList2.setLength(storesList2.length() - 1);
            this.mPodStores2.setText(storesList2.toString());
        } else {
            // Cleared so names from a previous offer do not stay in the second column when the new
            // list fits in the first.
            this.mPodStores2.setText("");
        }
    }

    /**
     * With no network only the alert is shown; otherwise the progress title says refreshing when
     * the broker already holds categorized models and loading when it does not, and the progress
     * view is closed by DataBrokerListener when the update succeeds or fails.
     */
    protected void startNetworkActivity() {
        LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
        if (!reachabilityManager.isActiveNetworkReachable()) {
            showNoNetworkAlertDialog();
        } else {
            List<LFOfferCategoryModel> categorizedModels = mDataBroker.getCategorizedOfferModels();
            String progressTitle;
            if (categorizedModels != null) {
                progressTitle = getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_progress_title_refreshing);
            } else {
                progressTitle = getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_progress_title_loading);
            }
            LBUIUtils.showProgressView(progressTitle, getActivity());
            mDataBroker.startModelUpdate();
        }
    }

    /**
     * The delegate is detached first so a late broker callback cannot re-render or open dialogs on
     * a view that is going away; the progress view is closed in case a request was still running.
     */
    public void onDestroyView() {
        mDataBroker.setDelegate(null);
        mDataBroker = null;
        mDataBrokerListener = null;

        cleanupDialogs();
        cleanupFragments();
        if (mImageLoadListener != null) {
            LMManagerFactory.getInstance().getEventManager().unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
        LBUIUtils.dismissProgressView();
        super.onDestroyView();
    }

    /**
     * Each dialog is dismissed only if it is on screen, but every field is set to null either way.
     */
    private void cleanupDialogs() {
        if ((mLoginAlertDialog != null) && (mLoginAlertDialog.isShowing())) {
            mLoginAlertDialog.dismiss();
        }
        mLoginAlertDialog = null;

        if ((mActivationErrorAlertDialog != null) && (mActivationErrorAlertDialog.isShowing())) {
            mActivationErrorAlertDialog.dismiss();
        }
        mActivationErrorAlertDialog = null;

        if ((mAddCardAlertDialog != null) && (mAddCardAlertDialog.isShowing())) {
            mAddCardAlertDialog.dismiss();
        }
        mAddCardAlertDialog = null;
        if ((mFailureAlertDialog != null) && (mFailureAlertDialog.isShowing())) {
            mFailureAlertDialog.dismiss();
        }
        mFailureAlertDialog = null;
        if ((mIncompatibleCardAlertDialog != null) && (mIncompatibleCardAlertDialog.isShowing())) {
            mIncompatibleCardAlertDialog.dismiss();
        }
        mIncompatibleCardAlertDialog = null;
        if ((mNoNetworkAlertDialog != null) && (mNoNetworkAlertDialog.isShowing())) {
            mNoNetworkAlertDialog.dismiss();
        }
        mNoNetworkAlertDialog = null;
    }

    /**
     * Clearing the login fragment's listener stops its completion callback from reaching this
     * fragment after it is gone.
     */
    private void cleanupFragments() {
        if (mLoginFragment != null) {
            mLoginFragment.setListener(null);
            mLoginFragment = null;
        }
        mAvailableCardsFragment = null;
    }

    /**
     * Checks run in a fixed order: network, then restrictions, login, saved cards and card
     * compatibility, and the first failing check stops the chain. Only null or NONE restrictions
     * go on to the login check. Each show method returns true when its dialog is shown or already
     * open, and the tracking label records which check stopped the add.
     */
    public void onClick(View v) {
        LFSavingsCardOfferModel.Restrictions restrictions;
        LMReachabilityManager reachabilityManager;
        reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
        if (!reachabilityManager.isActiveNetworkReachable()) {
            showNoNetworkAlertDialog();
            return;
        }
        LFSavingsCardOfferModel offer = getOffer();
        restrictions = offer.getRestrictions();
        if ((restrictions == null) || (restrictions == LFSavingsCardOfferModel.Restrictions.NONE)) {
            if (showLoginAlertDialog()) {
                NCTrackingUtils.trackCouponAddedToCard(offer, "noaccount", true);
            } else if (showAddCardAlertDialog()) {
                NCTrackingUtils.trackCouponAddedToCard(offer, "nocards", true);
            } else if (showIncompatibleCardAlertDialog(offer)) {
                NCTrackingUtils.trackCouponAddedToCard(offer, "nocardforstore", true);
            } else if (mDataBroker.startActivateOffer(offer)) {
                NCTrackingUtils.trackCouponAddedToCard(offer, "", true);
                LBUIUtils.showProgressView(getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_activating_coupon),
                        getActivity());
            }
        }
    }

    /**
     * The merchant names of the offer are put into the message so the user sees which stores'
     * cards are needed.
     */
    protected String getIncompatibleCardsMessage(LFSavingsCardOfferModel offer) {
        return getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_incompatible_card_alert_message,
                LBOfferUtils.getSavingsCardOfferMerchantNames(offer));
    }

    /**
     * Tests only whether the fields are non-null, not whether the dialogs are on screen, and
     * leaves out the no-network dialog.
     */
    protected boolean isShowingAlertDialog() {
        return (mLoginAlertDialog != null) || (mAddCardAlertDialog != null)
                || (mIncompatibleCardAlertDialog != null) || (mFailureAlertDialog != null)
                || (mActivationErrorAlertDialog != null);
    }

    /**
     * Unlike the other show methods this returns nothing and logs an assertion if the dialog is
     * already on screen, since a second one would be stacked over it.
     */
    protected void showNoNetworkAlertDialog() {
        if ((mNoNetworkAlertDialog != null) && (mNoNetworkAlertDialog.isShowing())) {
            LFLog.assertFail("NCCardLinkedOffersGallery", "NoNetwork alert dialog is already showing");
            return;
        }
        NoNetworkAlertDialogListener dialogListener = new NoNetworkAlertDialogListener();
        mNoNetworkAlertDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_link_card_alert_title)
                .setMessage(R.string.nc_savingscard_offers_oldschool_fragment_msg_no_network)
                .setPositiveButton(R.string.lu_dialog_button_ok, dialogListener).create();
        mNoNetworkAlertDialog.setOnDismissListener(dialogListener);
        mNoNetworkAlertDialog.show();
    }

    /**
     * Returns false for a logged-in user so onClick moves on; it returns true both when it builds
     * the dialog and when one is already showing, so repeated taps do not stack dialogs.
     */
    protected boolean showLoginAlertDialog() {
        LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();
        boolean isLoggedIn = accountManager.isLoggedIn();
        if (isLoggedIn) {
            return false;
        }
        if ((mLoginAlertDialog != null) && (mLoginAlertDialog.isShowing())) {
            return true;
        }
        LoginAlertDialogListener dialogListener = new LoginAlertDialogListener();
        mLoginAlertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_login_alert_title)
                .setMessage(R.string.nc_savingscard_offers_gallery_oldschool_fragment_login_alert_message)
                .setPositiveButton(R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_login, dialogListener)
                .setNegativeButton(R.string.lu_dialog_button_cancel, dialogListener).create();
        mLoginAlertDialog.setOnDismissListener(dialogListener);
        mLoginAlertDialog.show();
        return true;
    }

    /**
     * A null list counts as empty here, so a user whose cards have not been loaded also gets the
     * add-card prompt.
     */
    protected boolean showAddCardAlertDialog() {
        List<LFSavingsCardModel> userCardModels = mDataBroker.getUserCardModels();
        boolean isEmpty = CollectionUtils.isEmpty(userCardModels);
        if (!isEmpty) {
            return false;
        }
        if ((mAddCardAlertDialog != null) && (mAddCardAlertDialog.isShowing())) {
            return true;
        }
        AddCardAlertDialogListener dialogListener = new AddCardAlertDialogListener();
        mAddCardAlertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_add_card_alert_title)
                .setMessage(R.string.nc_savingscard_offers_gallery_oldschool_fragment_add_card_alert_message)
                .setPositiveButton(R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_add_card, dialogListener)
                .setNegativeButton(R.string.lu_dialog_button_cancel, dialogListener).create();
        mAddCardAlertDialog.setOnDismissListener(dialogListener);
        mAddCardAlertDialog.show();
        return true;
    }

    /**
     * Always returns true, so when showIncompatibleCardAlertDialog falls back to this dialog
     * onClick still stops its chain.
     */
    protected boolean showFailureAlertDialog() {
        if ((mFailureAlertDialog != null) && (mFailureAlertDialog.isShowing())) {
            return true;
        }
        mFailureAlertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_title)
                .setMessage(R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_message)
                .setNegativeButton(R.string.lu_dialog_button_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mFailureAlertDialog = null;
                    }
                }).create();
        mFailureAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mFailureAlertDialog = null;
            }
        });
        mFailureAlertDialog.show();

        return true;
    }

    /**
     * Shows only the reason of the error passed in; a second error while one dialog is open is
     * dropped.
     */
    protected void showActivationErrorDialog(LFSavingsCardActivationModel.Error error) {
        if ((mActivationErrorAlertDialog != null) && (mActivationErrorAlertDialog.isShowing())) {
            return;
        }
        String errorMessage = getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_activation_error_alert_message,
                error.getReason());
        mActivationErrorAlertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_title)
                .setMessage(errorMessage)
                .setNegativeButton(R.string.lu_dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mActivationErrorAlertDialog = null;
                    }
                }).create();
        mActivationErrorAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mActivationErrorAlertDialog = null;
            }
        });
        mActivationErrorAlertDialog.show();
    }

    /**
     * Returns false when the broker says one of the user's cards can take the offer; when no
     * message can be built, it shows the generic failure dialog instead.
     */
    protected boolean showIncompatibleCardAlertDialog(LFSavingsCardOfferModel offer) {
        boolean canActivate = mDataBroker.userCanActivateOffer(offer);
        if (canActivate) {
            return false;
        }
        if ((mIncompatibleCardAlertDialog != null) && (mIncompatibleCardAlertDialog.isShowing())) {
            return true;
        }
        String message = getIncompatibleCardsMessage(offer);
        if (message == null) {
            return showFailureAlertDialog();
        }
        IncompatibleCardAlertDialogListener dialogListener = new IncompatibleCardAlertDialogListener();
        mIncompatibleCardAlertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_incompatible_card_alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_add_card, dialogListener)
                .setNegativeButton(R.string.lu_dialog_button_cancel, dialogListener).create();
        mIncompatibleCardAlertDialog.setOnDismissListener(dialogListener);
        mIncompatibleCardAlertDialog.show();
        return true;
    }

    /**
     * Models are cleared before reloading, so startNetworkActivity picks its progress title from
     * the cleared state and the user's new account data is fetched.
     */
    protected void onUserLoginOrRegister() {
        mDataBroker.clearModels();
        startNetworkActivity();
    }

    /**
     * A proxy listener, when set, takes priority over the legend fragment for pushing the new
     * screen.
     */
    protected void showFragment(LUBaseFragment fragment, boolean pushStack) {
        LULegendFragment legendFragment = getLegendFragment();
        if (mLegendProxyListener != null) {
            mLegendProxyListener.pushFragment(this, fragment, pushStack, false);
        } else if (legendFragment != null) {
            legendFragment.pushFragment(fragment, pushStack, false);
        } else {
            LFLog.assertFail("NCSavingsCardOffersGallery", "A valid legend fragment or proxy listener must be set");
        }
    }

    /**
     * The new login fragment's listener sends completion back to onDismissLoginFragment, which
     * pops back to this screen.
     */
    protected void onShowLoginFragment() {
        if (mLoginFragment != null) {
            LFLog.assertFail("NCSavingsCardOffersGallery", "Login fragment already showing");
            return;
        }
        mLoginFragment = NCLoginFragment.getInstance();
        mLoginFragment.setListener(new LoginFragmentListener());
        showFragment(mLoginFragment, true);
    }

    /**
     * Does nothing when no login fragment was pushed from here; the proxy pops one level, while
     * the legend pops back to this fragment.
     */
    protected void onDismissLoginFragment() {
        if (mLoginFragment != null) {
            LULegendFragment legendFragment = getLegendFragment();
            if (mLegendProxyListener != null) {
                mLegendProxyListener.popFragment(this, true);
            } else if (legendFragment != null) {
                legendFragment.popToFragment(this, true);
            } else {
                LFLog.assertFail("NCSavingsCardOffersGallery", "Unable to dismiss fragment");
            }
        }
    }

    /**
     * The available-cards screen is reached from both the add-card and the incompatible-card
     * dialogs.
     */
    protected void onShowAddCardFragment() {
        if (mAvailableCardsFragment != null) {
            LFLog.assertFail("NCSavingsCardOffersGallery", "AddCard fragment already showing");
            return;
        }
        mAvailableCardsFragment = NCAvailableCardsFragment.getInstance();
        showFragment(mAvailableCardsFragment, true);
    }

    /**
     * Every image-ready event reaches this listener, so it compares the event's URL with the
     * current offer's URL and unregisters itself only after the matching image is set.
     */
    private class ImageLoadedListener implements LMEventManager.LMEventListener {
        public void onEvent(String eventType, Map<String, Object> event) {
            String imageKey = (String) event.get("LMImageCacheManagerImageURL");
            LFSavingsCardOfferModel offer = getOffer();
            if (TextUtils.equals(imageKey, offer.getImageUrl())) {
                mPodImageView.setImageBitmap((Bitmap) event.get("LMImageCacheManagerImageObject"));
                LMManagerFactory.getInstance().getEventManager().unregister("LMImageCacheManagerImageReady", this);
            }
        }
    }

    /**
     * Every callback closes the progress view, whether it was opened for activation or for a model
     * update.
     */
    private class DataBrokerListener implements LBSavingsCardOffersDataBroker.Delegate {
        public void onOfferActivated(LBSavingsCardOffersDataBroker dataBroker,
                                     LFSavingsCardActivationModel activationModel) {
            // Re-renders from getOffer() so the view matches the offer after it is activated.
            setupOfferUI(getOffer());
            LBUIUtils.dismissProgressView();
        }

        public void onOfferNotActivated(LBSavingsCardOffersDataBroker dataBroker,
                                        LFSavingsCardActivationModel activationModel) {
            LBUIUtils.dismissProgressView();
            // A null model or an empty error array falls back to the generic failure dialog;
            // otherwise only the first error is shown.
            LFSavingsCardActivationModel.Error[] errors = activationModel != null ? activationModel.getErrors() : null;
            if ((errors == null) || (errors.length <= 0)) {
                showFailureAlertDialog();
                return;
            }
            showActivationErrorDialog(errors[0]);
        }

        public void onOffersUpdated(LBSavingsCardOffersDataBroker dataBroker) {
            // If the current offer is among the activated ones (by the list's contains check), it
            // is marked ON_CARD before the re-render so the model reflects the card state.
            List<LFSavingsCardOfferModel> activatedOfferModels = mDataBroker.getAllActivatedOfferModels();
            if ((activatedOfferModels != null) && (activatedOfferModels.contains(getOffer()))) {
                getOffer().setRestrictions(LFSavingsCardOfferModel.Restrictions.ON_CARD);
                setupOfferUI(getOffer());
            }
            LBUIUtils.dismissProgressView();
        }

        public void onOffersNotUpdated(LBSavingsCardOffersDataBroker dataBroker) {
            LBUIUtils.dismissProgressView();
        }
    }

    /**
     * The positive button opens the available-cards screen; the negative button dismisses the
     * dialog if the field is still set; both, like onDismiss, reset the field.
     */
    private class IncompatibleCardAlertDialogListener
            implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onShowAddCardFragment();
                mIncompatibleCardAlertDialog = null;
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                if (mIncompatibleCardAlertDialog != null) {
                    mIncompatibleCardAlertDialog.dismiss();
                }
                mIncompatibleCardAlertDialog = null;
            }
        }

        public void onDismiss(DialogInterface dialog) {
            mIncompatibleCardAlertDialog = null;
        }
    }

    /**
     * Same pattern as the incompatible-card listener; the negative button dismisses only while
     * isShowingAlertDialog reports some open dialog field.
     */
    private class AddCardAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onShowAddCardFragment();
                mAddCardAlertDialog = null;
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                if (isShowingAlertDialog()) {
                    mAddCardAlertDialog.dismiss();
                }
                mAddCardAlertDialog = null;
            }
        }

        public void onDismiss(DialogInterface dialog) {
            mAddCardAlertDialog = null;
        }
    }

    /**
     * The single OK button dismisses the dialog, and the dismiss callback resets the field again,
     * which does no harm.
     */
    private class NoNetworkAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        public void onClick(DialogInterface dialog, int which) {
            if (mNoNetworkAlertDialog != null) {
                mNoNetworkAlertDialog.dismiss();
                mNoNetworkAlertDialog = null;
            }
        }

        public void onDismiss(DialogInterface dialog) {
            mNoNetworkAlertDialog = null;
        }
    }

    /**
     * The positive button pushes the login screen; the negative button and any dismiss reset the
     * field so a later tap can show the prompt again.
     */
    private class LoginAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onShowLoginFragment();
                mLoginAlertDialog = null;
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                if (isShowingAlertDialog()) {
                    mLoginAlertDialog.dismiss();
                }
                mLoginAlertDialog = null;
            }
        }

        public void onDismiss(DialogInterface dialog) {
            mLoginAlertDialog = null;
        }
    }

    /**
     * Completion of the login screen only pops it; reloading after login is driven separately by
     * the login and register events.
     */
    private class LoginFragmentListener implements NCLoginFragment.NCLoginFragmentListener {
        public void onLoginFragmentComplete(NCLoginFragment fragment) {
            onDismissLoginFragment();
        }
    }

    /**
     * The event type and data are ignored; both registered events trigger the same reload.
     */
    private class UserLoginListener implements LMEventManager.LMEventListener {
        public void onEvent(String eventType, Map<String, Object> data) {
            onUserLoginOrRegister();
        }
    }
}
