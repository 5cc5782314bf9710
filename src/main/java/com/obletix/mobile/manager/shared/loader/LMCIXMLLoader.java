package com.obletix.mobile.manager.shared.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlRequest;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.loader.LFXMLLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.foundation.util.LFXmlUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.encoder.LMCouponsIncClipEncoder;
import com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base class for handling a variety of loader operations.
 * <p/>
 * This class is meant to be sub-classed and does not directly talk to the server
 * <p/>
 * <b>DO NOT</b> extend this class directly.  Instead, please sub-class it to create a more easily consumable loader
 * such as LMClipRedIdToIdLoader
 */
public abstract class LMCIXMLLoader<T> extends LFXMLLoader<T> {

	/**
	 * CLIP Server Enum
	 */
	public enum LMCIServerType {
		CLIP,
		COUPON_WEB
	}

	/**
	 * The four %s slots are the operation, the namespace, the raw payload and the operation again
	 * for the closing tag. The payload is inserted without escaping, so it must already be
	 * well-formed XML.
	 */
	protected static final String SOAP_CONTENT_FORMAT =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>"
		+ "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
		+ "<soap12:Body>"
		+ "<%s xmlns=\"http:/www.offers.example/%s/\">"
		+ "%s"
		+ "</%s>"
		+ "</soap12:Body>"
		+ "</soap12:Envelope>";

	public static final String NAMESPACE_CLIP = "OfferServices";
	public static final String NAMESPACE_COUPON_WEB = "CouponWeb";

	/**
	 * A null namespace in the XmlPullParser and XmlSerializer calls means no namespace. Tags are
	 * written, and matched on read, by plain name.
	 */
	public static final String NULL_NAMESPACE = null;

	protected final LMConfigurationManager mConfigManager;
	protected final LMCIServerType mServerType;
	protected final String mOperation;
	protected LMDeviceManager mDeviceManager;
	protected LMApplicationManager mApplicationManager;

	protected final String mServiceEngine;
	private boolean mDeobfuscryptResponse;

	/**
	 * Constructor.
	 *
	 * @param operation              String operation for this CLIP loader (Example "GETMERCHANT_DEAL")
	 * @param serviceEngine          String representing the engine to submit all requests. (Optional)
	 * @param serverType             CLIP/CouponWeb Server Type
	 * @param configManager          Configuration manager
	 * @param deviceManager          Device manager
	 * @param applicationManager     Application manager
	 * @param isObfuscationSupported Whether the response must be deobfuscrypted
	 */
	public LMCIXMLLoader(String operation, String serviceEngine, LMCIServerType serverType, LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager, boolean isObfuscationSupported) {
		Validate.notEmpty(operation, "<operation> cannot be empty!");
		Validate.notNull(serverType, "<serverType> cannot be null!");
		Validate.notNull(configManager, "<configManager> cannot be null!");
		Validate.notNull(deviceManager, "<deviceManager> cannot be null!");
		Validate.notNull(applicationManager, "<applicationManager> cannot be null!");
		// Only CLIP needs a service engine. For COUPON_WEB a null engine becomes an empty string
		// in the URL.
		if(serverType == LMCIServerType.CLIP) {
			Validate.notNull(serviceEngine, "<serviceEngine> cannot be null!");
		}
		mOperation = operation;
		mServerType = serverType;
		mConfigManager = configManager;
		mDeviceManager = deviceManager;
		mApplicationManager = applicationManager;
		mDeobfuscryptResponse = isObfuscationSupported;
		mServiceEngine = serviceEngine;
	}

