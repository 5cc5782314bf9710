package com.obletix.ciapp.ui.content.gallery.showandsave;

import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

import java.util.List;

/**
 * Defines a fragment for Mobile Wallet Gallery.  It is used to show Mobile wallet
 * gallery offers.
 */
public abstract class NCShowAndSaveOffersGalleryFragment extends LUBaseErrorFragment {

    /**
     * The list is kept by reference, so changes the caller makes later show through here.
     */
    private List<LFSamsungWalletOfferModel> mWalletOfferCategoryModels;
    /**
     * Stays null until setDelegate is called, so callers must check it before firing events.
     */
    private Delegate mDelegate;

    /**
     * Package and activity names of the Samsung wallet app, used as explicit component targets.
     */
    public static final String SAMSUNG_WALLET_APP_PACKAGE_NAME = "com.sec.android.wallet";
    public static final String EXTERNAL_WALLET_TICKET_DOWNLOAD_ACTIVITY = "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDownloadActivity";
    public static final String EXTERNAL_WALLET_TICKET_DETAIL_VIEW_ACTIVITY = "com.sec.android.wallet.ui.activity.ticket.ExternalTicketDetailViewActivity";
    /**
     * Store links for the wallet app: the first opens a Google Play listing, the second opens the
     * Samsung app store. SAMSUNG_APPS_PACKAGENAME names the app that handles the second scheme.
     */
    public static final String WALLET_APP_DOWNLOAD_URL_FROM_GOOGLE_MARKET_PLACE = "market://details?id=com.sec.android.wallet";
    public static final String WALLET_APP_DOWNLOAD_URL_FROM_SAMSUNG_APPSTORE = "samsungapps://ProductDetail/com.sec.android.wallet";
    public static final String SAMSUNG_APPS_PACKAGENAME = "com.sec.android.app.samsungapps";
    /**
     * Action strings in this app's own namespace for the download, view and check ticket results.
     */
    public static final String DOWNLOAD_TICKET_RESULT_ACTION = "com.obletix.action.DOWNLOAD_TICKET_RESULT";
    public static final String VIEW_TICKET_RESULT_ACTION = "com.obletix.action.VIEW_TICKET_RESULT";
    public static final String CHECK_TICKET_RESULT_ACTION = "com.obletix.action.CHECK_TICKET_RESULT";

    /**
     * Delegate interface for the fragment.
     */
    public interface Delegate {

        /**
         * Fired when fragment wants to be minimized or dismissed.
         *
         * @param fragment     Calling fragment
         * @param walletOffer  Fragment to dismiss
         */
        void dismissFragment(final NCShowAndSaveOffersGalleryFragment fragment,
                final LUBaseFragment walletOffer);

        /**
         * Fired when an offer cell is scrolled.
         *
         * @param fragment Calling fragment
         * @param scrolled true if the cell details are scrolled
         */
        void didScroll(final NCShowAndSaveOffersGalleryFragment fragment, boolean scrolled);
    }


    /**
     * Initializes this class, accepts initialization values.
     *
     * @param walletOfferModels Offer models
     * @return An initialized instance of this class.
     */
    public static NCShowAndSaveOffersGalleryFragment getInstance(List<LFSamsungWalletOfferModel> walletOfferModels) {
        // The concrete gallery class comes from this configuration key; the cast fails unless that
        // class extends this one.
        NCShowAndSaveOffersGalleryFragment instance = (NCShowAndSaveOffersGalleryFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.showandsave.gallery");
        instance.setWalletOfferCategoryModels(walletOfferModels);
        return instance;
    }

    /**
     * Get the delegate for the fragment.  This method provide an accessor to the
     * fragment delegate method.
     *
     * @return Fragment delegate
     */
    public Delegate getDelegate() {
        return mDelegate;
    }

    /**
     * Set the delegate for the fragment.  This method provides an accessor to the
     * fragment delegate method.
     *
     * @param delegate Fragment delegate
     */
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Get the wallet offer models
     *
     * @return models
     */
    public List<LFSamsungWalletOfferModel> getWalletOfferCategoryModels() {
        return mWalletOfferCategoryModels;
    }

    /**
     * Set the wallet offer models
     *
     * @param model wallet offer models
     */
    public void setWalletOfferCategoryModels(List<LFSamsungWalletOfferModel> model) {
        mWalletOfferCategoryModels = model;
    }

}
