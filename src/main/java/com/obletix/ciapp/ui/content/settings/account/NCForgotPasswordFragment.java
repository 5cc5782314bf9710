/*
 * Base class for the forgot-password fragment, built from configuration by getInstance, holding an
 * optional prefilled email and a completion listener. The email survives recreation:
 * onSaveInstanceState writes it to the bundle and onCreate reads it back through setPrefilledEmail
 * after the superclass call.
 */
package com.obletix.ciapp.ui.content.settings.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCForgotPasswordFragment extends LUBaseFragment {
    private static final String SAVE_STATE_KEY_PREFILLED_EMAIL = "prefilled_email";

    public static NCForgotPasswordFragment getInstance() {
        return (NCForgotPasswordFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.forgot.password");
    }

    protected NCForgotPasswordFragment() {
        // do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh creation, so the field keeps whatever setPrefilledEmail set
        // before onCreate.
        if (savedInstanceState != null) {
            String tmpEmail = savedInstanceState.getString(SAVE_STATE_KEY_PREFILLED_EMAIL);
            // Only a non-empty stored value replaces the field; with nothing saved the field is
            // left unchanged.
            if (!TextUtils.isEmpty(tmpEmail)) {
                setPrefilledEmail(tmpEmail);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(mPrefilledEmail)) {
            outState.putString(SAVE_STATE_KEY_PREFILLED_EMAIL, mPrefilledEmail);
        }
    }

    private String mPrefilledEmail;
    private NCForgotPasswordFragmentListener mListener;

    public NCForgotPasswordFragmentListener getListener() {
        return mListener;
    }

    public void setListener(NCForgotPasswordFragmentListener listener) {
        this.mListener = listener;
    }

    public String getPrefilledEmail() {
        return mPrefilledEmail;
    }

    public void setPrefilledEmail(String prefilledEmail) {
        this.mPrefilledEmail = prefilledEmail;
    }

    public interface NCForgotPasswordFragmentListener {
        public void onForgotPasswordFragmentComplete(NCForgotPasswordFragment fragment);
    }
}
