/*
 * Runs the email and password login screen inside a legend fragment stack and hands the outcome to
 * the login listener from the parent class. A login attempt goes from the Done key or login button
 * through `startLogin`, which validates input, checks the network and asks the account manager to
 * start an email login. The result comes back later as account events, handled by the two
 * listeners registered in `onRegisterEvents`; they close the progress view and either report
 * completion or show a dialog. The screen also pushes forgot-password and register screens onto
 * the stack, acts as their listener, and clears those references and the three dialog fields when
 * views are torn down.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.account.NCRegisterFragment;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBHasOfferManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.util.LUViewUtils;
import com.obletix.mobile.ui.widget.LUToast;

import java.net.UnknownHostException;
import java.util.Map;

public class NCLoginOldSchoolFragment extends NCLoginFragment
    implements TextView.OnEditorActionListener, DialogInterface.OnClickListener,
    DialogInterface.OnDismissListener, NCRegisterFragment.NCRegisterFragmentListener,
    NCForgotPasswordFragment.NCForgotPasswordFragmentListener {

    /**
     * Filled in `onCreateContentView`, so view-touching methods depend on it having run first.
     */
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private Button mLoginButton;
    private Button mForgotPasswordButton;
    private Button mRegisterButton;
    private LoginButtonClickListener mLoginButtonClickListner;
    private ForgotPasswordButtonClickListener mForgotPasswordButtonClickListener;
    private RegisterButtonClickListener mRegisterButtonClickListener;
    private LoggedInEventListener mLoggedInEventListener;
    private FailedLoginEventListener mFailedLoginEventListener;
    /**
     * Set while a forgot-password screen sits above this one; `showForgotPasswordFragment` uses a
     * non-null value to refuse a second push.
     */
    private NCForgotPasswordFragment mForgotPasswordFragment;
    private NCRegisterFragment mRegisterFragment;
    /**
     * These dialog references are nulled by `onClick` and `onDismiss`, and dismissed and nulled
     * when the view is destroyed.
     */
    private Dialog mInvalidCredentialsDialog;
    private Dialog mInvalidDataDialog;
    private Dialog mNoInternetDialog;

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // After the stack is restored, reconnects to a child screen already above this one, so its
        // completion callbacks reach this fragment again. Only the two old-school subclasses are
        // matched; any other fragment above is ignored.
        if (fragmentAboveInLegendStack != null) {
            if (fragmentAboveInLegendStack instanceof NCForgotPasswordOldSchoolFragment) {
                mForgotPasswordFragment = (NCForgotPasswordFragment) fragmentAboveInLegendStack;
                mForgotPasswordFragment.setListener(this);
            }
            else if (fragmentAboveInLegendStack instanceof NCRegisterOldSchoolFragment) {
                mRegisterFragment = (NCRegisterFragment) fragmentAboveInLegendStack;
                mRegisterFragment.setListener(this);
            }
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // The title is set only when this fragment is on top, so a child screen above keeps its
        // own title.
        if (this == topFragment) {
            legendFragment.setPrimaryTitle(getString(R.string.nc_login_oldschool_fragment_title));
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nc_login_oldschool_fragment, container, false);

        mEmailEditText = (EditText) v.findViewById(R.id.login_email);
        mPasswordEditText = (EditText) v.findViewById(R.id.login_password);
        mLoginButton = (Button) v.findViewById(R.id.login_button);
        mForgotPasswordButton = (Button) v.findViewById(R.id.forgot_password_button);
        mRegisterButton = (Button) v.findViewById(R.id.register_button);

        mLoginButtonClickListner = new LoginButtonClickListener();
        mForgotPasswordButtonClickListener= new ForgotPasswordButtonClickListener();
        mRegisterButtonClickListener = new RegisterButtonClickListener();

        // Only the password field gets the editor listener, so pressing Done in that field is what
        // submits from the keyboard.
        mPasswordEditText.setOnEditorActionListener(this);
        mLoginButton.setOnClickListener(mLoginButtonClickListner);
        mForgotPasswordButton.setOnClickListener(mForgotPasswordButtonClickListener);
        mRegisterButton.setOnClickListener(mRegisterButtonClickListener);

        return v;
    }

    @Override
    protected void onSetupModel() {

    }

    @Override
    protected void onSetupUI() {
        final String storedEmail;
        final LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();
        LFUserAccountModel accountModel = accountManager.getUserAccountModel();
        // A non-empty stored email locks the email field and hides registration, leaving only
        // login or password reset for that account. `INVISIBLE` keeps the button's layout space.
        // With no account model, both views stay as the layout defines them.
        if(accountModel != null) {
            storedEmail = accountModel.getUserEmail();
            if (!TextUtils.isEmpty(storedEmail)) {
                mEmailEditText.setText(storedEmail);
                mEmailEditText.setEnabled(false);
                mRegisterButton.setVisibility(View.INVISIBLE);
            }
            else {
                mEmailEditText.setEnabled(true);
                mRegisterButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            storedEmail = null;
        }

        LUBaseFragment topFragment = getLegendFragment().getTopFragment();
        // The keyboard opens after a 100 ms delay and only when this screen is on top. It goes to
        // the password field when the email was prefilled and to the email field otherwise.
        if (topFragment == this) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(storedEmail)){
                        LUViewUtils.showSoftKeyboard(mPasswordEditText);
                    }
                    else {
                        LUViewUtils.showSoftKeyboard(mEmailEditText);
                    }
                }
            }, 100);
        }
        LBAnalyticsManager.getInstance().recordEvent("acc.Visit.login");
    }
    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // If a login already finished, for example while the fragment was not resumed, completion
        // is reported at once instead of showing the form again.
        final boolean loggedIn = LMManagerFactory.getInstance().getAccountManager().isLoggedIn();
        if(loggedIn){
            NCLoginFragmentListener listener = getListener();
            if (listener != null) {
                listener.onLoginFragmentComplete(this);
            }
        }
    }

    @Override
    protected void onRegisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // New listener objects are kept in fields so `onUnregisterEvents` can unregister the same
        // instances.
        mLoggedInEventListener = new LoggedInEventListener();
        mFailedLoginEventListener = new FailedLoginEventListener();
        eventManager.register("event.account.user.login", mLoggedInEventListener);
        eventManager.register("event.account.user.login.failed", mFailedLoginEventListener);

    }

    @Override
    protected void onSetupCompleted() {

    }

    @Override
    public void onDestroyView() {
        boolean removing = isRemoving();
        // The keyboard is hidden and the progress view closed only when the fragment is not being
        // removed. The dialogs and child-screen listeners are cleared in every case.
        if (!removing) {
            LUViewUtils.hideSoftKeyboard(getActivity());
            LBUIUtils.dismissProgressView();
        }

        cleanupDialog(true);
        cleanupFragments();

        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // Unregistering uses the instances stored at registration; the fields are then nulled so
        // the listeners can be collected.
        eventManager.unregister("event.account.user.login", mLoggedInEventListener);
        eventManager.unregister("event.account.user.login.failed", mFailedLoginEventListener);
        mLoggedInEventListener = null;
        mFailedLoginEventListener = null;
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // Back at the top of the stack, child screens are gone, so their listeners are detached
        // and the references dropped.
        LUViewUtils.showSoftKeyboard(mEmailEditText);
        cleanupFragments();
    }

    @Override
    public boolean onBackPressed() {
        LUViewUtils.hideSoftKeyboard(getActivity());
        LBUIUtils.dismissProgressView();
        return super.onBackPressed();
    }

    protected void startLogin() {
        final String email = mEmailEditText.getText().toString().trim();
        final String password = mPasswordEditText.getText().toString().trim();

        final LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();

        // Does nothing while the account manager is already logging in, registering or sending a
        // reset email, which blocks repeat taps from starting parallel requests.
        if (accountManager.isLoggingInWithEmail() || accountManager.isRegisteringWithEmail() || accountManager.isSendingResetPasswordEmail()) {
            return;
        }

        //Check for valid email
        if (!accountManager.isValidEmail(email)) {
            Toast toast = LUToast.makeText(getContext(), R.string.nc_login_oldschool_fragment_invalid_email_message, Toast.LENGTH_SHORT );
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        //Check for valid password
        if (!accountManager.isValidPassword(password)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle(R.string.nc_login_oldschool_fragment_that_did_not_work_title)
                    .setMessage(R.string.nc_login_oldschool_fragment_invalid_password_dialog_message)
                    .setNegativeButton(R.string.lu_dialog_button_ok, this);

            mInvalidDataDialog = dialogBuilder.create();
            mInvalidDataDialog.setOnDismissListener(this);
            mInvalidDataDialog.show();
            return;
        }

        // The keyboard is hidden only after validation passes, so it stays open while the user
        // fixes a bad email or password.
        LUViewUtils.hideSoftKeyboard(getActivity());

        //Check for network reachability
        LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
        if (!reachabilityManager.isActiveNetworkReachable()) {
            showNoNetworkDialog();
            return;
        }

        //Make the login request
        LMAccountManager.LOGIN_START_RESULT result = accountManager.loginWithEmail(email, password);
        // Success here only means the request started; the progress view stays up until one of the
        // event listeners closes it.
        if (result == LMAccountManager.LOGIN_START_RESULT.LOGIN_START_RESULT_SUCCESS) {
            //Loading indicator
            LBUIUtils.showProgressView(getString(R.string.nc_login_oldschool_fragment_logging_in), getActivity());
        }
        else {
            // When the login cannot start, a dialog shows the result's ordinal as its error code.
            // For example, the third enum constant shows as 2.
            LFLog.assertFail("NCAccount", "LMAccountManager loginWithEmail failed");

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle(R.string.nc_login_oldschool_fragment_something_went_wrong_title)
                .setMessage(getString(R.string.nc_login_oldschool_fragment_invalid_error_dialog_message, result.ordinal()))
                .setNegativeButton(R.string.lu_dialog_button_ok, this);

            mInvalidDataDialog = dialogBuilder.create();
            mInvalidDataDialog.setOnDismissListener(this);
            mInvalidDataDialog.show();
        }
    }

    /**
     * Prefills the reset screen with the raw, untrimmed email text and pushes it onto the legend
     * stack.
     */
    protected void showForgotPasswordFragment() {
        // Guards against pushing a second reset screen, either from the button or from the
        // dialog's forgot-password choice, while one is already tracked.
        if (mForgotPasswordFragment != null) {
            LFLog.assertFail("NCAccount", "Don't create new forgot password fragment when one exists already");
            return;
        }

        mForgotPasswordFragment = NCForgotPasswordFragment.getInstance();
        mForgotPasswordFragment.setListener(this);
        String email = mEmailEditText.getText().toString();
        mForgotPasswordFragment.setPrefilledEmail(email);

        LULegendFragment legendFragment = getLegendFragment();
        legendFragment.pushFragment(mForgotPasswordFragment, true, false);
    }

    /**
     * With `dismiss` true, any dialog still showing is closed; with false, only the references are
     * cleared. `onDismiss` passes false because a dialog is already closing by then.
     */
    private void cleanupDialog(boolean dismiss) {
        if (mInvalidDataDialog != null) {
            if (dismiss) {
                mInvalidDataDialog.dismiss();
            }
            mInvalidDataDialog = null;
        }

        if (mInvalidCredentialsDialog != null) {
            if (dismiss) {
                mInvalidCredentialsDialog.dismiss();
            }
            mInvalidCredentialsDialog = null;
        }

        if (mNoInternetDialog != null) {
            if (dismiss) {
                mNoInternetDialog.dismiss();
            }
            mNoInternetDialog = null;
        }
    }

    /**
     * Used both before a login request when no network is reachable and after a failed login
     * caused by an unknown host.
     */
    private void showNoNetworkDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.nc_login_oldschool_fragment_title)
                .setMessage(R.string.nc_login_oldschool_fragment_no_internet_dialog_message)
                .setPositiveButton(R.string.lu_dialog_button_ok, this);
        mNoInternetDialog = dialogBuilder.create();
        mNoInternetDialog.setOnDismissListener(this);
        mNoInternetDialog.show();
    }

    /**
     * Detaches this fragment as listener before dropping each child reference, so a child
     * outliving this view no longer calls back into it.
     */
    private void cleanupFragments() {
        if (mForgotPasswordFragment != null) {
            mForgotPasswordFragment.setListener(null);
            mForgotPasswordFragment = null;
        }
        if (mRegisterFragment != null) {
            mRegisterFragment.setListener(null);
            mRegisterFragment = null;
        }
    }

    /**
     * Button presses and the keyboard Done action share `startLogin`, so both paths apply the same
     * checks.
     */
    class LoginButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startLogin();
        }
    }

    class ForgotPasswordButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            LUViewUtils.hideSoftKeyboard(getActivity());
            showForgotPasswordFragment();
            NCTrackingUtils.trackAccountForgotPassword();
        }
    }

    class RegisterButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            LUViewUtils.hideSoftKeyboard(getActivity());

            // Unlike the reset screen, a new register screen is always created and replaces any
            // earlier reference.
            mRegisterFragment = NCRegisterFragment.getInstance();
            mRegisterFragment.setListener(NCLoginOldSchoolFragment.this);

            String email = mEmailEditText.getText().toString();
            mRegisterFragment.setPrefilledEmail(email);

            LULegendFragment legendFragment = getLegendFragment();
            legendFragment.pushFragment(mRegisterFragment, true, false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Only `IME_ACTION_DONE` is consumed. Other actions return false and fall through to the
        // system's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            startLogin();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs are matched by identity against the stored fields to tell which one was
        // answered.
        if (dialog == mNoInternetDialog) {
            mNoInternetDialog = null;
        }
        else if (dialog == mInvalidDataDialog) {
            mInvalidDataDialog = null;
        }
        else if (dialog == mInvalidCredentialsDialog) {
            // "Try again" only closes the dialog so the user can edit the fields. "Forgot
            // password" opens the reset screen.
            switch (which) {
                //Try again
                case DialogInterface.BUTTON_POSITIVE:
                    break;

                //Forgot password
                case DialogInterface.BUTTON_NEGATIVE:
                    showForgotPasswordFragment();
                    break;
            }

            mInvalidCredentialsDialog = null;
        }
    }

    /**
     * Any dialog's dismissal clears all three dialog references, since at most one is expected to
     * be showing at a time.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        cleanupDialog(false);
    }

    @Override
    public void onForgotPasswordFragmentComplete(NCForgotPasswordFragment fragment) {
        // The top screen is popped on every completion. The reference is cleared and the email
        // field focused only when the finished screen is the tracked one.
        getLegendFragment().popFragment(true);
        if (fragment == mForgotPasswordFragment) {
            mForgotPasswordFragment = null;
            LUViewUtils.showSoftKeyboard(mEmailEditText);
        }
    }

    /**
     * A finished registration is treated as a finished login. The register screen is popped and
     * the login listener is told this fragment is complete.
     */
    @Override
    public void onRegisterFragmentComplete(NCRegisterFragment fragment) {
        getLegendFragment().popFragment(true);
        mRegisterFragment = null;

        NCLoginFragmentListener listener = getListener();
        if (listener != null) {
            listener.onLoginFragmentComplete(this);
        }
    }

    /**
     * Handles the account manager's login success event. It reads the user account from the event
     * map for tracking before notifying the login listener.
     */
    class LoggedInEventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LBUIUtils.dismissProgressView();

            LFUserAccountModel userAccount = (LFUserAccountModel) event.get("event.account.data.key.user.account");

            NCTrackingUtils.trackAccountLogin(userAccount);

            LBHasOfferManager.getInstance().userLoggedIn();

            NCLoginFragmentListener listener = getListener();
            // Completion is reported only while resumed. If the event arrives otherwise, the
            // logged-in check in `onRestoreFragmentState` can report it later.
            if (listener != null && isResumed()) {
                listener.onLoginFragmentComplete(NCLoginOldSchoolFragment.this);
            }
        }
    }

    /**
     * Handles the login failure event. The progress view is closed first so the dialog that
     * follows is not hidden behind it.
     */
    class FailedLoginEventListener implements LMEventManager.LMEventListener
    {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LBUIUtils.dismissProgressView();

            NCTrackingUtils.trackAccountLoginFailed();

            LFError error = (LFError) event.get("event.account.data.key.error.info");
            // An `UnknownHostException` payload is taken to mean no network, giving the same
            // dialog as the check before the request. Any other failure, including a missing
            // error, is treated as mismatched credentials.
            boolean unknownHostException = error != null
                && error.getPayload() != null
                && error.getPayload() instanceof UnknownHostException;

            if (unknownHostException) {
                showNoNetworkDialog();
            }
            else {
                // Offers two choices that `onClick` handles: positive to try again, negative to
                // open the reset screen.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder
                    .setMessage(R.string.nc_login_oldschool_fragment_login_failed)
                    .setTitle(R.string.nc_login_oldschool_fragment_that_did_not_match_title)
                    .setPositiveButton(R.string.nc_login_oldschool_fragment_try_again, NCLoginOldSchoolFragment.this)
                    .setNegativeButton(R.string.nc_login_oldschool_fragment_forgot_password, NCLoginOldSchoolFragment.this);
                mInvalidCredentialsDialog = dialogBuilder.create();
                mInvalidCredentialsDialog.setOnDismissListener(NCLoginOldSchoolFragment.this);
                mInvalidCredentialsDialog.show();
            }
        }
    }
}
