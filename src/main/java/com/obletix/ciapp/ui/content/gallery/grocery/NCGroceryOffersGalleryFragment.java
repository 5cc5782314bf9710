package com.obletix.ciapp.ui.content.gallery.grocery;

import com.obletix.ciapp.ui.content.gallery.NCGalleryHostFragment;
import com.obletix.mobile.manager.util.LMClassUtils;

/**
 *
 * Grocery Offers gallery fragment for displaying a list of Grocery Offers available to the user
 * Supports Printable and Savings Card Offers
 */
abstract public class NCGroceryOffersGalleryFragment extends NCGalleryHostFragment {

    /*******************************************************************************************************************
     *
     * Public
     *
     ******************************************************************************************************************/

    /*******************************************************************************************************************
     * Public static utility methods
     ******************************************************************************************************************/

    /**
     * Create the grocery gallery fragment of the class configured for this app
     *
     * @return the new instance of the configured fragment
     */
    public static NCGroceryOffersGalleryFragment getInstance() {
        // The concrete class comes from the "mobile.ui.grocery.gallery" config key, so each app
        // can plug in its own gallery. The cast throws ClassCastException if the configured class
        // does not extend this one.
        return (NCGroceryOffersGalleryFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.grocery.gallery");
    }
}
