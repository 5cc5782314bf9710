/*
 * Lets the user choose between the device location and a typed five-digit ZIP code, and stores
 * that choice in the location manager. onSetupModel reads the stored choice into
 * mPrevUseDeviceLocation and mPrevZipCode, which instance state saves and restores, and onSetupUI
 * copies them into the views before wiring the listeners. Each checkbox toggle and each text edit
 * compares the views with those previous values to decide whether the save button is enabled.
 * Tapping save, or pressing the keyboard's Done while save is enabled, stores the choice, shows a
 * toast and notifies the listener.
 */
package com.obletix.ciapp.ui.content.settings.mylocation.oldschool;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.settings.mylocation.NCMyLocationFragment;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.util.LFStringUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.util.LUViewUtils;
import com.obletix.mobile.ui.widget.LUToast;

public class NCMyLocationOldSchoolFragment extends NCMyLocationFragment implements CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnClickListener, TextView.OnEditorActionListener
{
	private static final String KEY_USE_DEVICE_LOCATION = "use.device.location";
	private static final String KEY_ZIP_CODE = "zip.code";

	private CheckBox mUseDeviceLocation;
	private EditText mZipCode;

	private TextView mZipCodeDescription;

	private Button mSaveChanges;

	/**
	 * Holds the choice as it was when the screen opened. A null explicit location means the device
	 * location is used, and the ZIP is then empty.
	 */
	private boolean mPrevUseDeviceLocation;
	private String mPrevZipCode;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.nc_my_location_oldschool_fragment, container, false);
		mUseDeviceLocation = (CheckBox) v.findViewById(R.id.checkbox);
		mZipCode = (EditText) v.findViewById(R.id.edit);
		mZipCodeDescription = (TextView) v.findViewById(R.id.label);
		mSaveChanges = (Button) v.findViewById(R.id.button);

		return v;
	}

	@Override
	public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment)
	{
		if (topFragment == this)
		{
			legendFragment.setPrimaryTitle(getString(R.string.nc_my_location_oldschool_fragment_title));
		}
	}

	@Override
	protected void onSetupModel()
	{
		LMLocationManager locationManager = LMManagerFactory.getInstance().getLocationManager();
		LFAddressModel explicitLocation = locationManager.getExplicitLocation();
		mPrevUseDeviceLocation = explicitLocation == null;
		if (!mPrevUseDeviceLocation)
		{
			mPrevZipCode = explicitLocation.getPostalCode();
		}
		else
		{
			mPrevZipCode = "";
		}
	}

	@Override
	protected void onSetupUI()
	{
		// The views are filled before the listeners are attached, so these initial values do not
		// fire onCheckedChanged or the text watcher and are not tracked as a user change.
		mUseDeviceLocation.setChecked(mPrevUseDeviceLocation);
		mZipCode.setText(mPrevZipCode);
		mUseDeviceLocation.setOnCheckedChangeListener(this);
		mZipCode.addTextChangedListener(this);
		mZipCode.setOnEditorActionListener(this);
		mSaveChanges.setOnClickListener(this);

		// Shows the keyboard at once only when a ZIP is in use, because otherwise updateUI
		// disables the field.
		if (!mPrevUseDeviceLocation)
		{
			LUViewUtils.showSoftKeyboard(mZipCode);
		}

		updateUI();

		LBAnalyticsManager.getInstance().recordEvent("sett.Visit.myLoc");
	}

	@Override
	protected void onSetupCompleted()
	{
	}

	@Override
	protected void onRestoreFragmentState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Restores the baseline saved in onSaveInstanceState, so the save-button comparisons
			// keep using the same previous choice.
			mPrevUseDeviceLocation = savedInstanceState.getBoolean(KEY_USE_DEVICE_LOCATION);
			mPrevZipCode = savedInstanceState.getString(KEY_ZIP_CODE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_USE_DEVICE_LOCATION, mPrevUseDeviceLocation);
		outState.putString(KEY_ZIP_CODE, mPrevZipCode);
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
	public void onDestroyView()
	{
		// Hides any keyboard opened for the ZIP field while the activity is still reachable,
		// before the view is torn down.
		LUViewUtils.hideSoftKeyboard(getActivity());
		super.onDestroyView();
	}

	@Override
	protected void onUnregisterEvents()
	{
	}

	protected void updateUI()
	{
		boolean isUseDeviceLocation = mUseDeviceLocation.isChecked();
		mZipCode.setEnabled(!isUseDeviceLocation);
		mZipCodeDescription.setTextColor(isUseDeviceLocation ? Color.LTGRAY : Color.BLACK);

		updateButtonState(mZipCode.getText().toString());
	}

	/**
	 * Enables save only when the choice is valid and has changed, and the ZIP is checked only when
	 * the device location is off. For example, with a stored ZIP of 12345, typing 1234 fails the
	 * five-digit check, 54321 enables the button, and typing 12345 again disables it as unchanged.
	 * Ticking the checkbox when a ZIP was stored enables the button whatever the field holds.
	 */
	protected void updateButtonState(String zipCode)
	{
		boolean zipCodeValid = mUseDeviceLocation.isChecked() || LFStringUtils.isValid5DigitZipCode(zipCode);
		boolean settingsChanged = mUseDeviceLocation.isChecked() != mPrevUseDeviceLocation ||
		                          (!mUseDeviceLocation.isChecked() && !TextUtils.equals(zipCode, mPrevZipCode));
		mSaveChanges.setEnabled(zipCodeValid && settingsChanged);
	}

	protected void saveSettings()
	{
		// The manager receives a null location for the device-location choice, which matches how
		// onSetupModel reads it back.
		LFAddressModel location = null;
		if (!mUseDeviceLocation.isChecked())
		{
			location = new LFAddressModel();
			location.setPostalCode(mZipCode.getText()
			                               .toString());
		}
		// The field text is tracked even when the device location is chosen.
		NCTrackingUtils.trackDeviceLocationSettingsChanged(mUseDeviceLocation.isChecked(), mZipCode.getText()
		                                                                                           .toString());
		LMLocationManager locationManager = LMManagerFactory.getInstance().getLocationManager();
		locationManager.setExplicitLocation(location);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// updateUI runs first, so the field is already enabled when the keyboard is shown for it
		// after unticking.
		updateUI();

		if (!isChecked)
		{
			LUViewUtils.showSoftKeyboard(mZipCode);
		}

		NCTrackingUtils.trackDeviceLocationSwitchChanged(mUseDeviceLocation.isChecked());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		updateButtonState(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	@Override
	public void onClick(View v)
	{
		saveSettings();
		LUViewUtils.hideSoftKeyboard(getActivity());
		LUToast.makeText(getContext(), R.string.nc_my_location_oldschool_fragment_confirmation, Toast.LENGTH_SHORT)
		       .show();

		NCMyLocationFragmentListener listener = getListener();
		if (listener != null)
		{
			listener.onMyLocationFragmentComplete(this);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean result = false;
		// Done submits only when save is enabled, so the keyboard cannot skip the validity and
		// change checks. In any other case this returns false and leaves the action to the default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_DONE && mSaveChanges.isEnabled())
		{
			onClick(mSaveChanges);
			result = true;
		}

		return result;
	}
}
