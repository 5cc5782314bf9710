package com.obletix.ciapp.ui.content.settings.about.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obletix.ciapp.R;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMUserSettingsManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

/**
 * A {@link android.app.Fragment} subclass used for handling share usage stats preferences.
 */
public class NCShareUsageStatsOldSchoolFragment extends LUBaseFragment implements View.OnClickListener
{
	/** Variable used to hold the opt out checkbox. */
	private CheckBox mOptOutCheckbox;


	/** Constructor. */
	public NCShareUsageStatsOldSchoolFragment()
	{
		// Required empty public constructor
	}


	@Override
	protected void onSetupModel()
	{
		// Nothing to do here.
	}


	@Override
	public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack)
	{
		// Nothing to do here.
	}


	@Override
	public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment)
	{
		if (topFragment == this)
		{
			legendFragment.setPrimaryTitle(getString(R.string.nc_about_oldschool_fragment_share_usage_title));
		}
	}


	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.nc_share_usage_stats_fragment, container, false);
		
		mOptOutCheckbox = (CheckBox)view.findViewById(R.id.share_usage_stats_checkbox);
		// This is a click listener, not a checked-change listener, so the setChecked call in
		// onSetupUI does not write the setting back.
		mOptOutCheckbox.setOnClickListener(this);
		
		return view;
	}


	@Override
	protected void onRestoreFragmentState(Bundle savedInstanceState)
	{
		// Nothing to do here.
	}


	@Override
	protected void onSetupUI()
	{
		LMUserSettingsManager userSettingsManager = LMManagerFactory.getInstance().getUserSettingsManager();
		// The checkbox means "share usage", while the stored setting means "opted out", so the
		// value is inverted both here and in onClick.
		mOptOutCheckbox.setChecked(!userSettingsManager.getUserOptedOutOfAllTracking());
		
		LBAnalyticsManager.getInstance().recordEvent("sett.Visit.optOut");
	}


	@Override
	protected void onRegisterEvents()
	{	
		// Nothing to do here.
	}


	@Override
	protected void onSetupCompleted()
	{
		// Nothing to do here.
	}


	@Override
	protected void onUnregisterEvents()
	{	
		// Nothing to do here.
	}


	@Override
	public void onPopToTopByLegend(LULegendFragment legendFragment)
	{
		// Nothing to do here.
	}


	@Override
	public void onClick(View v)
	{
		LMUserSettingsManager userSettingsManager = LMManagerFactory.getInstance().getUserSettingsManager();
		// A CompoundButton toggles before calling its click listener, so isChecked() already holds
		// the new state. The setting is saved on every tap.
		userSettingsManager.setUserOptedOutOfAllTracking(!mOptOutCheckbox.isChecked());
	}
}
