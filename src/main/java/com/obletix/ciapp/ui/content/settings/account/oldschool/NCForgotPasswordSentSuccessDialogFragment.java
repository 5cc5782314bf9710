package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.shared.templates.dialog.NCDialogFragmentTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

/**
 * This dialog fragment is responsible for displaying "Your email has been sent" message when
 * ForgotPassword is successful.
 */
public class NCForgotPasswordSentSuccessDialogFragment
        extends LUBaseFragment
        implements NCDialogFragmentTemplate.NCDialogFragmentTemplateListener {

    //
    // Interfaces
    //

    /**
     * You may subscribe to this interface in order to know when the user has finished reading the
     * message (and hence the fragment should be removed, if it hasn't been already).
     */
    public interface NCSentSuccessDialogFragmentListener {

        /**
         * Notification that we are done. Caller should remove this fragment.
         *
         * @param sentSuccessFragment - the NCForgotPasswordSentSuccessDialogFragment that was
         *            dismissed.
         */
        void onSentSuccessDialogFragmentFinished(
                NCForgotPasswordSentSuccessDialogFragment sentSuccessFragment);
    }

    //
    // Inner classes
    //

    /**
     * Specialized NCDialogFragmentTemplate
     */
    class NCForgotPasswordSentSuccessDialogTemplate extends NCDialogFragmentTemplate {

        @Override
        protected Dialog onCreateDialog(Bundle savedInstanceState, Context context) {
            // The message resource is a format string filled with getEmail(). The email must be
            // set, either through setEmail or restored in onCreate, before the dialog is created.
            String messageText = NCForgotPasswordSentSuccessDialogFragment.this.getString(
                    R.string.nc_forgot_password_oldschool_fragment_sent_dialog_message);
            messageText = String.format(messageText, NCForgotPasswordSentSuccessDialogFragment.this.getEmail());
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.nc_forgot_password_oldschool_fragment_email_sent_message_title)
                    .setMessage(messageText)
                    .setNegativeButton(R.string.lu_dialog_button_ok, null);
            Dialog d = builder.create();
            return d;
        }
    }

    //
    // Statics
    //

    private static final String SAVE_KEY_EMAIL = "email";

    //
    // Private stuff
    //

    private NCForgotPasswordSentSuccessDialogTemplate mTemplate;
    private NCSentSuccessDialogFragmentListener mListener;

    private String mEmail;

    /**
     * Constructor
     */
    public NCForgotPasswordSentSuccessDialogFragment() {
        // The template is built and wired in the constructor because every lifecycle callback
        // below forwards to it, starting with onAttach.
        mTemplate = new NCForgotPasswordSentSuccessDialogTemplate();
        mTemplate.setListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        // Super
        super.onAttach(activity);

        // Pass to the template.
        mTemplate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Super
        super.onCreate(savedInstanceState);

        // Restore our data
        if (savedInstanceState != null) {
            // If the key is absent, for example because an empty email was not saved, mEmail
            // becomes null.
            mEmail = savedInstanceState.getString(SAVE_KEY_EMAIL);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Super
        super.onActivityCreated(savedInstanceState);

        // Pass to the template.
        mTemplate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Super
        super.onStart();

        // Pass to the template.
        mTemplate.onStart();
    }

    @Override
    public void onResume() {
        // Super
        super.onResume();

        // Pass to the template.
        mTemplate.onResume();
    }

    @Override
    public void onPause() {
        // Super
        super.onPause();

        // Pass to the template.
        mTemplate.onPause();
    }

    @Override
    public void onStop() {
        // Super
        super.onStop();

        // Pass to the template.
        mTemplate.onStop();
    }

    /**
     * Unlike the other callbacks, this one forwards to the template before calling super, so the
     * template is torn down before the fragment's view.
     */
    @Override
    public void onDestroyView() {
        // Pass to the template.
        mTemplate.onDestroyView();

        // Super
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Super
        super.onSaveInstanceState(outState);

        // Pass to the template.
        mTemplate.onSaveInstanceState(outState);

        // Preserve our data
        if (!TextUtils.isEmpty(mEmail)) {
            // Only a non-empty address is saved. An empty one restores as null.
            outState.putString(SAVE_KEY_EMAIL, mEmail);
        }

    }

    @Override
    public void onDismiss(NCDialogFragmentTemplate dialogTemplate) {
        // The listener may be null, either after the owner's cleanupFragments or after a restore
        // before onRestoreLegendStack re-attaches it. In that case the dismissal is not reported.
        NCSentSuccessDialogFragmentListener listener = getListener();
        if (listener != null) {
            listener.onSentSuccessDialogFragmentFinished(
                    NCForgotPasswordSentSuccessDialogFragment.this);
        }
    }

    //
    // LUBaseFragment methods
    //

    @Override
    protected void onUnregisterEvents() {
        // Unused.
    }

    /**
     * LUBaseFragment method.
     */
    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // Unused.
    }

    /**
     * There is no content view. All visible UI is the dialog produced by the template.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Unused
        return null;
    }

    @Override
    protected void onRegisterEvents() {
        // Unused
    }

    @Override
    protected void onSetupModel() {
        // Unused.
    }

    @Override
    protected void onSetupUI() {
        // Unused.
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // Unused
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment,
            LUBaseFragment fragmentAboveInLegendStack) {
        // Unused
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // Unused
    }

    @Override
    protected void onSetupCompleted() {
        // Unused.
    }

    //
    // Getters and setters
    //

    /**
     * @param listener - the listener to notify when the user is done with this fragment.
     */
    public void setListener(NCSentSuccessDialogFragmentListener listener) {
        // The listener is not saved in the instance state, so an owner must set it again after the
        // fragment is restored.
        mListener = listener;
    }

    /**
     * @return the listener that will be/was notified when the user is done with this fragment.
     */
    public NCSentSuccessDialogFragmentListener getListener() {
        return mListener;
    }

    /**
     * @param email - the email address that the "Reset Password" instructions were sent to.
     */
    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * @return the email address that the "Reset Password" instructions were sent to.
     */
    public String getEmail() {
        return mEmail;
    }
}
