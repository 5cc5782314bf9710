package com.obletix.ciapp.ui.content.welcome;

import com.obletix.ciapp.NCFragmentHandler;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMAppSettingsManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

import java.lang.ref.WeakReference;

/**
 * Base welcome fragment.
 */
public abstract class NCWelcomeFragment extends LUBaseFragment {

	/**
	 * App-settings key holding the welcome version the user last finished; shouldShowWelcome
	 * compares it with the configured current version.
	 */
	public static final String APP_SETTINGS_KEY_LAST_WELCOME_VERSION = "mobile.ui.welcome.version.last";

	//
	// Listener
	//

	private WeakReference<NCWelcomeFragmentListener> mListener;

	public interface NCWelcomeFragmentListener {
		void onDismissWelcomeFragment(NCWelcomeFragment fragment);
	}

	/**
	 * Get listener.
	 *
	 * @return
	 */
	public NCWelcomeFragmentListener getListener() {
		return (mListener == null) ? null : mListener.get();
	}

	/**
	 * Set listener.
	 *
	 * @param listener
	 */
	public void setListener(NCWelcomeFragmentListener listener) {
		// Held weakly so this fragment does not keep the listener alive; getListener can return
		// null later, and dismiss then does nothing.
		mListener = new WeakReference<NCWelcomeFragmentListener> (listener);
	}

	//
	// Fragment handler
	//

	private WeakReference<NCFragmentHandler> mFragmentHandler;

	/**
	 *  Get fragment handler.
	 *
	 * @return
	 */
	public NCFragmentHandler getFragmentHandler() {
		return (mFragmentHandler == null) ? null : mFragmentHandler.get();
	}

	/**
	 * Set fragment handler.
	 *
	 * @param fragmentHandler
	 */
	public void setFragmentHandler(NCFragmentHandler fragmentHandler) {
		mFragmentHandler = new WeakReference<NCFragmentHandler> (fragmentHandler);
	}

	//
	// Utilities
	//

	public static NCWelcomeFragment getInstance() {
		// The concrete class comes from the "mobile.ui.welcome" config key; a configured class
		// that is not an NCWelcomeFragment fails this cast with ClassCastException.
		return (NCWelcomeFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.welcome");
	}

	/**
	 * Check if we should show the welcome UI.
	 *
	 * @return
	 */
	public static boolean shouldShowWelcome() {
		boolean shouldShow = false;

		// check if we are supposed to show it
		boolean isWelcomeUIEnabled = LMManagerFactory.getInstance().getConfigurationManager().getBooleanValueForKey("mobile.ui.welcome.enabled");
		if (isWelcomeUIEnabled) {
			int currentTutorialVersion = getCurrentWelcomeVersion();
			int lastTutorialVersion = LMManagerFactory.getInstance().getAppSettingsManager().getIntValueForKey(APP_SETTINGS_KEY_LAST_WELCOME_VERSION);
			// Any mismatch shows the welcome, lower or higher. For example, configured 3 and
			// stored 2 shows it; once 3 is stored it stays hidden until the configured value
			// changes.
			shouldShow = currentTutorialVersion != lastTutorialVersion;
		}

		return shouldShow;
	}

	/**
	 * Grab the current tutorial version from the configuration.
	 *
	 * @return
	 */
	public static int getCurrentWelcomeVersion() {
		return LMManagerFactory.getInstance().getConfigurationManager().getIntValueForKey("mobile.ui.welcome.version.current");
	}

	/**
	 * The current tutorial version needs to be updated so we don't show the tutorial again.
	 */
	public static void updateLastSeenTutorialVersion() {
		int currentTutorialVersion = getCurrentWelcomeVersion();
		LMAppSettingsManager appSettingsManager = LMManagerFactory.getInstance().getAppSettingsManager();
		// Stores the configured value itself rather than an increment, so the next
		// shouldShowWelcome check returns false.
		appSettingsManager.setValueForKey(APP_SETTINGS_KEY_LAST_WELCOME_VERSION, currentTutorialVersion);
	}

	//
	// Dismiss
	//

	/**
	 * Dismiss the welcome UI.
	 */
	protected void dismiss() {
		NCWelcomeFragmentListener listener = getListener();
		if (listener != null) {
			// Only notifies; removing this fragment is left to the listener.
			listener.onDismissWelcomeFragment(this);
		}
	}
}
