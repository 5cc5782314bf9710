/*
 * Forms a "GetDeviceRestrictions" request to the print engine service and parses the XML reply
 * into per-coupon restriction models. formRestrictionsRequest sets the partner token, PID, account
 * id and device id parameters. processResultXML, which overrides the base XML loader's hook, reads
 * the response. Parsing descends from UserRestrictions to CouponList to CouponLimits and hands any
 * other element at each level to skip. Each CouponLimits with a non-empty ID becomes one model. A
 * missing level yields an empty list rather than an error.
 */
package com.obletix.mobile.manager.printableoffer;

import android.text.TextUtils;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.offer.LFOfferRestrictionModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LMPrintableOfferRestrictionsLoader extends LMCIXMLLoader<ArrayList<LFOfferRestrictionModel>> {

    protected static final String OPERATION = "GetDeviceRestrictions";

    protected static final String SERVICE_ENGINE = "printengine.asmx";

    protected static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";

    protected static final String XML_TAG_PID = "nPID";

    protected static final String XML_TAG_ACCOUNT_ID = "nAccountID";

    protected static final String XML_TAG_DEVICE_ID = "sDeviceID";

    public LMPrintableOfferRestrictionsLoader(LMConfigurationManager configManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {

        super(OPERATION, SERVICE_ENGINE, LMCIXMLLoader.LMCIServerType.CLIP, configManager, deviceManager, applicationManager, true);
    }

    /**
     * Validate.notEmpty throws IllegalArgumentException for a null or empty device id before any
     * parameter is set. Without a user account, the account id is sent as "0". The result is
     * whatever formRequest reports for these four parameters.
     */
    public boolean formRestrictionsRequest(String deviceId, LFUserAccountModel userAccountModel) {
        Validate.notEmpty(deviceId, "Device Id should not be empty!");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put(XML_TAG_PARTNER_TOKEN, getPartnerToken());
        params.put(XML_TAG_PID, getPid());
        params.put(XML_TAG_ACCOUNT_ID, userAccountModel != null ? userAccountModel.getUserId() : "0");
        params.put(XML_TAG_DEVICE_ID, deviceId);
        return formRequest(params);
    }

    @Override
    protected Object processResultXML(XmlPullParser parser, LFError errorOut) throws IOException, XmlPullParserException, LFLoader.LFLoaderException {
        // Only the first UserRestrictions element is read. An end tag or the end of the document
        // reached before it yields an empty list, so a reply without restrictions still counts as
        // a parsed result.
        while(true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals("UserRestrictions")) {
                        return readUserRestrictions(parser);
                    } else {
                        skip(parser);
                    }
                    break;

                case XmlPullParser.END_TAG:
                case XmlPullParser.END_DOCUMENT:
                    return new ArrayList<LFOfferRestrictionModel>();

                default:
                    break;
            }
        }
    }

    private ArrayList<LFOfferRestrictionModel> readUserRestrictions(XmlPullParser parser) throws IOException,
                                                        XmlPullParserException {
        // require throws if the parser is not on a UserRestrictions start tag. Only the first
        // CouponList inside it is read, and the method returns as soon as that list is parsed.
        parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, "UserRestrictions");

        while(true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals("CouponList")) {
                        return readCouponList(parser);
                    } else {
                        skip(parser);
                    }
                    break;

                case XmlPullParser.END_TAG:
                case XmlPullParser.END_DOCUMENT:
                    return new ArrayList<LFOfferRestrictionModel>();

                default:
                    break;
            }
        }
    }

    /**
     * Each CouponLimits child adds at most one model; a null model (a limit without an ID) is
     * dropped. The first end tag reached at this level ends the list and returns what was
     * collected so far.
     */
    private ArrayList<LFOfferRestrictionModel> readCouponList(XmlPullParser parser) throws IOException,
                                                         XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, "CouponList");
        ArrayList<LFOfferRestrictionModel> offerRestrictions = new ArrayList<>();

        while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals("CouponLimits")) {
                        LFOfferRestrictionModel offerRestrictionModel = readCouponLimits(parser);
                        if (offerRestrictionModel != null) {
                            offerRestrictions.add(offerRestrictionModel);
                        }
                    } else {
                        skip(parser);
                    }
                    break;

                case XmlPullParser.END_TAG:
                case XmlPullParser.END_DOCUMENT:
                    return offerRestrictions;

                default:
                    break;
            }
        }
    }

    /**
     * ID and Printed are read by readText; if either appears twice, the last value wins.
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or other
     * value leaves printed false.
     */
    private LFOfferRestrictionModel readCouponLimits(XmlPullParser parser) throws IOException,
                                                 XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NULL_NAMESPACE, "CouponLimits");
        String offerId = null;
        boolean printed = false;

        while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equals("ID")) {
                        offerId = readText(parser);
                    } else if (tagName.equals("Printed")) {
                        printed = Boolean.parseBoolean(readText(parser));
                    } else {
                        skip(parser);
                    }
                    break;

                case XmlPullParser.END_TAG:
                case XmlPullParser.END_DOCUMENT:
                    // The first end tag reached at this level closes CouponLimits. Without an ID
                    // there is no coupon to attach the limit to, so null is returned.
                    if (TextUtils.isEmpty(offerId)) {
                        return null;
                    } else {
                        LFOfferRestrictionModel offerRestrictionModel = new LFOfferRestrictionModel();
                        offerRestrictionModel.setCouponId(offerId);
                        offerRestrictionModel.setIsRestricted(printed);
                        // A printed coupon is marked restricted with a print count of 2, and an
                        // unprinted one gets 0; the clip count is always 0. For example,
                        // <ID>123</ID><Printed>true</Printed> gives coupon "123", restricted,
                        // print count 2. That count is what the database helper later writes to
                        // print_count once the federator attaches the restriction to its offer.
                        offerRestrictionModel.setPrintCount(printed ? 2 : 0);
                        offerRestrictionModel.setClipCount(0);
                        return offerRestrictionModel;
                    }

                default:
                    break;
            }
        }
    }

    /**
     * Both request values come from the configuration manager at call time. They are protected, so
     * a subclass can supply other values.
     */
    protected String getPartnerToken() {
        return mConfigManager.getClipPartnerToken();
    }

    protected String getPid() {
        return mConfigManager.getWebServicePid();
    }
}
