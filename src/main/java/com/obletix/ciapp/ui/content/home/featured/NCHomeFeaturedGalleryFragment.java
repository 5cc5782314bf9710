package com.obletix.ciapp.ui.content.home.featured;

import com.obletix.ciapp.ui.content.home.NCHomeFragment;
import com.obletix.mobile.manager.util.LMClassUtils;

/**
 * Abstract barrier class that is used to break up the runtime dependency and load the concrete 
 * implementation of NCHomeFeaturedGalleryFragment from configuration (mobile.ui.home.featured.gallery).
 * This pattern should be used for any major class that have multiple implementations to prevent 
 * referencing of actual implementation anywhere else in the code.
 */
public abstract class NCHomeFeaturedGalleryFragment extends NCHomeFragment{
    
    /**
     * This static method hides NCHomeFragment.getInstance. The shared config key must name a
     * subclass of NCHomeFeaturedGalleryFragment, or this cast throws ClassCastException.
     */
    public static NCHomeFeaturedGalleryFragment getInstance(){
        
        // load the implementation from config
        NCHomeFeaturedGalleryFragment instance = (NCHomeFeaturedGalleryFragment)LMClassUtils
                .getClassInstanceFromConfigKey("mobile.ui.home.featured.gallery");
        
        return instance;
    }

}
