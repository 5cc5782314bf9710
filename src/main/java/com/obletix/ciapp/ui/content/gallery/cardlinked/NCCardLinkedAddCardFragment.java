/*
 * Defines the abstract add-card screen: callers get the concrete fragment from getInstance, which
 * resolves its class from a config key, then attach an NCCardLinkedAddCardListener that the
 * subclass notifies, passing itself, once adding a card completes.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCCardLinkedAddCardFragment extends LUBaseFragment {


    /**
     * interface for listening on callbacks for adding a card
     */
    public interface NCCardLinkedAddCardListener {
        void onCardLinkedAddCardComplete(NCCardLinkedAddCardFragment fragment);
    }

    public static NCCardLinkedAddCardFragment getInstance() {
        // The cast throws ClassCastException if the configured class does not extend this type.
        NCCardLinkedAddCardFragment fragment = (NCCardLinkedAddCardFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.cardlinked.addcard");
        return fragment;
    }

    protected NCCardLinkedAddCardListener mListener;

    public NCCardLinkedAddCardListener getListener() {
        return mListener;
    }

    public void setListener(NCCardLinkedAddCardListener listener) {
        mListener = listener;
    }
}
