package com.obletix.ciapp.ui.content.home.featured;

import android.content.Context;
import android.util.AttributeSet;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

/**
 * Barrier class that is used to break up the runtime dependency and load the concrete 
 * implementation of NCHomeFeaturedGalleryTableHeader from configuration (mobile.ui.home.featured.gallery.table.header).
 * This pattern should be used for any major class that have multiple implementations to prevent 
 * referencing of actual implementation anywhere else in the code.
 */
public class NCHomeFeaturedGalleryTableHeader extends LUStaticTableCellTemplate{
    
    /**
     * These three constructors cover creation from code and XML inflation, with and without a
     * default style.
     */
    public NCHomeFeaturedGalleryTableHeader(Context context){
        super(context);
    }
    
    public NCHomeFeaturedGalleryTableHeader(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }
    
    public NCHomeFeaturedGalleryTableHeader(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
    }
    
    /**
     * The context is passed as a Context constructor argument. The configured class therefore
     * needs a (Context) constructor like the one above and must extend this class.
     */
    public static NCHomeFeaturedGalleryTableHeader getInstance(Context context){
        
        // load the implementation from config
        NCHomeFeaturedGalleryTableHeader instance = (NCHomeFeaturedGalleryTableHeader)LMClassUtils
                .getClassInstanceFromConfigKey("mobile.ui.home.featured.gallery.table.header",
                        new LMClassUtils.ConstructorParameter(Context.class, context));
        
        return instance;
    }

}
