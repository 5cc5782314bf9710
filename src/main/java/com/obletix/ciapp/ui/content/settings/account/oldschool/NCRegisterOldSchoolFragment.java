/*
 * Runs the email and password registration form. It inflates the fields and buttons, checks the
 * input through the account manager, and then starts an email registration. The outcome arrives
 * later as a success or failure event from the event manager. The success handler hides the
 * progress view and notifies the listener, or sets a flag so the notice waits until the fragment's
 * state is restored if it is not resumed. The failure handler hides the progress view and shows a
 * titled dialog. A terms-of-service fragment can be pushed above this one on the legend stack, and
 * it reports back through the listener methods below. The view fields are assigned in
 * onCreateContentView, and the setup and handler methods that follow rely on them.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.settings.account.NCRegisterFragment;
import com.obletix.ciapp.ui.content.tos.NCToSFragment;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBHasOfferManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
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
 * Register fragment for creating user accounts
 */
public class NCRegisterOldSchoolFragment extends NCRegisterFragment
        implements TextView.OnEditorActionListener, NCToSFragment.NCToSFragmentListener,
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener
{
    //==============================================================================================
    // Variables
    //==============================================================================================

    private EditText                                    mEmailEditText;
    /**
     * Both password fields are read and trimmed, so leading or trailing spaces never reach the
     * comparison or the registration call.
     */
    private EditText                                    mPasswordEditText;
    private EditText                                    mPasswordConfirmEditText;

    /**
     * The same listener instances are kept so that onUnregisterEvents can pass them back to
     * unregister; both are nulled afterwards.
     */
    private RegistrationSuccessEventListener            mRegistrationSuccessEventListener;
    private RegistrationFailedEventListener             mRegistrationFailedEventListener;
    /**
     * Holds whichever failure dialog was shown last, from either the start-result check or the
     * failure event. It is cleared by onClick, by onDismiss through cleanupDialogs, and by
     * onDestroyView.
     */
    private Dialog                                      mFailureDialog;

    /**
     * The checked state is read twice: once when registerWithEmail is called, and again in the
     * success handler for tracking.
     */
    private CheckBox                                    mSuperSaverCheckbox;
    private SuperSaverCheckboxCheckedChangeListener     mSuperSaverCheckboxCheckedChangeListener;

    /**
     * Opens the terms-of-service fragment through ViewLicenseButtonClickListener.
     */
    private Button                                      mViewLicenseButton;
    private ViewLicenseButtonClickListener              mViewLicenseButtonClickListener;

    private Button                                      mRegisterButton;
    private RegisterButtonClickListener                 mRegisterButtonClickListener;

    /**
     * Set while a terms-of-service fragment from this screen sits above it. Its listener is
     * detached before the reference is dropped in onDismissToSFragment and cleanupFragments.
     */
    private NCToSFragment                               mTosFragment;

    /**
     * Set by the success listener when the fragment is not resumed. onRestoreFragmentState
     * consumes it so the completion callback is still delivered.
     */
    private boolean                                     mIsRegisterSucceededInBackground;

    //==============================================================================================
    // Fragment lifecycle
    //==============================================================================================

    @Override
    public void onRestoreLegendStack(final LULegendFragment inLegendFragment, final LUBaseFragment inFragmentAboveInLegendStack)
    {
        // After the legend stack is rebuilt, a terms-of-service fragment above this one is adopted
        // again and pointed back at this fragment. Without this, its dismiss callback would have
        // nowhere to go.
        if(inFragmentAboveInLegendStack != null && inFragmentAboveInLegendStack instanceof NCToSFragment)
        {
            mTosFragment = (NCToSFragment) inFragmentAboveInLegendStack;
            mTosFragment.setListener(this);
        }
    }

    @Override
    public void onSetupLegend(final LULegendFragment inLegendFragment, final LUBaseFragment inFragmentTop)
    {
        // The title is applied only when this fragment is the top of the stack.
        if(this == inFragmentTop)
        {
            inLegendFragment.setPrimaryTitle(getString(R.string.nc_register_oldschool_fragment_title));
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inInflater, ViewGroup inContainer, Bundle inSavedInstanceState)
    {
        View view;

        // attachToRoot is false because the base class places the returned view itself.
        view = inInflater.inflate(R.layout.nc_register_oldschool_fragment, inContainer, false);

        mEmailEditText              = (EditText) view.findViewById(R.id.register_email);
        mPasswordEditText           = (EditText) view.findViewById(R.id.register_password);
        mPasswordConfirmEditText    = (EditText) view.findViewById(R.id.register_password_confirm);
        mSuperSaverCheckbox         = (CheckBox) view.findViewById(R.id.super_saver_checkbox);
        mViewLicenseButton          = (Button) view.findViewById(R.id.view_license_button);
        mRegisterButton             = (Button) view.findViewById(R.id.register_button);

        return view;
    }

    @Override
    protected void onSetupModel()
    {
    }

    @Override
    protected void onSetupUI()
    {
        // The keyboard is raised on the email field only when this fragment is on top, so it does
        // not pop up beneath a terms-of-service fragment restored above it.
        LUBaseFragment      fragmentTop;

        // Show the soft keyboard
        fragmentTop = getLegendFragment().getTopFragment();
        if(fragmentTop == this)
        {
            LUViewUtils.showSoftKeyboard(mEmailEditText);
        }

        // A prefilled email held by the base class overwrites the field. A null or empty value
        // leaves whatever the field already contains.
        String prefilledEmail = getPrefilledEmail();
        if (TextUtils.isEmpty(prefilledEmail) == false) {
            mEmailEditText.setText(prefilledEmail);
        }

        mSuperSaverCheckboxCheckedChangeListener = new SuperSaverCheckboxCheckedChangeListener();
        mViewLicenseButtonClickListener = new ViewLicenseButtonClickListener();
        mRegisterButtonClickListener = new RegisterButtonClickListener();

        mSuperSaverCheckbox.setOnCheckedChangeListener(mSuperSaverCheckboxCheckedChangeListener);
        mViewLicenseButton.setOnClickListener(mViewLicenseButtonClickListener);
        mRegisterButton.setOnClickListener(mRegisterButtonClickListener);

        // Only the confirm field gets the editor listener, so the keyboard's Done action on that
        // field starts registration, just like the button does.
        mPasswordConfirmEditText.setOnEditorActionListener(this);

        LBAnalyticsManager.getInstance().recordEvent("acc.Visit.reg");
    }

    @Override
    protected void onRestoreFragmentState(Bundle inSavedInstanceState) {
        // The flag is cleared before the listener is called, so each background success produces
        // at most one completion callback.
        if (mIsRegisterSucceededInBackground) {
            mIsRegisterSucceededInBackground = false;
            NCRegisterFragmentListener listener = getListener();
            if (listener != null) {
                listener.onRegisterFragmentComplete(this);
            }
        }
    }

    @Override
    protected void onRegisterEvents()
    {
        LMEventManager eventManager;

        // Fresh listener objects are created each time events are registered; the matching
        // unregister has to receive these same objects.
        eventManager = LMManagerFactory.getInstance().getEventManager();

        // Register for event
        mRegistrationSuccessEventListener = new RegistrationSuccessEventListener();
        mRegistrationFailedEventListener = new RegistrationFailedEventListener();

        eventManager.register("event.account.user.register", mRegistrationSuccessEventListener);
        eventManager.register("event.account.user.register.failed", mRegistrationFailedEventListener);
    }

    @Override
    protected void onSetupCompleted()
    {
    }

    /**
     * Teardown order is: hide the keyboard, dismiss any progress view, dismiss the dialog, detach
     * the terms-of-service listener, and then run the base teardown.
     */
    @Override
    public void onDestroyView()
    {
        // Hide the soft keyboard
        LUViewUtils.hideSoftKeyboard(getActivity());

        // Dismiss the progress view
        LBUIUtils.dismissProgressView();

        cleanupDialogs();

        cleanupFragments();

        // Finish the rest of the teardown
        super.onDestroyView();
    }

    /**
     * Does nothing when no terms-of-service fragment is held, so it can run from onDestroyView,
     * from onPopToTopByLegend, or both.
     */
    private void cleanupFragments()
    {
        if(mTosFragment != null)
        {
            mTosFragment.setListener(null);
            mTosFragment = null;
        }
    }

    @Override
    protected void onUnregisterEvents()
    {
        LMEventManager  eventManager;

        eventManager = LMManagerFactory.getInstance().getEventManager();

        // Unregister the event listener
        eventManager.unregister("event.account.user.register", mRegistrationSuccessEventListener);
        eventManager.unregister("event.account.user.register.failed", mRegistrationFailedEventListener);

        mRegistrationSuccessEventListener = null;
        mRegistrationFailedEventListener = null;
    }

    @Override
    public void onPopToTopByLegend(final LULegendFragment inLegendFragment)
    {
        // Returning to the top of the legend stack raises the keyboard again and drops any
        // terms-of-service reference, because that fragment has been popped.
        LUViewUtils.showSoftKeyboard(mEmailEditText);
        cleanupFragments();
    }

    //==============================================================================================
    // Utility Methods
    //==============================================================================================

    protected void startUserRegistration()
    {
        // The checks run in a fixed order: network, email format, password match, then password
        // strength. Only the first failing check shows a toast. For example, with a valid email,
        // "abc1234" and "abc1235" fail the match check, so the confirm field is cleared and
        // password strength is never checked.
        LMReachabilityManager   reachabilityManager;

        reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();

        // Make sure we have an active connection
        if(!reachabilityManager.isActiveNetworkReachable())
        {
            Toast       toast;

            // Show the no network message
            toast = LUToast.makeText(getContext(), R.string.nc_register_oldschool_fragment_no_network, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else
        {
            String                  email;
            String                  password;
            String                  passwordConfirm;
            LMAccountManager        accountManager;
            LMAccountManager.REGISTER_START_RESULT  result;

            // Get the values
            email = mEmailEditText.getText().toString().trim();
            // Both passwords are trimmed before comparison. " secret" and "secret" therefore count
            // as a match, and the trimmed value is what gets registered.
            password = mPasswordEditText.getText().toString().trim();
            passwordConfirm = mPasswordConfirmEditText.getText().toString().trim();

            // Get the account manager
            accountManager = LMManagerFactory.getInstance().getAccountManager();

            // Make sure the email address is valid
            if(!accountManager.isValidEmail(email))
            {
                Toast       toast;

                // Make a toast for the message
                toast = LUToast.makeText(getContext(), R.string.nc_register_oldschool_fragment_invalid_email_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Make sure the two passwords match
            else if(!password.equals(passwordConfirm))
            {
                // Only the confirm field is cleared, which leaves the first password for the user
                // to retype against.
                Toast       toast;

                // Clear the confirm password
                mPasswordConfirmEditText.setText("");

                // Make a toast for the message
                toast = LUToast.makeText(getContext(), R.string.nc_register_oldschool_fragment_password_match_error_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Make sure the password is valid
            else if(!accountManager.isValidNewPassword(password))
            {
                Toast       toast;

                // Make a toast for the message
                toast = LUToast.makeText(getContext(), R.string.nc_register_oldschool_fragment_invalid_password_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else
            {
                // The keyboard is hidden as soon as input passes validation. If a login, a
                // registration or a reset-password send is already running, the method then
                // returns with no toast, dialog or progress view.
                LUViewUtils.hideSoftKeyboard(getActivity());

                // Make sure we're not already logging in
                if(!accountManager.isLoggingInWithEmail())
                {
                    // Make sure we don't have a register transaction in progress for some reason
                    if(!accountManager.isRegisteringWithEmail())
                    {
                        // Make sure we're not sending a reset password email
                        if(!accountManager.isSendingResetPasswordEmail())
                        {
                            // Attempt to register the user
                            result = accountManager.registerWithEmail(email, password, mSuperSaverCheckbox.isChecked(), false);

                            // Check for success
                            if(result != LMAccountManager.REGISTER_START_RESULT.REGISTER_START_RESULT_SUCCESS)
                            {
                                // registerWithEmail only starts the transaction. A start result
                                // other than success triggers the debug assertion and a dialog
                                // that shows the result's ordinal number. On success the progress
                                // view stays up until one of the event listeners or onDestroyView
                                // dismisses it.
                                AlertDialog.Builder     dialogBuilder;

                                LFLog.assertFail("NCAccount", "register call should not fail");

                                // Create a failure dialog
                                dialogBuilder = new AlertDialog.Builder(getContext());

                                dialogBuilder.setTitle(R.string.nc_register_oldschool_fragment_title).
                                        setMessage(getString(R.string.nc_register_oldschool_fragment_invalid_error_dialog_message, result.ordinal())).
                                        setNegativeButton(R.string.lu_dialog_button_ok, this);

                                // Show the alert dialog
                                mFailureDialog = dialogBuilder.create();
                                // Routing dismissal to this fragment's onDismiss means
                                // cleanupDialogs clears the field however the dialog is closed,
                                // whether by the button, the back key or an outside touch.
                                mFailureDialog.setOnDismissListener(this);
                                mFailureDialog.show();
                            }
                            else
                            {
                                // Show the progress view
                                LBUIUtils.showProgressView(getString(R.string.nc_register_oldschool_fragment_registering), getActivity());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same email and password-strength checks as startUserRegistration, but skips the
     * network, confirm-match and busy checks. It returns false with no toast.
     */
    protected boolean isEmailAndPasswordValid()
    {
        String                  email;
        String                  password;
        LMAccountManager        accountManager;

        // Get the values
        email = mEmailEditText.getText().toString().trim();
        password = mPasswordEditText.getText().toString().trim();

        // Get the account manager
        accountManager = LMManagerFactory.getInstance().getAccountManager();

        // Make sure the email address is valid
        if(!accountManager.isValidEmail(email))
        {
            return false;
        }
        // Make sure the password is valid
        else if(!accountManager.isValidNewPassword(password))
        {
            return false;
        }

        return true;
    }

    /**
     * switch on an Integer unboxes it, so a null error code throws NullPointerException. Codes
     * with no case fall back to the generic title. The server DB error and server exception codes
     * share one title but have distinct messages in getRegistrationFailedErrorMessage.
     */
    protected String getRegistrationFailedErrorTitle(Integer inErrorCode)
    {
        String      returnString;
        int         resourceID;

        // For example, the email-used code maps to the have-we-met title, while any code not
        // listed here maps to the generic title.
        switch(inErrorCode)
        {
            case LMAccountManager.MANAGER_ERROR_REGISTRATION_EMAIL_USED:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_title_have_we_met;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_SERVER_DB_ERROR:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_title_nuts_something_went_wrong;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_SERVER_EXCEPTION:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_title_nuts_something_went_wrong;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INCLUDES_COMMON_WORDS:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_title_try_again;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INCLUDES_USER_ID:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_title_those_look_similar;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INCLUDES_INVALID_CHARACTER:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_title_no_special_characters;
                break;

            default:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_title_something_went_wrong;
                break;
        }

        // Fragment.getString needs the fragment to be attached to a context to resolve the
        // resource.
        returnString = getString(resourceID);

        return returnString;
    }

    /**
     * Same unboxing rule as the title lookup: a null code throws. The invalid zip code, user id,
     * email address and password length codes have a specific message here but get the default
     * title there. Any code without a case gets the generic failure message.
     */
    protected String getRegistrationFailedErrorMessage(Integer inErrorCode)
    {
        String      returnString;
        int         resourceID;

        // The email-used code gives the email-used message, and any unlisted code gives the
        // generic failure message. This text is also what the failure handler sends to tracking.
        switch(inErrorCode)
        {
            case LMAccountManager.MANAGER_ERROR_REGISTRATION_EMAIL_USED:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_email_used;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INVALID_ZIP_CODE:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_invalid_zipcode;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INVALID_USER_ID:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_invalid_user_id;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INVALID_EMAIL_ADDRESS:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_invalid_email_address;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INVALID_PASSWORD_LENGTH:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_invalid_password_lendth;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_SERVER_DB_ERROR:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_server_db_error;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_SERVER_EXCEPTION:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_server_exception;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INCLUDES_COMMON_WORDS:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_includes_common_words;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INCLUDES_USER_ID:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_includes_user_id;
                break;

            case LMAccountManager.MANAGER_ERROR_REGISTRATION_INCLUDES_INVALID_CHARACTER:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_includes_invalid_character;
                break;

            default:
                resourceID = R.string.nc_register_oldschool_fragment_register_failed_message;
                break;
        }

        // The message resolves in the current locale, the same way as the title.
        returnString = getString(resourceID);

        return returnString;
    }

    /**
     * Dismisses only a dialog that is still showing and always nulls the field, so it can run
     * again (for example from onDismiss after an explicit dismiss) without acting twice.
     */
    private void cleanupDialogs()
    {
        if (mFailureDialog != null)
        {
            if (mFailureDialog.isShowing())
            {
                mFailureDialog.dismiss();
            }
        }
        mFailureDialog = null;
    }

    //==============================================================================================
    // TextView.OnEditorActionListener
    //==============================================================================================

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Returning true reports the action as consumed, so the TextView skips its own handling.
        // Any other action id returns false and is left to the default behaviour.
        boolean handled = false;

        switch (actionId)
        {
            // Next is only tracked here; it does not submit.
            case EditorInfo.IME_ACTION_NEXT:
                NCTrackingUtils.trackAccountRegisterNext();
                handled = true;
                break;
            // Done submits the form through the same path as the register button.
            case EditorInfo.IME_ACTION_DONE:
                startUserRegistration();
                handled = true;
                break;
        }
        return handled;
    }

    //==============================================================================================
    // NCToSFragment.NCToSFragmentListener
    //==============================================================================================

    @Override
    public void onDismissToSFragment(NCToSFragment inFragment)
    {
        // Pops the top fragment of the legend stack, which is the terms-of-service fragment
        // calling back, and then detaches it.
        getLegendFragment().popFragment(true);

        mTosFragment.setListener(null);
        mTosFragment = null;
    }

    //==============================================================================================
    // DialogInterface.OnClickListener
    //==============================================================================================

    @Override
    public void onClick(DialogInterface inDialogInterface, int inButton)
    {
        // Reacts only to the failure dialog this fragment holds. Nulling the field here means the
        // onDismiss that follows the dismiss finds nothing left to clean up.
        if(inDialogInterface == mFailureDialog)
        {
            // Dismiss the dialog
            mFailureDialog.dismiss();
            mFailureDialog = null;
        }
    }

    //==============================================================================================
    // DialogInterface.OnDismissListener
    //==============================================================================================

    @Override
    public void onDismiss(DialogInterface inDialogInterface)
    {
        // Runs for every way the failure dialog can close, and keeps mFailureDialog from pointing
        // at a dismissed dialog.
        cleanupDialogs();
    }

    //==============================================================================================
    // NCRegisterFragment
    //==============================================================================================

    @Override
    public void setPrefilledEmail(String prefilledEmail) {
        // The base class stores the value so that onSetupUI can apply it later. If the view
        // already exists, the field is updated immediately instead.
        super.setPrefilledEmail(prefilledEmail);
        if (mEmailEditText != null && TextUtils.isEmpty(prefilledEmail) == false) {
            mEmailEditText.setText(prefilledEmail);
        }

    }

    //==============================================================================================
    // LMEventManager.LMEventListener Implementations
    //==============================================================================================

    class RegistrationSuccessEventListener implements LMEventManager.LMEventListener
    {
        /**
         * Called when the account manager reports a completed registration. The user account is
         * read from the event data map under the user-account key.
         */
        @Override
        public void onEvent(String inEventType, Map<String, Object> inEventData)
        {
            LFUserAccountModel      userAccount;

            // Dismiss the progress view
            LBUIUtils.dismissProgressView();

            // If the map holds no entry under this key, null is passed to tracking unchanged.
            userAccount = (LFUserAccountModel) inEventData.get("event.account.data.key.user.account");

            // Track the registration
            NCTrackingUtils.trackAccountRegister(userAccount, mSuperSaverCheckbox.isChecked());

            // User account has been registered
            LBHasOfferManager.getInstance().userRegistered();

            // If we're resumed, notify the listener now, otherwise flag to notify when the state is restored
            if(isResumed())
            {
                // A resumed fragment notifies the listener now. Otherwise the flag defers the
                // notice until onRestoreFragmentState runs.
                NCRegisterFragmentListener listener;

                listener = getListener();
                if(listener != null)
                {
                    listener.onRegisterFragmentComplete(NCRegisterOldSchoolFragment.this);
                }
            }
            else
            {
                // The progress view has already been dismissed above, so only the completion
                // callback is deferred.
                mIsRegisterSucceededInBackground = true;
            }
        }
    }

    /**
     * Called when the account manager reports a failed registration. It turns the error code in
     * the event data into a titled dialog.
     */
    class RegistrationFailedEventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent(String inEventType, Map<String, Object> inEventData)
        {
            // The title and the message are looked up separately from the same code. Some codes
            // get a specific message under the generic title, for example the invalid zip code.
            String                  errorTitle;
            String                  errorMessage;
            Integer                 errorCode;
            AlertDialog.Builder     dialogBuilder;

            // This transaction is over
            LBUIUtils.dismissProgressView();

            // Get the error info
            errorCode = (Integer) inEventData.get("event.account.data.key.error.info");

            // The code comes straight from the event map's error-info entry, cast to Integer
            // before the two lookups.
            errorTitle = getRegistrationFailedErrorTitle(errorCode);
            errorMessage = getRegistrationFailedErrorMessage(errorCode);

            // Track the error
            NCTrackingUtils.trackAccountRegisterFailed(errorMessage);

            // Create a failure dialog
            dialogBuilder = new AlertDialog.Builder(getContext());

            // The OK button and dismissal both route back to this fragment, through onClick and
            // onDismiss, which clear mFailureDialog.
            dialogBuilder.setTitle(errorTitle).
                    setMessage(errorMessage).
                    setNegativeButton(R.string.lu_dialog_button_ok, NCRegisterOldSchoolFragment.this);

            // Show the alert dialog
            mFailureDialog = dialogBuilder.create();
            // The new dialog is assigned to mFailureDialog, so later cleanup targets this most
            // recent one.
            mFailureDialog.setOnDismissListener(NCRegisterOldSchoolFragment.this);
            mFailureDialog.show();
        }
    }

    //==============================================================================================
    // OnCheckedChangeListener implementations
    //==============================================================================================

    class SuperSaverCheckboxCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Only records that the switch changed. The checked value itself is read later, when
         * registering and in the success handler.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            NCTrackingUtils.trackAccountRegisterSuperSaverSwitchChanged();
        }
    }

    //==============================================================================================
    // OnClickListeners
    //==============================================================================================

    class ViewLicenseButtonClickListener implements View.OnClickListener {

        /**
         * Hides the keyboard so it does not cover the terms screen. It then creates a
         * terms-of-service fragment, wires its listener back here and pushes it onto the legend
         * stack.
         */
        @Override
        public void onClick(View v)
        {
            LUViewUtils.hideSoftKeyboard(getActivity());

            NCTrackingUtils.trackAccountRegisterTermsViewed();

            // The reference is kept so onDismissToSFragment and cleanupFragments can detach the
            // listener later.
            mTosFragment = NCToSFragment.getInstance();
            mTosFragment.setListener(NCRegisterOldSchoolFragment.this);
            getLegendFragment().pushFragment(mTosFragment, true, false);
        }
    }

    /**
     * Shares startUserRegistration with the keyboard's Done action, so both entry points run the
     * same checks.
     */
    class RegisterButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startUserRegistration();
        }
    }
}
