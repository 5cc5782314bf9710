/*
 * Shows one savings-card offer as a pod-style detail screen and lets the user add it to their
 * card. onCreateContentView binds the views, and onSetupModel creates the offers data broker,
 * whose results come back through DataBrokerListener. setupOfferUI redraws every field from an
 * offer whenever the offer is set, refreshed or activated. A tap on the pod button walks a chain
 * of checks: network, already added, login, having a card and card compatibility. Each failed
 * check opens its own dialog, whose field stays non-null while it is open, and activation starts
 * only when every check passes; account events clear and reload the broker, and onDestroyView
 * detaches the broker, image listener, dialogs and child fragments.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.zurbredo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBSavingsCardOffersDataBroker;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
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
 * Reads the offer through getOffer and stores it through the inherited setOffer, and is itself the
 * click listener for the pod button.
 */
public class NCSavingsCardOfferDetailsZurbRedoFragment extends NCSavingsCardOfferDetailsFragment
        implements View.OnClickListener
{
    //-------------------------------------------------------------------------
    // Delegate Callbacks
    //-------------------------------------------------------------------------

    @Override
    public void onRestoreLegendStack(final LULegendFragment legendFragment, final LUBaseFragment fragmentAboveInLegendStack)
    {
    }

    /**
     * Only the legend's primary title is set; nothing else in the legend is changed here.
     */
    @Override
    public void onSetupLegend(final LULegendFragment legendFragment, final LUBaseFragment topFragment)
    {
        legendFragment.setPrimaryTitle(getString(R.string.nc_savingscard_offer_details_podstyle_fragment_title));
    }

    @Override
    protected void onRestoreFragmentState(final Bundle savedInstanceState)
    {
    }

    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState)
    {
        // All view fields are bound here, and setupOfferUI checks mPodTitle for null, so an offer
        // set before this runs is not drawn until setupOfferUI is called again after the views
        // exist.
        final View rootView = inflater.inflate(R.layout.nc_savingscard_offer_details_zurbredo_fragment, parent, false);

        mPodTitle = (TextView)rootView.findViewById(R.id.pod_title);
        mPodSubtitle = (TextView)rootView.findViewById(R.id.pod_subtitle);
        mPodL1 = (TextView)rootView.findViewById(R.id.pod_l1);
        mPodExpiration = (TextView)rootView.findViewById(R.id.pod_expiration);
        mPodImageView = (ImageView)rootView.findViewById(R.id.pod_primary_image);

        mPodDisclaimer = (TextView)rootView.findViewById(R.id.pod_disclaimer);
        mPodDisclaimerLabel = (TextView)rootView.findViewById(R.id.pod_disclaimer_label);
        mPodRedemption = (TextView)rootView.findViewById(R.id.pod_redemption);
        mPodRedemptionLabel = (TextView)rootView.findViewById(R.id.pod_redemption_label);
        mPodBackground = rootView.findViewById(R.id.pod_background);
        mPodStores1 = (TextView)rootView.findViewById(R.id.pod_stores1);
        mPodStores2 = (TextView)rootView.findViewById(R.id.pod_stores2);
        mPodStoresLabel = (TextView)rootView.findViewById(R.id.pod_stores_label);
        mPodDisclaimerLayout = rootView.findViewById(R.id.pod_disclaimer_layout);
        mPodRedemptionLayout = (LinearLayout)rootView.findViewById(R.id.pod_redemption_layout);
        mPodStoresLayout = (LinearLayout)rootView.findViewById(R.id.pod_stores_layout);

        mPodButton = (TextView)rootView.findViewById(R.id.pod_button);
        mPodActionBackground = rootView.findViewById(R.id.pod_action_background);

        return rootView;
    }

    @Override
    protected void onSetupModel()
    {
        // Setting the delegate before setupModel means any callback raised from setupModel already
        // reaches DataBrokerListener.
        mDataBrokerListener = new DataBrokerListener();
        mDataBroker = new LBSavingsCardOffersDataBroker();
        mDataBroker.setDelegate(mDataBrokerListener);
        mDataBroker.setupModel();
    }

    @Override
    protected void onSetupUI()
    {
        final LFSavingsCardOfferModel offer = getOffer();

        // Draws the stored offer, then records one detail-visit analytics event each time setup
        // runs.
        setupOfferUI(offer);

        LBAnalyticsManager.getInstance().recordEvent("s2c.Visit.detail");
    }

    @Override
    protected void onSetupCompleted()
    {
        // No op
    }

    @Override
    protected void onRegisterEvents()
    {
        final LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        mUserLoginListener = new UserLoginListener();
        mUserLogoutListener = new UserLogoutListener();
        // Login and register share one listener instance, so both lead to onUserLoginOrRegister.
        eventManager.register("event.account.user.login", mUserLoginListener);
        eventManager.register("event.account.user.register", mUserLoginListener);
        eventManager.register("event.account.user.logout.completed", mUserLogoutListener);
    }

    @Override
    protected void onUnregisterEvents()
    {
        final LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        // The same instances created in onRegisterEvents must be passed here, which is why the
        // fields are nulled only after unregistering.
        eventManager.unregister("event.account.user.login", mUserLoginListener);
        eventManager.unregister("event.account.user.register", mUserLoginListener);
        eventManager.unregister("event.account.user.logout.completed", mUserLogoutListener);

        mUserLoginListener = null;
        mUserLogoutListener = null;
    }

    @Override
    public void onDestroyView()
    {
        // Clean up the data broker first, and remove the delegate to prevent any callbacks
        mDataBroker.setDelegate(null);
        mDataBroker = null;
        mDataBrokerListener = null;

        // An image listener exists only after an uncached image was requested; unregistering it
        // stops a late image event from touching mPodImageView after the view is gone.
        if (mImageLoadListener != null)
        {
            LMManagerFactory.getInstance().getEventManager()
                    .unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }

        // Remove any listeners or dialogs first to prevent callbacks
        cleanupDialogs();

        // Now clean any fragments that require cleanup (such as listener callbacks)
        cleanupFragments();

        // Finally, clean up the progress view
        LBUIUtils.dismissProgressView();

        super.onDestroyView();
    }

    @Override
    public void onPopToTopByLegend(final LULegendFragment legendFragment)
    {
        // Dropping the child fragment references lets onShowLoginFragment and
        // onShowAddCardFragment push new ones later, since both refuse while their field is set.
        cleanupFragments();
    }

    /**
     * Dismisses each dialog that is still showing and nulls all six fields, so no dialog outlives
     * the view and isShowingAlertDialog reports none afterwards.
     */
    private void cleanupDialogs()
    {
        if (mLoginAlertDialog != null && mLoginAlertDialog.isShowing())
        {
            mLoginAlertDialog.dismiss();
        }
        mLoginAlertDialog = null;

        if (mActivationErrorAlertDialog != null && mActivationErrorAlertDialog.isShowing())
        {
            mActivationErrorAlertDialog.dismiss();
        }
        mActivationErrorAlertDialog = null;

        if (mAddCardAlertDialog != null && mAddCardAlertDialog.isShowing())
        {
            mAddCardAlertDialog.dismiss();
        }
        mAddCardAlertDialog = null;

        if (mFailureAlertDialog != null && mFailureAlertDialog.isShowing())
        {
            mFailureAlertDialog.dismiss();
        }
        mFailureAlertDialog = null;

        if (mIncompatibleCardAlertDialog != null && mIncompatibleCardAlertDialog.isShowing())
        {
            mIncompatibleCardAlertDialog.dismiss();
        }
        mIncompatibleCardAlertDialog = null;

        if (mNoNetworkAlertDialog != null && mNoNetworkAlertDialog.isShowing())
        {
            mNoNetworkAlertDialog.dismiss();
        }
        mNoNetworkAlertDialog = null;
    }

    private void cleanupFragments()
    {
        if (mLoginFragment != null)
        {
            // The login fragment's listener is cleared first, so its completion callback can no
            // longer call onDismissLoginFragment on this fragment.
            mLoginFragment.setListener(null);
            mLoginFragment = null;
        }

        // The available-cards fragment was given no listener, so only the reference is dropped.
        mAvailableCardsFragment = null;
    }

    @Override
    public void setOffer(final LFSavingsCardOfferModel offerModel)
    {
        // The offer is stored in the base class first because later redraws and the listeners read
        // it back through getOffer; the redraw itself does nothing while the views are not yet
        // bound.
        super.setOffer(offerModel);

        setupOfferUI(offerModel);
    }

    protected void startNetworkActivity()
    {
        final LMReachabilityManager rManager = LMManagerFactory.getInstance().getReachabilityManager();

        // Without a reachable network only the no-network dialog is shown and no update starts, so
        // no progress view is left waiting.
        if (!rManager.isActiveNetworkReachable())
        {
            showNoNetworkAlertDialog();
        }
        else
        {
            // A non-null categorized list means offers were loaded before, so the progress title
            // says refreshing; null gives the loading title.
            final List<LFOfferCategoryModel> categoryModels = mDataBroker.getCategorizedOfferModels();
            final String progressMessage = (categoryModels != null)
                    ? getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_progress_title_refreshing) : getString(
                    R.string.nc_savingscard_offers_gallery_oldschool_fragment_progress_title_loading);

            LBUIUtils.showProgressView(progressMessage, getActivity());

            // The outcome arrives through onOffersUpdated or onOffersNotUpdated, and both dismiss
            // the progress view shown above.
            mDataBroker.startModelUpdate();
        }
    }

    /**
     * Redraws the whole pod from the given offer and may run many times (setup, setOffer,
     * activation, refresh); a null offer, or views not yet bound, leaves the screen unchanged.
     */
    protected void setupOfferUI(final LFSavingsCardOfferModel offer)
    {
        if (offer != null && mPodTitle != null)
        {
            mPodTitle.setText(offer.getSavingsSummary());
            mPodSubtitle.setText(offer.getProductSummary());
            mPodL1.setText(offer.getLongDescription());

            final String expirationText = LBOfferUtils
                    .getFormattedExpirationDate(LFDateUtils.getFourDigitYearDateFormat(getContext()), offer,
                                                getResources().getString(R.string.nc_fragment_use_by_date_prefix), null,
                                                getResources().getString(R.string.nc_fragment_exp_date_invalid));
            mPodExpiration.setText(expirationText);

            final LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

            // Any listener left from an earlier call is removed first, so at most one image
            // listener is registered at a time.
            if (mImageLoadListener != null)
            {
                eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
                mImageLoadListener = null;
            }

            String imageUrl = offer.getImageUrl();

            if (imageUrl != null)
            {
                final LMImageCacheManager imageManager = LMManagerFactory.getInstance().getImageCacheManager();
                final Bitmap cachedBitmap = imageManager.loadDynamicCacheImage(imageUrl);

                // A cache hit is shown at once; on a miss the listener waits for the image cache's
                // ready event, and the image view keeps whatever it showed before until then.
                if (cachedBitmap != null)
                {
                    mPodImageView.setImageBitmap(cachedBitmap);
                }
                else
                {
                    mImageLoadListener = new ImageLoadedListener();

                    eventManager.register("LMImageCacheManagerImageReady", mImageLoadListener);
                }
            }
            else
            {
                // With no URL the image is cleared so a previous offer's picture does not remain.
                mPodImageView.setImageBitmap(null);
            }

            // This runs before the merchant-count check because it may set the stores layout
            // VISIBLE, and the check below may then hide it or choose its orientation.
            assignAvailableStores(offer);

            final Set<LFMerchantModel> merchantModels = offer.getMerchants();

            if (merchantModels != null)
            {
                final int numMerchantModels = merchantModels.size();

                // One merchant sets the stores layout horizontal, two or more set it vertical, and
                // zero hides it; a null merchant set keeps whatever assignAvailableStores chose.
                if (numMerchantModels == 0)
                {
                    mPodStoresLayout.setVisibility(View.GONE);
                }
                else if (numMerchantModels == 1)
                {
                    mPodStoresLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
                else
                {
                    mPodStoresLayout.setOrientation(LinearLayout.VERTICAL);
                }
            }

            final String redemptionText = offer.getRedemptionText();

            // The redemption and disclaimer layouts are shown when there is text and hidden
            // otherwise.
            if (redemptionText != null)
            {
                // Only null hides the layout; an empty string still shows it with blank text.
                mPodRedemptionLayout.setVisibility(View.VISIBLE);
                mPodRedemption.setText(redemptionText);
            }
            else
            {
                mPodRedemptionLayout.setVisibility(View.GONE);
            }

            final String disclaimerText = offer.getDisclaimer();

            // Same rule as redemption: only a null disclaimer hides its layout.
            if (disclaimerText != null)
            {
                mPodDisclaimerLayout.setVisibility(View.VISIBLE);
                mPodDisclaimer.setText(disclaimerText);
            }
            else
            {
                mPodDisclaimerLayout.setVisibility(View.GONE);
            }

            final int buttonBackgroundColorId;
            // Any restriction value other than NONE, a null one included, counts as already added
            // here.
            final boolean activated = (offer.getRestrictions() != LFSavingsCardOfferModel.Restrictions.NONE);
            final Drawable buttonIcon = getResources().getDrawable(R.drawable.nc_pod_plus_icon);

            if (activated)
            {
                mPodButton.setText(R.string.nc_savingscard_offer_details_podstyle_fragment_added_to_card);
                mPodButton.setTextColor(Color.WHITE);
                // Disabling the button keeps an added offer from being tapped again, although the
                // click listener is still attached below.
                mPodButton.setEnabled(false);

                final Drawable activatedIcon = getResources().getDrawable(R.drawable.nc_pod_checkmark_icon);

                mPodButton.setCompoundDrawablesWithIntrinsicBounds(activatedIcon, null, null, null);
                buttonBackgroundColorId = R.color.nc_printable_podstyle_active_color;
            }
            else
            {
                mPodButton.setText(R.string.nc_savingscard_offer_details_podstyle_fragment_add_to_card);
                mPodButton.setTextColor(Color.WHITE);
                mPodButton.setEnabled(true);

                mPodButton.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, null, null, null);
                buttonBackgroundColorId = R.color.nc_printable_podstyle_inactive_color;
            }

            // The colour chosen in either branch tints the action strip behind the button, not the
            // button itself.
            final int backgroundColor = getResources().getColor(buttonBackgroundColorId);
            mPodActionBackground.setBackgroundColor(backgroundColor);

            mPodButton.setOnClickListener(this);
        }
    }

    /**
     * Splits the sorted merchant names into two newline-separated columns, the first half to
     * mPodStores1 and the rest to mPodStores2, and shows the stores layout only when the first
     * column has text.
     */
    protected void assignAvailableStores(final LFSavingsCardOfferModel offer)
    {
        final StringBuilder stores1 = new StringBuilder();
        final StringBuilder stores2 = new StringBuilder();
        final List<String> names = new ArrayList<String>();

        final Set<LFMerchantModel> merchantModels = offer.getMerchants();

        if (merchantModels != null)
        {
            for (LFMerchantModel model : merchantModels)
            {
                names.add(model.getMerchantName());
            }
        }

        // Sort the list to keep it consistent between loads
        Collections.sort(names);

        // Now append all of the items to the final strings
        final int maxIndex = names.size() - 1;
        // With no names maxIndex is -1, the loop does not run and both builders stay empty.
        for (int index = 0; index <= maxIndex; index++)
        {
            // Indices up to maxIndex / 2 (integer division) go to the first column, so an odd
            // count puts the extra name there. Example: five names give maxIndex 4 and limit 2, so
            // indices 0 to 2 go to stores1 and 3 to 4 to stores2; four names give limit 1, two per
            // column; one name goes to stores1 only.
            final StringBuilder builder = (index <= (maxIndex / 2)) ? stores1 : stores2;

            builder.append(names.get(index));
            builder.append('\n');
        }

        // Now set the values for either store so it is populated in the view
        if (stores1.length() > 0)
        {
            // Remove the last newline
            stores1.setLength(stores1.length() - 1);

            mPodStores1.setText(stores1.toString());

            // Make the layout visible since we have something to show
            mPodStoresLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // stores2 only receives names after stores1 has some, so an empty stores1 means there
            // are no names at all and the whole layout hides.
            mPodStoresLayout.setVisibility(View.GONE);
        }

        if (stores2.length() > 0)
        {
            // Remove the last newline
            stores2.setLength(stores2.length() - 1);

            mPodStores2.setText(stores2.toString());
        }
        else
        {
            // Clearing the text keeps a second column from a previous offer from staying on
            // screen.
            mPodStores2.setText("");
        }
    }

    //-------------------------------------------------------------------------
    // View.OnClickListener Callbacks
    //-------------------------------------------------------------------------

    @Override
    public void onClick(final View v)
    {
        // The network is checked before anything else, so offline taps only show the no-network
        // dialog and never the login or card prompts.
        final LMManagerFactory factoryInstance = LMManagerFactory.getInstance();
        final LMReachabilityManager rManager = factoryInstance.getReachabilityManager();

        if (!rManager.isActiveNetworkReachable())
        {
            showNoNetworkAlertDialog();
        }
        else
        {
            // Each show call in the chain below returns true when it blocks the tap, whether or
            // not it opens a new dialog, so the chain stops at the first unmet condition in the
            // order login, cards, card compatibility.
            final LFSavingsCardOfferModel offer = getOffer();
            // restrictions may be null, and the check below treats null like NONE, letting the tap
            // continue.
            final LFSavingsCardOfferModel.Restrictions restrictions = offer.getRestrictions();

            // If the offer has restrictions, do nothing
            if (restrictions != null && restrictions != LFSavingsCardOfferModel.Restrictions.NONE)
            {
                // Simply return since already activated and we don't want to show a message
                return;
            }
            else if (showLoginAlertDialog())
            {
                // We are not logged in, so tell the user to login
                NCTrackingUtils.trackCouponAddedToCard(offer, "noaccount", true);
            }
            else if (showAddCardAlertDialog())
            {
                // We are logged in, but need a card
                NCTrackingUtils.trackCouponAddedToCard(offer, "nocards", true);
            }
            else if (showIncompatibleCardAlertDialog(offer))
            {
                // We need a different card to support this offer
                NCTrackingUtils.trackCouponAddedToCard(offer, "nocardforstore", true);

                // There is no problem with the offer being compatible, so try to activate the offer
            }
            else
            {
                // A false result from startActivateOffer skips tracking and the progress view;
                // when activation starts, the result comes back through onOfferActivated or
                // onOfferNotActivated, which both dismiss the progress view.
                if (mDataBroker.startActivateOffer(offer))
                {
                    // The reason is empty here, while the blocked paths above pass noaccount,
                    // nocards or nocardforstore.
                    NCTrackingUtils.trackCouponAddedToCard(offer, "", true);
                    LBUIUtils.showProgressView(
                            getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_activating_coupon),
                            getActivity());
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    protected String getIncompatibleCardsMessage(final LFSavingsCardOfferModel offerModel)
    {
        // Fills the offer's merchant names into the message format; subclasses may override it,
        // and showIncompatibleCardAlertDialog falls back to the failure dialog when it returns
        // null.
        return getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_incompatible_card_alert_message,
                         LBOfferUtils.getSavingsCardOfferMerchantNames(offerModel));
    }

    protected void showNoNetworkAlertDialog()
    {
        if (mNoNetworkAlertDialog != null && mNoNetworkAlertDialog.isShowing())
        {
            // A second request while the dialog is open only logs an assertion failure, so at most
            // one no-network dialog is open.
            LFLog.assertFail("NCCardLinkedOffersGallery", "NoNetwork alert dialog is already showing");
        }
        else
        {
            final NoNetworkAlertDialogListener listener = new NoNetworkAlertDialogListener();

            mNoNetworkAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_link_card_alert_title)
                    .setMessage(R.string.nc_savingscard_offers_oldschool_fragment_msg_no_network)
                    .setPositiveButton(R.string.lu_dialog_button_ok, listener).create();
            // One listener serves both the OK button and dismissal, so the field is cleared
            // however the dialog closes.
            mNoNetworkAlertDialog.setOnDismissListener(listener);
            mNoNetworkAlertDialog.show();
        }
    }

    /**
     * Returns true whenever the user is not logged in, even when the login dialog is already open
     * and no new one is built; false means the tap may go on.
     */
    protected boolean showLoginAlertDialog()
    {
        final LMAccountManager am = LMManagerFactory.getInstance().getAccountManager();
        boolean loginAlertShown = false;

        if (am.isLoggedIn())
        {
            return false;
        }
        else
        {
            loginAlertShown = true;

            if (mLoginAlertDialog == null || !mLoginAlertDialog.isShowing())
            {
                final LoginAlertDialogListener listener = new LoginAlertDialogListener();

                mLoginAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_login_alert_title)
                        .setMessage(R.string.nc_savingscard_offers_gallery_oldschool_fragment_login_alert_message)
                        .setPositiveButton(R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_login,
                                           listener).setNegativeButton(R.string.lu_dialog_button_cancel, listener)
                        .create();
                mLoginAlertDialog.setOnDismissListener(listener);
                mLoginAlertDialog.show();
            }
        }

        return loginAlertShown;
    }

    protected boolean showAddCardAlertDialog()
    {
        // CollectionUtils.isEmpty is true for both null and an empty list, so a broker with no
        // card list yet also triggers the add-card prompt.
        final List<LFSavingsCardModel> activeCardModels = mDataBroker.getUserCardModels();
        boolean cardAlertShown = false;

        if (!CollectionUtils.isEmpty(activeCardModels))
        {
            return false;
        }
        else
        {
            cardAlertShown = true;

            if (mAddCardAlertDialog == null || !mAddCardAlertDialog.isShowing())
            {
                final AddCardAlertDialogListener listener = new AddCardAlertDialogListener();

                mAddCardAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_add_card_alert_title)
                        .setMessage(R.string.nc_savingscard_offers_gallery_oldschool_fragment_add_card_alert_message)
                        .setPositiveButton(
                                R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_add_card, listener)
                        .setNegativeButton(R.string.lu_dialog_button_cancel, listener).create();
                mAddCardAlertDialog.setOnDismissListener(listener);
                mAddCardAlertDialog.show();
            }
        }

        return cardAlertShown;
    }

    protected boolean showFailureAlertDialog()
    {
        // Display the failure dialog
        if (mFailureAlertDialog == null || !mFailureAlertDialog.isShowing())
        {
            // Both the Continue button and the dismiss listener null the field so a later failure
            // can build a new dialog; while one is open, a new failure reuses it.
            mFailureAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_title)
                    .setMessage(R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_message)
                    .setNegativeButton(R.string.lu_dialog_button_continue, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            mFailureAlertDialog = null;
                        }
                    }).create();
            mFailureAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(final DialogInterface dialog)
                {
                    mFailureAlertDialog = null;
                }
            });
            mFailureAlertDialog.show();
        }

        // Always reports that an alert was shown
        return true;
    }

    protected void showActivationErrorDialog(final LFSavingsCardActivationModel.Error error)
    {
        // Called with the first error of a failed activation, whose reason is formatted into the
        // message; while a dialog is already open, a new call keeps it and drops the new reason.
        if (mActivationErrorAlertDialog == null || !mActivationErrorAlertDialog.isShowing())
        {
            final String message = getString(
                    R.string.nc_savingscard_offers_gallery_oldschool_fragment_activation_error_alert_message,
                    error.getReason());

            mActivationErrorAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_title)
                    .setMessage(message).setNegativeButton(R.string.lu_dialog_button_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    mActivationErrorAlertDialog = null;
                }
            }).create();
            mActivationErrorAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(final DialogInterface dialog)
                {
                    mActivationErrorAlertDialog = null;
                }
            });
            mActivationErrorAlertDialog.show();
        }
    }

    protected boolean showIncompatibleCardAlertDialog(final LFSavingsCardOfferModel offerModel)
    {
        // If the user can activate this offer, simply return false (no alert dialog)
        if (mDataBroker.userCanActivateOffer(offerModel))
        {
            return false;
        }
        else if (mIncompatibleCardAlertDialog == null || !mIncompatibleCardAlertDialog.isShowing())
        {
            // Reached only when the user cannot activate the offer and no incompatible-card dialog
            // is open; either way the method returns true, so the tap is blocked.
            final String message = getIncompatibleCardsMessage(offerModel);

            if (message == null)
            {
                // If the message is null there is an issue displaying the message so display a failure dialog
                return showFailureAlertDialog();
            }
            else
            {
                // Display the Incompatible card dialog
                final IncompatibleCardAlertDialogListener listener = new IncompatibleCardAlertDialogListener();

                mIncompatibleCardAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_incompatible_card_alert_title)
                        .setMessage(message).setPositiveButton(
                                R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_add_card, listener)
                        .setNegativeButton(R.string.lu_dialog_button_cancel, listener).create();
                mIncompatibleCardAlertDialog.setOnDismissListener(listener);
                mIncompatibleCardAlertDialog.show();
            }
        }

        return true;
    }

    protected boolean isShowingAlertDialog()
    {
        // Counts a dialog as showing while its field is non-null, which each listener clears on
        // click or dismiss; the no-network dialog is not part of the check.
        boolean rc = false;

        rc = rc || (mLoginAlertDialog != null);
        rc = rc || (mAddCardAlertDialog != null);
        rc = rc || (mIncompatibleCardAlertDialog != null);
        rc = rc || (mFailureAlertDialog != null);
        rc = rc || (mActivationErrorAlertDialog != null);

        return rc;
    }

    //-------------------------------------------------------------------------
    // Private Helpers
    //-------------------------------------------------------------------------

    protected void onUserLoginOrRegister()
    {
        // Models are cleared before reloading, so the next onOffersUpdated recomputes whether this
        // offer is on the user's card for the new account.
        mDataBroker.clearModels();
        startNetworkActivity();
    }

    protected void onUserLogout()
    {
        mDataBroker.clearModels();
        // After logout the activated list is reloaded too, and if it no longer contains the offer
        // the restriction becomes NONE and the add button returns.
        startNetworkActivity();
    }

    protected void showFragment(final LUBaseFragment fragment, final boolean animate)
    {
        final LULegendFragment legendFragment = getLegendFragment();

        // A proxy listener, when set, takes precedence over the legend fragment; with neither,
        // nothing is pushed and only an assertion is logged.
        if (mLegendProxyListener != null)
        {
            mLegendProxyListener.pushFragment(this, fragment, animate, false);
        }
        else if (legendFragment != null)
        {
            legendFragment.pushFragment(fragment, animate, false);
        }
        else
        {
            LFLog.assertFail("NCSavingsCardOffersGallery", "A valid legend fragment or proxy listener must be set");
        }
    }

    protected void onShowLoginFragment()
    {
        // The field stays set until cleanupFragments runs, so while it is non-null a second login
        // request only logs an assertion.
        if (mLoginFragment != null)
        {
            LFLog.assertFail("NCSavingsCardOffersGallery", "Login fragment already showing");
        }
        else
        {
            // Create the NCLoginFragment for the login/register option
            mLoginFragment = NCLoginFragment.getInstance();
            // This listener lets the login fragment pop back to this screen when it completes;
            // cleanupFragments detaches it again.
            mLoginFragment.setListener(new LoginFragmentListener());

            // Now create and show the fragment
            showFragment(mLoginFragment, true);
        }
    }

    protected void onDismissLoginFragment()
    {
        // With a legend fragment this pops down to this fragment via popToFragment, with a proxy
        // it calls popFragment; mLoginFragment is left set either way.
        if (mLoginFragment != null)
        {
            final LULegendFragment legendFragment = getLegendFragment();

            if (mLegendProxyListener != null)
            {
                mLegendProxyListener.popFragment(this, true);
            }
            else if (legendFragment != null)
            {
                legendFragment.popToFragment(this, true);
            }
            else
            {
                LFLog.assertFail("NCSavingsCardOffersGallery", "Unable to dismiss fragment");
            }
        }
    }

    protected void onShowAddCardFragment()
    {
        // As with the login fragment, the reference stays until cleanupFragments, so a second
        // add-card request only logs an assertion.
        if (mAvailableCardsFragment != null)
        {
            LFLog.assertFail("NCSavingsCardOffersGallery", "AddCard fragment already showing");
        }
        else
        {
            // Create the NCAvailableCardsFragment so the user can add a card
            mAvailableCardsFragment = NCAvailableCardsFragment.getInstance();

            // Now create and show the fragment
            showFragment(mAvailableCardsFragment, true);
        }
    }

    //-------------------------------------------------------------------------
    // Analytics Helpers
    //-------------------------------------------------------------------------

    protected void trackOfferActivated(final LFSavingsCardActivationModel activationModel)
    {
        // Matches each activated offer id against the broker's unsorted offer list, so the work
        // grows with activations times offers, and an activation whose offer is not in the list is
        // not tracked.
        final List<LFSavingsCardOfferModel> models = mDataBroker.getUnsortedOfferModels();

        if (activationModel != null && activationModel.getActivations() != null && models != null)
        {
            for (final LFSavingsCardActivationModel.Activation activation : activationModel.getActivations())
            {
                final String id = activation.getOfferId();

                for (final LFSavingsCardOfferModel offerModel : models)
                {
                    if (offerModel.getOfferId().equals(id))
                    {
                        final LBKahunaManager kahunaManager = LBKahunaManager.getInstance();

                        // One event per matched offer, so an activation covering several offers
                        // records several events.
                        kahunaManager.trackEvent("add_s2c_grocery_offer");

                        // Record the added offer as a user attribute
                        final String productSummary = (offerModel.getProductSummary() != null) ? LBAnalyticsManager
                                .cleanupAnalyticString(offerModel.getProductSummary(), false) : "no offer name found";

                        kahunaManager.setUserAttributesForOffer(offerModel, productSummary,
                                                                "last_s2c_grocery_offer_added",
                                                                null);
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    // Listener helpers
    //-------------------------------------------------------------------------

    private class NoNetworkAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            // Dismiss the dialog (Okay pressed)
            if (mNoNetworkAlertDialog != null)
            {
                // dismiss also fires onDismiss, which nulls the field again; clearing it in both
                // places keeps it null whichever path runs first.
                mNoNetworkAlertDialog.dismiss();
                mNoNetworkAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            mNoNetworkAlertDialog = null;
        }
    }

    private class LoginAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                // The positive button opens the login screen; the dialog closes itself after a
                // button tap, and the field is nulled so the next tap can build a new one.
                onShowLoginFragment();
                mLoginAlertDialog = null;
            }
            else if (which == DialogInterface.BUTTON_NEGATIVE)
            {
                if (isShowingAlertDialog())
                {
                    mLoginAlertDialog.dismiss();
                }
                mLoginAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            mLoginAlertDialog = null;
        }
    }

    private class AddCardAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                // The positive button pushes the available-cards screen so the user can add a
                // card.
                onShowAddCardFragment();
                mAddCardAlertDialog = null;
            }
            else if (which == DialogInterface.BUTTON_NEGATIVE)
            {
                if (isShowingAlertDialog())
                {
                    mAddCardAlertDialog.dismiss();
                }
                mAddCardAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            mAddCardAlertDialog = null;
        }
    }

    private class IncompatibleCardAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                // The incompatible-card dialog's positive button opens the same available-cards
                // screen as the add-card dialog.
                onShowAddCardFragment();
                mIncompatibleCardAlertDialog = null;
            }
            else if (which == DialogInterface.BUTTON_NEGATIVE)
            {
                if (mIncompatibleCardAlertDialog != null)
                {
                    mIncompatibleCardAlertDialog.dismiss();
                }
                mIncompatibleCardAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            mIncompatibleCardAlertDialog = null;
        }
    }

    private class LoginFragmentListener implements NCLoginFragment.NCLoginFragmentListener
    {
        @Override
        public void onLoginFragmentComplete(final NCLoginFragment fragment)
        {
            // Completion only pops the login screen; reloading offers is left to the account
            // events registered in onRegisterEvents.
            onDismissLoginFragment();
        }
    }

    //-------------------------------------------------------------------------
    // Inner Classes
    //-------------------------------------------------------------------------

    private class DataBrokerListener implements LBSavingsCardOffersDataBroker.Delegate
    {
        @Override
        public void onOfferActivated(final LBSavingsCardOffersDataBroker dataBroker,
                                     final LFSavingsCardActivationModel activationModel)
        {
            // Redraws from the stored offer and dismisses the progress view shown by onClick
            // before recording analytics.
            setupOfferUI(getOffer());

            LBUIUtils.dismissProgressView();

            // Store analytics information
            trackOfferActivated(activationModel);
        }

        @Override
        public void onOfferNotActivated(final LBSavingsCardOffersDataBroker dataBroker,
                                        final LFSavingsCardActivationModel activationModel)
        {
            // The progress view is dismissed before any error dialog opens.
            LBUIUtils.dismissProgressView();

            // Show error
            boolean errorShown = false;

            if (activationModel != null)
            {
                final LFSavingsCardActivationModel.Error[] errors = activationModel.getErrors();

                if (errors != null && errors.length > 0)
                {
                    // Only the first of several errors is shown; a null model or a null or empty
                    // error array falls through to the generic failure dialog.
                    showActivationErrorDialog(errors[0]);
                    errorShown = true;
                }
            }

            // If there were no errors shown, show the failure dialog
            if (!errorShown)
            {
                showFailureAlertDialog();
            }
        }

        @Override
        public void onOffersUpdated(final LBSavingsCardOffersDataBroker dataBroker)
        {
            // Make sure the savings card offer is found in the list of activated offers
            final List<LFSavingsCardOfferModel> offerModels = mDataBroker.getAllActivatedOfferModels();

            // contains compares with the offer's equals; a match sets ON_CARD, anything else, a
            // null list included, sets NONE and overwrites any other restriction before redrawing.
            if (offerModels != null && offerModels.contains(getOffer()))
            {
                getOffer().setRestrictions(LFSavingsCardOfferModel.Restrictions.ON_CARD);

                setupOfferUI(getOffer());
            }
            else
            {
                getOffer().setRestrictions(LFSavingsCardOfferModel.Restrictions.NONE);

                setupOfferUI(getOffer());
            }

            LBUIUtils.dismissProgressView();
        }

        @Override
        public void onOffersNotUpdated(final LBSavingsCardOffersDataBroker dataBroker)
        {
            // A failed refresh only removes the progress view, leaving the offer's state and the
            // screen as they were.
            LBUIUtils.dismissProgressView();
        }
    }

    private class UserLoginListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent(final String eventType, final Map<String, Object> eventParameters)
        {
            onUserLoginOrRegister();
        }
    }

    private class UserLogoutListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent(final String eventType, final Map<String, Object> eventParameters)
        {
            onUserLogout();
        }
    }

    private class ImageLoadedListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent(final String eventType, final Map<String, Object> eventParameters)
        {
            // TextUtils.equals handles null, so a missing URL parameter just fails the match;
            // events for other URLs are ignored and the listener stays registered until its own
            // image arrives.
            final String url = (String)eventParameters.get("LMImageCacheManagerImageURL");
            final LFSavingsCardOfferModel offer = getOffer();

            if (TextUtils.equals(url, offer.getImageUrl()))
            {
                final Bitmap image = (Bitmap)eventParameters.get("LMImageCacheManagerImageObject");

                mPodImageView.setImageBitmap(image);

                // Unregisters itself after the first matching image but leaves mImageLoadListener
                // set, so setupOfferUI or onDestroyView later unregisters the same instance again.
                LMManagerFactory.getInstance().getEventManager()
                        .unregister("LMImageCacheManagerImageReady", this);
            }
        }
    }

    /**
     * Exists from onSetupModel until onDestroyView nulls it.
     */
    private LBSavingsCardOffersDataBroker mDataBroker;
    private DataBrokerListener mDataBrokerListener;
    /**
     * Each dialog field is set when its dialog is built and nulled by its click or dismiss
     * listener and by cleanupDialogs.
     */
    private AlertDialog mAddCardAlertDialog;
    private AlertDialog mLoginAlertDialog;
    private AlertDialog mActivationErrorAlertDialog;
    private AlertDialog mFailureAlertDialog;
    private AlertDialog mIncompatibleCardAlertDialog;
    private AlertDialog mNoNetworkAlertDialog;
    /**
     * Set when a child screen is pushed and cleared by cleanupFragments; while non-null, pushing
     * another of the same kind is refused.
     */
    private NCLoginFragment mLoginFragment;
    private NCAvailableCardsFragment mAvailableCardsFragment;

    /**
     * View references bound in onCreateContentView; setupOfferUI takes a non-null mPodTitle as the
     * sign that they are bound.
     */
    private ImageView mPodImageView;
    private View mPodBackground;
    private View mPodActionBackground;
    private TextView mPodTitle;
    private TextView mPodSubtitle;
    private TextView mPodL1;
    private TextView mPodExpiration;
    private TextView mPodButton;

    private TextView mPodDisclaimer;
    private TextView mPodDisclaimerLabel;
    private TextView mPodRedemption;
    private TextView mPodRedemptionLabel;
    private TextView mPodStores1;
    private TextView mPodStores2;
    private TextView mPodStoresLabel;
    private View mPodDisclaimerLayout;
    private LinearLayout mPodRedemptionLayout;
    private LinearLayout mPodStoresLayout;

    /**
     * Listeners are kept in fields so the exact instances can be unregistered; mImageLoadListener
     * is created only when an offer image is not in the cache.
     */
    private UserLoginListener mUserLoginListener;
    private UserLogoutListener mUserLogoutListener;
    private ImageLoadedListener mImageLoadListener;
}
