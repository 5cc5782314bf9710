/*
 * Builds a "GetAdditionalOfferInfo" request for one local offer and parses the XML reply into that
 * same offer object. formGetAdditionalInfoRequest must run first: it remembers the offer in
 * mLocalOfferModel and passes the partner token, PID, coupon id and output format to formRequest.
 * On the response, processXml rejects non-2xx statuses. processResultXML then finds the
 * AdditionalDetail element and reads its image suffix, merchant name and location list. Each
 * LocationDetail becomes an LFStoreModel with an address, phone and coordinates, and the resulting
 * store list and logo URL are written back onto the remembered offer.
 */
package com.obletix.mobile.manager.localoffer;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.store.LFStoreModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class to make request to "GetAdditionalOfferInfo"
 */
public class LMLocalOfferGetAdditionalOfferInfoLoader extends LMCIXMLLoader<LFLocalOfferModel> {

    /**
     * Parameter names put into the request map by formGetAdditionalInfoRequest.
     */
    public static final String XML_TAG_PARTNER_TOKEN = "sPartnerToken";
    public static final String XML_TAG_PID = "nPID";
    public static final String XML_TAG_COUPON_ID = "nCouponID";
    public static final String XML_TAG_OP_FORMAT = "opFormat";

    // Represents the offer object we're attempting to load
    protected LFLocalOfferModel mLocalOfferModel;

    /**
     * Fixes the command name, the service page and the coupon-web server type for every request
     * this loader makes.
     */
    public LMLocalOfferGetAdditionalOfferInfoLoader(LMConfigurationManager configurationManager,
    		LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super("GetAdditionalOfferInfo", // cmd
        		"DigitalSolutionsService.asmx", LMCIServerType.COUPON_WEB,
                configurationManager, deviceManager, applicationManager, false);
    }

    /**
     * Returns false and leaves mLocalOfferModel unchanged when offer is null; otherwise returns
     * whatever formRequest reports.
     */
    public boolean formGetAdditionalInfoRequest(LFLocalOfferModel offer) {
        boolean result = false;
        if (offer == null) {
            LFLog.e("LFLocalOffers", "LMLocalOfferGetAdditionalOfferInfoLoader formGetAdditionalInfoRequest offerModel is null");
        } else {
            // Kept so that parsing fills in this exact object instead of creating a new offer.
            mLocalOfferModel = offer;
            LMConfigurationManager configurationManager = getConfigurationManager();
            String couponWebPartnerToken = configurationManager.getCouponWebPartnerToken();
            String webServicePid = configurationManager.getWebServicePid();

            // otherParams added to the request
            Map<String, Object> otherParams = new HashMap<String, Object>();
            otherParams.put(XML_TAG_PARTNER_TOKEN, couponWebPartnerToken);
            otherParams.put(XML_TAG_PID, webServicePid);
            otherParams.put(XML_TAG_COUPON_ID, offer.getOfferId());
            // Requests the reply as XML, which is the only format processResultXML can read.
            otherParams.put(XML_TAG_OP_FORMAT, "xml");

            result = formRequest(otherParams);
        }
        return result;
    }

