package com.obletix.ciapp.ui.content.gallery.showable;

import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Base fragment for the show offer gallery.
 */
public abstract class NCShowOfferGalleryFragment extends LUBaseFragment {

    /**
     * No instance is provided for this gallery.
     *
     * @return Always null.
     */
    public static NCShowOfferGalleryFragment getInstance() {
        // No instance is provided here, so callers must handle a null return.
        return null;
    }
}
