/*
 * Base class for the registration fragment, built from the configuration key "mobile.ui.register",
 * holding a completion listener and an optional prefilled email. The email is carried across
 * recreation by writing it in onSaveInstanceState and reading it back in onCreate after the
 * superclass call.
 */
package com.obletix.ciapp.ui.content.settings.account;

import android.os.Bundle;
import android.text.TextUtils;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCRegisterFragment extends LUBaseFragment {
    private static final String SAVE_STATE_KEY_PREFILLED_EMAIL = "prefilled_email";

    public static NCRegisterFragment getInstance() {
        return (NCRegisterFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.register");
    }

    protected NCRegisterFragment() {
        // do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            String tmpEmail = savedInstanceState.getString(SAVE_STATE_KEY_PREFILLED_EMAIL);
            // Restores only a non-empty value, so an empty saved state never clears a field that
            // is already set.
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

    private NCRegisterFragmentListener mListener;
    private String mPrefilledEmail;

    public NCRegisterFragmentListener getListener() {
        return mListener;
    }

    public void setListener(NCRegisterFragmentListener listener) {
        this.mListener = listener;
    }

    public String getPrefilledEmail() {
        return mPrefilledEmail;
    }

    public void setPrefilledEmail(String prefilledEmail) {
        this.mPrefilledEmail = prefilledEmail;
    }

    public interface NCRegisterFragmentListener {
        public void onRegisterFragmentComplete(NCRegisterFragment fragment);
    }
}
