/*
 * Shows the settings list as a single-section table built from the account and printer state, and
 * opens the matching sub-screen or the rate dialog when a row is tapped. updateSettingsModel
 * rebuilds mSettingsData, and the table callbacks read that list by index. Login, logout and
 * register events rebuild the list again and tell the NCSettingsFragmentListener that the default
 * row has changed. Sub-screens are pushed onto the legend stack with this fragment as their
 * listener, so their complete callbacks pop back here. The rate dialog opens a store URL that
 * initAppStoreInfo picks once per process during onSetupCompleted.
 */
package com.obletix.ciapp.ui.content.settings.settings.oldschool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.settings.about.NCAboutFragment;
import com.obletix.ciapp.ui.content.settings.account.NCAccountFragment;
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.account.NCRegisterFragment;
import com.obletix.ciapp.ui.content.settings.mylocation.NCMyLocationFragment;
import com.obletix.ciapp.ui.content.settings.notification.NCNotificationFragment;
import com.obletix.ciapp.ui.content.settings.print.NCSettingsTestPrintFragment;
import com.obletix.ciapp.ui.content.settings.settings.NCSettingsFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.ciapp.util.NCUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the table's data source and tap handler, as listener for each pushed sub-screen, and as
 * click and dismiss listener for its own rate dialog.
 */
