package com.obletix.mobile.manager.printableoffer;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import com.obletix.mobile.foundation.util.LFValidate;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCPRLoader;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specialized loader for emailing a set of printable offers to the user through the CPR engine.
 */
public class LMCPRSendOffersByEmailLoader extends LMCPRLoader<Boolean> {

    /**
     * Returned when the email address specified to the CPR route is invalid.
     */
    public static final int RESPONSE_INVALID_EMAIL_ADDRESS = 1;

    /**
     * Returned when the coupon ids sent to the CPR route is invalid.
     */
    public static final int RESPONSE_BAD_COUPON_ID = 2;

    /**
     * Returned when the request is malformed or something else is wrong.
     */
    public static final int RESPONSE_BAD_REQUEST = 3;

    /**
     * Constant path for the url for the email offers route.
     */
    protected static final String URL_REMAINING_PATH = "/email_offer";

    //region Error strings

    /**
     * Error string to return when the email address is malformed.
     */
    private static final String INVALID_EMAIL_ADDRESS_MESSAGE = "Invalid email address";

    /**
     * Error string to return when the coupon ids passed to the route is bad.
     */
    private static final String BAD_COUPON_ID_MESSAGE = "Bad coupon id";

    /**
     * This is a catch all string to return when something else is wrong with the request.
     */
    private static final String BAD_REQUEST_MESSAGE = "Bad request";

    /**
     * Success message returned when all goes well.
     */
    private static final String SENT_OFFER_LINK_MESSAGE = "Sent offer link";

    //endregion

    //region Parameter names

    /**
     * Parameter for the email address to email the offer to.
     */
    protected static final String PARAM_EMAIL = "email";

    /**
     * Parameter for the list of coupons that you want mailed to the user.
     */
    protected static final String PARAM_COUPONS = "coupons";

    /**
     * Parameters for the parameters.
     * NOTE: This parameter is not currently added to the requests.
     */
    protected static final String PARAM_PARAMS = "params";

    //endregion

    /**
     * @param configManager         See {@link com.obletix.mobile.manager.LMBaseManager}
     * @param deviceManager         See {@link com.obletix.mobile.manager.LMBaseManager}
     * @param applicationManager    See {@link com.obletix.mobile.manager.LMBaseManager}
     */
    public LMCPRSendOffersByEmailLoader(
            final LMConfigurationManager configManager,
            final LMDeviceManager deviceManager,
            final LMApplicationManager applicationManager) {
        // The response body is parsed into this model, and postProcessData checks for exactly this
        // type.
        super(LMCPRSendOffersResponseModel.class,
                configManager,
                deviceManager,
                applicationManager);
    }

    /**
     * Form a request to email the given set of offers to the given email address.
     *
     * @param offers        The set of offers to email.
     * @param email         The email address to send the offers to.
     * @return              true if the request was successfully formed, false otherwise.
     */
    public boolean formSendOffersRequest(
            final List<LFPrintableOfferModel> offers,
            final String email) {

        // A null or empty list throws here instead of returning false, so callers must check
        // first, as emailOffers does.
        Validate.notEmpty(offers);
        LFValidate.isEmail(email);

        // Load the query parameters
        final Map<String, String> queryParams = new HashMap<>();
        queryParams.put(PARAM_EMAIL, email);
        // Offer ids are joined with commas. For example, ids 12, 34 and 56 become "12,34,56".
        queryParams.put(PARAM_COUPONS, TextUtils.join(",", LFOfferUtils.getOfferIds(offers)));

        // Sent as a POST to the "offers" route with the /email_offer path.
        return formCPRRequest(
                "offers",
                URL_REMAINING_PATH,
                queryParams,
                null,
                null,
                "POST");
    }

    @Override
    protected Object readFromServer(final InputStream iStream)
            throws Exception {

        // A null stream fails immediately instead of producing an empty body.
        Validate.notNull(iStream, "<mIStream> must be non-null");

        // NOTE: We read the stream into an in-memory storage location.
        // Depending on the size of the data, this may not be an appropriate
        // approach in the future and it may be necessary to revisit this for memory
        // improvements.
        final byte[] buffer = new byte[512];
        // The whole response body is held in memory, read in 512-byte chunks.
        final ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream(512);
        int count;
        while (true) {
            count = iStream.read(buffer);
            if (-1 == count) {
                break;
            } else {
                // Only count bytes are copied because a read may fill the buffer partly. A final
                // read of 100 bytes appends 100, not 512.
                dataBuffer.write(buffer, 0, count);
            }
        }

        // Since we read the input stream, need to reset it
        final byte[] data = dataBuffer.toByteArray();
        // The drained stream cannot be read again. The parent therefore parses a fresh stream over
        // the copied bytes, starting from the first byte.
        final ByteArrayInputStream dataRead = new ByteArrayInputStream(data);

        // Hand off to parent class for further handling
        return super.readFromServer(dataRead);
    }

    @Override
    protected Boolean postProcessData(
            final Object object,
            final LFError errorOut)
            throws Exception {

        Boolean success;

        // Check model object
        if (object != null && object instanceof LMCPRSendOffersResponseModel) {

            final LMCPRSendOffersResponseModel response = (LMCPRSendOffersResponseModel) object;

            // Success needs both a 2xx status and the "Sent offer link" message, compared ignoring
            // case. A 2xx status with any other message is not a success.
            if (mResponse.getResponseCode() >= 200 && mResponse.getResponseCode() <= 299
                    && SENT_OFFER_LINK_MESSAGE.equalsIgnoreCase(response.message)) {
                success = true;
            } else {
                // Null marks a failure reported by the server. The payload is set only for a 4xx
                // status with one of the three known messages, and is otherwise left unset.
                success = null;
                if (mResponse.getResponseCode() >= 400 && mResponse.getResponseCode() <= 499) {
                    if (INVALID_EMAIL_ADDRESS_MESSAGE.equalsIgnoreCase(response.message)) {
                        errorOut.setPayload(RESPONSE_INVALID_EMAIL_ADDRESS);
                    } else if (BAD_COUPON_ID_MESSAGE.equalsIgnoreCase(response.message)) {
                        errorOut.setPayload(RESPONSE_BAD_COUPON_ID);
                    } else if (BAD_REQUEST_MESSAGE.equalsIgnoreCase(response.message)) {
                        errorOut.setPayload(RESPONSE_BAD_REQUEST);
                    }
                }
            }
        } else {
            // A missing or wrong-typed response is the only path that returns false rather than
            // null.
            LFLog.assertFail(
                    "LFPrintableOffers",
                    "Should have a response from server!");
            success = false;
        }

        // Must explicitly indicate null/false/true on return.
        return success;
    }

    //region JSON parsing classes

    /**
     * Model object for parsing the result from the CPR email offer request.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class LMCPRSendOffersResponseModel {

        /**
         * Message returned in the response.
         */
        @JsonProperty("message")
        public String message;
    }

    //endregion
}
