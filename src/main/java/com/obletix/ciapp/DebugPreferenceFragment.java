/*
 * Preference screen that keeps its values in the shared preferences file "debugconfig" and builds
 * its entries from the config_mgr_preferences XML, with the file name set first so that the
 * inflated entries use it.
 */
package com.obletix.ciapp;

import android.os.Bundle;

import com.obletix.mobile.ui.support.fragment.LUSupportPreferenceFragment;

public final class DebugPreferenceFragment extends LUSupportPreferenceFragment
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesName("debugconfig");

        addPreferencesFromResource(R.xml.config_mgr_preferences);
    }
}
