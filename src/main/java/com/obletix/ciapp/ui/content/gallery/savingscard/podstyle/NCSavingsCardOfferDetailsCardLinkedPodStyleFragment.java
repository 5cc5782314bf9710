/*
 * Supplies the background for the pod-style offer details fragment: the blue checked drawable when
 * the offer is added, and the blue unchecked drawable when it is not.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.podstyle;

import com.obletix.ciapp.R;

public class NCSavingsCardOfferDetailsCardLinkedPodStyleFragment extends NCSavingsCardOfferDetailsPodStyleFragment {
    @Override
    protected int getBackgroundImageResource(boolean isAdded) {
        return isAdded
            ? R.drawable.nc_offers_oldschool_static_table_cell_primary_color_blue_checked
            : R.drawable.nc_offers_oldschool_static_table_cell_primary_color_blue_unchecked;
    }
}
