package com.obletix.mobile.manager.account.clip;

import android.text.TextUtils;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract loader class that performs CLIP operations.
 * Subclasses are responsible for getting the operation and service engine, and the parser tag names.
 * Subclasses are also responsible for creating the parameters required for the CLIP call.
 */
public abstract class LMAccountCLIPLoader extends LMCIXMLLoader<LMAccountCLIPLoaderResult> {

	// the error message when server response with error state
	protected static final String ERROR_MESSAGE = "Server responded with error: %s";

	// unknown error
	public static final int LOADER_ERROR_CLIP_ACCOUNT_UNKNOWN_ERROR = 0;

	// SERVICE ENGINES
	protected static final String DSS_SERVICE_ENGINE = "DigitalSolutionsService.asmx"; // dss server
	protected static final String REGISTRATION_SERVICE_ENGINE = "registrationengine.asmx"; // registration/account server

	// XML parser tags for result object
	private static final String XML_RESPONSE_TAG_STATUS = "Status";
	private static final String XML_RESPONSE_TAG_MESSAGE = "Message";

	/**
	 * Constructor
	 */
	public LMAccountCLIPLoader( String operationName, String serviceEngine, LMCIXMLLoader.LMCIServerType serverType, LMConfigurationManager configurationManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
		super(operationName, serviceEngine, serverType, configurationManager, deviceManager, applicationManager, false);
	}

	// ==============================================================================
	//  Protected Interface
	// ==============================================================================

	/**
	 * The key of the root entity tag.
	 */
	protected abstract String getResultTagName();

	/**
	 * The key of the user Id tag.
	 */
	protected abstract String getUserIdTagName();

	/**
	 * Translates the server error message into an error code integer that this loader uses.
	 * Subclasses may override this and translate the server error cause message to a positive integer.
	 *
	 * @param errorMessage - the error cause message
	 * @return integer represent the error type
	 */
	protected int getErrorCodeForMessage(String errorMessage) {
		// Base mapping: every message, including null or empty, maps to the unknown code 0.
		return LOADER_ERROR_CLIP_ACCOUNT_UNKNOWN_ERROR;
	}

	// ==============================================================================
	//  Overridden Methods
	// ==============================================================================

	/**
	 * Processed the XML Result and should return a response object. This can return null even if error is not specified.
	 *
	 * @param xmlPullParser The XmlPullParser used during processing.
	 * @param error         A place to put an error if one occurs.
	 * @return The response or null when an error occurred.
	 * @throws java.io.IOException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws LFLoader.LFLoaderException
	 */
	@Override
	protected Object processResultXML( final XmlPullParser xmlPullParser, final LFError error ) throws IOException, XmlPullParserException, LFLoader.LFLoaderException {
		Object result;
		Validate.notNull(xmlPullParser);

		// Any status other than 200 is thrown as a loader exception before the body is parsed, so
		// no error payload is set in that case.
		if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new LFLoader.LFLoaderException( "Server error, response code " + mResponse.getResponseCode() );
		}

		String userIdTag = getResultTagName();
		// Walk through the results until we find userTag
		while (true) {
			// The first pass looks at the event the parser is already on rather than advancing, so
			// a parser sitting on the result start tag matches at once. Reaching an end tag or the
			// document end first returns null without setting any error payload.
			int eventType = xmlPullParser.getEventType();
			if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
				result = null;
				break;
			}
			else if (eventType == XmlPullParser.START_TAG) {
				String name = xmlPullParser.getName();
				if (name.equals(userIdTag)) {
					// readResultTag returns null and sets the error payload when the status is not
					// OK.
					result = readResultTag(xmlPullParser, userIdTag, error);
					break;
				}
				else {
					// Skip this element
					skip(xmlPullParser);
				}
			}
			// Get the next event
			xmlPullParser.next();
		}

		return result;
	}


	// ==============================================================================
	//  Children Methods
	// ==============================================================================

	/**
	 * Reads the read result tag.
	 */
	private LMAccountCLIPLoaderResult readResultTag(XmlPullParser parser, String resultTagName, LFError error) throws IOException, XmlPullParserException, LFLoader.LFLoaderException {
		parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, resultTagName);

		String status = null;
		String message = null;
		String userId = null;

		String userIdTag = getUserIdTagName();

		while (true) {
			// Advance first, since the parser starts on the result's own start tag. Each child is
			// read or skipped up to its end tag, so the first end tag seen here closes the result
			// element.
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
			else if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Children are matched by name in any order. A repeated child overwrites the
				// earlier value, and a missing one stays null.
				if (name.equals(XML_RESPONSE_TAG_STATUS)) {
					status = readStringValue(parser, XML_RESPONSE_TAG_STATUS);
				}
				else if (name.equals(XML_RESPONSE_TAG_MESSAGE)) {
					message = readStringValue(parser, XML_RESPONSE_TAG_MESSAGE);
				}
				else if (name.equals(userIdTag)) {
					// The integer is kept as its decimal string, e.g. 12 becomes "12". A null user
					// ID tag name never matches, so that child is skipped and userId stays null.
					userId = readIntValue(parser, userIdTag) ;
				}
				else {
					skip(parser);
				}
			}
		}

		LMAccountCLIPLoaderResult resultObject;
		// The check is case-sensitive, and a missing Status tag leaves status null, which takes
		// the error branch.
		if (TextUtils.equals("OK", status)) {
			resultObject = new LMAccountCLIPLoaderResult(userId, message);
		}
		else {
			// since the web response returns Status = "OK" when the Account validation is success, if
			// the "status" value was something other than "OK", it means an account error occurred
			// use the userId value if it is not empty. This value is also the error code that maps to the error
			int errorCode;
			// userId can only be a string made from an int, so parsing it back cannot fail; e.g.
			// "12" becomes payload 12. A user ID of "0" is not empty, so it gives payload 0
			// without looking at the message.
			if (!TextUtils.isEmpty(userId)) {
				errorCode = Integer.valueOf(userId);
			}
			else {
				errorCode = getErrorCodeForMessage(message);
			}
			// The caller gets null, with the code in the error payload.
			error.setPayload(errorCode);
			resultObject = null;
		}

		return resultObject;
	}

	/**
	 * Reads a tag with string value.
	 */
	private String readStringValue(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, tagName);
		String value = readText(parser);
		// readText has to leave the parser on the closing tag, or this require throws.
		parser.require(XmlPullParser.END_TAG, NULL_NAMESPACE, tagName);
		return value;
	}

	/**
	 * Reads a tag with integer value.
	 */
	private String readIntValue(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, tagName);
		int value = readInt(parser);
		parser.require(XmlPullParser.END_TAG, NULL_NAMESPACE, tagName);
		return String.valueOf(value);
	}

	// ==============================================================================
	//  Inner Classes
	// ==============================================================================

	/**
	 * Loader context for CLIP account related operation
	 */
	public static class LoaderContext {

		/**
		 * Holds the email and password exactly as given; neither is checked here.
		 */
		private String mEmailAddress;
		private String mPassword;

		/**
		 * Constructor
		 */
		public LoaderContext(String email, String password) {
			mEmailAddress = email;
			mPassword = password;
		}

		/**
		 * Gets the email address
		 *
		 * @return - the email address
		 */
		public String getEmailAddress() {
			return mEmailAddress;
		}

		/**
		 * Gets the password
		 *
		 * @return - the password
		 */
		public String getPassword() {
			return mPassword;
		}
	}

}
