/*
 * Runs the screen for removing one card-linked card. It shows the card, asks the user to confirm,
 * then asks the data broker to delete the card, first establishing a session if the broker reports
 * none. The broker answers through the listener callbacks below. isDeletingCard links those
 * answers to the pending request: a session established mid-removal triggers another delete
 * attempt, and success or failure closes the progress view. Three dialogs (confirm, failure,
 * incorrect password) are kept in fields so each is shown at most once at a time and is dismissed
 * when the view is destroyed.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersDeleteCardFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersDataBroker;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public class NCCardLinkedOffersDeleteCardOldSchoolFragment extends NCCardLinkedOffersDeleteCardFragment
    implements View.OnClickListener, LBCardLinkedOffersDataBroker.LBCardLinkedOffersDataBrokerListener {

    // Created in onSetupModel and nulled in onDestroyView. The callbacks below dereference it
    // without a null check, so it is detached as listener before being cleared.
    protected LBCardLinkedOffersDataBroker mDatabroker;

    // Bound in onCreateContentView and filled in by updateUi.
    private TextView mPodCardNumber;
    private Button mPodRemoveCardButton;

    // Kept in fields so onUnregisterEvents can unregister exactly the instances that were
    // registered.
    private UserLoginSuccessEventListener mUserLoginSuccessEventListener;
    private UserLogoutSuccessEventListener mUserLogoutSuccessEventListener;

    // Each dialog field is non-null only while its dialog is current. The matching show method
    // checks it to avoid stacking a second copy, and the dialog's listener nulls it again on click
    // or dismiss.
    private AlertDialog mIncorrectPasswordAlertDialog;
    private AlertDialog mFailedAlertDialog;
    private AlertDialog mAlertDialog;

    // true when we are in the middle of removing the card, false otherwise
    private boolean isDeletingCard = false;

    // Nothing needs restoring when a fragment above this one is popped.
    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
    }

    // Receives the legend fragment and the fragment currently on top of the legend stack.
    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // Only recolors the legend while this fragment is on top, so a fragment pushed above it
        // keeps its own color.
        if (topFragment == this) {
            NCStyleGuide styleGuide = NCStyleGuide.getInstance();
            legendFragment.setPrimaryColor(styleGuide.getSettingsFragmentLegendColor());
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the layout root is returned rather than the container.
        View view = inflater.inflate(R.layout.nc_cardlinked_offers_delete_card_oldschool_fragment, container, false);

        // Extract refs for views
        mPodCardNumber = (TextView) view.findViewById(R.id.card_number);
        // The ids are not null-checked here; updateUi dereferences both views.
        mPodRemoveCardButton = (Button) view.findViewById(R.id.remove_card_button);

        return view;
    }

    @Override
    protected void onSetupModel() {
        // A new broker is made on each model setup, and this fragment becomes its listener.
        mDatabroker = new LBCardLinkedOffersDataBroker();
        mDatabroker.setListener(this);

        // make sure the session status is up to date
        mDatabroker.setupSessionStatus();
    }

    @Override
    protected void onSetupUI() {
        // Without a card model, updateUi is skipped, the remove button never gets a click
        // listener, and removal cannot start.
        if (getCardModel() != null) {
            updateUi();
        }
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedState) {
    }

    @Override
    protected void onRegisterEvents() {
        // Both listeners below are no-ops; they are registered and unregistered in matching pairs.
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        mUserLoginSuccessEventListener = new UserLoginSuccessEventListener();
        mUserLogoutSuccessEventListener = new UserLogoutSuccessEventListener();

        eventManager.register("event.account.user.login", mUserLoginSuccessEventListener);
        eventManager.register("event.account.user.logout.completed", mUserLogoutSuccessEventListener);
    }

    @Override
    protected void onSetupCompleted() {
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        eventManager.unregister("event.account.user.login", mUserLoginSuccessEventListener);
        eventManager.unregister("event.account.user.logout.completed", mUserLogoutSuccessEventListener);

        // Nulled so the next onRegisterEvents creates fresh instances.
        mUserLoginSuccessEventListener = null;
        mUserLogoutSuccessEventListener = null;
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
    }

    @Override
    public void onDestroyView() {
        // A pending request could have left the progress view up, and no callback will reach this
        // fragment to close it once the broker is detached.
        LBUIUtils.dismissProgressView();
        // The listener is cleared before the field is nulled, so the broker no longer calls back
        // into a fragment whose broker reference is gone.
        mDatabroker.setListener(null);
        mDatabroker = null;
        // Dismissed here so no dialog outlives the fragment's view.
        cleanupDialogs();
        super.onDestroyView();
    }

    // For each dialog, dismisses it if it is showing, then nulls the field so a later show call
    // builds a new one.
    private void cleanupDialogs() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;

        if (mFailedAlertDialog != null && mFailedAlertDialog.isShowing()) {
            mFailedAlertDialog.dismiss();
        }
        mFailedAlertDialog = null;

        if (mIncorrectPasswordAlertDialog != null && mIncorrectPasswordAlertDialog.isShowing()) {
            // The dismiss listener is removed first. Its onDismiss would still see a non-null
            // field and call onSuccessRemoveCard, leaving the screen during teardown.
            mIncorrectPasswordAlertDialog.setOnDismissListener(null);
            mIncorrectPasswordAlertDialog.dismiss();
        }
        mIncorrectPasswordAlertDialog = null;
    }

    // Fills the legend title and the card label, enables the remove button and records a visit
    // event; it does nothing when no card model is set.
    protected void updateUi() {
        LFCardLinkedCardModel cardModel = getCardModel();
        if (cardModel != null) {
            final LULegendFragment legendFragment = getLegendFragment();
            if (legendFragment != null) {
                NCStyleGuide styleGuide = NCStyleGuide.getInstance();
                legendFragment.setPrimaryColor(styleGuide.getSettingsFragmentLegendColor());
                // For example, a brand description of "Visa" and last four digits of "1234"
                // produce the title "Visa-1234".
                String title = String.format("%s-%s", cardModel.getBrandDesc(), cardModel.getLastFourNumber());
                legendFragment.setPrimaryTitle(title);
            }

            // Last 4 card number
            mPodCardNumber.setText(cardModel.getFriendlyCardAndNumberDisplayName());

            // Remove card
            mPodRemoveCardButton.setOnClickListener(this);

            // Recorded on every updateUi call that has a card model, not only the first.
            LBAnalyticsManager.getInstance().recordEvent("cliq.Visit.delCard");
        }
    }

    // The remove button is the only view given this listener. When offline, a failure dialog is
    // shown instead of the confirmation, so no request is sent.
    @Override
    public void onClick(View v) {
        LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();

        if (!reachabilityManager.isActiveNetworkReachable()) {
            showFailedAlertDialog(getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_alert_title),
                    getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_msg_no_network));
        } else {
            // user is about to remove this card, confirm it with them
            showAlertDialog(getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_alert_title),
                    getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_error_text));
        }
    }

    /**
     * Sends the request to remove the card
     */
    private void removeCreditCard() {
        // Set before any request so the session and card callbacks treat their results as
        // belonging to this removal. It is reset on each branch that fails synchronously.
        isDeletingCard = true;
        // With no session, only session setup starts here; the delete itself is sent later, when
        // onSessionStatusChanged calls this method again.
        if (mDatabroker.getSessionStatus() == LBCardLinkedOffersDataBroker.SessionStatus.NO_SESSION) {
            // A false return means setup did not start, so no callback will follow and the failure
            // is shown at once.
            if (!mDatabroker.startEstablishSession()) {
                isDeletingCard = false;
                showFailedAlertDialog(getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_alert_title),
                        getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_remove_failed_error_text));
            } else {
                String progressMsg = getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_removing_card_progress_text);
                LBUIUtils.showProgressView(progressMsg, getActivity());
            }
        } else {
            // A false return means the delete was not sent, so the flag is reset and the failure
            // dialog shown right away.
            if (!mDatabroker.deleteCreditCard(getCardModel())) {
                isDeletingCard = false;
                showFailedAlertDialog(getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_alert_title),
                        getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_remove_failed_error_text));
            } else {
                LBUIUtils.showProgressView(getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_removing_card_progress_text), getActivity());
            }
        }
    }

    // Shows the removal confirmation. It is skipped if one is already showing or this fragment is
    // not on top, and it returns true in every case. One listener object handles both buttons and
    // the dismiss.
    protected boolean showAlertDialog(String title, final String alertString) {
        // Only show if not already showing and we're the top fragment
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            if (isTopFragment()) {
                RemoveCardAlertDialogListener listener = new RemoveCardAlertDialogListener();
                mAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(title)
                        .setMessage(alertString)
                        .setPositiveButton(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_button_remove_card, listener)
                        .setNegativeButton(R.string.lu_dialog_button_cancel, listener)
                        .create();
                // Covers closing by back press or an outside touch, which fire no button click.
                mAlertDialog.setOnDismissListener(listener);
                mAlertDialog.show();
            }

        }
        return true;
    }

    /**
     * Display failed alert dialog
     * @param title the title to display
     * @param alertString the string to display
     * @return always true
     */
    protected boolean showFailedAlertDialog(String title, final String alertString) {
        // Only show if not already showing and we're the top fragment
        if (mFailedAlertDialog == null || !mFailedAlertDialog.isShowing()) {
            // A fragment covered by another does not pop up dialogs over it.
            if (isTopFragment()) {
                // This listener only clears the field; closing a failure dialog keeps the user on
                // this screen.
                RemoveCardFailedAlertDialogListener listener = new RemoveCardFailedAlertDialogListener();
                mFailedAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(title)
                        .setMessage(alertString)
                        .setNeutralButton(R.string.lu_dialog_button_ok, listener)
                        .create();
                mFailedAlertDialog.setOnDismissListener(listener);
                mFailedAlertDialog.show();
            }

        }
        return true;
    }

    /**
     * Display incorrect password alert dialog
     * @return always true
     */
    protected boolean showIncorrectPasswordDialog() {
        // Uses fixed title and message resources; unlike the other two show methods it takes no
        // text.
        if (mIncorrectPasswordAlertDialog == null || !mIncorrectPasswordAlertDialog.isShowing()) {
            if (isTopFragment()) {
                IncorrectPasswordAlertDialogListener listener = new IncorrectPasswordAlertDialogListener();
                mIncorrectPasswordAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_alert_title)
                        .setMessage(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_msg_incorrect_password)
                        .setNeutralButton(R.string.lu_dialog_button_ok, listener)
                        .create();
                // This dismiss listener also leaves the screen, so closing the dialog without
                // pressing OK still exits.
                mIncorrectPasswordAlertDialog.setOnDismissListener(listener);
                mIncorrectPasswordAlertDialog.show();
            }
        }
        return true;
    }

    // -------------------------------------------------------------------------------
    // region LBCardLinkedDataBrokerListener
    // -------------------------------------------------------------------------------
    @Override
    public void onOffersChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason,  LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // don't do anything here
    }

    @Override
    public void onOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // don't do anything here
    }

    @Override
    public void onRedeemedOffersChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // don't do anything here
    }

    @Override
    public void onRedeemedOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // don't do anything here
    }

    // Reacts only to DELETE_CARD_SUCCESS. The progress view and tracking are handled only when the
    // payload carries a card and a removal from this screen is pending. The listener is notified
    // on every success, including one with no card payload or no pending request.
    @Override
    public void onUserCardChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        if (LFLog.isLogging(Log.VERBOSE)) {
            LFLog.v("NCCardLinkedDeleteCardGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": reason=" + lbCardLinkedReason);
        }

        // Other reasons are only logged.
        if (lbCardLinkedReason == LBCardLinkedOffersReason.DELETE_CARD_SUCCESS) {
            LFCardLinkedCardModel card = null;
            if (payload != null && payload.payload != null && payload.payload instanceof LFCardLinkedCardModel) {
                card = (LFCardLinkedCardModel)payload.payload;
                // Clearing the flag first makes the tracking below run once per request.
                if (isDeletingCard) {
                    isDeletingCard = false;

                    // remove the progress dialog
                    if (!mDatabroker.isBrokerNetworkActivityInProgress()) {
                        LBUIUtils.dismissProgressView();
                    }

                    // track that the card was successfully removed
                    NCTrackingUtils.trackCardLinkedRemoveCard(card);
                    Map<String, String> details = new HashMap<>();
                    details.put("cardBrand", card.getBrand());
                    // The details map holds the single key cardBrand, which is also passed as the
                    // third argument.
                    LBAnalyticsManager.getInstance().recordEvent("cliq.Act.removeCard", details, "cardBrand");
                }
            }

            // Notified even when the payload carried no card or no removal was pending.
            if (getListener() != null) {
                getListener().onSuccessRemoveCard(this);
            }
        }
    }

    @Override
    public void onUserCardNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        if (LFLog.isLogging(Log.VERBOSE)) {
            LFLog.v("NCCardLinkedDeleteCardGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": reason=" + lbCardLinkedReason);
        }
        if (lbCardLinkedReason == LBCardLinkedOffersReason.DELETE_CARD_FAILED
                || lbCardLinkedReason == LBCardLinkedOffersReason.DELETE_CARD_FAILED_INVALID_CARD) {
            LFCardLinkedCardModel card = null;
            if (payload != null && payload.payload != null && payload.payload instanceof LFCardLinkedCardModel) {
                card = (LFCardLinkedCardModel) payload.payload;
                // ignore failures for other cards
                if (!card.equals(getCardModel())) {
                    return;
                } else {
                    NCTrackingUtils.trackCardLinkedRemoveCardFailed(card);
                }
            }

            // Cleared so a later session change does not send the delete again.
            isDeletingCard = false;

            // remove the progress dialog
            if (!mDatabroker.isBrokerNetworkActivityInProgress()) {
                LBUIUtils.dismissProgressView();
            }

            // display an error alert dialog
            showFailedAlertDialog(getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_remove_failed_alert_title),
                    getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_remove_failed_error_text));
        }
    }

    // Session setup finished, so the delete that removeCreditCard deferred is sent now. Any other
    // session change is only logged.
    @Override
    public void onSessionStatusChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason, LFUserAccountModel userAccount) {
        if (LFLog.isLogging(Log.VERBOSE)) {
            LFLog.v("NCCardLinkedDeleteCardGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": reason=" + lbCardLinkedReason);
        }
        // if we were in the middle of deleting a card, retry the request with the new session
        if (isDeletingCard) {
            // refresh the session status
            mDatabroker.setupSessionStatus();

            // remove the card since we were in the middle of removing
            removeCreditCard();
        }
    }

    // Session setup failed. A dialog is always shown here, even when no removal was pending, and
    // then the progress view and the pending flag are cleared.
    @Override
    public void onSessionStatusNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason, String message) {
        if (LFLog.isLogging(Log.VERBOSE)) {
            LFLog.v("NCCardLinkedDeleteCardGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": reason=" + lbCardLinkedReason);
        }

        // send the message to user
        switch (lbCardLinkedReason) {
            // The OK button and the dismiss of this dialog both call onSuccessRemoveCard, so a
            // wrong password takes the user off this screen.
            case ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD:
                showIncorrectPasswordDialog();
                break;
            case ESTABLISH_SESSION_FAILED:
                showFailedAlertDialog(getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_remove_failed_alert_title),
                        getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_remove_failed_error_text));
                break;
            // Any other reason triggers an assertion failure but still shows the generic failure
            // dialog.
            default:
                LFLog.assertFail("NCCardLinkedDeleteCardGallery", "Unexpected reason");
                showFailedAlertDialog(getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_remove_failed_alert_title),
                        getString(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_remove_failed_error_text));
                break;
        }

        // remove the progress dialog
        if (!mDatabroker.isBrokerNetworkActivityInProgress()) {
            LBUIUtils.dismissProgressView();
        }
        // Reset last, after the dialog and progress view are handled, so no retry happens on a
        // later session change.
        isDeletingCard = false;
    }

    @Override
    public void onTOSUpdate(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // don't do anything here
    }

    @Override
    public void onTOSUpdateFailed(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason lbCardLinkedReason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        // don't do anything here
    }
    // endregion LBCardLinkedDataBrokerListener

    class UserLoginSuccessEventListener implements LMEventManager.LMEventListener
    {
        /**
         * Logins and logouts need no handling on this screen.
         */
        @Override
        public void onEvent(String type, Map<String, Object> info) {
            // no action needed
        }
    }

    class UserLogoutSuccessEventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent(String type, Map<String, Object> info) {
            // no action needed
        }
    }

    private class IncorrectPasswordAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener{

        /**
         * Handles the one OK button. Any button, not only the neutral one, ends by calling
         * onSuccessRemoveCard.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    // Neutral button == OK
                    if (mIncorrectPasswordAlertDialog != null) {
                        mIncorrectPasswordAlertDialog.dismiss();
                    }
                    // The dismiss listener runs through a message after this click returns. By
                    // then the field is null, so onDismiss does not notify the listener a second
                    // time.
                    mIncorrectPasswordAlertDialog = null;
                    break;
                default:
                    // do nothing
                    break;
            }

            // leave the screen the same way a successful removal does
            if (getListener() != null) {
                getListener().onSuccessRemoveCard(NCCardLinkedOffersDeleteCardOldSchoolFragment.this);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // the field is already null when the OK click has left the screen
            boolean notYetHandled = mIncorrectPasswordAlertDialog != null;
            mIncorrectPasswordAlertDialog = null;

            // leave the screen the same way a successful removal does
            if (notYetHandled && getListener() != null) {
                getListener().onSuccessRemoveCard(NCCardLinkedOffersDeleteCardOldSchoolFragment.this);
            }
        }

    }

    private class RemoveCardFailedAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener{

        /**
         * The OK button only closes the dialog; the user stays on the screen and can try again.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEUTRAL:
                    // Neutral button == OK
                    if (mFailedAlertDialog != null) {
                        mFailedAlertDialog.dismiss();
                    }
                    mFailedAlertDialog = null;
                    break;
                default:
                    // do nothing
                    break;
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Also runs after an OK click, when the field is already null.
            mFailedAlertDialog = null;
        }

    }

    private class RemoveCardAlertDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener {

        /**
         * The positive button starts the removal; the negative one closes the dialog. Any other
         * button is asserted as unexpected.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // Negative button
                    mAlertDialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // Positive button
                    removeCreditCard();
                    // removeCreditCard may open the failure dialog at once if the request cannot
                    // be sent.
                    break;
                default:
                    LFLog.assertFail(
                            "NCCardLinkedOffersGallery",
                            "Unhandled alert dialog button: " + which);
            }

            // Cleared after every button so the next click on the remove button builds a new
            // confirmation.
            mAlertDialog = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs for back press, outside touches and after button clicks; nulling an
            // already-null field is harmless.
            mAlertDialog = null;
        }

    }

}
