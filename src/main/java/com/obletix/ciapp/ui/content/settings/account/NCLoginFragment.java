/*
 * Base class for the login fragment: getInstance builds the subclass configured under
 * "mobile.ui.login", and a host registers for the completion callback through setListener.
 */
package com.obletix.ciapp.ui.content.settings.account;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Login fragment base class.
 */
public abstract class NCLoginFragment extends LUBaseFragment {
    public static NCLoginFragment getInstance() {
        // The cast throws ClassCastException if the configured object is not an NCLoginFragment
        // subclass.
        return (NCLoginFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.login");
    }

    protected NCLoginFragment() {
        // do nothing
    }

    private NCLoginFragmentListener mListener;

    public NCLoginFragmentListener getListener() {
        // Returns null until setListener has been called; nothing here checks for that.
        return mListener;
    }

    public void setListener(NCLoginFragmentListener listener) {
        this.mListener = listener;
    }

    public interface NCLoginFragmentListener {
        public void onLoginFragmentComplete(NCLoginFragment fragment);
    }
}
