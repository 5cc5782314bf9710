package com.obletix.ciapp.ui.content.settings.about;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Subclasses supply the screen. Callers get one through getInstance(), so the configuration
 * decides which subclass runs.
 */
public abstract class NCAboutFragment extends LUBaseFragment
{
	/** Interface definitions for the about fragment. */
	public interface  NCAboutFragmentListener
	{
		/**
		 * Notifies the listener which fragment is completing.
		 */
		public void onAboutFragmentComplete(NCAboutFragment fragment);
	}

	/** Variable used to hold the about fragment listener. */
	private NCAboutFragmentListener mListener;


	/**
	 * Method used to get an instance of the {@link NCAboutFragment}.
	 * 
	 * @return The {@link NCAboutFragment} instance.
	 */
	public static NCAboutFragment getInstance()
	{
		// The concrete class is named by the "mobile.ui.about" configuration key. A configured
		// class that does not extend NCAboutFragment makes this cast throw.
		return (NCAboutFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.about");
	}

	
	/** Constructor. */
	protected NCAboutFragment()
	{
		super();
	}


	/**
	 * @return the listener.
	 */
	public NCAboutFragmentListener getListener()
	{
		return mListener;
	}

	/**
	 * Set a listener to be notified when the about fragment completes.
	 * 
	 * @param listener The listener.
	 */
	public void setListener(NCAboutFragmentListener listener)
	{
		this.mListener = listener;
	}
}
