/*
 * Abstract base for the notification settings screen. getInstance picks the concrete fragment
 * through a configuration key, and subclasses report completion to the listener stored here.
 */
package com.obletix.ciapp.ui.content.settings.notification;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCNotificationFragment extends LUBaseFragment
{
	public interface NCNotificationFragmentListener
	{
		void onNotificationFragmentComplete(NCNotificationFragment fragment);
	}

	private NCNotificationFragmentListener mListener;

	public static NCNotificationFragment getInstance()
	{
		return (NCNotificationFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.settings.notification");
	}

	/**
	 * The constructor is protected, so only subclasses are instantiated, and getInstance casts the
	 * configured object to this type.
	 */
	protected NCNotificationFragment()
	{
	}

	public NCNotificationFragmentListener getListener()
	{
		return mListener;
	}

	public void setListener(NCNotificationFragmentListener listener)
	{
		mListener = listener;
	}
}
