/*
 * Forms and parses the AddOffersToCards call of the loyalty card service, which adds savings card
 * offers to a user's card. formRequest checks the offers and the numeric user id, keeps the offer
 * ids in a CouponList and passes a nested parameter map to the base XML loader; when that map is
 * serialized, serializeObject writes the CouponList as one element per id. processResultXML then
 * reads the ErrorCoupons section and returns one activation model whose activations are the
 * requested ids minus those reported with errors. So formRequest must have stored the CouponList
 * before the response is parsed.
 */
package com.obletix.mobile.manager.savingscard.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardActivationModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class LMSavingsCardActivateOffersCLIPLoader extends LMCIXMLLoader<List<LFSavingsCardActivationModel>>
{
    /**
     * Operation and service name handed to the base loader, which targets the CLIP server type.
     */
    private static final String SERVICE_ENGINE = "loyaltycardserviceengine.asmx";
    private static final String ADD_OFFERS_TO_CARD_OPERATION = "AddOffersToCards";

    /**
     * Request parameter names; PID is sent both at top level and inside the nested add request.
     */
    protected static final String REQUEST_PARAM_PARTNER_TOKEN = "sPartnerToken";
    protected static final String REQUEST_PARAM_ADD_REQUEST_PARAMS = "addRequest";
    protected static final String REQUEST_PARAM_NID = "nNID";
    protected static final String REQUEST_PARAM_PID = "nPID";
    protected static final String REQUEST_PARAM_USER_ID = "nUserID";
    protected static final String REQUEST_PARAM_DEVICE_ID = "sDeviceID";
    protected static final String REQUEST_PARAM_COUPON_IDS = "sCouponIDs";
    protected static final String REQUEST_PARAM_BID = "sBID";
    protected static final String REQUEST_PARAM_CVL = "sCVL";
    protected static final String REQUEST_PARAM_OS_NAME = "sOSName";
    protected static final String REQUEST_PARAM_BROWSER_NAME = "sBrowser";
    protected static final String REQUEST_PARAM_BROWSER_MAJOR_VERSION = "sBrowserMajorVer";
    protected static final String REQUEST_PARAM_BROWSER_MINOR_VERSION = "sBrowserMinorVer";
    protected static final String REQUEST_PARAM_ZIP_CODE = "sZipCode";

    /**
     * Response element names read by processResultXML and its helpers.
     */
    private static final String RESPONSE_TAG_ERROR_COUPONS = "ErrorCoupons";
    private static final String RESPONSE_TAG_CARD_ERROR_COUPON_ENTITY = "CardErrorCouponEntity";
    private static final String RESPONSE_TAG_COUPON_ID = "CouponID";
    private static final String RESPONSE_TAG_ERROR_MSG = "ErrorMsg";

    private static final String TAG_COUPON_ID = "string"; // element name of each serialized coupon id

    /**
     * Wrapper type so serializeObject can recognise the id list by its class rather than treat it
     * as an ordinary value.
     */
    static class CouponList
    {
        public List<String> mCouponIds;
    }

    private LMConfigurationManager mConfigurationManager;
    /**
     * Set by formRequest once all offer ids are valid and read back by processResultXML to work
     * out which offers were activated.
     */
    private CouponList mCouponList;

    public LMSavingsCardActivateOffersCLIPLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        super(ADD_OFFERS_TO_CARD_OPERATION, SERVICE_ENGINE, LMCIXMLLoader.LMCIServerType.CLIP, configurationManager, deviceManager, applicationManager, true);

        // Checked after super has already received the same manager; kept for the token, pid and
        // nid getters.
        Validate.notNull(configurationManager, "<configurationManager> must not be null!");
        mConfigurationManager = configurationManager;
    }

    public boolean formRequest(Set<LFSavingsCardOfferModel> coupons, LFUserAccountModel userAccount)
    {
        boolean success;

        // An empty or null offer set, or a missing account, fails at once without touching
        // mCouponList.
        if(CollectionUtils.isEmpty(coupons) || userAccount == null)
        {
            success = false;
        }
        else
        {
            String userIdString = userAccount.getUserId();
            if(TextUtils.isEmpty(userIdString))
            {
                LFLog.assertFail("LFSavingsCardOffers", "Activating S2C offers require a valid user id!");
                success = false;
            }
            else
            {
                // Zero doubles as the failure marker: a non-numeric id leaves it at 0 and is
                // rejected below like the id "0"; example: "12a" throws NumberFormatException,
                // userId stays 0, result false.
                long userId = 0;
                try
                {
                    userId = Long.valueOf(userAccount.getUserId());
                }
                catch(NumberFormatException e)
                {
                    LFLog.assertFail("LFSavingsCardOffers", "Activate S2C Offers, UserId was non numeric!");
                }

                // The parsed value serves only this check; the request carries the original
                // string.
                if(0L == userId)
                {
                    LFLog.assertFail("LFSavingsCardOffers", "Activating S2C offers require a valid user id!");
                    success = false;
                }
                else
                {

                    // Ids follow the set's iteration order; two offer objects with the same id
                    // both put it in the list.
                    List<String> couponIds = new ArrayList<>(coupons.size());
                    for (LFSavingsCardOfferModel coupon : coupons)
                    {
                        // The first empty offer id aborts the whole request, leaving mCouponList
                        // as it was.
                        if (TextUtils.isEmpty(coupon.getOfferId()))
                        {
                            LFLog.assertFail("LFSavingsCardOffers", "Invalid Coupon - Empty offer id!");
                            return false;
                        }
                        couponIds.add(coupon.getOfferId());
                    }

                    // Stored in a field, not only in the map, because processResultXML needs the
                    // requested ids to build the activation list.
                    mCouponList = new CouponList();
                    mCouponList.mCouponIds = couponIds;

                    // Lets set up all of our request parameters
                    String partnerToken = getPartnerToken();
                    String pid = getPid();
                    String nid = getNid();
                    // mApplicationManager and mDeviceManager are inherited from the base loader;
                    // bid, cvl and zip code are sent as empty strings.
                    String deviceId = mApplicationManager.getAppInstallationId();
                    String bid = "";
                    String cvl =  "";
                    String osName = mDeviceManager.getOSName();
                    String browser = mApplicationManager.getAppDisplayName();
                    String browserMajorVersion = mApplicationManager.getAppMajorVersion();
                    String browserMinorVersion = mApplicationManager.getAppMinorVersion();
                    String zipCode = "";

                    // Parameters of the nested add request
                    Map<String, Object> addRequestParams = new HashMap<>();
                    addRequestParams.put(REQUEST_PARAM_NID, nid);
                    addRequestParams.put(REQUEST_PARAM_PID, pid);
                    addRequestParams.put(REQUEST_PARAM_USER_ID, userIdString);
                    addRequestParams.put(REQUEST_PARAM_DEVICE_ID, deviceId);
                    // Put in as a CouponList object so serializeObject below writes it as a
                    // sequence of id elements.
                    addRequestParams.put(REQUEST_PARAM_COUPON_IDS, mCouponList);
                    addRequestParams.put(REQUEST_PARAM_BID, bid);
                    addRequestParams.put(REQUEST_PARAM_CVL, cvl);
                    addRequestParams.put(REQUEST_PARAM_OS_NAME, osName);
                    addRequestParams.put(REQUEST_PARAM_BROWSER_NAME, browser);
                    addRequestParams.put(REQUEST_PARAM_BROWSER_MAJOR_VERSION, browserMajorVersion);
                    addRequestParams.put(REQUEST_PARAM_BROWSER_MINOR_VERSION, browserMinorVersion);
                    addRequestParams.put(REQUEST_PARAM_ZIP_CODE, zipCode);

                    // Now build top level parameters
                    Map<String, Object> requestParameters = new HashMap<>();
                    requestParameters.put(REQUEST_PARAM_PARTNER_TOKEN, partnerToken);
                    requestParameters.put(REQUEST_PARAM_PID, pid);
                    requestParameters.put(REQUEST_PARAM_ADD_REQUEST_PARAMS, addRequestParams);

                    // Success is whatever the base formRequest reports for the top-level map,
                    // whose addRequest entry is itself the nested map.
                    success = formRequest(requestParameters);
                }
            }
        }

        return success;
    }

    @Override
    protected void serializeObject(XmlSerializer serializer, Object objectItem) throws IOException
    {
        // Anything other than a CouponList, including every other parameter value, goes to the
        // base serializer.
        if(!(objectItem instanceof CouponList))
        {
            super.serializeObject(serializer, objectItem);
        }
        else
        {
            CouponList couponList = (CouponList)objectItem;
            List<String> couponIds = couponList.mCouponIds;
            // A null or empty id list writes no child elements.
            if(!CollectionUtils.isEmpty(couponIds))
            {
                for(String offerId : couponIds)
                {
                    // Checked again because mCouponIds is a public field that can change after
                    // formRequest; an empty id throws rather than being sent.
                    if(TextUtils.isEmpty(offerId))
                    {
                        throw new IllegalStateException("Offer id must be valid for activation!");
                    }

                    // Example: ids [A, B] become two sibling elements named by TAG_COUPON_ID, each
                    // holding one id as text.
                    serializer.startTag(NULL_NAMESPACE, TAG_COUPON_ID);
                    serializer.text(offerId);
                    serializer.endTag(NULL_NAMESPACE, TAG_COUPON_ID);
                }
            }
        }
    }

    @Override
    protected Object processResultXML(XmlPullParser parser, LFError errorOut) throws IOException, XmlPullParserException, LFLoader.LFLoaderException
    {
        List<LFSavingsCardActivationModel> activationModels = new ArrayList<>();

        // Lets deal with errors first
        List<LFSavingsCardActivationModel.Error> errors = null;
        // Reads children of the current element until the first end tag or end of document; only
        // ErrorCoupons is read, other children go to skip, and text events are ignored.
        while (true)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals(RESPONSE_TAG_ERROR_COUPONS))
                {
                    errors = readErrorCoupons(parser, errorOut);
                }
                else
                {
                    skip(parser);
                }
            }
        }

        // Exactly one model is returned, holding both the errors and the successful activations.
        LFSavingsCardActivationModel activationModel = new LFSavingsCardActivationModel();

        // Add errors
        if(errors != null)
        {
            LFSavingsCardActivationModel.Error[] errorsArray = errors.toArray(new LFSavingsCardActivationModel.Error[errors.size()]);
            activationModel.setErrors(errorsArray);
        }

        // Now lets add all of the activations that succeeded
        if(mCouponList != null && CollectionUtils.isNotEmpty(mCouponList.mCouponIds))
        {
            List<String> offerIds = mCouponList.mCouponIds;
            if(CollectionUtils.isNotEmpty(errors))
            {
                for(LFSavingsCardActivationModel.Error activationError : errors)
                {
                    // Removes from the stored list itself, so the ids stay changed for any later
                    // read; List.remove drops only the first match, and an id that was never sent
                    // changes nothing.
                    offerIds.remove(activationError.getOfferId());
                }
            }

            // Example: sent [A, B, C] with an error for B gives activations for A and C, in sent
            // order.
            LFSavingsCardActivationModel.Activation[] activations = new LFSavingsCardActivationModel.Activation[offerIds.size()];
            for(int i = 0; i < offerIds.size(); ++i)
            {
                LFSavingsCardActivationModel.Activation offerActivation = new LFSavingsCardActivationModel.Activation();
                offerActivation.setOfferId(offerIds.get(i));
                activations[i] = offerActivation;
            }

            activationModel.setActivations(activations);
        }

        activationModels.add(activationModel);

        return activationModels;
    }

    protected List<LFSavingsCardActivationModel.Error> readErrorCoupons(XmlPullParser parser, LFError errorOut) throws IOException, XmlPullParserException, LFLoader.LFLoaderException
    {
        // Collects one Error per CardErrorCouponEntity child in document order; other children go
        // to skip and the loop ends at the first end tag at this level.
        List<LFSavingsCardActivationModel.Error> activationErrors = new ArrayList<>();
        while (true)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals(RESPONSE_TAG_CARD_ERROR_COUPON_ENTITY))
                {
                    LFSavingsCardActivationModel.Error cardError = readCardErrorCouponEntity(parser, errorOut);
                    activationErrors.add(cardError);
                }
                else
                {
                    skip(parser);
                }
            }
        }

        return activationErrors;
    }


    protected LFSavingsCardActivationModel.Error readCardErrorCouponEntity(XmlPullParser parser, LFError errorOut) throws IOException, XmlPullParserException, LFLoader.LFLoaderException
    {
        // Fields come from CouponID and ErrorMsg children in any order; a missing child leaves
        // that field unset and unknown children are skipped.
        LFSavingsCardActivationModel.Error cardError = new LFSavingsCardActivationModel.Error();

        while (true)
        {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                String name = parser.getName();
                if (name.equals(RESPONSE_TAG_COUPON_ID))
                {
                    String offerId = readText(parser);
                    cardError.setOfferId(offerId);
                }
                else if (name.equals(RESPONSE_TAG_ERROR_MSG))
                {
                    String errorMessage = readText(parser);
                    cardError.setReason(errorMessage);
                }
                else
                {
                    skip(parser);
                }
            }
        }

        return cardError;
   }

    protected String getPartnerToken()
    {
        // These protected getters read configuration on each call, so a subclass can override the
        // values sent.
        return mConfigurationManager.getLoyaltyCardPartnerToken();
    }

    protected String getPid()
    {
        return mConfigurationManager.getWebServicePid();
    }

    protected String getNid()
    {
        return mConfigurationManager.getWebServiceNid();
    }
}
