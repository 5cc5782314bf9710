package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardActivationModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.savingscard.binding.LMSavingsCardActivateOfferJSONBinding;
import com.obletix.mobile.manager.shared.loader.LMCPRLoader;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CPR loader for activating savings card offers for a user
 */
public class LMSavingsCardActivateOffersCPRLoader extends LMCPRLoader<LFSavingsCardActivationModel> {

    /**
     * param/payload key that represents the activation list
     */
    private static final String PAYLOAD_KEY_USER_ACTIVATIONS = "user_activations";
    /**
     * param/payload key that represents the user_token string
     */
    private static final String PAYLOAD_KEY_USER_TOKEN = "user_token";
    /**
     * param/payload key that represents the coupon_id integer
     */
    private static final String PAYLOAD_KEY_COUPON_ID = "coupon_id";
    /**
     * param/payload key that represents the activation_date string
     */
    private static final String PAYLOAD_KEY_ACTIVATION_DATE = "activation_date";
    /**
     * "activations" service
     */
    private static final String CPR_SERVICE_ACTIVATIONS = "activations";
    /**
     * activation type passed along with the service in formRequest
     */
    private static final String CPR_ACTIVATION_TYPE_DIGITAL = "/digital";
    /**
     * Accept header key
     */
    private static final String HEADER_KEY_ACCEPT = "Accept";
    /**
     * Content-Type header key
     */
    private static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
    /**
     * JSON media type header value
     */
    private static final String HEADER_VALUE_APPLICATION_JSON = "application/json";

    /**
     * Constructor
     *
     * @param configurationManager The configuration manager
     * @param deviceManager The device manager
     * @param applicationManager The application manager
     */
    public LMSavingsCardActivateOffersCPRLoader(LMConfigurationManager configurationManager,
                                                LMDeviceManager deviceManager,
                                                LMApplicationManager applicationManager) {
        // postProcessData accepts only this binding type as its data, so the class passed here and
        // the instanceof check there must change together.
        super(LMSavingsCardActivateOfferJSONBinding.class, configurationManager, deviceManager, applicationManager);
    }

    /**
     * Form the HTTP request to activate the given coupons for the user
     *
     * @param coupons The coupons to activate
     * @param userAccount The user's account
     * @return true if populating the request succeeded, false otherwise
     */
    public boolean formRequest(Set<LFSavingsCardOfferModel> coupons,
                               LFUserAccountModel userAccount) {

        // Null input leaves the request unformed and returns false instead of throwing. An empty
        // set is not rejected; it sends an empty activation list.
        if (coupons == null || userAccount == null) {
            return false;
        }

        // A null hashed token also aborts with false, before any payload is built.
        final String userToken = getHashedUserToken(userAccount);

        if (userToken == null) {
            return false;
        }

        // The timestamp is taken once, before the loop, so every activation in one request carries
        // the same activation date.
        final String dateTime = getUTCDateTimeString(System.currentTimeMillis());
        final List<Map> activations = new ArrayList<Map>();

        // Coupons come from a Set, so offers the model considers equal are sent once. List order
        // follows the set's iteration order.
        for (LFSavingsCardOfferModel coupon : coupons) {
            final Map<String, Object> activation
                = new HashMap<String, Object>();
            activation.put(PAYLOAD_KEY_COUPON_ID, coupon.getOfferId());
            activation.put(PAYLOAD_KEY_ACTIVATION_DATE, dateTime);
            activations.add(activation);
        }

        final Map<String, Object> payload = new HashMap<String, Object>();
        payload.put(PAYLOAD_KEY_USER_TOKEN, userToken);
        payload.put(PAYLOAD_KEY_USER_ACTIVATIONS, activations);

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put(HEADER_KEY_ACCEPT, HEADER_VALUE_APPLICATION_JSON);
        headers.put(HEADER_KEY_CONTENT_TYPE, HEADER_VALUE_APPLICATION_JSON);

        // The activations service with the "/digital" type, sent as POST. Both headers say JSON
        // because the body is the JSON form of the payload map.
        return formCPRRequest(CPR_SERVICE_ACTIVATIONS, CPR_ACTIVATION_TYPE_DIGITAL,
                null, headers, LFJsonUtils.toJSON(payload), "POST");
    }

    /**
     * Checks return type and response code on success
     *
     * @param data The data  to process
     * @param errorOut Other errors (optional)
     * @return process data
     */
    @Override
    protected LFSavingsCardActivationModel postProcessData(Object data, LFError errorOut)
            throws LFLoader.LFLoaderException {

        // Any status other than 200 fails here, before the body is looked at, even if it parsed.
        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        }

        if (data == null || !(data instanceof LMSavingsCardActivateOfferJSONBinding)) {
            throw new IllegalStateException("Invalid type returned from network operation");
        }

        final LMSavingsCardActivateOfferJSONBinding binding
            = (LMSavingsCardActivateOfferJSONBinding) data;

        // An information block counts as failure, and its message becomes the exception text. Any
        // activations or errors in the same response are then discarded.
        if (binding.mInformation != null) {
            throw new IllegalArgumentException(binding.mInformation.mMessage);
        }

        final LFSavingsCardActivationModel model
            = new LFSavingsCardActivationModel();

        // A null or empty array leaves setActivations uncalled rather than setting an empty array.
        if (binding.mActivations != null && binding.mActivations.length > 0) {
            final LFSavingsCardActivationModel.Activation[] activations
                = new LFSavingsCardActivationModel.Activation[binding.mActivations.length];

            // Entries are copied index by index, so the model keeps the response order.
            for (int i = 0; i < binding.mActivations.length; i++) {
                final LFSavingsCardActivationModel.Activation
                    activation = new LFSavingsCardActivationModel.Activation();
                activation.setOfferId(binding.mActivations[i].mCouponId);
                activation.setSerialNumber(binding.mActivations[i].mSerialNumber);
                activation.setOfferGS1(binding.mActivations[i].mOfferGS1);
                activations[i] = activation;
            }

            model.setActivations(activations);
        }

        // Errors are read independently of activations, so one model can report some offers
        // activated and others rejected.
        if (binding.mErrors != null && binding.mErrors.length > 0) {
            final LFSavingsCardActivationModel.Error[] errors
                = new LFSavingsCardActivationModel.Error[binding.mErrors.length];

            for (int i = 0; i < binding.mErrors.length; i++) {
                final LFSavingsCardActivationModel.Error
                    error = new LFSavingsCardActivationModel.Error();
                error.setOfferId(binding.mErrors[i].mCouponId);
                error.setReason(binding.mErrors[i].mReason);
                errors[i] = error;
            }

            model.setErrors(errors);
        }

        return model;
    }
}
