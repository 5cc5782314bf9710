/*
 * Shows a savings card's number with a delete button and runs the removal flow through alert
 * dialogs. A click checks network reachability, then shows either a confirmation dialog or a
 * no-network dialog. Confirming shows a progress view and asks the savings card offer manager to
 * remove the card. The outcome comes back as events registered in onRegisterEvents: on success the
 * deletion is tracked and the listener is notified, or, while the fragment is not resumed, a flag
 * is set that onRestoreFragmentState later acts on; on failure an error dialog is shown. The
 * fragment is the click and dismiss listener of all three dialogs, and cleanupDialogs closes them
 * and drops them.
 */
package com.obletix.ciapp.ui.content.settings.savingcard.deletecard.oldschool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.settings.savingcard.deletecard.NCDeleteCardFragment;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.savingscard.LMSavingsCardOfferManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

import java.util.Map;

/**
 * Fragment represents an oldSchool UI of Savings Card delete screen.
 * This fragment is created by static factory method.
 */
public class NCDeleteCardOldSchoolFragment extends NCDeleteCardFragment implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Set when the success event arrives while the fragment is not resumed, so the listener
     * callback waits for onRestoreFragmentState.
     */
    private boolean mIsDeleteCardSucceededInBackground;
    /**
     * Each dialog is kept in a field so that onClick can tell by identity which dialog a button
     * belongs to, and so that cleanupDialogs can close it.
     */
    private Dialog mDeleteConfirmDialog;
    private Dialog mDeleteFailedDialog;
    private Dialog mNoNetworkDialog;
    private DeleteButtonClickListener mDeleteButtonClickListener;
    /**
     * The listener instances are stored because onUnregisterEvents must pass the same objects that
     * were registered.
     */
    private DeleteCardEventListener mDeleteCardEventListener;
    private DeleteCardFailedEventListener mDeleteCardFailedEventListener;
    private TextView mCardNumberTextView;
    private Button mDeleteButton;

    /**
     * Handles the removal-failed event: it hides the progress view shown on confirmation and shows
     * an OK-only error dialog that uses this fragment's click and dismiss handling.
     */
    class DeleteCardFailedEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LBUIUtils.dismissProgressView();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle(R.string.nc_delete_card_oldschool_fragment_alert_dialog_title);
            dialogBuilder.setMessage(R.string.nc_delete_card_oldschool_fragment_delete_failed_message);
            dialogBuilder.setPositiveButton(R.string.lu_dialog_button_ok, NCDeleteCardOldSchoolFragment.this);
            mDeleteFailedDialog = dialogBuilder.create();
            mDeleteFailedDialog.setOnDismissListener(NCDeleteCardOldSchoolFragment.this);
            mDeleteFailedDialog.show();
        }
    }

    /**
     * Handles the card-removed event: it hides the progress view and tracks the deletion with the
     * user account and the card's merchant before telling the listener.
     */
    class DeleteCardEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LBUIUtils.dismissProgressView();

            LMManagerFactory lmManagerFactory = LMManagerFactory.getInstance();
            LMAccountManager accountManager = lmManagerFactory.getAccountManager();

            NCTrackingUtils.trackSavingsCardDeleted(accountManager.getUserAccountModel(), getSavingsCardModel().getMerchant());


            // The listener is only called while the fragment is resumed; otherwise the flag defers
            // the call. With a null listener the completion is not reported anywhere.
            if (isResumed()) {

                NCDeleteCardFragmentListener listener = getListener();
                if (listener != null) {
                    listener.onDeleteCardFragmentComplete(NCDeleteCardOldSchoolFragment.this);
                }

            } else {
                mIsDeleteCardSucceededInBackground = true;
            }
        }

    }

    /**
     * Starts the delete flow from the button. No removal request is made here; the request is only
     * sent from onClick after the user confirms.
     */
    class DeleteButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LMManagerFactory lmManagerFactory = LMManagerFactory.getInstance();
            LMReachabilityManager reachabilityManager = lmManagerFactory.getReachabilityManager();

            if (reachabilityManager.isActiveNetworkReachable()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                // use the merchant name in the confirmation message if it is available
                LFSavingsCardModel savingsCard = getSavingsCardModel();
                // Falls back to an empty name when the merchant or its name is missing, so the
                // message still formats. For example, a null merchant yields the confirmation
                // string with an empty argument.
                String merchantName = "";
                if(savingsCard.getMerchant() != null && !TextUtils.isEmpty(savingsCard.getMerchant().getMerchantName())) {
                    merchantName = savingsCard.getMerchant().getMerchantName();
                } else {
                    LFLog.assertFail("NCSavingsCardOffersGallery", "Merchant Name expected");
                }
                final String message = getString(R.string.nc_delete_card_oldschool_fragment_delete_confirm_message, merchantName);
                dialogBuilder.setTitle(R.string.nc_delete_card_oldschool_fragment_alert_dialog_title);
                dialogBuilder.setMessage(message);
                // Both Delete and Cancel go to onClick, where only BUTTON_POSITIVE starts the
                // removal.
                dialogBuilder.setPositiveButton(R.string.lu_dialog_button_delete, NCDeleteCardOldSchoolFragment.this);
                dialogBuilder.setNegativeButton(R.string.lu_dialog_button_cancel, NCDeleteCardOldSchoolFragment.this);
                mDeleteConfirmDialog = dialogBuilder.create();
                // Because a dismiss listener is set, closing the dialog by any means, not just its
                // buttons, runs cleanupDialogs.
                mDeleteConfirmDialog.setOnDismissListener(NCDeleteCardOldSchoolFragment.this);
                mDeleteConfirmDialog.show();
            } else {

                // Without a reachable network no removal is attempted; the user only sees this OK
                // dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(R.string.nc_delete_card_oldschool_fragment_alert_dialog_title);
                dialogBuilder.setMessage(R.string.nc_delete_card_oldschool_fragment_no_internet_message);
                dialogBuilder.setPositiveButton(R.string.lu_dialog_button_ok, NCDeleteCardOldSchoolFragment.this);
                mNoNetworkDialog = dialogBuilder.create();
                mNoNetworkDialog.setOnDismissListener(NCDeleteCardOldSchoolFragment.this);
                mNoNetworkDialog.show();

            }
        }
    }

    public NCDeleteCardOldSchoolFragment() {
        super();
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // no custom tasks required in this class Implementation
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, final LUBaseFragment gravityFragment) {
        // Uses the merchant name as the legend title; if there is no merchant, the title is left
        // unchanged.
        LFSavingsCardModel savingsCardModel = getSavingsCardModel();
        LFMerchantModel merchant = savingsCardModel.getMerchant();
        if (merchant != null) {
            legendFragment.setPrimaryTitle(merchant.getMerchantName());
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the card number view for onSetupUI to fill. The delete button gets a new click
        // listener each time the content view is created.
        View v = inflater.inflate(R.layout.nc_delete_card_oldschool_fragment, container, false);

        mCardNumberTextView = (TextView) v.findViewById(R.id.card_number);
        mDeleteButton = (Button) v.findViewById(R.id.delete_button);

        mDeleteButtonClickListener = new DeleteButtonClickListener();
        mDeleteButton.setOnClickListener(mDeleteButtonClickListener);

        return v;
    }

    @Override
    protected void onSetupModel() {
        // no custom tasks required in this class Implementation
    }

    @Override
    protected void onSetupUI() {
        // Shows the card number and records a view analytics event each time the UI is set up.
        LFSavingsCardModel savingsCardModel = getSavingsCardModel();
        mCardNumberTextView.setText(savingsCardModel.getCardNumber());

        // Track view load
        LBAnalyticsManager.getInstance().recordEvent("s2c.Visit.cardDetail");
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // Delivers a success that arrived while the fragment was not resumed. The flag is cleared
        // before the call, so each deferred success is reported only once.
        if (mIsDeleteCardSucceededInBackground) {
            mIsDeleteCardSucceededInBackground = false;
            NCDeleteCardFragmentListener listener = getListener();
            if (listener != null) {
                listener.onDeleteCardFragmentComplete(this);
            }
        }
    }

    @Override
    protected void onRegisterEvents() {
        // Registers new listener instances for the success and failure events; onUnregisterEvents
        // uses these same fields to remove them.
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        mDeleteCardEventListener = new DeleteCardEventListener();
        mDeleteCardFailedEventListener = new DeleteCardFailedEventListener();
        eventManager.register("event.s2c.cards.removed", mDeleteCardEventListener);
        eventManager.register("event.s2c.remove.card.failed", mDeleteCardFailedEventListener);
    }

    @Override
    protected void onSetupCompleted() {
        // no custom tasks required in this class Implementation
    }

    @Override
    public void onPopToTopByLegend(final LULegendFragment legendFragment) {
        // no custom tasks required in this class Implementation
    }

    @Override
    public void onDestroyView() {
        // Hides any progress view and closes the dialogs before the view goes away, so none of
        // them stays on screen after the view is destroyed.
        LBUIUtils.dismissProgressView();
        cleanupDialogs();
        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        // Unregisters the stored instances first, then drops them; onRegisterEvents creates new
        // ones on the next registration.
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.unregister("event.s2c.cards.removed", mDeleteCardEventListener);
        eventManager.unregister("event.s2c.remove.card.failed", mDeleteCardFailedEventListener);
        mDeleteCardEventListener = null;
        mDeleteCardFailedEventListener = null;
    }

    /**
     * Closes each dialog that is still showing. Every field is nulled whether or not its dialog
     * was showing, so a repeated call does nothing further.
     */
    private void cleanupDialogs() {
        if (mDeleteConfirmDialog != null && mDeleteConfirmDialog.isShowing()) {
            mDeleteConfirmDialog.dismiss();
        }
        mDeleteConfirmDialog = null;
        if (mDeleteFailedDialog != null && mDeleteFailedDialog.isShowing()) {
            mDeleteFailedDialog.dismiss();
        }
        mDeleteFailedDialog = null;

        if (mNoNetworkDialog != null && mNoNetworkDialog.isShowing()) {
            mNoNetworkDialog.dismiss();
        }
        mNoNetworkDialog = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Matches the dialog against the stored fields. A click from a dialog whose field has
        // already been cleared matches none of them and does nothing.
        if (dialog == mDeleteConfirmDialog) {
            boolean success;
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // The progress view stays until one of the event listeners or onDestroyView hides
                // it, unless the removal request is not accepted. The result of the removal arrives
                // through the registered events.
                LBUIUtils.showProgressView(getString(R.string.nc_delete_card_oldschool_fragment_deleting), getActivity());
                LMSavingsCardOfferManager savingsCardOfferManager = LMManagerFactory.getInstance().getSavingsCardOfferManager();
                success = savingsCardOfferManager.removeUserCard(getSavingsCardModel());
                // On a false return the progress view is hidden at once, because the user would
                // otherwise be left with a progress view still showing.
                if (!success) {
                    LFLog.assertFail("NCSavingsCardOffersGallery",
                            "LMSavingsCardOfferManager.removeUserCard failed");
                    LBUIUtils.dismissProgressView();
                }
            }

            // Runs after either button, so the confirmation dialog closes whether the user chose
            // delete or cancel.
            cleanupDialogs();
        } else {
            // The failure and no-network dialogs only have an OK button, so any click on them just
            // closes all dialogs.
            if (dialog == mDeleteFailedDialog) {
                cleanupDialogs();
            }
            if (dialog == mNoNetworkDialog) {
                cleanupDialogs();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing any dialog clears every dialog field, which keeps the identity checks in onClick
        // matched to what is actually on screen.
        cleanupDialogs();
    }
}
