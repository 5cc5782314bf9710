/*
 * Abstract base for the my-location settings screen. getInstance picks the concrete fragment
 * through a configuration key, and subclasses report completion to the listener stored here.
 */
package com.obletix.ciapp.ui.content.settings.mylocation;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCMyLocationFragment extends LUBaseFragment
{
	public interface NCMyLocationFragmentListener
	{
		void onMyLocationFragmentComplete(NCMyLocationFragment fragment);
	}

	private NCMyLocationFragmentListener mListener;

	/**
	 * If the configured class is not a subclass of this type, this cast throws ClassCastException.
	 */
	public static NCMyLocationFragment getInstance()
	{
		return (NCMyLocationFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.mylocation");
	}

	public NCMyLocationFragment()
	{
	}

	public NCMyLocationFragmentListener getListener()
	{
		return mListener;
	}

	public void setListener(NCMyLocationFragmentListener listener)
	{
		mListener = listener;
	}
}
