package com.obletix.ciapp.ui.content.gallery.swipeable;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Abstract barrier class that is used to break up the runtime dependency and load the concrete 
 * implementation of NCSwipeableOffersGalleryFragment from configuration (mobile.ui.swipeable.gallery).
 * This pattern should be used for any major class that have multiple implementations to prevent 
 * referencing of actual implementation anywhere else in the code.
 */
public abstract class NCSwipeableOffersGalleryFragment extends LUBaseFragment{
    
    /**
     * Returns whatever the config key resolves to, cast to this type. A configured class that does
     * not extend NCSwipeableOffersGalleryFragment fails here with ClassCastException.
     */
    public static NCSwipeableOffersGalleryFragment getInstance(){
        
        // load the implementation from config
        return (NCSwipeableOffersGalleryFragment)LMClassUtils
                .getClassInstanceFromConfigKey("mobile.ui.swipeable.gallery");
    }

}
