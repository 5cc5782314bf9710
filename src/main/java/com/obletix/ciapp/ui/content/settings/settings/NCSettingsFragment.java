package com.obletix.ciapp.ui.content.settings.settings;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/**
 * Abstract base for the settings screen. The concrete class is chosen at runtime from
 * configuration, so callers should get it through getInstance rather than a subclass constructor.
 */
public abstract class NCSettingsFragment extends LUBaseFragment {
	public interface NCSettingsFragmentListener {
		/**
		 * Optional callback used to notify listener that the
		 * settings item was selected.  The listener can handle the
		 * navigation that would otherwise be done inside the fragment.
		 * @param type {@link NCSettingType} identifying which item was selected
		 * @return true if the fragment should treat the item as a return only selection and not show
		 * the corresponding panel, or false if the fragment should handle the item selection
		 */
		boolean onSettingsItemSelected(NCSettingsFragment.NCSettingType type);

		/**
		 * Called when the default settings item has been changed.  For example, if the user
		 * logs in when the login panel in showed, then the {@link NCSettingsFragment#getDefaultSettingType()} should
		 * should return a different value.
		 * @param fragment
		 */
		void onSettingsDefaultSelectionUpdated(NCSettingsFragment fragment);
	}

	private NCSettingsFragmentListener mListener;

	/**
	 * Creates a new instance of the NCSettingFragment
	 */
	public static NCSettingsFragment getInstance() {
		// The concrete subclass comes from the "mobile.ui.settings" config key. The cast fails if
		// that class does not extend NCSettingsFragment.
		return (NCSettingsFragment)LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.settings");
	}

	protected NCSettingsFragment() {
	}

	/**
	 * @return {@link NCSettingType} that identifies which fragment should be
	 * shown inside this fragment by default if there is more than one possible
	 * panel to show in the fragment.
	 */
	public NCSettingType getDefaultSettingType() {
		// Subclasses must override this. The base reports an assertion failure and returns null.
		LFLog.assertFail("NCSettings", "getDefaultSettingType should be overridden by subclass of NCSettingsFragment");
		return null;
	}

	public NCSettingsFragmentListener getListener() {
		return mListener;
	}

	public void setListener(NCSettingsFragmentListener listener) {
		mListener = listener;
	}

	public enum NCSettingType {
		LOGIN, REGISTER, ACCOUNT, RATE, ABOUT, PRINTER, LOCATION, NOTIFICATION
	}
}
