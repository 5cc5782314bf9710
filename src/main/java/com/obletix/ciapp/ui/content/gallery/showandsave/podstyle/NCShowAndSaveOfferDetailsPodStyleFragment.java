/*
 * Shows one wallet offer as a pod-style details screen and drives a wallet button that installs
 * the wallet app, adds the offer to it, or opens a ticket already added. updateUI reads the
 * current offer and the installed flag, picks one of four button states and stores it in
 * mButtonState, and onClick hands that state to activateWalletOffer. Adding goes through
 * LBShowAndSaveOffersDataBroker, whose listener callbacks come back into this fragment. Viewing
 * first broadcasts a ticket check and waits for IssuedTicketCheckerReceiver, with a configurable
 * timeout runnable that shows an alert if no reply arrives. The receiver lives from onResume to
 * onPause, and the timer, progress view and dialog are cleaned up on pause and when the view is
 * destroyed.
 */
package com.obletix.ciapp.ui.content.gallery.showandsave.podstyle;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.showandsave.NCShowAndSaveOffersDetailsFragment;
import com.obletix.ciapp.util.NCUtils;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBShowAndSaveOffersDataBroker;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferActivationModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

import java.util.Map;
import java.util.Set;

/**
 * Listens both for taps on the wallet button and for broker callbacks about activation;
 * getWalletOffer and getWalletButtonState are inherited from the details supertype.
 */
public class NCShowAndSaveOfferDetailsPodStyleFragment extends NCShowAndSaveOffersDetailsFragment implements View.OnClickListener, LBShowAndSaveOffersDataBroker.WalletOfferListener {

    /**
     * Created in onSetupModel and set to null in onDestroyView; addToWallet and resetWalletTicket
     * use it, so they must only run between those two points.
     */
    private LBShowAndSaveOffersDataBroker mWalletDataBroker;
    /**
     * Cached result of the package check; onResume compares a fresh check with it so the UI is
     * redrawn only when the installed status has changed.
     */
    private boolean mWalletAppInstalled;
    /**
     * State chosen by the last updateUI; onClick passes it to activateWalletOffer, and it stays
     * null until updateUI has run with a non-null offer.
     */
    WalletButtonState mButtonState;

    /**
     * Created in onResume and set to null after unregistering in onPause, so a second onPause does
     * not unregister the same instance again.
     */
    private IssuedTicketCheckerReceiver mTicketCheckerReceiver; // The receiver of the Wallet check ticket result

    /**
     * Single error alert; showAlertDialog builds a new one only when this is null or not showing,
     * and ErrorAlertDialogListener sets it back to null on dismiss.
     */
    private AlertDialog mAlertDialog;

    // Runnable used to remove the progress view from the screen with a time out.
    private final Handler mProgresViewHandler = new Handler();
    /**
     * Pending timeout task from checkTicketIdExistsInWallet, read and written only while holding
     * the handler's lock; cleanUpRunnableAndAlert removes it so a late timeout cannot show an
     * alert after the check result has arrived.
     */
    private Runnable mProgressViewRunnable;

    // The model that contains all the info needed to preview in wallet or add to wallet
    private LFSamsungWalletOfferModel mWalletAppModel;

    /**
     * Created in onRegisterEvents and set to null in onUnregisterEvents; the same instance must be
     * passed to unregister, so it is kept as a field.
     */
    private ImageLoadListener mImageListener;

    /**
     * Views bound in onCreateContentView; updateUI and ImageLoadListener write to them, so both
     * assume the content view already exists.
     */
    private ImageView mPodImageView;
    private TextView mPodTitle;
    private TextView mPodSubtitle;
    private TextView mPodExpiration;
    private TextView mPodFragmentTitle;
    private TextView mPodStoreName;
    private LinearLayout mPodBackground;
    private ImageView mWalletButton;

    @Override
    public void onSetupLegend(final LULegendFragment inLegendFragment, final LUBaseFragment inTopFragment) {

        inLegendFragment.setPrimaryTitle(getString(R.string.nc_showandsave_offer_details_podstyle_fragment_title));
    }

