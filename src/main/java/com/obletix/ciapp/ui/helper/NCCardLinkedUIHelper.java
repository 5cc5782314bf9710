/*
 * Builds the Android alert dialogs shown around card-linked offers and records tracking for offer
 * activation, with every method static and working only on its arguments. The five prompt builders
 * share one pattern of title, message, buttons and a dismiss listener attached after creation. One
 * LBCardLinkedOffersReason is mapped three separate ways: createActivateOfferFailedDialog takes
 * its message from getActivateOfferFailedMessageResourceId and picks its title in its own switch,
 * and trackActivateOfferFailed gets its error from getTrackingErrorForActivateOfferFailure. A
 * reason missing from any of these switches falls to that switch's default.
 * trackActivateOfferSuccess sends the success events and refreshes user attributes from the whole
 * offer list.
 */
package com.obletix.ciapp.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.TextUtils;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;

import java.util.List;

/**
 * Helper class with methods for displaying ui related to card-linked offers. Members of
 * this class hold no state at all; all the needed data is passed in.
 */
public class NCCardLinkedUIHelper {

    /**
     * Both buttons report to the same onClickListener, which tells them apart by its which
     * argument (DialogInterface.BUTTON_POSITIVE for log in, BUTTON_NEGATIVE for cancel). The
     * dismiss listener is set on the built dialog, so it runs whenever the dialog closes, after a
     * button click as well as after a back-press cancel.
     */
    public static AlertDialog createLoginAlertDialog(
            Context context,
            OnClickListener onClickListener,
            OnDismissListener onDismissListener) {
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_login_alert_title)
                .setMessage(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_login_alert_message)
                .setPositiveButton(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_button_login,
                                   onClickListener)
                .setNegativeButton(R.string.lu_dialog_button_cancel, onClickListener)
                .create();
        alert.setOnDismissListener(onDismissListener);
        return alert;
    }

    /**
     * Same shape as createLoginAlertDialog with link-card text: positive means link card, negative
     * means cancel, and both arrive at onClickListener.
     */
    public static AlertDialog createLinkCardAlertDialog(
            Context context,
            OnClickListener onClickListener,
            OnDismissListener onDismissListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_link_card_alert_title)
                .setMessage(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_link_card_alert_message)
                .setPositiveButton(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_button_link_card,
                                   onClickListener)
                .setNegativeButton(R.string.lu_dialog_button_cancel, onClickListener)
                .create();
        alertDialog.setOnDismissListener(onDismissListener);
        return alertDialog;
    }

    /**
     * Same shape as createLoginAlertDialog with verify-account text, positive to verify and
     * negative to cancel.
     */
    public static AlertDialog createVerifyAccountAlertDialog(
            Context context,
            OnClickListener onClickListener,
            OnDismissListener onDismissListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_verify_account_alert_title)
                .setMessage(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_verify_account_alert_message)
                .setPositiveButton(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_button_verify_account,
                                   onClickListener)
                .setNegativeButton(R.string.lu_dialog_button_cancel, onClickListener)
                .create();
        alertDialog.setOnDismissListener(onDismissListener);
        return alertDialog;
    }

    /**
     * Only a positive OK button is set, so onClickListener can only receive BUTTON_POSITIVE; a
     * back-press close reaches onDismissListener with no click at all.
     */
    public static AlertDialog createNetworkRequiredToAddOfferAlertDialog(
            Context context,
            OnClickListener onClickListener,
            OnDismissListener onDismissListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.nc_cardlinked_offers_oldschool_fragment_msg_no_network_title)
                .setMessage(R.string.nc_cardlinked_offers_oldschool_fragment_msg_no_network)
                .setPositiveButton(R.string.lu_dialog_button_ok, onClickListener)
                .create();
        alertDialog.setOnDismissListener(onDismissListener);
        return alertDialog;
    }

    /**
     * The positive button carries the accept text and the negative cancels, so callers must check
     * which button was pressed rather than rely on the dismiss listener, which also fires after
     * cancel.
     */
    public static AlertDialog createMajorTOSUpdateAlertDialog(
            Context context,
            OnClickListener onClickListener,
            OnDismissListener onDismissListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_update_tos_alert_title)
                .setMessage(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_update_tos_alert_message)
                .setPositiveButton(
                        R.string.nc_cardlinked_offers_gallery_oldschool_fragment_update_tos_accept,
                        onClickListener)
                .setNegativeButton(R.string.lu_dialog_button_cancel, onClickListener)
                .create();
        alertDialog.setOnDismissListener(onDismissListener);
        return alertDialog;
    }

    /**
     * failureReason must be non-null, because switching on a null enum throws
     * NullPointerException. The message is resolved first and the title second, and a server
     * message can replace both the message text and the fixed title.
     */
    public static AlertDialog createActivateOfferFailedDialog(LBCardLinkedOffersReason failureReason, LFCardLinkedOfferModel offerModel, String messageFromServer, Context context, OnClickListener onClickListener, OnDismissListener onDismissListener) {
        final int messageResourceId = getActivateOfferFailedMessageResourceId(failureReason);
        // If the reason is unknown, use the message from server when one is available
        String message = context.getString(messageResourceId);
        // -1 marks that no fixed title applies; it sends the block below to the merchant name or
        // the generic activate-offer-error title.
        int titleResourceId = -1;

        // Only the title is chosen here. ACTIVATE_OFFER_FAILED_NO_CARD has no case, so it keeps -1
        // and gets a merchant-name title over the no-card message.
        switch (failureReason) {
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
                titleResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_alert_dialog_title_activate_offer_error;
                break;
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
                titleResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_card_not_eligible_title;
                break;
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
                titleResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_server_or_unknown_title;
                break;
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
                titleResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_offer_expired_title;
                break;
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
                titleResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_offer_on_card_with_different_platform_title;
                break;
            case ACTIVATE_OFFER_FAILED_UNKNOWN:
                titleResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_server_or_unknown_title;

                // Both conditions are needed: with a null offerModel or empty server text, the
                // generic server-or-unknown title and message stay. Otherwise the title is reset
                // to -1, so the server text shows under the merchant name, or under the generic
                // error title if the merchant name is missing.
                if (offerModel != null && !TextUtils.isEmpty(messageFromServer)) {
                    message = messageFromServer;
                    titleResourceId = -1;
                }
                break;
            default:
        }

        String title;
        if (titleResourceId == -1) {
            // Use the merchant name as the title
            LFMerchantModel merchantModel = (offerModel == null) ? null : offerModel.getMerchant();
            // A null offer, a null merchant or an empty merchant name each lead to the generic
            // activate-offer-error title, so this branch never yields an empty title.
            if ((merchantModel == null)
                    || TextUtils.isEmpty(merchantModel.getMerchantName())) {
                title = context
                        .getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_alert_dialog_title_activate_offer_error);
            } else {
                title = merchantModel.getMerchantName();
            }
        } else {
            title = context.getString(titleResourceId);
        }

        // A neutral OK button is the only one, so onClickListener sees
        // DialogInterface.BUTTON_NEUTRAL.
        AlertDialog alert = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.lu_dialog_button_ok, onClickListener)
                .create();
        alert.setOnDismissListener(onDismissListener);
        return alert;
    }

    /**
     * SERVER_ERROR and UNKNOWN share the server-or-unknown text. Any reason not listed returns -1,
     * which is not a string resource, so a result passed to Context.getString must come from a
     * listed reason.
     */
    public static int getActivateOfferFailedMessageResourceId(LBCardLinkedOffersReason failureReason) {
        int messageResourceId = -1;
        switch (failureReason) {
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
                messageResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_card_registered_with_different_user;
                break;
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
                messageResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_card_not_eligible;
                break;
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
                messageResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_server_or_unknown;
                break;
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
                messageResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_offer_expired;
                break;
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
                messageResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_offer_on_card_with_different_platform;
                break;
            case ACTIVATE_OFFER_FAILED_UNKNOWN:
                messageResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_server_or_unknown;
                break;
            case ACTIVATE_OFFER_FAILED_NO_CARD:
                messageResourceId = R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_no_card;
                break;
            default:
        }
        return messageResourceId;
    }

    /**
     * Order of work: a completed-activation tracking call, an analytics event under the caller's
     * kahunaEventName, and the fixed add_cliq_offer event. Then user attributes are set from the
     * whole offers list, and finally from the single activated offer.
     */
    public static void trackActivateOfferSuccess(LFCardLinkedOfferModel activatedOffer, List<? extends LFBaseOfferModel> offers, String kahunaEventName) {
        NCTrackingUtils.trackCardLinkedActivateOfferCompleted(activatedOffer);
        LBAnalyticsManager.getInstance().recordEvent(kahunaEventName);
        LBKahunaManager.getInstance().trackEvent("add_cliq_offer");

        // Only offers in the ACTIVATED state are counted, so cliq_offers_in_cart reflects the list
        // passed in, not just activatedOffer; no activated offers gives a zero-length array.
        List<LFCardLinkedOfferModel> activatedOffers = LBOfferUtils.getCardLinkedOffersByState(offers,
                LFCardLinkedOfferModel.OfferState.ACTIVATED);
        // Sized exactly to the list, so toArray fills this array in place instead of allocating a
        // new one.
        LFBaseOfferModel[] offersToTrack = new LFBaseOfferModel[activatedOffers.size()];
        activatedOffers.toArray(offersToTrack);

        // Set the user attributes for Kahuna
        LBKahunaManager.getInstance().setUserAttributesForOffers(offersToTrack,
                "cliq_offers_in_cart");

        String offerName;
        // Prefers the merchant name. Without an offer, merchant or merchant name it falls back to
        // the short description, or to an empty string when the offer itself is null.
        if (activatedOffer == null
                || activatedOffer.getMerchant() == null
                || activatedOffer.getMerchant().getMerchantName() == null) {
            // fallback
            offerName = (activatedOffer == null) ? "" : activatedOffer.getShortDescription();
        } else {
            offerName = activatedOffer.getMerchant().getMerchantName();
        }
        // The chosen name passes through cleanupAnalyticString before it is stored as
        // last_cliq_offer_added.
        offerName = LBAnalyticsManager.cleanupAnalyticString(offerName, false);
        LBKahunaManager.getInstance().setUserAttributesForOffer(activatedOffer,
                offerName,
                "last_cliq_offer_added",
                null);
    }

    /**
     * Converts the reason to a tracking error, then records the failure with the offer;
     * failureReason must be non-null for the switch inside.
     */
    public static void trackActivateOfferFailed(LBCardLinkedOffersReason failureReason, LFCardLinkedOfferModel offerModel) {
        NCTrackingUtils.CardLinkedActivationError error = getTrackingErrorForActivateOfferFailure(failureReason);
        NCTrackingUtils.trackCardLinkedActivateOfferFailed(offerModel, error);
    }

    /**
     * Unlike the message mapping, every reason gets a value: unlisted ones go to UNKNOWN_ERROR
     * through the default branch, so a non-null reason never produces null.
     */
    public static NCTrackingUtils.CardLinkedActivationError getTrackingErrorForActivateOfferFailure(LBCardLinkedOffersReason failureReason) {
        NCTrackingUtils.CardLinkedActivationError error;
        switch (failureReason) {
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
                error = NCTrackingUtils.CardLinkedActivationError.CARD_REGISTERED_WITH_DIFFERENT_USER;
                break;
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
                error = NCTrackingUtils.CardLinkedActivationError.CARD_NOT_ELIGIBLE;
                break;
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
                error = NCTrackingUtils.CardLinkedActivationError.SERVER_ERROR;
                break;
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
                error = NCTrackingUtils.CardLinkedActivationError.INVALID_OFFER;
                break;
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
                error = NCTrackingUtils.CardLinkedActivationError.OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM;
                break;
            case ACTIVATE_OFFER_FAILED_UNKNOWN:
                error = NCTrackingUtils.CardLinkedActivationError.UNKNOWN_ERROR;
                break;
            case ACTIVATE_OFFER_FAILED_NO_CARD:
                error = NCTrackingUtils.CardLinkedActivationError.NO_CARD;
                break;
            default:
                error = NCTrackingUtils.CardLinkedActivationError.UNKNOWN_ERROR;
                break;
        }
        return error;
    }
}
