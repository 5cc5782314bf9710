package com.obletix.ciapp.ui.content.gallery.nearby;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

/******************************************************************************
 * NCNearbyOffersGalleryFragment - Fragment to display a list of offers that are nearby the user.
 ******************************************************************************/


public abstract class NCNearbyOffersGalleryFragment extends LUBaseErrorFragment
{
    /***************************************
     * Public Static Instance Methods
     **************************************/

    public static NCNearbyOffersGalleryFragment getInstance()
    {
        // The concrete class comes from the "mobile.ui.nearby.offers.gallery" config key, because
        // this class is abstract. The cast fails if that class is not a subclass.
        return (NCNearbyOffersGalleryFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.nearby.offers.gallery");
    }
}
