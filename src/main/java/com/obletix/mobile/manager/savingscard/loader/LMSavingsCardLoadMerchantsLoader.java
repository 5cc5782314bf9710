/*
 * Fetches the list of savings-card merchants from the GetSupportedStores service on the CLIP
 * server type and turns the XML reply into LFMerchantModel objects. formRequest puts the partner
 * token and PID into the request, and processResultXML then reads the reply. processResultXML
 * walks the pull-parser events once. It opens a new merchant and program model on each Store start
 * tag, fills them from the child tags, and appends the pair to the result on the Store end tag. A
 * Status element is checked inline, and a FAIL status stops parsing with an exception. Element
 * names and status text are both resolved through one cached tag lookup.
 */
package com.obletix.mobile.manager.savingscard.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardProgramModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An LMLoader for the CLIP GetSupportedStores API.
 */
public class LMSavingsCardLoadMerchantsLoader extends LMCIXMLLoader<List<LFMerchantModel>> {

    private static final String CLIP_SERVICE_ENGINE = "loyaltycardserviceengine.asmx";
    private static final String CLIP_API_NAME = "GetSupportedStores";
    /**
     * Store ID whose program gets a fixed numeric password type and validator in processResultXML,
     * instead of anything read from the reply.
     */
    private static final String MEIJER_MERCHANT_ID = "133533";
    /**
     * Pattern of four consecutive digits, set as the password validator for that one merchant.
     */
    private static final String MEIJER_PASSWORD_VALIDATOR_REGEX = "[0-9]{4}";

    /**
     * Request parameter names; formRequest uses them as the map keys for the partner token and PID
     * values.
     */
    protected static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";
    protected static final String XML_TAG_PID = "nPID";

    /**
     * Cache from element or text name to XmlTag, filled lazily by getXmlTagFromName, so each known
     * name goes through valueOf only once per loader.
     */
    protected HashMap<String, XmlTag> mXmlTagMap;

    /**
     * Constant names must match the XML element names and status strings exactly, because lookup
     * goes through XmlTag.valueOf; OK and FAIL are status values, not elements.
     */
    protected enum XmlTag {
        Status,
        OK,
        FAIL,
        Message,
        Stores,
        Store,
        StoreID,
        StoreName,
        CardSlotLimit,
        StoreImageUrl,
        StoreCardImageUrl,
        StoreOfferStatus,
        CardStores,
        ;
    }

    /**
     * Creates a loader for the CLIP GetSupportedStores web service.
     */
    public LMSavingsCardLoadMerchantsLoader(final LMConfigurationManager configurationManager,
                                            final LMDeviceManager deviceManager,
                                            final LMApplicationManager applicationManager) {

        super(CLIP_API_NAME, CLIP_SERVICE_ENGINE, LMCIXMLLoader.LMCIServerType.CLIP, configurationManager, deviceManager,
                applicationManager, true);

        mXmlTagMap = new HashMap<String, XmlTag>();
    }

    /**
     * @return true if request was formed successfully.
     */
    public boolean formRequest() {

        LMConfigurationManager configurationManager = this.getConfigurationManager();

        // Both values are read from configuration on every call, so a configuration change takes
        // effect on the next formRequest.
        final String loyaltyCardPartnerToken = configurationManager.getLoyaltyCardPartnerToken();
        final String pid = configurationManager.getWebServicePid();

        Map<String, Object> parameterDefaults = new HashMap<String, Object>();
        parameterDefaults.put(XML_TAG_PARTNER_TOKEN, loyaltyCardPartnerToken);
        parameterDefaults.put(XML_TAG_PID, pid);

        // The map keys become the parameter names of the request; the boolean comes from the
        // inherited map-based overload.
        return formRequest(parameterDefaults);
    }


    @Override
    protected Object processResultXML(XmlPullParser xml, LFError errorOut) throws IOException,
            XmlPullParserException, IllegalArgumentException, LFLoader.LFLoaderException {

        Validate.notNull(xml);

        // A non-200 HTTP status stops the load with LFLoaderException before any XML is read,
        // rather than producing an empty list.
        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        }

        List<LFMerchantModel> merchants = new ArrayList<LFMerchantModel>();
        // The Store being built; both models stay null until the first Store start tag, and the
        // child-tag cases test for null to catch out-of-order input.
        LFMerchantModel merchantModel = null;
        LFSavingsCardProgramModel savingsCardProgramModel = null;

        String name = null;
        XmlTag currentTag = null;

