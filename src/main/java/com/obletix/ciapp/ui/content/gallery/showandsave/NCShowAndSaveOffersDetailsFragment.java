package com.obletix.ciapp.ui.content.gallery.showandsave;

import android.os.Bundle;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Defines a fragment for mobile wallet offer.  It is used to show the details of a particular
 * offer.
 */
public abstract class NCShowAndSaveOffersDetailsFragment extends LUBaseFragment {

    private static final String SAVE_STATE_KEY_WALLET_OFFER = "walletOffer";
    private static final String SAVE_STATE_KEY_WALLET_BUTTON_STATE = "walletButtonState";

    // The type of wallet button displayed to the user
    public enum WalletButtonState {
        NOTSUPPORTED,
        NOTINSTALLED,
        ADDTOWALLET,
        VIEWINWALLET
    }
    private LFSamsungWalletOfferModel mWalletOffer;
    private WalletButtonState mWalletButtonState;

    /**
     * Initializes this class, accepts initialization values.
     *
     * @param walletOffer Offer model
     * @param walletButtonState the type of wallet button displayed to the user
     * @return An initialized instance of this class.
     */
    public static NCShowAndSaveOffersDetailsFragment getInstance(LFSamsungWalletOfferModel walletOffer,
            WalletButtonState walletButtonState) {
        // The concrete subclass comes from this configuration key; the cast fails at runtime
        // unless the configured class extends this one.
        NCShowAndSaveOffersDetailsFragment instance = (NCShowAndSaveOffersDetailsFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.showandsave.gallery.offer.details");

        instance.setWalletOffer(walletOffer);
        instance.setWalletButtonState(walletButtonState);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh creation, so the values set through getInstance stay as they
        // are.
        if (savedInstanceState != null) {
            final String walletModelSerialized = savedInstanceState.getString(SAVE_STATE_KEY_WALLET_OFFER);

            if (walletModelSerialized != null) {
                final LFSamsungWalletOfferModel walletModel = LFSamsungWalletOfferModel.<LFSamsungWalletOfferModel>
                    deserialize(walletModelSerialized, LFSamsungWalletOfferModel.class);

                // When deserialization fails, the method returns here, so the button state below
                // is not restored either.
                if (walletModel == null) {
                    LFLog.assertFail("NCShowAndSaveOffersGallery", "Cannot deserialize wallet model: " + walletModelSerialized);
                    return;
                }
                setWalletOffer(walletModel);
            }

            // A missing key reads as 0, which restores NOTSUPPORTED rather than leaving the state
            // null.
            int ordinal_wallet_button_type = savedInstanceState.getInt(SAVE_STATE_KEY_WALLET_BUTTON_STATE);
            // The state is saved as an ordinal, so reordering or inserting enum constants changes
            // what saved bundles restore to. An ordinal outside the enum throws
            // ArrayIndexOutOfBoundsException.
            mWalletButtonState = WalletButtonState.values() [ordinal_wallet_button_type];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is written only when set, so onCreate must tolerate either key being absent.
        if (null != mWalletOffer) {
            outState.putString(SAVE_STATE_KEY_WALLET_OFFER, mWalletOffer.serialize());
        }
        if (null != mWalletButtonState) {
            // Save the wallet button type
            outState.putInt(SAVE_STATE_KEY_WALLET_BUTTON_STATE, mWalletButtonState.ordinal());
        }
    }

    /**
     * Get the wallet offer model
     *
     * @return model
     */
    public LFSamsungWalletOfferModel getWalletOffer() {
        return mWalletOffer;
    }

    /**
     * Set the wallet offer model
     *
     * @param model wallet offer model that this fragment is displaying
     */
    public void setWalletOffer(LFSamsungWalletOfferModel model) {
        // Stored by reference; the model is not copied.
        mWalletOffer = model;
    }

    /**
     * Show the ticket in wallet.
     */
    public abstract void showTicketInWallet();

    /**
     * Reset existing wallet ticket.
     */
    public abstract void resetWalletTicket();

    /**
     * Set the wallet Button status
     *
     * @param state wallet button state
     */
    public void setWalletButtonState(WalletButtonState state) {
        this.mWalletButtonState = state;
    }

    /**
     * Get the wallet button state
     *
     * @return WalletButtonState
     */
    public WalletButtonState getWalletButtonState() {
        return this.mWalletButtonState;
    }
}
