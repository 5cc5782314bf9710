package com.obletix.mobile.manager.shared.loader;

import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for retrieving the CLIP/CouponWeb required HTTP headers
 */
public class LMCIHTTPHeaders {

	/**
	 * CLIP/CouponWeb HTTP Header Field name for the App ID
	 */
	public static final String CI_MOBILE_APP_ID = "CI-Mobile-AppId";

	/**
	 * CLIP/CouponWeb HTTP Header Field name for the mobile app's version number
	 */
	public static final String CI_MOBILE_APP_VER = "CI-Mobile-AppVer";

	/**
	 * CLIP/CouponWeb HTTP Header Field name for the mobile device's OS name
	 */
	public static final String CI_MOBILE_OSNAME = "CI-Mobile-OSName";

	/**
	 * CLIP/CouponWeb HTTP Header Field name for the mobile device's OS version
	 */
	public static final String CI_MOBILE_OSVER = "CI-Mobile-OSVer";

	/**
	 * CLIP/CouponWeb HTTP Header Field name for the mobile device's Type
	 */
	public static final String CI_MOBILE_DEVICE_TYPE = "CI-Mobile-DeviceType";

	/**
	 * Both managers are required. The constructor rejects null, so the getters below can be called
	 * without checks.
	 */
	private LMDeviceManager mDeviceManager;

	private LMApplicationManager mApplicationManager;

	/**
	 * Constructor
	 *
	 * @param deviceManager      Device Manager
	 * @param applicationManager Application Manager
	 */
	public LMCIHTTPHeaders(LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
		Validate.notNull(deviceManager, "<deviceManager> must not be null!");
		Validate.notNull(applicationManager, "<applicationManager> must not be null!");

		mDeviceManager = deviceManager;
		mApplicationManager = applicationManager;
	}

	/**
	 * Retrieve a Map of different CLIP/CouponWeb HTTP Header Fields
	 *
	 * @return the map of HTTP Header fields
	 */
	public Map<String, String> getCIHttpHeaderFields() {
		// A new map on every call, so callers such as formCIRequest can add headers without
		// affecting other requests. It always holds the same five keys. Values are whatever the
		// managers return.
		Map<String, String> ciHttpHeaders = new HashMap<String, String>();
		ciHttpHeaders.put(CI_MOBILE_APP_ID, mApplicationManager.getAppId());
		ciHttpHeaders.put(CI_MOBILE_APP_VER, mApplicationManager.getApplicationVersionName());
		ciHttpHeaders.put(CI_MOBILE_OSNAME, mDeviceManager.getOSName());
		ciHttpHeaders.put(CI_MOBILE_OSVER, mDeviceManager.getOSVersion());
		ciHttpHeaders.put(CI_MOBILE_DEVICE_TYPE, mDeviceManager.getDeviceType());

		return ciHttpHeaders;
	}
}