public class NCSettingsOldSchoolFragment extends NCSettingsFragment implements LUTableViewTemplate.Listener,
		NCAboutFragment.NCAboutFragmentListener, NCLoginFragment.NCLoginFragmentListener, NCRegisterFragment.NCRegisterFragmentListener,
		NCAccountFragment.NCAccountFragmentListener, NCMyLocationFragment.NCMyLocationFragmentListener, NCNotificationFragment.NCNotificationFragmentListener, DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener {

	/**
	 * Static, so the store choice made by initAppStoreInfo is kept for every later instance in the
	 * process; null means no choice has been made yet.
	 */
	private static String sAppStoreURL;
	/**
	 * String resource for the rate dialog message; it is set together with sAppStoreURL so the two
	 * always match.
	 */
	private static int sAppStorePromptResource;
	private static final String AMAZON_STORE_REVIEW_URL = "amzn://android?p=com.obletix.ciapp";
	private static final String PLAY_STORE_REVIEW_URL = "market://details?id=com.obletix.ciapp";
	private static final String PLAY_STORE_WEB_URL = "http://play.google.com/store/apps/details?id=com.obletix.ciapp";
	/**
	 * Rows in display order; a table index maps straight into this list, and updateSettingsModel
	 * rebuilds it.
	 */
	private List<SettingData> mSettingsData = new ArrayList<SettingData>();
	private FrameLayout mTableContainer;
	private LUTableViewTemplate mTableLayout;
	/**
	 * Non-null only while a rate dialog exists; onDismiss and cleanupRateDialog clear it, and a
	 * RATE tap builds a new dialog only when it is null.
	 */
	private Dialog mRateDialog;
	/**
	 * References to the sub-screens pushed from here, kept so cleanupFragments can detach their
	 * listeners.
	 */
	private NCAboutFragment mAboutFragment;
	private NCLoginFragment mLoginFragment;
	private NCRegisterFragment mRegisterFragment;
	private NCAccountFragment mAccountFragment;
	private NCSettingsTestPrintFragment mTestPrintFragment;
	private NCMyLocationFragment mMyLocationFragment;
	private NCNotificationFragment mNotificationFragment;

	/**
	 * Kept so onUnregisterEvents can pass the same instances that onRegisterEvents registered.
	 */
	private AccountManagerUserLoggedInEventListener mLoggedInEventListener;
	private AccountManagerUserLoggedOutEventListener mLoggedOutEventListener;
	private AccountManagerUserRegisteredEventListener mRegisteredEventListener;

	@Override
	public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
		// After the legend stack is restored, the fragment directly above this one no longer
		// points back here. Matching its type restores the field and the listener, so its complete
		// callback pops back to this list. Fragments of other types are left alone.
		if (null != fragmentAboveInLegendStack) {
			if (fragmentAboveInLegendStack instanceof NCAboutFragment) {
				mAboutFragment = (NCAboutFragment)fragmentAboveInLegendStack;
				mAboutFragment.setListener(this);
			} else if (fragmentAboveInLegendStack instanceof NCLoginFragment) {
				mLoginFragment = (NCLoginFragment)fragmentAboveInLegendStack;
				mLoginFragment.setListener(this);
			} else if (fragmentAboveInLegendStack instanceof NCRegisterFragment) {
				mRegisterFragment = (NCRegisterFragment)fragmentAboveInLegendStack;
				mRegisterFragment.setListener(this);
			} else if (fragmentAboveInLegendStack instanceof NCAccountFragment) {
				mAccountFragment = (NCAccountFragment)fragmentAboveInLegendStack;
				mAccountFragment.setListener(this);
			} else if (fragmentAboveInLegendStack instanceof NCMyLocationFragment){
				mMyLocationFragment = (NCMyLocationFragment)fragmentAboveInLegendStack;
				mMyLocationFragment.setListener(this);
			} else if (fragmentAboveInLegendStack instanceof NCNotificationFragment){
				mNotificationFragment = (NCNotificationFragment)fragmentAboveInLegendStack;
				mNotificationFragment.setListener(this);
			}
		}
	}

	@Override
	public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
		// Title and colours are set only when this fragment is on top, so a pushed sub-screen
		// keeps its own legend.
		if (this == topFragment) {
			legendFragment.setPrimaryTitle(getString(R.string.settings));

			NCStyleGuide styleGuide = NCStyleGuide.getInstance();
			legendFragment.setPrimaryColor(styleGuide.getSettingsFragmentLegendColor());
			legendFragment.setPrimaryTextColor(styleGuide.getSettingsFragmentLegendTextColor());
		}
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.nc_settings_oldschool_fragment, container, false);

		mTableContainer = (FrameLayout)v.findViewById(R.id.table);
		// The table is built in code and added to the layout's FrameLayout. updateSettingsModel
		// reloads it, so the table must exist before onSetupModel runs.
		mTableLayout = LUTableViewTemplate.getInstance("mobile.ui.settings.table", this);
		mTableLayout.setTableViewStyle(LUTableViewTemplate.TableViewStyle.PLAIN);

		Drawable divider = getResources().getDrawable(R.drawable.divider_horizontal_bright_opaque);
		mTableLayout.setDivider(divider);

		// Row views are created from the class registered under this config key.
		mTableLayout.setCellClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.settings.table.cell"));
		mTableLayout.setListener(this);
		mTableLayout.setSelector(getResources().getDrawable(R.drawable.android_list_selector_holo_light));

		mTableContainer.addView(mTableLayout);

		return v;
	}

	@Override
	protected void onSetupModel() {
		updateSettingsModel();
	}

	@Override
	protected void onSetupUI() {
		NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.SETTINGS);

		LBAnalyticsManager.getInstance().recordEvent("sett.Visit.index");
	}

	@Override
	protected void onRestoreFragmentState(Bundle savedInstanceState) {
	}

	@Override
	protected void onRegisterEvents() {
		LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

		// Fresh listener objects are made for each registration; onUnregisterEvents removes these
		// same objects and then nulls them.
		mLoggedInEventListener = new AccountManagerUserLoggedInEventListener();
		mLoggedOutEventListener = new AccountManagerUserLoggedOutEventListener();
		mRegisteredEventListener = new AccountManagerUserRegisteredEventListener();

		eventManager.register("event.account.user.login", mLoggedInEventListener);
		eventManager.register("event.account.user.logout.completed", mLoggedOutEventListener);
		eventManager.register("event.account.user.register", mRegisteredEventListener);
	}

	@Override
	protected void onSetupCompleted() {
		initAppStoreInfo();
	}

	@Override
	public void onDestroyView() {
		// Detaches the table callbacks, dismisses the rate dialog and releases the child fragments
		// before the base class tears down the view.
		mTableLayout.setListener(null);
		mTableLayout.setOnGetCellClassTypeListener(null);

		cleanupRateDialog();
		cleanupFragments();

		super.onDestroyView();
	}

	@Override
	protected void onUnregisterEvents() {
		LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

		eventManager.unregister("event.account.user.login", mLoggedInEventListener);
		eventManager.unregister("event.account.user.logout.completed", mLoggedOutEventListener);
		eventManager.unregister("event.account.user.register", mRegisteredEventListener);

		mLoggedInEventListener = null;
		mLoggedOutEventListener = null;
		mRegisteredEventListener = null;
	}

	/**
	 * Rebuilds the rows from the current state and reloads the table. Logged out gives LOGIN,
	 * REGISTER, LOCATION, NOTIFICATION, RATE and ABOUT, which is 6 rows. Logged in gives ACCOUNT,
	 * LOCATION, NOTIFICATION, RATE and ABOUT, which is 5 rows. PRINTER is appended when printing
	 * is enabled, giving 7 or 6 rows.
	 */
	protected void updateSettingsModel() {
		// Clearing first keeps rows from piling up when this runs again after a login or logout
		// event.
		mSettingsData.clear();

		LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();

		if (!accountManager.isLoggedIn()) {
			addSettingModel(NCSettingType.LOGIN, R.string.nc_settings_fragment_login, R.drawable.nc_settings_oldschool_fragment_ic_settings_account);
			addSettingModel(NCSettingType.REGISTER, R.string.nc_settings_fragment_register,
					R.drawable.nc_settings_oldschool_fragment_ic_settings_register);
		} else {
			addSettingModel(NCSettingType.ACCOUNT, R.string.nc_settings_fragment_account,
					R.drawable.nc_settings_oldschool_fragment_ic_settings_account);
		}

		addSettingModel(NCSettingType.LOCATION, R.string.nc_settings_fragment_my_location,
				R.drawable.nc_settings_oldschool_fragment_ic_settings_location);

		addSettingModel(NCSettingType.NOTIFICATION, R.string.nc_settings_fragment_notifications,
				R.drawable.nc_settings_oldschool_fragment_ic_settings_notifications);

		addSettingModel(NCSettingType.RATE, R.string.nc_settings_fragment_rate, R.drawable.nc_settings_oldschool_fragment_ic_settings_rate);

		addSettingModel(NCSettingType.ABOUT, R.string.nc_settings_fragment_about, R.drawable.nc_settings_oldschool_fragment_ic_settings_about);

		if (LMManagerFactory.getInstance().getPrinterManager().isPrintingEnabled()) {
			addSettingModel(NCSettingType.PRINTER, R.string.nc_settings_fragment_test_print, R.drawable.nc_settings_oldschool_fragment_ic_settings_about);
		}

		mTableLayout.reloadTableData(false);
	}

	private void addSettingModel(NCSettingType settingType, int titleResId, int imageResId) {
		// The title is resolved to text now; the image stays a resource id and is loaded in
		// bindCellView.
		String title = getString(titleResId);
		mSettingsData.add(new SettingData(settingType, title, imageResId));
	}

	/**
	 * On a status change the first row switches between LOGIN and ACCOUNT, so the listener is
	 * asked to read getDefaultSettingType again.
	 */
	protected void onUserLoginStatusChanged() {
		updateSettingsModel();

		NCSettingsFragmentListener listener = getListener();
		if (null != listener) {
			listener.onSettingsDefaultSelectionUpdated(this);
		}
	}

	private void cleanupRateDialog() {
		// Only a dialog that is still showing is dismissed, but the reference is dropped either
		// way.
		if (null != mRateDialog && mRateDialog.isShowing()) {
			mRateDialog.dismiss();
		}
		mRateDialog = null;
	}

	@Override
	public void onPopToTopByLegend(LULegendFragment legendFragment) {
		// Popping to the top removes the sub-screens, so their references and listeners are
		// released here as well.
		cleanupRateDialog();
		cleanupFragments();
	}

	private void cleanupFragments() {
		// Each child has its listener cleared before its reference is dropped, so the child no
		// longer holds this fragment.
		if (null != mAboutFragment) {
			mAboutFragment.setListener(null);
			mAboutFragment = null;
		}

		if (null != mLoginFragment) {
			mLoginFragment.setListener(null);
			mLoginFragment = null;
		}

		if (null != mRegisterFragment) {
			mRegisterFragment.setListener(null);
			mRegisterFragment = null;
		}

		if (null != mAccountFragment) {
			mAccountFragment.setListener(null);
			mAccountFragment = null;
		}

		if (null != mMyLocationFragment) {
			mMyLocationFragment.setListener(null);
			mMyLocationFragment = null;
		}

		if (null != mNotificationFragment) {
			mNotificationFragment.setListener(null);
			mNotificationFragment = null;
		}

		// The test print fragment is never given a listener, so only its reference is dropped.
		mTestPrintFragment = null;
	}

	@Override
	public NCSettingType getDefaultSettingType() {
		// The first row is the default: LOGIN when logged out, ACCOUNT when logged in. This needs
		// updateSettingsModel to have run, which always adds at least five rows.
		return mSettingsData.get(0).type;
	}

	@Override
	public boolean onPrimaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
		// There is only one section, so index alone picks the row and sectionIndex is not used.
		SettingData settingData = mSettingsData.get(index);
		boolean suppressFragmentDisplay = false;

		NCSettingsFragmentListener listener = getListener();
		if (null != listener) {
			// When the listener returns true it takes over the selection, and nothing is pushed or
			// shown here.
			suppressFragmentDisplay = listener.onSettingsItemSelected(settingData.type);
		}

		if (!suppressFragmentDisplay) {
			// Each case creates a new sub-screen, keeps it for cleanup and pushes it onto the
			// legend stack; RATE shows a dialog instead.
			switch (settingData.type) {
			case LOGIN:
				mLoginFragment = NCLoginFragment.getInstance();
				mLoginFragment.setListener(this);
				getLegendFragment().pushFragment(mLoginFragment, true, false);
				break;
			case REGISTER:
				mRegisterFragment = NCRegisterFragment.getInstance();
				mRegisterFragment.setListener(this);
				getLegendFragment().pushFragment(mRegisterFragment, true, false);
				break;
			case ACCOUNT:
				mAccountFragment = NCAccountFragment.getInstance();
				mAccountFragment.setListener(this);
				getLegendFragment().pushFragment(mAccountFragment, true, false);
				break;
			case RATE:
				// Prevents a second dialog on repeated taps. The message resource comes from
				// initAppStoreInfo.
				if (mRateDialog == null) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
					dialogBuilder.setTitle(getString(R.string.nc_settings_fragment_rate_dialog_title))
							.setMessage(getString(sAppStorePromptResource))
							.setPositiveButton(getString(R.string.nc_settings_fragment_rate_dialog_positive_button), this)
							.setNegativeButton(getString(R.string.nc_settings_fragment_rate_dialog_negative_button), this);
					mRateDialog = dialogBuilder.create();
					// Touching outside cancels the dialog, which also dismisses it, so onDismiss
					// still runs.
					mRateDialog.setCanceledOnTouchOutside(true);
					mRateDialog.setOnDismissListener(this);
					mRateDialog.show();
				}
				break;
			case ABOUT:
				mAboutFragment = NCAboutFragment.getInstance();
				getLegendFragment().pushFragment(mAboutFragment, true, false);
				break;
			case PRINTER:
				mTestPrintFragment = new NCSettingsTestPrintFragment();
				getLegendFragment().pushFragment(mTestPrintFragment, true, false);
				break;
			case LOCATION:
				mMyLocationFragment = NCMyLocationFragment.getInstance();
				mMyLocationFragment.setListener(this);
				getLegendFragment().pushFragment(mMyLocationFragment, true, false);
				break;
			case NOTIFICATION:
				mNotificationFragment = NCNotificationFragment.getInstance();
				mNotificationFragment.setListener(this);
				getLegendFragment().pushFragment(mNotificationFragment, true, false);
				break;
			}
		}

		// Returns the listener's answer, or false when there is no listener.
		return suppressFragmentDisplay;
	}

	@Override
	public void onSecondaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
	}

	@Override
	public void onTertiaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
	}

	@Override
	public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {
		return false;
	}

	@Override
	public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {
	}

	@Override
	public Object getHeaderItem(LUTableViewTemplate table, int index) {
		return null;
	}

	/**
	 * There are zero headers: the table is one plain section without a header, so every header
	 * callback returns an empty value.
	 */
	@Override
	public int getHeaderCount(LUTableViewTemplate table) {
		return 0;
	}

	@Override
	public boolean isHeaderEnabled(LUTableViewTemplate table, int index) {
		return false;
	}

	@Override
	public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
		// Goes through getCellItem, so the index is range-checked the same way as other lookups.
		SettingData cellItem = (SettingData)this.getCellItem(table, sectionIndex, index);
		cell.setPrimaryText(cellItem.title);
		cell.setPrimaryImage(getResources().getDrawable(cellItem.imageDrawableRes));
	}

	@Override
	public Object getCellItem(LUTableViewTemplate table, int sectionIndex, int index) {
		Object retValue = null;

		// An out-of-range index returns null; the assert fires only when the JVM runs with
		// assertions enabled.
		if (index >= 0 && index < mSettingsData.size()) {
			retValue = mSettingsData.get(index);
		} else {
			assert(false) : "Index out of bounds: " + index;
		}

		return retValue;
	}

	@Override
	public int getCellCount(LUTableViewTemplate table, int sectionIndex) {
		// sectionIndex is ignored because every row sits in the one section.
		return mSettingsData.size();
	}

	@Override
	public boolean isCellEnabled(LUTableViewTemplate table, int sectionIndex, int index) {
		return true;
	}

	@Override
	public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int index) {
	}

	@Override
	public void onLoginFragmentComplete(NCLoginFragment fragment) {
		// Pops every sub-screen above this fragment, returning to the settings list.
		getLegendFragment().popToFragment(this, true);
	}

	@Override
	public void onRegisterFragmentComplete(NCRegisterFragment fragment) {
		getLegendFragment().popToFragment(this, true);
	}

	@Override
	public void onAccountFragmentComplete(NCAccountFragment fragment) {
		getLegendFragment().popToFragment(this, true);
	}

	@Override
	public void onMyLocationFragmentComplete(NCMyLocationFragment fragment) {
		getLegendFragment().popToFragment(this, true);
	}

	@Override
	public void onNotificationFragmentComplete(NCNotificationFragment fragment) {
		getLegendFragment().popToFragment(this, true);
	}

	@Override
	public void onAboutFragmentComplete(NCAboutFragment fragment) {
	}

	/**
	 * Immutable row holding the setting type, the resolved title and the image resource id.
	 */
	private static class SettingData {
		public final NCSettingType type;
		public final String title;
		public final int imageDrawableRes;

		private SettingData(NCSettingType type, String title, int imageDrawableRes) {
			this.type = type;
			this.title = title;
			this.imageDrawableRes = imageDrawableRes;
		}
	}

	/**
	 * All three event listeners do the same thing: they rebuild the rows and notify the listener
	 * through onUserLoginStatusChanged.
	 */
	private class AccountManagerUserLoggedInEventListener implements LMEventManager.LMEventListener {
		@Override
		public void onEvent(String eventType, Map<String, Object> event) {
			onUserLoginStatusChanged();
		}
	}

	private class AccountManagerUserLoggedOutEventListener implements LMEventManager.LMEventListener {
		@Override
		public void onEvent(String eventType, Map<String, Object> event) {
			onUserLoginStatusChanged();
		}
	}

	private class AccountManagerUserRegisteredEventListener implements LMEventManager.LMEventListener {
		@Override
		public void onEvent(String eventType, Map<String, Object> event) {
			onUserLoginStatusChanged();
		}
	}

	@Override
	public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the rate application dialog is expected here
		if (dialog != mRateDialog) {
			LFLog.assertFail("NCSettings", "unknown dialog that is not the rate app dialog called onClick: " + dialog);
		} else {
			// Only the positive button acts. The negative button just lets the dialog close, and
			// onDismiss then clears the reference.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// User chose to rate the app, so open the app store page.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sAppStoreURL));
				// NO_HISTORY keeps the store activity out of the back stack once the user leaves
				// it; CLEAR_WHEN_TASK_RESET removes it when the task is reset.
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				// startActivity throws if no activity can handle the URL; the failure is logged
				// and the dialog closes as usual.
				try {
					startActivity(marketIntent);
				} catch (Exception e) {
					LFLog.assertFail("NCSettings", "launching market intent threw exception: " + e);
				}
				break;
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The dialog being dismissed is the dialog presenting the option to rate the app
		if (dialog != mRateDialog) {
			LFLog.assertFail("NCSettings", "unknown dialog that is not the rate app dialog called onDismiss: " + dialog);
		} else {
			// Clearing the reference lets the next RATE tap build a new dialog.
			mRateDialog = null;
		}
	}

	/**
	 * Attempts to resolve an intent to launch the Amazon app store, the Google play store, and the Google play website
	 * and then stores the url an activity is listening for. If the Amazon app store and Google play app store are not installed on
	 * the device then the fallback url is to the website of the Google Play store.
	 */
	private void initAppStoreInfo() {
		// Runs its checks only once per process because the fields are static. For example, a
		// device where neither store intent resolves gets PLAY_STORE_WEB_URL, together with the
		// message used for both Play choices.
		if (null == sAppStoreURL) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AMAZON_STORE_REVIEW_URL));
			if (NCUtils.isIntentActivityAvailable(getContext(), intent)) {
				sAppStoreURL = AMAZON_STORE_REVIEW_URL;
				sAppStorePromptResource = R.string.nc_settings_fragment_rate_dialog_message_amazon;
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_REVIEW_URL));
				if (NCUtils.isIntentActivityAvailable(getContext(), intent)) {
					sAppStoreURL = PLAY_STORE_REVIEW_URL;
				} else {
					sAppStoreURL = PLAY_STORE_WEB_URL;
				}

				sAppStorePromptResource = R.string.nc_settings_fragment_rate_dialog_message_google;
			}
		}
	}

}
