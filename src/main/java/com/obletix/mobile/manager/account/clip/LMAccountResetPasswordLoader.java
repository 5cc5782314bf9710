package com.obletix.mobile.manager.account.clip;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoder;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends the SendForgotPassword operation for one email address. Unlike login and registration, it
 * calls the DSS engine on the coupon web server type and reads only Status and Message.
 */
public class LMAccountResetPasswordLoader extends LMAccountCLIPLoader {

		// operation name
		private static final String OPERATION = "SendForgotPassword";

		// XML parser tags
	private static final String XML_RESULT_TAG_NAME = "WebServiceEntityBase";

	// CLIP constants
	protected static final String XML_TAG_PID = "nPID";
	protected static final String XML_TAG_EMAIL = "sEmail";
	protected static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";
	protected static final String XML_TAG_OP_FORMAT = "opFormat";
	protected static final String OP_FORMAT_XML = "xml";

	// reset password failed message
	public static final String RESET_PASSWORD_FAILED_MESSAGE = "The email address is not registered.";

	// the error type value
	public static final int LOADER_ERROR_RESET_PASSWORD_UNKNOWN_ERROR = LOADER_ERROR_CLIP_ACCOUNT_UNKNOWN_ERROR;
	public static final int LOADER_ERROR_RESET_PASSWORD_UNREGISTERED_EMAIL = 1;

	// the message that contains in the server error response if the email address is invalid
	private static final String EMAIL_NOT_REGISTERED_MESSAGE_FRAGMENT = "not registered";

	// ==============================================================================
	//  Constructor
	// ==============================================================================

	/**
	 * Constructor
	 */
	public LMAccountResetPasswordLoader( LMConfigurationManager configurationManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager ) {
		super(OPERATION, DSS_SERVICE_ENGINE, LMCIXMLLoader.LMCIServerType.COUPON_WEB, configurationManager, deviceManager, applicationManager);
	}

	// ==============================================================================
	//  Public Interface
	// ==============================================================================

	public boolean formResetPasswordRequest(String email) {

		Validate.notEmpty(email, "email address cannot be empty.");

		LMCouponsIncEncoder obfuscryptionator = createObfuscryptionator();
		LMConfigurationManager configurationManager = getConfigurationManager();
		// This call uses the coupon web partner token, not the CLIP one, and sends no NID.
		String clipPartnerToken = configurationManager.getCouponWebPartnerToken();
		String pid = configurationManager.getWebServicePid();

		Map<String,Object> params = new HashMap<>();
		params.put(XML_TAG_PARTNER_TOKEN, clipPartnerToken);
		params.put(XML_TAG_PID, pid);
		params.put(XML_TAG_EMAIL, obfuscryptionator.encode(email));
		params.put(XML_TAG_OP_FORMAT, OP_FORMAT_XML);

		return formRequest(params);
	}

	// ==============================================================================
	//  Super Methods
	// ==============================================================================

	/**
	 * Processes the result XML document and return result object
	 *
	 * @param xmlPullParser - the parser
	 * @param error - error if there is any
	 * @return the object of the result
	 */
	@Override
	protected Object processResultXML( XmlPullParser xmlPullParser, LFError error ) throws IOException, XmlPullParserException, LFLoader.LFLoaderException {

		Object result = super.processResultXML(xmlPullParser, error);
		// A null base result means either a non-OK status or no WebServiceEntityBase tag. Both are
		// reported as the unknown code, so the missing-tag case also gets a payload.
		if (!(result instanceof LMAccountCLIPLoaderResult)) {
			error.setPayload(LOADER_ERROR_RESET_PASSWORD_UNKNOWN_ERROR);
			result = null;
		}
		else {
			LMAccountCLIPLoaderResult loaderResult = (LMAccountCLIPLoaderResult)result;
			String message = loaderResult.getMessage();
			// Even with status OK, a message containing "not registered" (case-sensitive) counts
			// as an unregistered email and returns null.
			if (message != null && message.contains(EMAIL_NOT_REGISTERED_MESSAGE_FRAGMENT)) {
				error.setPayload(LOADER_ERROR_RESET_PASSWORD_UNREGISTERED_EMAIL);
				result = null;
			}
		}

		return result;
	}

	/**
	 * Gets the name of the root item tag.
	 *
	 * @return - the tag name
	 */
	@Override
	protected String getResultTagName() {
		return XML_RESULT_TAG_NAME;
	}

	/**
	 * The tag name of the user Id tag.
	 * This loader is not designed to return useId value.
	 *
	 * @return - null
	 */
	@Override
	protected String getUserIdTagName() {
		// Null matches no child tag, so userId is always null. A non-OK status therefore always
		// goes through getErrorCodeForMessage, which here returns 0.
		return null;
	}

}
