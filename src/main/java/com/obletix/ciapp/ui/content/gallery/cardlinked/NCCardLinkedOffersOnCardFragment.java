package com.obletix.ciapp.ui.content.gallery.cardlinked;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

public abstract class NCCardLinkedOffersOnCardFragment extends LUBaseErrorFragment {

    /**
     * get instance of fragment, loaded from config file
     * @return instance of fragment/appfragment
     */
    public static NCCardLinkedOffersOnCardFragment getInstance() {
        // The class configured under "mobile.ui.cardlinked.offers.active" must extend this one, or
        // the cast throws ClassCastException.
        return (NCCardLinkedOffersOnCardFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.cardlinked.offers.active");
    }

}