	/**
	 * Form Request against the CouponWeb/CLIP Servers with String representing the raw Key-Value Pair XML payload
	 * <p/>
	 * Example:
	 * <a>
	 * <ld>ITEMAPI</ld>
	 * <val>
	 * <![CDATA[
	 * <c x="1" m="P" a="400000" r="010
	 * " tk="10101513432001364376916426706732" d="10D17873D" id="5460737"/>
	 * ]]>
	 * </val>
	 * </a>
	 *
	 * @param xmlPayloadString String representing the raw Key-Value Pair XML Payload
	 * @return true if a Request was formed, false otherwise
	 */
	public boolean formCIRequest(String xmlPayloadString) {
		URL url = null;
		try {
			String urlString = generateCIServerURLString();
			url = new URL(urlString);
		} catch(MalformedURLException e) {
			logException(e, "forming request URL");
			return false;
		}
		String requestPayload = generateCISoapContentWithXmlPayload(xmlPayloadString);
		LMCIHTTPHeaders ciHttpHeaders = new LMCIHTTPHeaders(mDeviceManager, mApplicationManager);
		Map<String, String> headers = ciHttpHeaders.getCIHttpHeaderFields();
		// This overrides any Content-Type from the shared headers. SOAP 1.2 uses
		// application/soap+xml.
		headers.put("Content-Type", "application/soap+xml; charset=utf-8");

		LFHttpUrlRequest request = new LFHttpUrlRequest(url);
		request.setRequestMethod("POST");
		request.setPayload(requestPayload);
		request.setAllHeaders(headers);

		return formRequestWithURLRequest(request);
	}

	/**
	 * Form Request against the CouponWeb/CLIP Servers with a Map.  The Map will get serialized into XML.
	 * <p/>
	 * The Key field of the Map will be the Tag name.
	 * <p/>
	 * The Value field of the Map will be the CDATA payload.
	 *
	 * @param params Map representing the <ld> and <val> pairs
	 * @return true if a Request was formed, false otherwise
	 * @see com.obletix.mobile.manager.shared.loader.LMCIXMLLoader#formCIRequest(String)
	 */
	public boolean formRequest(Map<String, Object> params) {
		boolean result = false;
		Validate.notNull(params);

		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = LFXmlUtils.newSerializer();
			serializer.setOutput(writer);
			// Map iteration order sets element order. Pass a LinkedHashMap when the server needs a
			// fixed order.
			serializeMap(serializer, params);
			serializer.flush();
		} catch (XmlPullParserException e) {
			logException(e, "forming request");
			return result;
		} catch (IllegalArgumentException e) {
            logException(e, "forming request");
            return result;
        } catch (IllegalStateException e) {
            logException(e, "forming request");
            return result;
        } catch (IOException e) {
			logException(e, "forming request");
			return result;
		}

