/*
 * Base class for the account screen fragment: getInstance obtains the concrete subclass from
 * configuration, and one listener field lets a host receive the completion callback declared by
 * the nested interface.
 */
package com.obletix.ciapp.ui.content.settings.account;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCAccountFragment extends LUBaseFragment {
    public static NCAccountFragment getInstance() {
        // The cast throws ClassCastException if the object configured under "mobile.ui.account" is
        // not an NCAccountFragment subclass.
        return (NCAccountFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.account");
    }

    protected NCAccountFragment() {
        // do nothing
    }

    private NCAccountFragmentListener mListener;

    public NCAccountFragmentListener getListener() {
        return mListener;
    }

    public void setListener(NCAccountFragmentListener listener) {
        this.mListener = listener;
    }

    public interface NCAccountFragmentListener {
        public void onAccountFragmentComplete(NCAccountFragment fragment);
    }
}
