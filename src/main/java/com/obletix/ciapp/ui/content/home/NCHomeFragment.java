package com.obletix.ciapp.ui.content.home;

import com.obletix.ciapp.ui.NCUISection;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

/**
 * Abstract barrier class that is used to break up the runtime dependency and load the concrete 
 * implementation of NCHomeFragment from configuration (mobile.ui.home.featured.gallery). This pattern
 * should be used for any major class that have multiple sub implementations to prevent referencing of
 * actual implementation anywhere else in the code.
 */
public abstract class NCHomeFragment extends LUBaseErrorFragment{
    
    /**
     * Callback through which a home fragment asks its host to switch sections. The extra object
     * may be null.
     */
    public interface Listener{
        /**
         * Requests navigation to section with given {@link NCUISection} giving an optional parameter {@link Object}
         * @param section {@link NCUISection} to navigate to
         * @param rootPageViewModel optional parameter for the section
         */
        void requestNavigateToSection(NCUISection section, Object rootPageViewModel);
    }
    
    /**
     * Null until setListener is called, and getListener returns that null, so callers must expect
     * it.
     */
    private Listener mListener; 
    
    /**
     * Reads the same config key as NCHomeFeaturedGalleryFragment.getInstance, so one configured
     * class serves both.
     */
    public static NCHomeFragment getInstance(){
        
        // load the implementation from config
        NCHomeFragment instance = (NCHomeFragment)LMClassUtils
                .getClassInstanceFromConfigKey("mobile.ui.home.featured.gallery");
        
        return instance;
    }
    
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public Listener getListener() {
        return mListener;
    }

}
