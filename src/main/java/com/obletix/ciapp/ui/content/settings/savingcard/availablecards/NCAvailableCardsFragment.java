/*
 * Builds the available-cards screen by instantiating whichever class the configuration names under
 * its key, and casts the result to this abstract type.
 */
package com.obletix.ciapp.ui.content.settings.savingcard.availablecards;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCAvailableCardsFragment extends LUBaseFragment
{
    public static NCAvailableCardsFragment getInstance()
    {
        final NCAvailableCardsFragment fragment = (NCAvailableCardsFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.savingscard.manage.availablecard");
        return fragment;
    }
}
