package com.obletix.mobile.manager.account.clip;

import android.text.TextUtils;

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
 * The loader for the login to CLIP.
 */
public class LMAccountLoginLoader extends LMAccountCLIPLoader {

	// operation name
	private static final String OPERATION = "LogUserIn";

	// parser tags names
	private static final String XML_RESULT_TAG_NAME = "UserLoginEntity";
	private static final String XML_USER_ID_TAG_NAME = "UserID";

	// CLIP param tags names
	protected static final String XML_TAG_EMAIL = "sEmail";
	protected static final String XML_TAG_PASSWORD = "sPass";
	protected static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";
	protected static final String XML_TAG_NID = "nNID";
	protected static final String XML_TAG_PID = "nPID";

	// failed login message
	private static final String LOGIN_FAILED_MESSAGE = "Login failed.";

	// the user ID return by server when login failed
	private static final String USER_ID_FOR_FAILED_LOGIN = "0";

	// the configuration manager for this loader
	private LMConfigurationManager mConfigurationManager;

	// ==============================================================================
	//  Constructor
	// ==============================================================================

	/**
	 * Constructor
	 */
	public LMAccountLoginLoader( LMConfigurationManager configurationManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager ) {
		// Login goes to the registration engine on the CLIP server type, the same target as
		// registration.
		super(OPERATION, REGISTRATION_SERVICE_ENGINE, LMCIXMLLoader.LMCIServerType.CLIP, configurationManager, deviceManager, applicationManager);

		// Kept for formLoginRequest, which reads the partner token, PID and NID from it.
		mConfigurationManager = configurationManager;
	}

	// ==============================================================================
	//  Public Interface
	// ==============================================================================

	/**
	 * Forms the CLIP login with email address and password
	 *
	 * @param email - the email address, cannot be null or empty
	 * @param password - the password, cannot be null or empty
	 * @return true if the request was form successfully
	 */
    public boolean formLoginRequest(String email, String password) {

	    Validate.notEmpty(email, "email address cannot be empty.");
        Validate.notEmpty(password, "password cannot be empty.");

	    // Only the email and password are encoded. The partner token, PID and NID are sent as the
	    // configuration returns them.
	    LMCouponsIncEncoder obfuscryptionator = createObfuscryptionator();
	    String clipPartnerToken = mConfigurationManager.getClipPartnerToken();
	    String pid = mConfigurationManager.getWebServicePid();
	    String nid = mConfigurationManager.getWebServiceNid();

	    Map<String, Object> params = new HashMap<>();
        params.put(XML_TAG_PARTNER_TOKEN, clipPartnerToken);
        params.put(XML_TAG_PID, pid);
        params.put(XML_TAG_NID, nid);
        params.put(XML_TAG_EMAIL, obfuscryptionator.encode(email));
        params.put(XML_TAG_PASSWORD, obfuscryptionator.encode(password));

        return formRequest(params);
    }

	// ==============================================================================
	//  Super Methods
	// ==============================================================================

	/**
	 * Processes the result and return an object that the parser creates.
	 * Overriding this method in order to throw exception if the login request is success, but the invalid user ID is returned.
	 */
	@Override
	protected Object processResultXML( XmlPullParser xmlPullParser, LFError error ) throws IOException, XmlPullParserException, LFLoader.LFLoaderException {

		// A non-OK status already yields null here with the error payload set, so only results
		// with status OK reach the check below.
		Object result = super.processResultXML(xmlPullParser, error);

		if (result instanceof LMAccountCLIPLoaderResult) {

			LMAccountCLIPLoaderResult accountResult = (LMAccountCLIPLoaderResult)result;
			// The server can answer status OK with user ID "0" for a failed login, and that is
			// raised as an exception rather than returned. A missing UserID tag gives a null ID,
			// and the result is returned unchanged.
			if (TextUtils.equals(USER_ID_FOR_FAILED_LOGIN, accountResult.getUserId())) {
				throw new LFLoader.LFLoaderException(LOGIN_FAILED_MESSAGE);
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
	 * Key of the userId tag.
	 *
	 * @return - the tag name
	 */
	@Override
	protected String getUserIdTagName() {
		return XML_USER_ID_TAG_NAME;
	}
}
