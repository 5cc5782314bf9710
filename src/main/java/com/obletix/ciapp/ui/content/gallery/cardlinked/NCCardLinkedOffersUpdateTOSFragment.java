package com.obletix.ciapp.ui.content.gallery.cardlinked;

import com.obletix.ciapp.NCConfigKeys;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Abstract barrier class that loads the concrete card-linked terms update screen from
 * configuration (mobile.ui.cardlinked.gallery.update.tos). The screen tells its listener once the
 * user has accepted the updated terms.
 */
public abstract class NCCardLinkedOffersUpdateTOSFragment extends LUBaseFragment {

    public interface Listener {
        void onUpdateTOSFragmentComplete();
    }

    private Listener mListener;

    public static NCCardLinkedOffersUpdateTOSFragment getInstance() {
        return (NCCardLinkedOffersUpdateTOSFragment) LMClassUtils
                .getClassInstanceFromConfigKey(NCConfigKeys.CONFIG_KEY_CARDLINKED_OFFERS_UPDATE_TOS_UI);
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
