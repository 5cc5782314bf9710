/*
 * Shows one checkbox for offer notifications and writes each change straight to the offer
 * notification manager, with no separate save step. onSetupModel reads the current setting into
 * mShowNotifications, which instance state saves and restores, and onSetupUI copies it into the
 * checkbox. A visit event is recorded on setup, and every toggle is tracked.
 */
package com.obletix.ciapp.ui.content.settings.notification.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.offernotification.NCOfferNotificationManager;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.settings.notification.NCNotificationFragment;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

public class NCNotificationOldSchoolFragment extends NCNotificationFragment implements CompoundButton.OnCheckedChangeListener
{
	private static final String INSTANCE_STATE_KEY_SHOW_NOTIFICATIONS = "instance.state.key.show.notifications";

	private CheckBox mShowNotificationsCheckBox;
	/**
	 * Mirrors the checkbox state, and is written back to the manager only from onCheckedChanged.
	 */
	private boolean mShowNotifications;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.nc_notification_oldschool_fragment, container, false);
		mShowNotificationsCheckBox = (CheckBox) v.findViewById(R.id.show_notifications);

		return v;
	}

	@Override
	public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment)
	{
		if(topFragment == this)
		{
			legendFragment.setPrimaryTitle(getString(R.string.nc_notification_oldschool_fragment_title));
		}
	}

	@Override
	protected void onSetupModel()
	{
		mShowNotifications = getOfferNotificationManager().enabled();
	}

	@Override
	protected void onSetupUI()
	{
		// The checkbox is set before its listener is attached, so the initial value is not written
		// back to the manager or tracked as a change.
		mShowNotificationsCheckBox.setChecked(mShowNotifications);

		mShowNotificationsCheckBox.setOnCheckedChangeListener(this);

		LBAnalyticsManager.getInstance().recordEvent("sett.Visit.notification");
	}

	@Override
	protected void onSetupCompleted()
	{
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the mirrored setting under the key that onRestoreFragmentState reads back.
		outState.putBoolean(INSTANCE_STATE_KEY_SHOW_NOTIFICATIONS, mShowNotifications);
	}

	@Override
	protected void onRestoreFragmentState(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			mShowNotifications = savedInstanceState.getBoolean(INSTANCE_STATE_KEY_SHOW_NOTIFICATIONS);
		}
	}

	@Override
	public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack)
	{
	}

	@Override
	public void onPopToTopByLegend(LULegendFragment legendFragment)
	{
	}

	@Override
	protected void onRegisterEvents()
	{
	}

	@Override
	protected void onUnregisterEvents()
	{
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only events from the notification checkbox are handled, and any other compound button
		// passed in is ignored.
		if(mShowNotificationsCheckBox.equals(buttonView))
		{
			mShowNotifications = isChecked;
			getOfferNotificationManager().setOfferNotificationsEnabled(mShowNotifications);

			NCTrackingUtils.trackOfferNotificationsSettingsChanged(isChecked);
		}
	}

	private NCOfferNotificationManager getOfferNotificationManager()
	{
		// Looks the manager up from the factory on each call instead of keeping a reference.
		return NCManagerFactory.getInstance().getOfferNotificationManager();
	}
}
