/*
 * The PreferenceManager is created in onCreate and the ListView in onCreateView, while preferences
 * may be added before or after that view exists. bindPreferences binds the screen to the list only
 * once both are present, so whichever of the two arrives second does the binding. The list is
 * dropped in onDestroyView, so a recreated view gets a new list that is bound again.
 */
package com.obletix.mobile.ui.support.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Shows android.preference preferences in a list inside a support-library fragment, as the
 * platform PreferenceFragment does for platform fragments.
 */
public class LUSupportPreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        bindPreferences();
        return mList;
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    /**
     * Needs onCreate to have run, since mPreferenceManager is null before that; passing the
     * current screen as root adds this resource's preferences to it instead of replacing them.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        mPreferenceScreen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId, mPreferenceScreen);
        bindPreferences();
    }

    private void bindPreferences() {
        if ((mPreferenceScreen != null) && (mList != null)) {
            mPreferenceScreen.bind(mList);
        }
    }
}
