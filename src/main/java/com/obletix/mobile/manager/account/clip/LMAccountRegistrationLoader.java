/*
 * Sends a registration request to the CLIP registration engine and turns its reply into a result
 * or an error code. formRegistrationRequest builds the parameter map: the email, password and a
 * fixed postal code are encoded, the profile fields are blank, and two newsletter flags become
 * opt-in values. The inherited processResultXML then parses the reply, using the tag names
 * supplied here. If the status is not "OK", the base class uses a non-empty ReturnValue as the
 * error payload as-is. Only when ReturnValue is missing does getErrorCodeForMessage turn the
 * Message text into one of the codes below.
 */
package com.obletix.mobile.manager.account.clip;

import android.text.TextUtils;

import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoder;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Forms a Loader that registers the email address with CLIP server.
 */
public class LMAccountRegistrationLoader extends LMAccountCLIPLoader {

	// Loader constants
	private static final String OPERATION = "RegisterUserWithOptins";

	// parser tags
	private static final String XML_TAG_RETURN_VALUE = "ReturnValue";
	/**
	 * The base parser searches for RegStatus first. Within it, ReturnValue is read as an integer
	 * and kept as the user id when the status is "OK", or used directly as the error payload
	 * otherwise.
	 */
	private static final String XML_TAG_REG_STATUS = "RegStatus";

	// CLIP tags
	protected static final String XML_TAG_FIRST_NAME = "sFname";
	protected static final String XML_TAG_LAST_NAME = "sLname";
	protected static final String XML_TAG_ADDRESS_1 = "sAddr1";
	protected static final String XML_TAG_ADDRESS_2 = "sAddr2";
	protected static final String XML_TAG_CITY = "sCity";
	protected static final String XML_TAG_STATE = "sState";
	protected static final String XML_TAG_COUNTRY = "sCountry";
	protected static final String XML_TAG_PASSWORD = "sPasswd";
	protected static final String XML_TAG_OPT1 = "Opt1";
	protected static final String XML_TAG_OPT2 = "Opt2";
	protected static final String XML_TAG_OPT3 = "Opt3";
	protected static final String XML_TAG_OPT4 = "Opt4";
	protected static final String XML_TAG_POSTAL_CODE = "sPCode";
	protected static final String XML_TAG_EMAIL = "sEmail";
	protected static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";
	protected static final String XML_TAG_NID = "nNID";
	protected static final String XML_TAG_PID = "nPID";

	// Registration errors constants
	public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_UNKNOWN = LOADER_ERROR_CLIP_ACCOUNT_UNKNOWN_ERROR;
    /**
     * Each code's value equals the number the server sends. For example, a message of "5" or a
     * ReturnValue of 5 both end up as INVALID_EMAIL_ADDRESS.
     */
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_EMAIL_USED = 1;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_ZIP_CODE = 2;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_ZIP_CODE_STATE_COMBINATION= 3;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_USER_ID = 4;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_EMAIL_ADDRESS = 5;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_PASSWORD_LENGTH = 6;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_PID_NID_ZID = 7;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_SERVER_DB_ERROR = 8;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_SERVER_EXCEPTION = 9;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_SCHEDULE_NOT_DEFINED = 10;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_INCLUDES_COMMON_WORDS = 11;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_INCLUDES_USER_ID = 12;
    public static final int LOADER_ERROR_ACCOUNT_REGISTRATION_INCLUDES_INVALID_CHARACTER = 13;

    // default postal code sent with the registration
    protected static final String DEFAULT_POSTAL_CODE = "99999";

	// ==============================================================================
	//  Constructor
	// ==============================================================================

	/**
	 * Constructor.
	 */
	public LMAccountRegistrationLoader( LMConfigurationManager configurationManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager ) {
		// Same service engine and server type as the login loader, but with the
		// RegisterUserWithOptins operation.
		super(OPERATION, REGISTRATION_SERVICE_ENGINE, LMCIXMLLoader.LMCIServerType.CLIP, configurationManager, deviceManager, applicationManager);
	}

	// ==============================================================================
	//  Public Interface
	// ==============================================================================

