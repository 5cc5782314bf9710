/*
 * Supplies the card-linked offer history screen as an abstract type whose concrete subclass
 * getInstance creates from a config key, so configuration decides which implementation is used.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

public abstract class NCCardLinkedOffersHistoryFragment extends LUBaseErrorFragment {
    public static NCCardLinkedOffersHistoryFragment getInstance() {
        return (NCCardLinkedOffersHistoryFragment) LMClassUtils
                .getClassInstanceFromConfigKey("mobile.ui.cardlinked.offers.history");
    }
}