		result = formCIRequest(writer.toString());
		return result;
	}

	/**
	 * Access the Configuration Manager.
	 *
	 * @return the Configuration Manager
	 */
	protected LMConfigurationManager getConfigurationManager() {
		return mConfigManager;
	}

	/**
	 * Serialize a Map into an XML payload
	 *
	 * @param serializer The XML serializer
	 * @param map        The Map to be parsed, values will be serialized into XML
	 * @throws org.xmlpull.v1.XmlPullParserException
	 * @throws java.io.IOException
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	protected void serializeMap(XmlSerializer serializer, Map<String, Object> map) throws XmlPullParserException, IOException, IllegalArgumentException, IllegalStateException {
		Validate.notNull(serializer);
		Validate.notNull(map);
		for(String key : map.keySet()) {
				// Each key becomes an element wrapping its value. For a List, the items are
				// written one after another inside that single element, with no wrapper per item.
				serializer.startTag(NULL_NAMESPACE, key);
				Object parsedObject = map.get(key);
				if(parsedObject instanceof String) {
					// The serializer escapes text, so strings need no escaping before they are
					// passed in.
					serializer.text((String) parsedObject);
				} else if(parsedObject instanceof Map) {
					serializeMap(serializer, LFMapUtils.cast((Map) parsedObject));
				} else if(parsedObject instanceof List) {
					List objectList = (List) parsedObject;
					for(Object objectItem : objectList) {
						if(objectItem instanceof Map) {
							serializeMap(serializer, LFMapUtils.cast((Map) objectItem));
						} else {
							serializeObject(serializer, objectItem);
						}
					}
				} else {
					serializeObject(serializer, parsedObject);
				}

				serializer.endTag(NULL_NAMESPACE, key);
			}
	}

	/**
	 * Serialize an Unknown object.  Throws IllegalArgumentException. Sub-classes should override this in order to
	 * support these types
	 *
	 * @param serializer The XML serializer
	 * @param objectItem The unknown object
	 * @throws java.io.IOException
	 */
	protected void serializeObject(XmlSerializer serializer, Object objectItem) throws IOException {
		throw new IllegalArgumentException("Unsupported type: " + objectItem.getClass());
	}

	protected void logException(Exception e, String msg) {
		LFLog.d("LFLoader", "[" + mOperation + "] " + msg, e);
	}

	protected LMCouponsIncEncoder createObfuscryptionator() {
		LMCouponsIncClipEncoder encoder = null;
		// The PID stays 0 if the configured value is missing or not a number, which the check
		// below treats as unset.
		int pid = NumberUtils.INTEGER_ZERO;
		try {
			pid = Integer.parseInt(mConfigManager.getWebServicePid());
		} catch(NumberFormatException e) {}
		String shortKey = mConfigManager.getShortKey();
		String longKey = mConfigManager.getLongKey();
		// Returns null, after an assert, when the PID is zero or either key is empty. An encoder
		// is built only when all three are present.
		if(pid == 0) {
			LFLog.assertFail("LFLoader", "PID not set in Config Manager!");
		} else if (TextUtils.isEmpty(shortKey)) {
			LFLog.assertFail("LFLoader", "Short Key not set in Config Manager!");
		} else if (TextUtils.isEmpty(longKey)) {
			LFLog.assertFail("LFLoader", "Long Key not set in Config Manager!");
		} else {
			encoder = new LMCouponsIncClipEncoder(pid, shortKey, longKey);
		}
		return encoder;
	}

	/**
	 * Wrap the payload with header for SOAP
	 *
	 * @param xmlPayload
	 * @return
	 */
	protected String generateCISoapContentWithXmlPayload(String xmlPayload)  {
		String namespace = mServerType == LMCIServerType.CLIP ? NAMESPACE_CLIP : NAMESPACE_COUPON_WEB;
		// For example, operation "OP" with CLIP gives a body element <OP
		// xmlns=".../OfferServices/"> that wraps the payload.
		return String.format(SOAP_CONTENT_FORMAT, mOperation, namespace, xmlPayload, mOperation);

	}

	/**
	 * Generate the CLIP Server URL String
	 *
	 * @return
	 */
	protected String generateCIServerURLString() {
		String baseUrl = null;
		if(mServerType == LMCIServerType.CLIP) {
			baseUrl = mConfigManager.getStringValueForKey("servers.clip.base.url");
		} else if (mServerType == LMCIServerType.COUPON_WEB) {
			baseUrl = mConfigManager.getStringValueForKey("servers.couponweb.base.url");
		}

		String url = null;
		// Returns null when the server type has no base URL configured.
		if(TextUtils.isEmpty(baseUrl)) {
			LFLog.assertFail("LFLoader", "baseUrl is empty, did you add CLIP/CouponWeb urls to your config?");
		} else {
			String serviceEngine = mServiceEngine != null ? mServiceEngine : "";
			// For example, base "B", engine "E" and operation "OP" give "BE?op=OP". The base must
			// already end the way the engine part expects.
			url = String.format("%s%s?op=%s", baseUrl, serviceEngine, mOperation);
		}
		return url;
	}

	@Override
	protected Object processXml(XmlPullParser parser, LFError errorOut) throws XmlPullParserException,
			IOException, LFLoaderException {
		return readSoapEnvelope(parser, errorOut);
	}

	//
	// SOAP
	//

	/**
	 * Reads the soap envelope and continues with the soap:Body tag once it has been found.
	 *
	 * @param parser
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private Object readSoapEnvelope(XmlPullParser parser, LFError errorOut) throws XmlPullParserException, IOException, LFLoaderException {
		// Names are compared with their "soap:" prefix. A response using another prefix for the
		// envelope fails this require.
		parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, "soap:Envelope");
		while(true) {
			int next = parser.next();
			// The first END_TAG at this level closes the element being read, because skip consumes
			// whole unknown subtrees.
			if(next == XmlPullParser.END_TAG || next == XmlPullParser.END_DOCUMENT) {
				break;
			}

			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if(name.equals("soap:Body")) {
				return readSoapBody(parser, errorOut);
			} else {
				skip(parser);
			}
		}
		// Reached when the envelope has no soap:Body. The loader result is then null.
		return null;
	}

	/**
	 * Read the soap body and continues with the OP Response tag once it has been found.
	 *
	 * @param parser
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private Object readSoapBody(XmlPullParser parser, LFError errorOut) throws XmlPullParserException, IOException, LFLoaderException {
		parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, "soap:Body");
		while(true) {
			int next = parser.next();
			if(next == XmlPullParser.END_TAG || next == XmlPullParser.END_DOCUMENT) {
				break;
			}

			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			// The response element name is derived from the operation, for example "OPResponse"
			// for operation "OP".
			if(name.equals(mOperation + "Response")) {
				return readSOAPResponse(parser, errorOut);
			} else {
				skip(parser);
			}
		}
		return null;
	}

	/**
	 * Read the Response Tag and then read the Result tag, returning the processed result.
	 *
	 * @param parser
	 * @return
	 * @throws java.io.IOException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 */
	private Object readSOAPResponse(XmlPullParser parser, LFError errorOut) throws XmlPullParserException, IOException, LFLoaderException {
		parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, mOperation + "Response");
		Object result = null;
		while(true) {
			int next = parser.next();
			if(next == XmlPullParser.END_TAG || next == XmlPullParser.END_DOCUMENT) {
				break;
			}

			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			// Reading continues after a Result is found. If several appear, the last one wins, and
			// none gives null.
			if(name.equals(mOperation + "Result")) {
				result = readResult(parser, errorOut);
			} else {
				skip(parser);
			}
		}

		return result;
	}

	protected Object readResult(XmlPullParser parser, LFError errorOut) throws IOException, XmlPullParserException, LFLoaderException {
		parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, mOperation + "Result");

		// The Result element carries XML as text. Depending on the flag it is decoded first, and
		// then it is parsed again with a separate parser.
		String resultXMLString = readText(parser);

		// Process Obfuscryption
		if(mDeobfuscryptResponse) {
			LMCouponsIncEncoder obfuscryptionator = createObfuscryptionator();
			resultXMLString = obfuscryptionator.decode(resultXMLString);
		}

		// The bytes are encoded as UTF-16 and the parser is told UTF-16, so the charset the string
		// is written in and the one it is read in always agree.
		ByteArrayInputStream byteStream = new ByteArrayInputStream(resultXMLString.getBytes("UTF-16"));

		XmlPullParser resultParser = LFXmlUtils.newParser();
		resultParser.setInput(byteStream, "UTF-16");
		// Moves to the root start tag so that processResultXML begins on an element, not on the
		// document start.
		resultParser.nextTag();

		Object result = processResultXML(resultParser, errorOut);
		// Throws unless the outer parser is on the closing Result tag once the inner result has
		// been processed.
		parser.require(XmlPullParser.END_TAG, NULL_NAMESPACE, mOperation + "Result");
		return result;
	}

	/**
	 * Subclasses parse the inner result document. On entry the parser is on its root start tag.
	 */
	protected abstract Object processResultXML(XmlPullParser resultParser, LFError errorOut) throws IOException, XmlPullParserException, LFLoaderException;
}