    @Override
    protected View onCreateContentView(final LayoutInflater inInflater, final ViewGroup inParent, final Bundle inSavedInstanceState) {

        // attachToRoot is false, so the returned view is not added to inParent here; inParent only
        // supplies layout parameters.
        final View contentView = inInflater.inflate(R.layout.nc_showandsave_offer_details_podstyle_fragment, inParent, false);

        mPodBackground = (LinearLayout)contentView.findViewById(R.id.pod_background);
        mPodFragmentTitle = (TextView)contentView.findViewById(R.id.pod_fragment_title);
        mPodStoreName = (TextView)contentView.findViewById(R.id.pod_storeName);
        mPodTitle = (TextView)contentView.findViewById(R.id.pod_title);
        mPodSubtitle = (TextView)contentView.findViewById(R.id.pod_subtitle);
        mPodExpiration = (TextView)contentView.findViewById(R.id.pod_expiration);
        mPodImageView = (ImageView)contentView.findViewById(R.id.pod_primary_image);
        mWalletButton = (ImageView)contentView.findViewById(R.id.wallet_button);

        return contentView;
    }

    @Override
    public void onRestoreLegendStack(final LULegendFragment inFragmentLegend, final LUBaseFragment inFragment) {
        // Do nothing
    }

    @Override
    protected void onSetupModel() {


        // Read before the broker is created, so any updateUI triggered by broker callbacks sees
        // the current installed flag.
        mWalletAppInstalled = getWalletAppDownloadState();

        mWalletDataBroker = new LBShowAndSaveOffersDataBroker();
        // The listener is set before setupModel so callbacks raised during setup already reach
        // this fragment.
        mWalletDataBroker.setWalletOfferListener(this);
        mWalletDataBroker.setupModel();

    }

    @Override
    protected void onSetupUI() {

        // The offer may not be available yet; updateUI also does nothing for a null offer, so this
        // check only skips the call.
        if (getWalletOffer() != null) {
            updateUI();
        }

        // The visit event is recorded whether or not an offer is present.
        LBAnalyticsManager.getInstance().recordEvent("show.Visit.natDetail");

    }

    @Override
    protected void onRestoreFragmentState(final Bundle inSavedInstanceState) {
        // The installed flag is read again rather than restored, since the app may have been
        // installed or removed meanwhile.
        mWalletAppInstalled = getWalletAppDownloadState();
        updateUI();

    }

    @Override
    protected void onSetupCompleted() {}

    @Override
    protected void onRegisterEvents() {
        // A fresh listener per registration; onUnregisterEvents unregisters this exact instance
        // and then drops it.
        mImageListener = new ImageLoadListener();

        final LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        // Image-ready events cover images that getImageBitmap did not find in the cache;
        // ImageLoadListener then fills the pod image.
        eventManager.register("LMImageCacheManagerImageReady", mImageListener);
    }

    @Override
    protected void onUnregisterEvents() {
        final LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        eventManager.unregister("LMImageCacheManagerImageReady", mImageListener);

        mImageListener = null;
    }

    @Override
    public void onPopToTopByLegend(final LULegendFragment inFragmentLegend) {
        // Do nothing
    }

    @Override
    public void onClick(View v) {

        // Acts on the state stored by the last updateUI rather than a freshly computed one;
        // activateWalletOffer redraws afterwards.
        activateWalletOffer(getWalletOffer(), mButtonState);

    }

