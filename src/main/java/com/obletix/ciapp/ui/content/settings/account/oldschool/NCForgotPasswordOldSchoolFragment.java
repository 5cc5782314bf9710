/*
 * Lets the user ask for a password-reset email. An email field enables the send button only while
 * its text is a valid address, and both the button and the keyboard's Done key lead to
 * startSendRequest, which checks network reachability and then asks the account manager to send
 * the email. The result arrives later as account events registered in onRegisterEvents. On success
 * a sent-success dialog fragment is pushed onto the legend stack, or the push waits until
 * onRestoreFragmentState if this fragment is not resumed; on failure an alert is shown with a
 * message chosen by error code. When the user closes the success dialog, this fragment pops it and
 * tells its parent listener the flow is complete, and onDestroyView releases the dialog and
 * child-fragment references held in shared fields.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.obletix.ciapp.ui.content.settings.account.NCForgotPasswordFragment;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.util.LFStringUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.util.LUViewUtils;
import com.obletix.mobile.ui.widget.LUToast;

import java.util.Map;

/**
 * The fragment responsible for resetting the user's password.
 */
public class NCForgotPasswordOldSchoolFragment
        extends NCForgotPasswordFragment
        implements TextView.OnEditorActionListener,
                   DialogInterface.OnClickListener,
                   DialogInterface.OnDismissListener,
                   NCForgotPasswordSentSuccessDialogFragment.NCSentSuccessDialogFragmentListener,
                   TextWatcher {

    /**
     * Created in onCreateContentView and attached in onSetupUI, so the view must be created before
     * the UI is set up.
     */
    private SendRequestButtonClickListener mSendRequestButtonClickListener;
    /**
     * Both event listeners are kept in fields so onUnregisterEvents can pass the same instances
     * that were registered.
     */
    private ForgotEmailSentEventListener mForgotEmailSentEventListener;
    private ForgotEmailFailedEventListener mForgotEmailFailedEventListener;
    /**
     * Set when a success event arrives or when the legend stack is restored with this dialog
     * above; cleared by cleanupFragments.
     */
    private NCForgotPasswordSentSuccessDialogFragment mSentSuccessDialogFragment;
    /**
     * Alert for a request the account manager refused to start; nulled by its OK button handler or
     * by cleanupDialog.
     */
    private Dialog mUnableToSendDialog;
    /**
     * Alert for a failure event; its message text comes from getResetPasswordFailedErrorMessage.
     */
    private Dialog mResetPasswordFailedDialog;
    /**
     * True when a success event came in while this fragment was not resumed;
     * onRestoreFragmentState consumes it and makes the deferred push.
     */
    private boolean mIsForgotEmailSentSucceededInBackground;


    //
    // Private stuff
    //
    private EditText mEmailEditText;
    private Button mSendRequestButton;

    @Override
    protected void onSetupUI() {
        // The keyboard is shown only when this fragment is on top, so it does not pop up beneath a
        // restored dialog stacked above it.
        LUBaseFragment topFragment = getLegendFragment().getTopFragment();
        if (topFragment == this) {
            LUViewUtils.showSoftKeyboard(mEmailEditText);
        }

        // A null or empty prefill leaves the field as it is.
        String prefilledEmail = getPrefilledEmail();
        if (!TextUtils.isEmpty(prefilledEmail)) {
            mEmailEditText.setText(prefilledEmail);
        }
        mEmailEditText.setOnEditorActionListener(this);
        // Added after the prefill above, so that setText does not fire onTextChanged; the explicit
        // updateButtonState call below covers the prefilled text instead.
        mEmailEditText.addTextChangedListener(this);
        mSendRequestButton.setOnClickListener(mSendRequestButtonClickListener);
        // Set the initial button state from the current text.
        updateButtonState(mEmailEditText.getText());

        // Record the visit
        LBAnalyticsManager.getInstance().recordEvent("acc.Visit.forgotPass");
    }

    @Override
    protected void onSetupCompleted() {
        // Nothing to do.
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // If a successful forgot password finished while in the background, push the sent success
        // dialog.
        if (mIsForgotEmailSentSucceededInBackground) {
            // Cleared before pushing so a single deferred success pushes the dialog only once.
            mIsForgotEmailSentSucceededInBackground = false;
            // The reference may have been cleared by cleanupFragments since the event arrived, in
            // which case nothing is pushed.
            if (mSentSuccessDialogFragment != null) {
                getLegendFragment().pushFragment(mSentSuccessDialogFragment, false, false);
            }
        }
    }

    @Override
    protected void onRegisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        // Event registrations
        mForgotEmailSentEventListener = new ForgotEmailSentEventListener();
        mForgotEmailFailedEventListener = new ForgotEmailFailedEventListener();
        // These event names must match the ones in onUnregisterEvents exactly, or the listeners
        // would stay registered.
        eventManager.register("event.account.reset.password",
                mForgotEmailSentEventListener);
        eventManager.register("event.account.reset.password.failed",
                mForgotEmailFailedEventListener);
    }

    @Override
    protected void onSetupModel() {
        // No data to setup.
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nc_forgot_password_oldschool_fragment, container, false);
        // onSetupUI and updateButtonState use these views without null checks, so they depend on
        // this method having run.
        mEmailEditText = (EditText)v.findViewById(R.id.forgot_email);
        mSendRequestButton = (Button)v.findViewById(R.id.button);

        // Setup our button callback
        mSendRequestButtonClickListener = new SendRequestButtonClickListener();

        return v;
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // Nothing to do.
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment,
            LUBaseFragment fragmentAboveInLegendStack) {
        // If the fragment above us is the sent success dialog, set up its listener again.
        if ((fragmentAboveInLegendStack != null)
                && (fragmentAboveInLegendStack instanceof NCForgotPasswordSentSuccessDialogFragment)) {
            // After a stack restore the dialog is re-linked so that its dismiss still reaches
            // onSentSuccessDialogFragmentFinished here.
            mSentSuccessDialogFragment =
                    (NCForgotPasswordSentSuccessDialogFragment)fragmentAboveInLegendStack;
            mSentSuccessDialogFragment.setListener(this);
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // Set the title when we are on top.
        if (this == topFragment) {
            legendFragment.setPrimaryTitle(
                    getString(R.string.nc_forgot_password_oldschool_fragment_title));
        }
    }

    private void cleanupFragments() {
        if (mSentSuccessDialogFragment != null) {
            // Detaching the listener first keeps a later dismiss of the dialog from calling back
            // into this fragment.
            mSentSuccessDialogFragment.setListener(null);
            mSentSuccessDialogFragment = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Hide the "sending" progress bar if it's up
        LBUIUtils.dismissProgressView();
        // References are released before super tears down the view.
        cleanupFragments();
        cleanupDialog();

        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        // Unregister from events
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.unregister("event.account.reset.password",
                mForgotEmailSentEventListener);
        eventManager.unregister("event.account.reset.password.failed",
                mForgotEmailFailedEventListener);
        // Nulling after unregistering means the next onRegisterEvents call creates fresh listener
        // instances.
        mForgotEmailSentEventListener = null;
        mForgotEmailFailedEventListener = null;
    }

    protected void startSendRequest() {
        LMManagerFactory factory = LMManagerFactory.getInstance();
        LMReachabilityManager reachabilityManager = factory.getReachabilityManager();
        // When offline, only a centered toast is shown; no request is made and no progress view
        // appears.
        if (!reachabilityManager.isActiveNetworkReachable()) {
            Toast toast = LUToast.makeText(getContext(),
                    R.string.nc_forgot_password_oldschool_fragment_no_network,
                    android.widget.Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            LMAccountManager accountManager = factory.getAccountManager();
            // Trimmed, so spaces typed around the address are not sent.
            String email = mEmailEditText.getText().toString().trim();
            LUViewUtils.hideSoftKeyboard(getActivity());
            // If we're already trying to login, register or reset password, don't make a second attempt.
            if (accountManager.isLoggingInWithEmail()
                    || accountManager.isSendingResetPasswordEmail()
                    || accountManager.isRegisteringWithEmail()) {
                // Returns without any feedback, although the keyboard has already been hidden
                // above.
                return;
            }
            // Request the reset password email.
            if (accountManager.sendResetPasswordEmail(email)) {
                // Show progress
                LBUIUtils.showProgressView(
                        getString(R.string.nc_forgot_password_oldschool_fragment_sending),
                        getActivity());
            }
            else {
                // Show an error dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // A false return means the request was not started; this fragment acts as both the
                // OK-button and the dismiss listener for the alert.
                builder.setTitle(R.string.nc_forgot_password_oldschool_fragment_title)
                        .setMessage(
                                R.string.nc_forgot_password_oldschool_fragment_email_could_not_be_sent)
                        .setNegativeButton(R.string.lu_dialog_button_ok,
                                this);
                mUnableToSendDialog = builder.create();
                // Any way of dismissing reaches onDismiss, which runs cleanupDialog and nulls both
                // dialog fields.
                mUnableToSendDialog.setOnDismissListener(this);
                mUnableToSendDialog.show();
            }
        }
    }

    /**
     * Cleanup the dialog
     */
    private void cleanupDialog() {
        // Each dialog is dismissed only if it is still showing, and its field is nulled either
        // way.
        if ((mUnableToSendDialog != null) && mUnableToSendDialog.isShowing()) {
            mUnableToSendDialog.dismiss();
        }
        mUnableToSendDialog = null;
        if ((mResetPasswordFailedDialog != null) && mResetPasswordFailedDialog.isShowing()) {
            mResetPasswordFailedDialog.dismiss();
        }
        mResetPasswordFailedDialog = null;
    }

    /**
     * Get the dialog message to display based on the error code
     *
     * @param errorCode
     * @return error message
     */
    protected String getResetPasswordFailedErrorMessage(int errorCode) {
        // For example, MANAGER_ERROR_RESET_PASSWORD_UNREGISTERED_EMAIL gives the unregistered-email
        // message. Any other code, such as 0 or 5, gives the generic could-not-be-sent message.
        String messageForDialog = getString(
                R.string.nc_forgot_password_oldschool_fragment_email_could_not_be_sent);
        // The email is not registered. Anything else shows the generic error.
        if (errorCode == LMAccountManager.MANAGER_ERROR_RESET_PASSWORD_UNREGISTERED_EMAIL) {
            messageForDialog = getString(
                    R.string.nc_forgot_password_oldschool_fragment_unregistered_email);
        }
        return messageForDialog;
    }

    /**
     * Update the button enabled state based on input text.
     */
    protected void updateButtonState(CharSequence s) {
        // Runs on every text change and once in onSetupUI; the button is enabled only while
        // LFStringUtils.isValidEmail accepts the full untrimmed text.
        mSendRequestButton.setEnabled(
                LFStringUtils.isValidEmail(s.toString()));
    }

    //
    // Listener implementations
    //

    class SendRequestButtonClickListener implements View.OnClickListener {
        /**
         * Follows the same path as the Done key, except that Done first runs the account manager's
         * own email check and shows a toast when it fails.
         */
        @Override
        public void onClick(View v) {
            // Try to start the request process.
            startSendRequest();
        }
    }

    /**
     * Called when the email is successfully sent
     */
    class ForgotEmailSentEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventName, Map<String, Object> parameters) {
            // Hide progress view
            LBUIUtils.dismissProgressView();
            // Recorded once for each success event, before the dialog is built.
            NCTrackingUtils.trackAccountPasswordResetSent();
            // Show the success dialog with the email address from the event
            String email = (String)parameters
                    .get("event.account.data.key.email");
            // A new dialog fragment is built for every success event and replaces any earlier
            // reference.
            mSentSuccessDialogFragment = new NCForgotPasswordSentSuccessDialogFragment();
            mSentSuccessDialogFragment.setEmail(email);
            mSentSuccessDialogFragment.setListener(NCForgotPasswordOldSchoolFragment.this);
            // A fragment transaction is not made while paused; the flag defers the push until
            // onRestoreFragmentState.
            if (isResumed()) {
                getLegendFragment().pushFragment(mSentSuccessDialogFragment, false, false);
            }
            else {
                mIsForgotEmailSentSucceededInBackground = true;
            }
        }
    }

    /**
     * Called when our "email send" attempt failed
     */
    class ForgotEmailFailedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventName, Map<String, Object> parameters) {
            // Hide progress view
            LBUIUtils.dismissProgressView();
            // The value is unboxed below, so the failure event must carry an Integer under this
            // key.
            Integer errorCode = (Integer)parameters
                    .get("event.account.data.key.error.info");
            // Form the alert
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.nc_forgot_password_oldschool_fragment_title)
                    .setMessage(
                            getResetPasswordFailedErrorMessage(errorCode.intValue()))
                    .setNegativeButton(R.string.lu_dialog_button_ok,
                            NCForgotPasswordOldSchoolFragment.this);
            // This dialog also closes through onDismiss and cleanupDialog, because onClick only
            // handles the unable-to-send dialog.
            mResetPasswordFailedDialog = builder.create();
            mResetPasswordFailedDialog.setOnDismissListener(NCForgotPasswordOldSchoolFragment.this);
            mResetPasswordFailedDialog.show();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any action other than Done returns false and leaves the event to the default handling.
        boolean finishedHandlingEvent = false;
        // "Done" is the only supported action for this view.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The user pressed "Done".
            LMManagerFactory factory = LMManagerFactory.getInstance();
            LMAccountManager accountManager = factory.getAccountManager();
            // Uses the account manager's email check rather than LFStringUtils, so Done reports an
            // invalid address with a toast even while the button is disabled.
            if (accountManager.isValidEmail(mEmailEditText.getText().toString())) {
                startSendRequest();
            }
            else {
                Toast toast = LUToast.makeText(getContext(),
                        R.string.nc_forgot_password_oldschool_fragment_invalid_email_message,
                        android.widget.Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Done is consumed whether or not the address passed the check.
            finishedHandlingEvent = true;
        }
        return finishedHandlingEvent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the unable-to-send alert is cleared here; the failure alert still closes through
        // the button's standard dismissal and onDismiss.
        if (dialog == mUnableToSendDialog) {
            mUnableToSendDialog.dismiss();
            mUnableToSendDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for either alert and clears both fields, whichever one was dismissed.
        cleanupDialog();
    }

    @Override
    public void onSentSuccessDialogFragmentFinished(
            NCForgotPasswordSentSuccessDialogFragment fragment) {
        // Pops the success dialog off the legend stack, then drops the reference, before the
        // parent is told that the flow is finished.
        getLegendFragment().popFragment(false);
        cleanupFragments();

        // Notify our listener
        NCForgotPasswordFragmentListener parent = getListener();
        // If no parent listener is set, the flow ends without any notification.
        if (parent != null) {
            parent.onForgotPasswordFragmentComplete(NCForgotPasswordOldSchoolFragment.this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No code needed.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the button state in step with every edit, including a setText from
        // setPrefilledEmail.
        updateButtonState(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No code needed.
    }

    @Override
    public void setPrefilledEmail(String prefilledEmail) {
        super.setPrefilledEmail(prefilledEmail);

        // Before onCreateContentView the field is null, so only super is called; once the view
        // exists a non-empty value is written straight into the field.
        if ((mEmailEditText != null) && (!TextUtils.isEmpty(prefilledEmail))) {
            mEmailEditText.setText(prefilledEmail);
        }
    }
}