        for (int eventType = xml.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
            // Text and document events have no name, so name is null; valueOf then throws
            // NullPointerException, getXmlTagFromName returns null, and the event is skipped.
            name = xml.getName();
            currentTag = getXmlTagFromName(name);

            // Skip events without a known tag
            if (currentTag == null) {
                continue;
            }

            switch (currentTag) {
                // parseStatusTag consumes the status text and may throw, which ends the whole
                // load.
                case Status:
                    parseStatusTag(xml);
                    break;

                case Store:
                    // Each Store start creates fresh models, so the values read for one store are
                    // never written into the next store's objects.
                    if (eventType == XmlPullParser.START_TAG) {
                        merchantModel = new LFMerchantModel();
                        savingsCardProgramModel = new LFSavingsCardProgramModel();

                    } else if (eventType == XmlPullParser.END_TAG) {
                        // An end tag with no start before it makes the whole result null, not a
                        // partial list.
                        if (merchantModel == null) {
                            LFLog.assertFail("LFSavingsCardOffers", "Merchants is null!");
                            merchants = null;
                            return merchants;
                        }

                        // The program is attached and the merchant added only here, so a Store
                        // with no end tag is never returned.
                        merchantModel.setSavingsCardProgram(savingsCardProgramModel);
                        merchants.add(merchantModel);
                    }
                    break;

                case StoreID:
                    if (merchantModel == null) {
                        LFLog.assertFail("LFSavingsCardOffers", "Merchants is null!");
                        merchants = null;
                        return merchants;
                    }

                    // nextText leaves the parser on this element's END_TAG, so the loop's next()
                    // moves past it and the end tag is never handled as a separate event.
                    final String storeId = xml.nextText();
                    merchantModel.setMerchantId(storeId);

                    // the password type/validator for this merchant is hardcoded
                    if (TextUtils.equals(storeId, MEIJER_MERCHANT_ID)) {
                        if (savingsCardProgramModel == null) {
                            LFLog.assertFail("LFSavingsCardOffers", "SavingsCardProgram is null!");
                            merchants = null;
                            return merchants;
                        }
                        savingsCardProgramModel.setPasswordType(LFSavingsCardProgramModel.PasswordType.NUMERIC);
                        savingsCardProgramModel.setPasswordValidatorRegex(MEIJER_PASSWORD_VALIDATOR_REGEX);
                    }
                    break;

                case StoreName:
                    if (merchantModel == null) {
                        LFLog.assertFail("LFSavingsCardOffers", "Merchants is null!");
                        merchants = null;
                        return merchants;
                    }

                    final String storeName = xml.nextText();
                    merchantModel.setMerchantName(storeName);
                    break;

                case StoreImageUrl:
                    if (merchantModel == null) {
                        LFLog.assertFail("LFSavingsCardOffers", "Merchants is null!");
                        merchants = null;
                        return merchants;
                    }

                    final String imageUrl = xml.nextText();
                    merchantModel.setImageUrl(imageUrl);
                    break;

                case StoreCardImageUrl:
                    // The card image goes on the program model rather than the merchant, so both
                    // models must already exist.
                    if (merchantModel == null) {
                        LFLog.assertFail("LFSavingsCardOffers", "Merchants is null!");
                        merchants = null;
                        return merchants;
                    }

                    if (savingsCardProgramModel == null) {
                        LFLog.assertFail("LFSavingsCardOffers", "SavingsCardProgram is null!");
                        merchants = null;
                        return merchants;
                    }

                    final String imageUrlCard = xml.nextText();
                    savingsCardProgramModel.setCardImageUrl(imageUrlCard);
                    break;

                default:
                    break;

            }

        }
        // An empty list means the reply contained no complete Store element.
        return merchants;
    }

    /**
     * Known names are cached; unknown or null names return null and are not cached, so they reach
     * valueOf every time. Lookup is case-sensitive: "StoreName" gives StoreName, but "storename"
     * gives null.
     */
    protected XmlTag getXmlTagFromName(final String name) {
        XmlTag currentTag = mXmlTagMap.get(name);
        if (currentTag != null) {
            return currentTag;
        }
        try {
            currentTag = XmlTag.valueOf(name);
            mXmlTagMap.put(name, currentTag);
            return currentTag;
        }
        catch (final IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    private void parseStatusTag(final XmlPullParser xml) throws IOException,
            XmlPullParserException {

        // The status text goes through the same tag lookup, so only "OK" and "FAIL" lead to any
        // action, and any other text is ignored.
        XmlTag status = getXmlTagFromName(xml.nextText());

        if (status == null) {
            return;
        }

        switch (status) {
            case FAIL:
                // The Message text becomes the exception message only when the very next event is
                // the Message start tag; otherwise the generic message below is used.
                if (xml.next() == XmlPullParser.START_TAG && TextUtils.equals(xml.getName(), XmlTag.Message.name())) {
                    throw new IllegalArgumentException(xml.nextText());
                }

                throw new IllegalArgumentException("Network call failed");
            // Each nextTag call throws XmlPullParserException if it meets non-whitespace text or
            // an event that is not a tag.
            case OK:
                xml.nextTag(); // the tag that contains the message (empty in this case)
                xml.nextTag(); // the /tag that contains the message (empty in this case)
                break;
            default:
                break;
        }
    }
}