    /**
     * Fills the pod from the current offer and picks the button state. NOTSUPPORTED from
     * getWalletButtonState wins over the installed check and hides the button; otherwise an
     * installed app with a ticket ID gives VIEWINWALLET, installed without a ticket ID gives
     * ADDTOWALLET, and no app gives NOTINSTALLED. For example, installed app and a null ticket ID
     * show the load-to-wallet image. Nothing changes when the offer is null.
     */
    protected void updateUI() {

        final LFSamsungWalletOfferModel walletOffer = getWalletOffer();

        if (walletOffer != null) {


            final WalletButtonState buttonState = getWalletButtonState();


            // getMerchant is used without a null check here and below, so a non-null offer must
            // carry a merchant when it reaches updateUI.
            mPodStoreName.setText(walletOffer.getMerchant().getMerchantName());

            mPodTitle.setText(walletOffer.getSavingsSummary());

            // A null or empty product summary hides the subtitle with GONE so it takes no space;
            // visibility is set in both branches because updateUI reruns on the same views.
            if(TextUtils.isEmpty(walletOffer.getProductSummary())){
                mPodSubtitle.setVisibility(View.GONE);
            }
            else {
                mPodSubtitle.setVisibility(View.VISIBLE);
                mPodSubtitle.setText(walletOffer.getProductSummary());
            }

            // Passes a four-digit-year date format plus the use-by prefix and invalid-date strings
            // to LBOfferUtils, which builds the final expiration text.
            final String expirationDate = LBOfferUtils.getFormattedExpirationDate(LFDateUtils.getFourDigitYearDateFormat(this.getContext()),
                    walletOffer,
                    getResources().getString(R.string.nc_fragment_use_by_date_prefix),
                    null,
                    getResources().getString(R.string.nc_fragment_exp_date_invalid));

            mPodExpiration.setText(expirationDate);

            // Sets whatever the cache already holds, which is null for a null URL and then clears
            // the old image; an image loaded later arrives through ImageLoadListener.
            mPodImageView.setImageBitmap(getImageBitmap(walletOffer.getMerchant().getImageUrlLarge()));


            // Checked first so an unsupported offer never shows a button, whether or not the app
            // is installed; the click listener is removed as well so the hidden button triggers
            // nothing.
            if (buttonState == WalletButtonState.NOTSUPPORTED) {
                mButtonState = WalletButtonState.NOTSUPPORTED;
                mPodBackground.setBackgroundResource(R.drawable.nc_local_offer_details_podstyle_fragment_background);
                mPodFragmentTitle.setText(R.string.nc_local_offer_details_podstyle_fragment_redeem);
                mWalletButton.setVisibility(View.GONE);
                mWalletButton.setOnClickListener(null);

            } else if (mWalletAppInstalled) {
                // A non-null ticket ID selects VIEWINWALLET, whose tap checks that ticket in the
                // wallet before opening it.
                if (walletOffer.getTicketId() != null) {
                    mButtonState = WalletButtonState.VIEWINWALLET;
                    mPodBackground.setBackgroundResource(R.drawable.nc_local_offer_details_podstyle_fragment_background);
                    mPodFragmentTitle.setText(R.string.nc_showandsave_offer_details_podstyle_fragment_redeem);
                    setWalletButtonVisibility(R.drawable.nc_showandsave_offers_gallery_oldschool_static_table_cell_viewin_wallet_button, View.VISIBLE);
                    mWalletButton.setOnClickListener(this);

                } else {
                    mButtonState = WalletButtonState.ADDTOWALLET;
                    mPodBackground.setBackgroundResource(R.drawable.nc_local_offer_details_podstyle_fragment_background);
                    mPodFragmentTitle.setText(R.string.nc_showandsave_offer_details_podstyle_fragment_redeem);
                    setWalletButtonVisibility(R.drawable.nc_showandsave_offers_gallery_oldschool_static_table_cell_loadto_wallet_button, View.VISIBLE);
                    mWalletButton.setOnClickListener(this);
                }

            } else {
                // Without the app installed, a tap leads to downloadApp.
                mButtonState = WalletButtonState.NOTINSTALLED;
                mPodBackground.setBackgroundResource(R.drawable.nc_local_offer_details_podstyle_fragment_background);
                mPodFragmentTitle.setText(R.string.nc_showandsave_offer_details_podstyle_fragment_redeem);
                setWalletButtonVisibility(R.drawable.nc_showandsave_offers_gallery_oldschool_static_table_cell_download_app_wallet_button, View.VISIBLE);
                mWalletButton.setOnClickListener(this);
            }
        }
    }


