/*
 * Supplies the header cell for the nearby offers gallery table. The three constructors pass their
 * arguments straight to the static table cell template. getInstance asks LMClassUtils for an
 * instance under a config key, passes the Context as a constructor parameter, and casts the result
 * to this type, so the object returned may be a subclass.
 */
package com.obletix.ciapp.ui.content.gallery.nearby;

import android.content.Context;
import android.util.AttributeSet;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

/******************************************************************************
 * NCNearbyOffersGalleryTableHeader -   Header for main table on base nearby offers gallery.
 ******************************************************************************/


public class NCNearbyOffersGalleryTableHeader extends LUStaticTableCellTemplate
{
    /***************************************
     * NCNearbyOffersGalleryTableHeader Creation
     **************************************/

    public NCNearbyOffersGalleryTableHeader(Context context)
    {
        super(context);
    }

    public NCNearbyOffersGalleryTableHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NCNearbyOffersGalleryTableHeader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public static NCNearbyOffersGalleryTableHeader getInstance(Context context)
    {
        // The cast throws ClassCastException if the object returned for this key is neither this
        // class nor a subclass; a null result passes through unchanged.
        NCNearbyOffersGalleryTableHeader instance = (NCNearbyOffersGalleryTableHeader) LMClassUtils.getClassInstanceFromConfigKey(
                "mobile.ui.nearby.offers.gallery.table.header", new LMClassUtils.ConstructorParameter(Context.class, context));
        return instance;
    }
}