	public boolean formRegistrationRequest(String email, String password, boolean superSaverNewsletter, boolean partnersNewsletter) {
		// Validate.notEmpty throws IllegalArgumentException for null or empty input, so no
		// parameter map is built for a blank email or password.
		Validate.notEmpty(email, "email address cannot be empty.");
		Validate.notEmpty(password, "password cannot be empty.");

		// Only the email, password and postal code go through the encoder. The partner token, PID
		// and NID are sent as the configuration manager returns them.
		LMCouponsIncEncoder obfuscryptionator = createObfuscryptionator();
		LMConfigurationManager configurationManager = getConfigurationManager();
		String pid = configurationManager.getWebServicePid();
		String nid = configurationManager.getWebServiceNid();
		String clipPartnerToken = configurationManager.getClipPartnerToken();

		// Create the parameters
		Map<String, Object> params = new HashMap<>();
		// Every key is put in the map even when unused, so the request always carries the full set
		// of seventeen parameters.
		params.put(XML_TAG_PARTNER_TOKEN, clipPartnerToken);
		params.put(XML_TAG_PID, pid);
		params.put(XML_TAG_NID, nid);
		params.put(XML_TAG_EMAIL, obfuscryptionator.encode(email));
		params.put(XML_TAG_PASSWORD, obfuscryptionator.encode(password));
		// The encoded default postal code stands in for a real one because this form collects no
		// address.
		params.put(XML_TAG_POSTAL_CODE, obfuscryptionator.encode(DEFAULT_POSTAL_CODE)); // default postal code for email registration
		// The name and address fields are sent as empty strings and are not encoded.
		params.put(XML_TAG_FIRST_NAME, "");
		params.put(XML_TAG_LAST_NAME, "");
		params.put(XML_TAG_ADDRESS_1, "");
		params.put(XML_TAG_ADDRESS_2, "");
		params.put(XML_TAG_CITY, "");
		params.put(XML_TAG_STATE, "");
		params.put(XML_TAG_COUNTRY, "");
		// Each boolean becomes "1" or "0"; for example, true and false give Opt1 "1" and Opt2 "0".
		// Opt3 and Opt4 are always "0".
		params.put(XML_TAG_OPT1, superSaverNewsletter ? "1" : "0");
		params.put(XML_TAG_OPT2, partnersNewsletter ? "1" : "0");
		params.put(XML_TAG_OPT3, "0");
		params.put(XML_TAG_OPT4, "0");

		// The result of formRequest is returned unchanged as this method's success flag.
		return formRequest(params);
	}

	// ==============================================================================
	//  Super Methods
	// ==============================================================================

	/**
	 * Gets the tag name of result.
	 *
	 * @return - the tag name
	 */
	@Override
	protected String getResultTagName() {
		// This tag is where the base class starts reading the reply; elements before it are
		// skipped.
		return XML_TAG_REG_STATUS;
	}

	/**
	 * Gets the tag name of user Id tag.
	 *
	 * @return - the tag name
	 */
	@Override
	protected String getUserIdTagName() {
		// Because this tag is read with readIntValue, a failure reply's ReturnValue becomes an
		// integer error code before getErrorCodeForMessage is ever consulted.
		return XML_TAG_RETURN_VALUE;
	}

	/**
	 * Gets the error code by the meaning of server error message
	 *
	 * @param errorMessage - the server error message
	 * @return an positive integer represents the error type or 0. 0 value is the constant LOADER_ERROR_ACCOUNT_REGISTRATION_UNKNOWN
	 */
	@Override
	protected int getErrorCodeForMessage(String errorMessage) {

		// Starting at unknown (0) means a null, empty, non-numeric or out-of-range message all
		// return 0.
		int errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_UNKNOWN;

		// TextUtils.isEmpty covers both null and "", so parseInt is never handed null here.
		if (!TextUtils.isEmpty(errorMessage)) {

			// Integer.parseInt does not trim, so " 3" throws NumberFormatException and yields 0.
			// Values beyond int range throw the same way.
			try {
				// since the message returned is a integer, parse the message to int value
				switch (Integer.parseInt(errorMessage)) {
					// Each case maps server number n to the constant whose value is n. A number
					// with no case, such as 14 or -1, leaves the unknown code in place.
					case 1:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_EMAIL_USED;
						break;
					case 2:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_ZIP_CODE;
						break;
					case 3:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_ZIP_CODE_STATE_COMBINATION;
						break;
					case 4:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_USER_ID;
						break;
					case 5:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_EMAIL_ADDRESS;
						break;
					case 6:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_PASSWORD_LENGTH;
						break;
					case 7:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_INVALID_PID_NID_ZID;
						break;
					case 8:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_SERVER_DB_ERROR;
						break;
					case 9:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_SERVER_EXCEPTION;
						break;
					case 10:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_SCHEDULE_NOT_DEFINED;
						break;
					case 11:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_INCLUDES_COMMON_WORDS;
						break;
					case 12:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_INCLUDES_USER_ID;
						break;
					case 13:
						errorCode = LOADER_ERROR_ACCOUNT_REGISTRATION_INCLUDES_INVALID_CHARACTER;
						break;
				}
			}
			catch (NumberFormatException e) {
				// don't do anything, only when the number is not parsable
			}
		}
		// The code returned here becomes the error payload in the base class, and the result
		// object is null.
		return errorCode;
	}

}