    /**
     * Only reads the cache and starts no load of its own; returns null for a null URL, otherwise
     * whatever loadDynamicCacheImage returns.
     */
    protected Bitmap getImageBitmap(final String inUrl) {
        Bitmap image = null;

        if (inUrl != null) {
            // Retrieve the Image Cache Manager
            final LMImageCacheManager imageCacheManager = LMManagerFactory.getInstance().getImageCacheManager();

            // Attempt to load the image from the cache
            image = imageCacheManager.loadDynamicCacheImage(inUrl);
        }

        return (image);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the wallet app state in case it was installed while away
        final boolean walletAppInstalled = getWalletAppDownloadState();
        // Comparing with the cached flag avoids a redraw on every resume; for example, returning
        // from the store after installing flips false to true and the button moves from download
        // to add.
        if (walletAppInstalled != mWalletAppInstalled) {
            mWalletAppInstalled = walletAppInstalled;
            updateUI();
        }

        // Register receivers
        mTicketCheckerReceiver = new IssuedTicketCheckerReceiver();
        IntentFilter checkerFilter = new IntentFilter();
        checkerFilter.addAction("com.obletix.action.CHECK_TICKET_RESULT");
        // Registered for the same action that checkTicketIdExistsInWallet sends as RESULT_ACTION,
        // so check replies are received only while the fragment is resumed.
        getActivity().registerReceiver(mTicketCheckerReceiver, checkerFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the pending timeout and dismisses the progress view and alert before the
        // receiver goes away, so no timeout alert fires for a check whose reply can no longer be
        // received.
        cleanUpRunnableAndAlert();

        // Unregister Receivers
        if (mTicketCheckerReceiver != null) {

            getActivity().unregisterReceiver(mTicketCheckerReceiver);
            mTicketCheckerReceiver = null;
        }

    }

    @Override
    public void onDestroyView() {
        cleanUpRunnableAndAlert();
        // The listener is cleared before the broker reference is dropped so broker callbacks no
        // longer reach a fragment without views.
        mWalletDataBroker.setWalletOfferListener(null);
        mWalletDataBroker = null;

        //Dismiss Dialogs
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        // Dropped after dismissing so a later showAlertDialog builds a new dialog.
        mAlertDialog = null;

        // super is called last so this fragment's cleanup runs while its view still exists.
        super.onDestroyView();
    }

    @Override
    public void onWalletOffersUpdated(final LBShowAndSaveOffersDataBroker inWalletOfferBroker) {
        // Don't implement
    }

    @Override
    public void onWalletOffersNotUpdated(final LBShowAndSaveOffersDataBroker inWalletOfferBroker) {
        // Don't implement
    }

    @Override
    public void onWalletAppSupported(final LBShowAndSaveOffersDataBroker inWalletOfferBroker, final boolean supported) {
        // Redraws whatever the flag says; the button state itself comes from getWalletButtonState
        // inside updateUI.
        updateUI();
    }

    @Override
    public void onWalletAppNotSupported(final LBShowAndSaveOffersDataBroker inWalletOfferBroker, final boolean notSupported) {
        // Don't implement
    }

    @Override
    public void onWalletOfferActivated(final LBShowAndSaveOffersDataBroker inWalletOfferBroker,
                                       final LFSamsungWalletOfferActivationModel vInActivationModel, final Set<LFSamsungWalletOfferModel> inSelectedOffers) {
        // Closes the progress view that addToWallet showed when the activation started.
        LBUIUtils.dismissProgressView();
        String offerId = null;

        LFSamsungWalletOfferActivationModel.Activation[] vActivations = vInActivationModel.getActivations();

        if (vActivations != null && vActivations.length > 0) {

            // Only the first activation's ticket is opened; with two activations, the first ticket
            // is previewed while both are matched below for analytics.
            String ticketID = vActivations[0].getTicketId();
            // Sets the inherited button state; the following updateUI still chooses its own state
            // from the offer's ticket ID.
            setWalletButtonState(NCShowAndSaveOffersDetailsFragment.WalletButtonState.VIEWINWALLET);
            offerId = vActivations[0].getOfferId();

            // Show newly created ticket in Wallet App
            previewInWalletApp(ticketID);

        }

        // Update UI
        updateUI();

        // Sending coupon added data to Kahuna manager
        NCTrackingUtils.trackWalletOfferAdded(offerId, NCTrackingUtils.WalletApp.SAMSUNG);
        // The tracking events are sent even when the activation list is empty, in which case
        // offerId is passed as null.
        LBKahunaManager.getInstance().trackEvent("add_in_store_offer");

        if (vActivations != null && vActivations.length > 0) {

            // Pairs each activation with the selected offer of the same ID; break stops at the
            // first match, and an activation with no matching offer sets no attributes. A null
            // merchant or merchant name falls back to a fixed placeholder name.
            for (LFSamsungWalletOfferActivationModel.Activation activation : vActivations) {
                for (LFSamsungWalletOfferModel offer : inSelectedOffers) {
                    // getOfferId is called on every selected offer, so each must carry an offer
                    // ID.
                    if (offer.getOfferId().equals(activation.getOfferId())) {
                        String offerName = LBAnalyticsManager.cleanupAnalyticString((offer.getMerchant() == null || offer.getMerchant().getMerchantName() == null) ? "no offer name found" : offer.getMerchant().getMerchantName(), false);
                        LBKahunaManager.getInstance().setUserAttributesForOffer(offer, offerName, "last_in_store_offer_added", "samsung");
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onWalletOfferNotActivated(final LBShowAndSaveOffersDataBroker inWalletOfferBroker) {
        // Closes the progress view from addToWallet before showing the error, which
        // showAlertDialog skips if an alert is already showing.
        LBUIUtils.dismissProgressView();
        //Show error to UI
        showAlertDialog(this.getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_addtowallet_title),
                getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_addtowallet_error_text));
    }

    @Override
    public void showTicketInWallet() {

        // Stops the timeout and progress view, since the check reply has arrived.
        cleanUpRunnableAndAlert();

        // Preview selected item(s) in Wallet
        Intent previewIntent = new Intent();
        // Opens the wallet app's ticket detail screen by explicit component, using mWalletAppModel
        // stored by activateWalletOffer, so a tap must have set the model first. BOUNCE_ID is the
        // current time in milliseconds as a string.
        previewIntent.setComponent(new ComponentName("com.sec.android.wallet", "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity"));
        previewIntent.putExtra("TICKET_ID", mWalletAppModel.getTicketId());
        previewIntent.putExtra("BOUNCE_ID", "" + System.currentTimeMillis());
        previewIntent.putExtra("RESULT_ACTION", "com.obletix.action.VIEW_TICKET_RESULT");

        if (getActivity() == null) {
            LFLog.assertFail("NCShowAndSaveOffersDetail","activity is null");

        } else {
            getActivity().startActivity(previewIntent);
            // Redraws only when the activity was present and the wallet screen was started.
            updateUI();
        }

    }

    /**
     * Reached from the receiver for any parsed check result other than 100: shows the
     * invalid-ticket alert, asks the broker to reset the ticket ID of the last tapped offer, then
     * redraws so the button reflects the offer's new ticket ID.
     */
    @Override
    public void resetWalletTicket() {

        // Invalid ticket ID - the user deleted the ticket from Wallet
        showAlertDialog(this.getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_invalid_ticket_alert_title),
                getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_invalid_ticket_id));

        // Reset ticket
        mWalletDataBroker.resetWalletOfferTicketId(mWalletAppModel);
        updateUI();
    }

    protected void downloadApp() {

        // Open generic "view" intent with the Samsung Apps 'samsungapps://' scheme
        boolean supports_samsung_app_market = isPackageInstalled("com.sec.android.app.samsungapps");
        if (supports_samsung_app_market) {
            // Try opening the SamsungApps intent
            Uri uri = Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Checked up front so a store that cannot resolve the URI falls back without an
            // exception; installWalletAppFromSamsungAppStore still catches
            // ActivityNotFoundException and falls back the same way.
            boolean canOpenWalletMarketIntent = NCUtils.isIntentActivityAvailable(getContext(), intent);
            if (canOpenWalletMarketIntent) {
                installWalletAppFromSamsungAppStore();
            } else {
                // If Samsung market exists but can't show the Wallet app, go to Google Play to download it
                LFLog.assertFail("NCShowAndSaveOffersGallery", "Couldn't find Wallet app in Samsung Apps");
                installWalletAppFromGoogleMarketPlace();
            }
        } else {
            // If there is no Samsung app market, go to Google Play to download it
            installWalletAppFromGoogleMarketPlace();
        }
    }

    private void installWalletAppFromSamsungAppStore() {

        try {
            Uri uri = Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LFLog.assertFail("NCShowAndSaveOffersGallery", "Couldn't find Wallet app in Samsung Apps");
            installWalletAppFromGoogleMarketPlace();
        }
    }

    private void installWalletAppFromGoogleMarketPlace() {

        Uri uri = Uri.parse("market://details?id=com.sec.android.wallet");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Final fallback of both install paths.
        startActivity(intent);
    }

    protected void addToWallet(LFSamsungWalletOfferModel model) {

            // The progress view appears only if the broker reports that activation started;
            // onWalletOfferActivated or onWalletOfferNotActivated later dismisses it. The
            // initiation is tracked even when the start failed.
            final boolean transactionStartStatus = mWalletDataBroker.startActivateOffer(model);
            if (transactionStartStatus) {
                LBUIUtils.showProgressView(getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_addtowallet_coupon), getActivity());
            }

        NCTrackingUtils.trackAddWalletOfferInitiated(model, NCTrackingUtils.WalletApp.SAMSUNG);
    }

    /**
     * Package lookup for the same wallet package ID used in the store URIs.
     */
    protected boolean getWalletAppDownloadState() {

        // Check if Wallet App is installed
        return this.isPackageInstalled("com.sec.android.wallet");
    }

    protected boolean isPackageInstalled(String packagename) {

        // Uses the application context's package manager; getContext must be non-null, so this
        // only works while the fragment is attached.
        PackageManager pm = this.getContext().getApplicationContext().getPackageManager();
        boolean isInstalled = false;

        try {
            // getApplicationInfo throws NameNotFoundException for an absent package, so reaching
            // the next line means installed; the returned info is not used.
            pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            isInstalled = true;

        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public void checkTicketIdExistsInWallet(String inTicketId) {

        // Show ticket check progress view
        LBUIUtils.showProgressView(this.getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_ticket_checking), getActivity());
        // The timeout runnable is posted before the broadcast so a missing reply shows the
        // invalid-ticket alert after the configured delay; the lock guards mProgressViewRunnable
        // against cleanUpRunnableAndAlert.
        synchronized (mProgresViewHandler) {
            // Set the runnable timer
            mProgressViewRunnable = new Runnable() {
                @Override
                public void run() {
                    LBUIUtils.dismissProgressView();
                    showAlertDialog(NCShowAndSaveOfferDetailsPodStyleFragment.this.getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_invalid_ticket_alert_title),
                            getString(R.string.nc_showandsave_offers_gallery_oldschool_fragment_invalid_ticket_id));
                }
            };

            // Read the ticket checking timeout value and set the 'alert' timer to be triggered by the handler upon timeout expiration.
            final LMManagerFactory managerFactory = LMManagerFactory.getInstance();
            final LMConfigurationManager configurationManager = managerFactory.getConfigurationManager();
            // Read from configuration on each check and passed to postDelayed, which takes
            // milliseconds.
            final long timeoutTimerValue = configurationManager.getLongValueForKey("mobile.ui.showandsave.offer.progressview.timeout");
            mProgresViewHandler.postDelayed(mProgressViewRunnable, timeoutTimerValue);
        }

        Intent checkIntent = new Intent();
        // Asks the wallet app to check the ticket, with a time-based BOUNCE_ID and the result
        // action that IssuedTicketCheckerReceiver listens for, so the reply reaches the receiver
        // registered in onResume.
        checkIntent.setAction("com.sec.android.wallet.action.CHECK_TICKET");
        checkIntent.putExtra("TICKET_ID", inTicketId);
        checkIntent.putExtra("BOUNCE_ID", "" + System.currentTimeMillis());
        checkIntent.putExtra("RESULT_ACTION", "com.obletix.action.CHECK_TICKET_RESULT");

        // The broadcast is sent only with an attached activity; otherwise an assertion is logged.
        if (getActivity() == null) {
            LFLog.assertFail("NCShowAndSaveOffersDetail","activity is null");
        } else {

            getActivity().sendBroadcast(checkIntent);
        }

    }

    /**
     * Opens the wallet's ticket download screen for the ticket just created by activation, with
     * its own result action distinct from the check action.
     */
    public void previewInWalletApp(String inTicketId) {

        // Preview selected item(s) in Wallet
        Intent previewIntent = new Intent();
        previewIntent.setComponent(new ComponentName("com.sec.android.wallet", "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity"));
        previewIntent.putExtra("TICKET_ID", inTicketId);
        previewIntent.putExtra("BOUNCE_ID", "" + System.currentTimeMillis());
        previewIntent.putExtra("RESULT_ACTION", "com.obletix.action.DOWNLOAD_TICKET_RESULT");

        if (getActivity() == null) {
            LFLog.assertFail("NCShowAndSaveOffersDetail","activity is null");
        } else {
            getActivity().startActivity(previewIntent);
        }

    }

    /**
     * Shared by onPause, onDestroyView, the check receiver and showTicketInWallet: hides the
     * progress view, cancels a pending timeout and dismisses the alert, whose dismiss listener
     * then sets mAlertDialog to null.
     */
    private void cleanUpRunnableAndAlert() {
        //Always make sure progress view is hidden when coming back to this screen
        LBUIUtils.dismissProgressView();

        // Clean up timer
        synchronized (mProgresViewHandler) {

            if (mProgressViewRunnable != null) {
                mProgresViewHandler.removeCallbacks(mProgressViewRunnable);
                mProgressViewRunnable = null;
            }

        }

        //Dismiss Dialogs
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    private void setWalletButtonVisibility(int drawable_resource, int visibility_state) {
        mWalletButton.setImageResource(drawable_resource);
        mWalletButton.setVisibility(visibility_state);
    }

    /**
     * Stores the tapped offer in mWalletAppModel for the later showTicketInWallet and
     * resetWalletTicket, then dispatches on the button state; NOTSUPPORTED does nothing. updateUI
     * runs afterwards in every case.
     */
    protected void activateWalletOffer(final LFSamsungWalletOfferModel inOffer, final NCShowAndSaveOffersDetailsFragment.WalletButtonState inWalletButtonState) {

        mWalletAppModel = inOffer;

        switch (inWalletButtonState) {

            case NOTINSTALLED:
                downloadApp();
                break;

            case ADDTOWALLET:
                addToWallet(inOffer);
                break;

            case VIEWINWALLET:
                // Viewing does not open the wallet directly: it first checks that the ticket still
                // exists, and IssuedTicketCheckerReceiver continues from the reply.
                checkTicketIdExistsInWallet(inOffer.getTicketId());

                break;

            case NOTSUPPORTED:
            default:
                break;
        }

        // Update UI
        updateUI();
    }

    /**
     * Shows at most one alert at a time, so a call while one is showing is ignored. One listener
     * handles both the OK button and dismissal, so mAlertDialog returns to null either way.
     */
    protected boolean showAlertDialog(final String inTitle, final String inAlertText) {

        boolean result = true;

        if ((mAlertDialog == null) || !mAlertDialog.isShowing()) {
            final ErrorAlertDialogListener dialogListener = new ErrorAlertDialogListener();

            mAlertDialog = new AlertDialog.Builder(getContext()).setTitle(inTitle).setMessage(inAlertText)
                    .setNeutralButton(R.string.lu_dialog_button_ok, dialogListener).create();

            mAlertDialog.setOnDismissListener(dialogListener);
            mAlertDialog.show();
        }
        return (result);
    }

    /**
     * Assign results to requesters based on the {@link android.content.Intent}'s.
     */
    public class IssuedTicketCheckerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            int resultCode;
            try {
                // RESULT_CODE arrives as a string extra; a non-numeric value ends handling with a
                // log, and a missing extra passes null to parseInt, which also throws
                // NumberFormatException.
                resultCode = Integer.parseInt(intent.getStringExtra("RESULT_CODE"));
            } catch (NumberFormatException e) {
                LFLog.assertFail("NCShowAndSaveOffersGallery","Error: Couldn't read the ticket check result code.");
                return;
            }

            // The action is checked only after parsing, so a reply with another action and a bad
            // code is logged as a parse failure.
            if (action != null && action.equals("com.obletix.action.CHECK_TICKET_RESULT")) {
                // Cancels the timeout first so it cannot show its alert after a reply; code 100
                // opens the ticket, while 0 or any other parsed code resets it.
                cleanUpRunnableAndAlert();

                switch (resultCode) {
                    case 100:
                        showTicketInWallet();
                        break;
                    default:
                        resetWalletTicket();
                        break;
                }
            } else {
                LFLog.assertFail("NCShowAndSaveOffersGallery","Error: Couldn't check if the ticket exists in Wallet.");
            }
        }
    }

    private class ErrorAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        @Override
        public void onClick(final DialogInterface dialog, int which) {
            // Cancel it
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                // BUTTON_NEUTRAL is the OK button; dismiss also fires onDismiss, which clears the
                // field as well.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }

                mAlertDialog = null;
            }
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Clearing on any dismissal, including a back press, lets showAlertDialog build a new
            // dialog next time.
            mAlertDialog = null;
        }
    }

    private class ImageLoadListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String inEventType, final Map<String, Object> inEventData) {

            // The event carries the URL and bitmap; only an image matching the current offer's
            // large merchant image is applied, so images loaded for other screens are ignored.
            // TextUtils.equals counts two nulls as equal.
            String vImageUrl = (String)inEventData.get("LMImageCacheManagerImageURL");
            LFSamsungWalletOfferModel offer = getWalletOffer();
            if (offer != null && TextUtils.equals(vImageUrl, offer.getMerchant().getImageUrlLarge())) {
                mPodImageView.setImageBitmap((Bitmap)inEventData.get("LMImageCacheManagerImageObject"));
            }
        }
   }

}
