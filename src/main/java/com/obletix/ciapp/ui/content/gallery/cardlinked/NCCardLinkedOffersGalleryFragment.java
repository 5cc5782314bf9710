package com.obletix.ciapp.ui.content.gallery.cardlinked;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

/**
 *  Fragment that shows card-linked offers in a gallery.
 */
public abstract class NCCardLinkedOffersGalleryFragment extends LUBaseErrorFragment {

    /**
     * get instance of fragment, loaded from config file
     * @return instance of fragment/appfragment
     */
    public static NCCardLinkedOffersGalleryFragment getInstance() {
        // The config key "mobile.ui.cardlinked.gallery" picks the concrete class, and the cast
        // throws if it does not extend this one.
        return (NCCardLinkedOffersGalleryFragment) LMClassUtils.
                getClassInstanceFromConfigKey("mobile.ui.cardlinked.gallery");
    }
}