    @Override
    protected Object processXml(XmlPullParser parser, LFError errorOut) throws XmlPullParserException, IOException, LFLoader.LFLoaderException {
        // Status is checked before any parsing, so a 404 or 500 body is never read. For example,
        // 302 throws LFLoaderException, while 200 and 204 fall through to the base parser.
        int responseCode = mResponse.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            throw new LFLoader.LFLoaderException("Http response code is non-200 " + mResponse);
        }
        return super.processXml(parser, errorOut);
    }

    @Override
    protected LFLocalOfferModel processResultXML(XmlPullParser parser, LFError errorOutput) throws IOException, XmlPullParserException {
        LFLocalOfferModel localOfferModel = null;
        // Scans the children of the current element and skips anything that is not
        // AdditionalDetail. It stops at the first AdditionalDetail or at the parent's end tag, so
        // the result is null when no AdditionalDetail is present.
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            } else if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("AdditionalDetail")) {
                    localOfferModel = readAdditionalDetail(parser);
                    break;
                } else {
                    skip(parser);
                }
            }
        }
        return localOfferModel;
    }

    /**
     * Relies on mLocalOfferModel having been set by formGetAdditionalInfoRequest, because the
     * parsed details are stored on that object and it is returned.
     */
    private LFLocalOfferModel readAdditionalDetail(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "AdditionalDetail");

        String pubPromoImageURLSuffix = null;
        String merchName = null;
        List<LocationDetailBinding> locationDetailBindings = null;

        // The first END_TAG seen here is AdditionalDetail's own only because readText,
        // readLocations and skip each consume their whole child element.
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            } else if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("PubPromoImageURLSuffix")) {
                    pubPromoImageURLSuffix = readText(parser);
                } else if (name.equals("MerchName")) {
                    merchName = readText(parser);
                } else if (name.equals("Locations")) {
                    locationDetailBindings = readLocations(parser);
                } else {
                    skip(parser);
                }

            }
        }

        // Process the locationDetails into list of LFStoreModels
        List<LFStoreModel> availableLocations = processLocationDetails(locationDetailBindings, merchName, pubPromoImageURLSuffix);
        // processLocationDetails always returns a new list, so the offer gets an empty list rather
        // than null when there are no locations.
        mLocalOfferModel.setAvailableLocations(availableLocations);
        // The raw image suffix is stored as the logo URL without being combined with any base
        // address.
        mLocalOfferModel.setPoweredByLogoUrl(pubPromoImageURLSuffix);

        return mLocalOfferModel;
    }

    /**
     * Collects the LocationDetail children in document order and skips any other child element; an
     * empty Locations element yields an empty list.
     */
    protected List<LocationDetailBinding> readLocations(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Locations");
        List<LocationDetailBinding> locationDetailBindings = new ArrayList<LocationDetailBinding>();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            } else if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("LocationDetail")) {
                    LocationDetailBinding locationDetailBinding = readLocationDetail(parser);
                    locationDetailBindings.add(locationDetailBinding);
                } else {
                    skip(parser);
                }
            }
        }
        return locationDetailBindings;
    }

    /**
     * Fills one binding from the child tags. Unknown tags are skipped, and any tag that does not
     * appear leaves its field null.
     */
    protected LocationDetailBinding readLocationDetail(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "LocationDetail");
        LocationDetailBinding locationDetailBinding = new LocationDetailBinding();
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            } else if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("Address1")) {
                    locationDetailBinding.Address1 = readText(parser);
                } else if (name.equals("Address2")) {
                    locationDetailBinding.Address2 = readText(parser);
                } else if (name.equals("City")) {
                    locationDetailBinding.City = readText(parser);
                } else if (name.equals("State")) {
                    locationDetailBinding.State = readText(parser);
                } else if (name.equals("Zip")) {
                    locationDetailBinding.Zip = readText(parser);
                } else if (name.equals("Phone")) {
                    locationDetailBinding.Phone = readText(parser);
                } else if (name.equals("Latitude")) {
                    locationDetailBinding.Latitude = readText(parser);
                } else if (name.equals("Longitude")) {
                    locationDetailBinding.Longitude = readText(parser);
                } else {
                    skip(parser);
                }
            }
        }

        // Confirms the loop ended on the closing LocationDetail tag; ending at END_DOCUMENT
        // instead makes require throw XmlPullParserException.
        parser.require(XmlPullParser.END_TAG, null, "LocationDetail");
        return locationDetailBinding;
    }

    /**
     * Maps each binding to a store model in the same order, for example three LocationDetail
     * elements produce three stores.
     */
    protected List<LFStoreModel> processLocationDetails(List<LocationDetailBinding> locationDetailBindings, String merchantName, String promoImageUrl) {
        List<LFStoreModel> storeModelList = new ArrayList<LFStoreModel>();
        // No "Locations" element in the response leaves the bindings unset
        if (locationDetailBindings != null) {
            for (LocationDetailBinding locationDetailBinding : locationDetailBindings) {
                LFStoreModel storeModel = getStoreModel(locationDetailBinding, merchantName, promoImageUrl);
                storeModelList.add(storeModel);
            }
        }
        return storeModelList;
    }

    /**
     * Copies address parts, phone and coordinates from one binding into a new store model; the
     * address object carries the location.
     */
    protected LFStoreModel getStoreModel(LocationDetailBinding locationDetailBinding, String merchantName, String promoImageUrl) {
        LFStoreModel storeModel = new LFStoreModel();
        LFAddressModel address = new LFAddressModel();

        // Create the Address
        address.setStreet(locationDetailBinding.Address1);
        address.setStreet2(locationDetailBinding.Address2);
        address.setCity(locationDetailBinding.City);
        address.setState(locationDetailBinding.State);
        address.setPostalCode(locationDetailBinding.Zip);

        // set the phone number
        storeModel.setPhoneNumber(locationDetailBinding.Phone);

        LFLocation locationLatLong = new LFLocation();
        // Coordinates are parsed from the raw text, for example "40.75" becomes 40.75. A missing
        // Latitude or Longitude makes parseDouble throw NullPointerException, and non-numeric text
        // throws NumberFormatException, ending the whole parse.
        locationLatLong.setLatitude(Double.parseDouble(locationDetailBinding.Latitude));
        locationLatLong.setLongitude(Double.parseDouble(locationDetailBinding.Longitude));
        // set lat and long
        address.setLocation(locationLatLong);

        // Add address to storeModel
        storeModel.setAddress(address);
        return storeModel;
    }

    /**
     * Holds the raw text of one LocationDetail element; the field names match the XML tag names
     * read in readLocationDetail.
     */
    private static class LocationDetailBinding {
        public String Phone;
        public String Longitude;
        public String Latitude;
        public String Zip;
        public String State;
        public String City;
        public String Address1;
        public String Address2;
    }
}
