package com.obletix.mobile.manager.device;

import android.os.Build;

/**
 * This class acts as a device manager in Android.
 * It mostly is to describe information about the current device hardware and software.
 * 
 */
public class LMDeviceManager {

	/**
	 * Returns the device machine identifier.
	 * 
	 * @return {@code String} containing the device machine identifier
	 *
	 */
	public String getMachine() {
		// Produces "<manufacturer> <model> (<device>)", which is the getDeviceType value plus the
		// device codename in parentheses.
		return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")";
    }

	/**
	 * Returns the device type.
	 * 
	 * @return {@code String} containing the device type for the current device
	 *
	 */
	public String getDeviceType() {
        // Unlike getMachine this leaves out Build.DEVICE, so all variants reporting the same
        // manufacturer and model give the same string.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

	/**
	 * Returns the current operating system name
	 * 
	 * @return {@code String} containing the current operating system name
	 *
	 */
	public String getOSName() {
	  return "Android";
    }

	/**
	 * Returns the current operating system version.
	 * 
	 * @return {@code String} containing the current operating system version.
	 *
	 */
	public String getOSVersion() {
    	// This is the numeric API level, for example "30", not the user-visible release number.
    	return Integer.toString(Build.VERSION.SDK_INT);
    }
	
}
