package com.obletix.ciapp.ui.content.settings.savingcard.addcard.oldschool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.settings.savingcard.addcard.NCAddCardFragment;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardProgramModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.savingscard.LMSavingsCardOfferManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.util.LUViewUtils;
import com.obletix.mobile.ui.widget.LUToast;

import java.util.Map;

/**
 * NCAddCardOldSchoolFragment allows the user to manually add a card number and PIN for this
 * merchant.
 */
public class NCAddCardOldSchoolFragment extends NCAddCardFragment implements
        TextView.OnEditorActionListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, View.OnClickListener {

    private boolean mAddedCardWhileInBackground;

    private EditText mCardNumberEditText;
    private EditText mPinEditText;

    private CardNumberTextWatcher mCardNumberTextWatcher;
    private PinTextWatcher mPinTextWatcher;

    private AddCardEventListener mAddCardEventListener;
    private AddCardFailedEventListener mAddCardFailedEventListener;

    private Button mAddCardButton;
    private Dialog mDialog;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.nc_add_card_oldschool_fragment, container, false);

        mCardNumberEditText = (EditText) v.findViewById(R.id.card_number_edittext);
        mPinEditText = (EditText) v.findViewById(R.id.pin_edittext);
        mAddCardButton = (Button) v.findViewById(R.id.button);

        // Create our TextWatchers and assign them to our EditTexts
        mCardNumberTextWatcher = new CardNumberTextWatcher();
        mPinTextWatcher = new PinTextWatcher();

        mCardNumberEditText.setOnEditorActionListener(this);
        mCardNumberEditText.addTextChangedListener(mCardNumberTextWatcher);

        mPinEditText.setOnEditorActionListener(this);
        mPinEditText.addTextChangedListener(mPinTextWatcher);

        mAddCardButton.setOnClickListener(this);

        return v;
    }


    @Override
    protected void onSetupModel() {
    }


    @Override
    protected void onSetupUI() {
        // Check whether the PIN field is required
        if (isPinRequired()) {
            // Set the IME_OPTIONS_NEXT option so we can move to the PIN edittext
            mCardNumberEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            // If the card requires an alphanumeric pin, the user might actually need
            // the numeric keyboard. If it is only numeric, go ahead and FORCE the numeric
            // keyboard
            if (isPinAlphaNumeric()) {
                mPinEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            else {
                mPinEditText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            }

            // Show the PIN edittext
            mPinEditText.setVisibility(View.VISIBLE);

            // Replace the card number IME options with the navigate-next flag
            mCardNumberEditText.setImeOptions(EditorInfo.IME_FLAG_NAVIGATE_NEXT);
        }

        // Also, make sure to disable the Add Card button until we have enough info to
        // actually submit the request
        mAddCardButton.setEnabled(false);

        // Make sure the keyboard is visible and card number is the active field
        final LUBaseFragment topFragment = getLegendFragment().getTopFragment();
        // When this fragment is not on top, the keyboard stays hidden. onPopToTopByLegend shows it
        // once this fragment returns to the top.
        if (topFragment == this) {
            // Only show the keyboard if we are the top fragment
            LUViewUtils.showSoftKeyboard(mCardNumberEditText);
        }

        // Screen analytics
        final LBAnalyticsManager analyticsManager = LBAnalyticsManager.getInstance();
        analyticsManager.recordEvent("s2c.Visit.addCard");
    }


    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // NOTE: Relies on our fragment state being restored before our view state!

        if (mAddedCardWhileInBackground) {
            // The flag is cleared before the listener is notified, so a later restore cannot
            // complete this fragment a second time. If there is no listener, the completion is
            // dropped, not kept for a later restore.
            mAddedCardWhileInBackground = false;

            // Dismiss the fragment now that the card was added while in the background
            final NCAddCardFragmentListener listener = getListener();
            if (listener != null) {
                listener.onAddCardFragmentComplete(this);
            }
        }
    }


    @Override
    protected void onRegisterEvents() {
        final LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        final LMEventManager eventManager = managerFactory.getEventManager();

        mAddCardEventListener = new AddCardEventListener();
        mAddCardFailedEventListener = new AddCardFailedEventListener();

        // Savings card manager events
        eventManager.register(
                "event.s2c.cards.added", mAddCardEventListener);
        eventManager.register(
                "event.s2c.add.cards.failed", mAddCardFailedEventListener);
    }


    @Override
    protected void onSetupCompleted() {
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // If the activity is destroyed and recreated, make sure to enable/disable
        // the add card button if we maybe already have enough info to enable it
        if (savedInstanceState != null) {
            // This runs only on recreation. The restored field text may already be enough to
            // submit, so the button state is computed from the fields rather than left as set in
            // onSetupUI.
            updateAddCardButtonState();
        }
    }


    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        LUViewUtils.showSoftKeyboard(mCardNumberEditText);
    }


    @Override
    public void onDestroyView() {
        // A request may still be pending when the view goes away. The progress view is dismissed
        // here because the event listeners may not run again for this view.
        LBUIUtils.dismissProgressView();
        LUViewUtils.hideSoftKeyboard(getActivity());

        // The dismiss listener will call cleanupDialog(false), which finds mDialog null once this
        // call has run.
        cleanupDialog(true);

        super.onDestroyView();
    }


    @Override
    protected void onUnregisterEvents() {
        final LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        final LMEventManager eventManager = managerFactory.getEventManager();

        // Unregister events
        eventManager.unregister(
                "event.s2c.cards.added", mAddCardEventListener);
        eventManager.unregister(
                "event.s2c.add.cards.failed", mAddCardFailedEventListener);

        // Clear references
        mAddCardEventListener = null;
        mAddCardFailedEventListener = null;
    }


    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment,
            LUBaseFragment fragmentAboveInLegendStack) {
        // Intentionally empty
    }


    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        if (this == topFragment) {
            // Sets the merchant name as the title only when this fragment is the top of the legend
            // stack.
            final LFMerchantModel merchant = getMerchant();
            final String title = merchant.getMerchantName();
            legendFragment.setPrimaryTitle(title);
        }
    }


    protected void handleAddCardButtonClicked() {
        final LMManagerFactory managerFactory = LMManagerFactory.getInstance();

        final LMReachabilityManager reachabilityManager = managerFactory.getReachabilityManager();
        // With no network, nothing is submitted and only the alert is shown. The button stays
        // enabled so the user can retry.
        if (!reachabilityManager.isActiveNetworkReachable()) {
            // Network is currently not available, so tell the user instead of trying to add the card
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle(R.string.nc_add_card_oldschool_fragment_alert_dialog_title);
            dialogBuilder.setMessage(R.string.nc_add_card_oldschool_fragment_no_internet_message);
            dialogBuilder.setPositiveButton(R.string.lu_dialog_button_ok, this);
            mDialog = dialogBuilder.create();
            mDialog.setOnDismissListener(this);
            mDialog.show();
        }
        else {
            // Create our savings card model
            final LFSavingsCardModel savingsCard = new LFSavingsCardModel();
            // The card number is sent exactly as entered, with no trimming or format check.
            savingsCard.setCardNumber(mCardNumberEditText.getText().toString());

            // Include password if necessary
            if (isPinRequired()) {
                // The password is set only when the program requires one. Text in a PIN field that
                // isn't required is never sent.
                savingsCard.setPassword(mPinEditText.getText().toString());
            }

            // Save the associated merchant to the card
            savingsCard.setMerchant(getMerchant());

            final LMSavingsCardOfferManager savingsCardOfferManager = managerFactory.getSavingsCardOfferManager();
            // A true result only means the request was accepted. The outcome arrives later as the
            // "event.s2c.cards.added" or "event.s2c.add.cards.failed" event, and both listeners
            // dismiss the progress view. On false, no progress view is shown, so there is nothing
            // left to dismiss.
            final boolean success = savingsCardOfferManager.addUserCards(LFCollectionUtils.setOf(savingsCard));
            if (success) {
                // Show the progress view
                LBUIUtils.showProgressView(getString(R.string.nc_add_card_oldschool_fragment_adding), getActivity());
            } else {
                // Offer manager did not accept the cards
                LUToast.makeText(getContext(), "Unable to add card", Toast.LENGTH_SHORT).show();
                LFLog.assertFail("NCSavingsCardOffersGallery", "LMSavingsCardOfferManager.addUserCards failed");
            }
        }
    }


    /**
     * @return  Returns whether the pin field is required
     */
    protected boolean isPinRequired() {
        final LFSavingsCardProgramModel savingsCardProgram = getMerchant().getSavingsCardProgram();
        // Every password type other than NONE requires a PIN. Only ALPHA_NUMERIC also changes the
        // PIN keyboard. The merchant and its savings card program must be non-null here.
        return (savingsCardProgram.getPasswordType() != LFSavingsCardProgramModel.PasswordType.NONE);
    }


    /**
     * @return  Returns whether the pin is alphaNumeric
     */
    protected boolean isPinAlphaNumeric() {
        final LFSavingsCardProgramModel savingsCardProgram = getMerchant().getSavingsCardProgram();
        return (savingsCardProgram.getPasswordType() == LFSavingsCardProgramModel.PasswordType.ALPHA_NUMERIC);
    }


    /**
     * @return  Returns true if all fields are valid, false otherwise
     */
    protected boolean isCardNumberAndPinValid() {
        boolean isCardNumberAndPinValid = true;

        // If card number edittext is empty, the card number is invalid
        if (TextUtils.isEmpty(mCardNumberEditText.getText().toString())) {
            isCardNumberAndPinValid = false;
        }

        // Check if pin is required and valid
        if (isPinRequired()) {
            // Only check that the edittext is non-empty
            if (TextUtils.isEmpty(mPinEditText.getText().toString())) {
                isCardNumberAndPinValid = false;
            }
        }

        return isCardNumberAndPinValid;
    }


    protected void updateAddCardButtonState() {
        mAddCardButton.setEnabled(isCardNumberAndPinValid());
    }


    /**
     * This always drops the mDialog reference and does nothing when it is already null. Pass true
     * to close the dialog as well. onDismiss passes false because the dialog is already closing.
     */
    protected void cleanupDialog(boolean dismiss) {
        if (mDialog != null) {
            if (dismiss) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }


    //
    // TextView.OnEditorActionListener interface
    //

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Check for the done action
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // Check if we are ready to add the card
            if (isCardNumberAndPinValid()) {
                // We have a valid card number and/or pin, so we can handle submitting the card
                handleAddCardButtonClicked();
            }
            else {
                // Check which field is empty
                int textResId;
                // This branch runs only when validation failed. So if the card number is
                // non-empty, the PIN must be required and empty.
                if (TextUtils.isEmpty(mCardNumberEditText.getText().toString())) {
                    // Card number is empty
                    textResId = R.string.nc_add_card_oldschool_fragment_no_card_number;
                }
                else {
                    // assume pin is invalid, card number is valid..
                    textResId = R.string.nc_add_card_oldschool_fragment_no_pin;
                }

                LUToast.makeText(getContext(), textResId, Toast.LENGTH_SHORT).show();
            }

            // DONE is always reported as handled, even when only a toast is shown. Other actions
            // return false, so the system's default handling, such as NEXT moving focus to the PIN
            // field, still runs.
            handled = true;
        }

        return handled;
    }


    //
    // View.OnClickListener interface
    //

    @Override
    public void onClick(View v) {
        // Hide the virtual keyboard
        LUViewUtils.hideSoftKeyboard(getActivity());

        handleAddCardButtonClicked();
    }


    //
    // DialogInterface.OnClickListener interface
    //

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The OK button closes the dialog here, and the onDismiss that follows finds no dialog
        // left to clear.
        cleanupDialog(true);
    }


    //
    // DialogInterface.OnDismissListener interface
    //

    @Override
    public void onDismiss(DialogInterface dialog) {
        cleanupDialog(false);
    }


    /**
     * Handles the success event for a submitted card. It always dismisses the progress view shown
     * in handleAddCardButtonClicked. It completes right away only while resumed; otherwise it sets
     * mAddedCardWhileInBackground, which onRestoreFragmentState consumes.
     */
    class AddCardEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LBUIUtils.dismissProgressView();

            final LMManagerFactory managerFactory = LMManagerFactory.getInstance();
            final LMAccountManager accountManager = managerFactory.getAccountManager();
            // Tracking happens before the resumed check, so the success is recorded even when
            // completion is deferred.
            NCTrackingUtils.trackSavingsCardAdded(accountManager.getUserAccountModel(), getMerchant());

            // Complete right away if resumed, otherwise defer
            if (isResumed()) {
                final NCAddCardFragmentListener listener = getListener();
                if (listener != null) {
                    listener.onAddCardFragmentComplete(NCAddCardOldSchoolFragment.this);
                }
            }
            else {
                // We're in the background, set so the fragment is dismissed in
                // onRestoreFragmentState()
                mAddedCardWhileInBackground = true;
            }
        }

    }


    class AddCardFailedEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LBUIUtils.dismissProgressView();

            final LMManagerFactory managerFactory = LMManagerFactory.getInstance();
            final LMAccountManager accountManager = managerFactory.getAccountManager();
            NCTrackingUtils.trackSavingsCardAddFailed(accountManager.getUserAccountModel(), getMerchant());

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle(R.string.nc_add_card_oldschool_fragment_alert_dialog_title);
            dialogBuilder.setMessage(R.string.nc_add_card_oldschool_fragment_add_card_failed_message);
            dialogBuilder.setPositiveButton(R.string.lu_dialog_button_ok, NCAddCardOldSchoolFragment.this);
            // This is wired the same way as the no-network alert, so both OK and any other
            // dismissal clear mDialog through cleanupDialog.
            mDialog = dialogBuilder.create();
            mDialog.setOnDismissListener(NCAddCardOldSchoolFragment.this);
            mDialog.show();
        }

    }


    /**
     * CardNumberTextWatcher is fired whenever the user changes the card number edittext.
     * This is so we can tell whether to enable vs. disable the add card button.
     */
    class CardNumberTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Intentionally empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including deletions, so clearing a field disables the button
            // again.
            updateAddCardButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Intentionally empty
        }
    }


    class PinTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Intentionally empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The PIN text affects the button only when isPinRequired is true; otherwise
            // isCardNumberAndPinValid ignores it.
            updateAddCardButtonState();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Intentionally empty
        }
    }
}
