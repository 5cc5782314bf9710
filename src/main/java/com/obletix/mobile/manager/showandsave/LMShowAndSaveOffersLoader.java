/*
 * Fetches the Show and Save offer list over HTTP and turns the JSON response into offer models.
 * Call formRequest first: it joins a configured base URL with a fixed path, adds CI headers built
 * from the device and application managers, and forms a GET request. postProcessData then checks
 * the HTTP status and maps each offer binding in the response onto a new model with its own
 * merchant.
 */
package com.obletix.mobile.manager.showandsave;

import com.obletix.mobile.foundation.loader.LFJSONLoader;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.showandsave.LFShowAndSaveOfferModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIHTTPHeaders;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A loader to get all of the Show and Save Offers
 */
public class LMShowAndSaveOffersLoader extends LFJSONLoader<ArrayList<LFShowAndSaveOfferModel>> {

    /**
     * Appended as-is to the configured base URL, so a base ending in "/" yields a doubled slash
     * before "cc".
     */
    protected static final String OFFERS_OPERATION_PATH = "/cc/passbook.json";

    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicationManager;
    private LMConfigurationManager mConfigurationManager; ///< The configuration manager

    /**
     * Constructor for LMShowAndSaveOffersLoader
     *
     * @param deviceManager Used for populating CI headers
     * @param applicationManager Used for populating CI headers
     * @param configurationManager Used for grabbing required configuration values
     */
    public LMShowAndSaveOffersLoader(LMDeviceManager deviceManager, LMApplicationManager applicationManager, LMConfigurationManager configurationManager) {
        // postProcessData maps only data of this binding type and returns null for anything else.
        super(LMShowAndSaveResponseJSONBinding.class);

        // All three managers must be non-null; only the configuration manager check has no
        // message.
        Validate.notNull(configurationManager);
        Validate.notNull(deviceManager, "<deviceManager> must not be null!");
        Validate.notNull(applicationManager, "<applicationManager> must not be null!");

        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mConfigurationManager = configurationManager;
    }

    public boolean formRequest() {
        String offersUrl = mConfigurationManager.getStringValueForKey("servers.show.and.save.base.url");
        offersUrl = offersUrl + OFFERS_OPERATION_PATH;

        LMCIHTTPHeaders ciHttpHeaders = new LMCIHTTPHeaders(mDeviceManager, mApplicationManager);
        Map<String, String> headersMap = ciHttpHeaders.getCIHttpHeaderFields();

        // A null third argument sends no body; the result is whatever formRequestWithURL reports.
        return formRequestWithURL(offersUrl, headersMap, null, "GET");
    }

    @Override
    protected ArrayList<LFShowAndSaveOfferModel> postProcessData(final Object data, final LFError errorOut) throws LFLoader.LFLoaderException {

        // Any status other than 200, including other 2xx codes such as 204, throws before the data
        // is read.
        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        }
        ArrayList<LFShowAndSaveOfferModel> offerModels;

        if (data != null && data instanceof LMShowAndSaveResponseJSONBinding) {
            LMShowAndSaveResponseJSONBinding responseJSONBinding = (LMShowAndSaveResponseJSONBinding) data;
            List<LMShowAndSaveOfferJSONBinding> responseOffersList = responseJSONBinding.getOfferList();
            // A missing offer list gives an empty result rather than null, so null is returned
            // only for absent or unexpected data.
            if (responseOffersList == null) {
                responseOffersList = new ArrayList<>();
            }

            offerModels = new ArrayList<>(responseOffersList.size());
            for (LMShowAndSaveOfferJSONBinding responseOffer : responseOffersList) {
                LFShowAndSaveOfferModel offer = new LFShowAndSaveOfferModel();
                LFMerchantModel merchant = new LFMerchantModel();
                // Every merchant gets the fixed ID "0"; only the name and large image come from
                // the response, and the name later becomes the stored search text.
                merchant.setMerchantId("0");
                merchant.setMerchantName(responseOffer.getMerchantName());
                merchant.setImageUrlLarge(responseOffer.getMerchantImageUrlLarge());
                offer.setOfferId(responseOffer.getOfferId());
                offer.setSavingsSummary(responseOffer.getSummary());
                offer.setLongDescription(responseOffer.getDescription());
                offer.setExpirationDate(responseOffer.getExpirationDate());
                offer.setTitle(responseOffer.getTitle());
                offer.setMerchant(merchant);

                offerModels.add(offer);
            }
        }
        else {
            // Distinct from an empty list: callers can tell unusable data from a response with no
            // offers.
            offerModels = null;
        }
        return offerModels;
    }
}
