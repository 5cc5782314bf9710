/*
 * Fetches offers through LMCPROffersLoader and turns the response into local offer models.
 * getCouponModel keeps only bindings of one type and copies the common fields onto a new
 * LFLocalOfferModel. postProcessData treats any response that carries an information block as an
 * error. In that case it puts into the error payload whether the message reported an unknown zip
 * code, which LMLocalOfferManager later maps.
 */
package com.obletix.mobile.manager.localoffer;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCPROfferJSONBinding;
import com.obletix.mobile.manager.shared.loader.LMCPROffersLoader;

import java.util.List;

public class LMLocalOffersLoader extends LMCPROffersLoader<LFLocalOfferModel> {

    /**
     * Compared exactly, case included, with the message in the response's information block.
     */
    public static final String CPR_ERROR_MESSAGE_ZIPCODE_NOT_FOUND = "Zipcode not found";

    /**
     * Set as the LFError payload by postProcessData and read by
     * LMLocalOfferManager.mapLocalOffersLoaderError.
     */
    public static enum LMLocalOffersLoaderError {
        UNKNOWN,
        INVALID_ZIPCODE,
    }


    public LMLocalOffersLoader(LMConfigurationManager configurationManager,
                               LMDeviceManager deviceManager,
                               LMApplicationManager applicationManager) {
        super(configurationManager,
                deviceManager,
                applicationManager);
    }

    //////////////////////////////////
    // LMCPROffersLoader Methods
    //////////////////////////////////

    @Override
    protected LFLocalOfferModel getCouponModel(LMCPROfferJSONBinding cprOfferJsonBinding, LMCPROffersLoader.LMCPROffersJSONBinding allCprOffersJsonBinding) {
        // Null is returned for any other type.
        LFLocalOfferModel model = null;
        // Only offers of type 23 are turned into local offer models
        if(cprOfferJsonBinding.mType == 23) {
            model = new LFLocalOfferModel();
            setCommonCPROffersBindingsToBaseOfferModel(model, cprOfferJsonBinding, allCprOffersJsonBinding);
        }
        return model;
    }

    @Override
    protected List<LFLocalOfferModel> postProcessData(Object out, LFError errorOut) throws LFLoader.LFLoaderException {
        List<LFLocalOfferModel> cprOffersJsonBinding = null;

        // A response that is not this binding gives null and leaves errorOut untouched.
        if(out instanceof LMCPROffersLoader.LMCPROffersJSONBinding) {
            LMCPROffersLoader.LMCPROffersJSONBinding offersResponseModel = (LMCPROffersLoader.LMCPROffersJSONBinding) out;
            // When an information block is present, no offers are parsed: errorOut gets the
            // payload and the method returns null.
            if (offersResponseModel.mInformation != null) {
                LMLocalOffersLoaderError errorType = LMLocalOffersLoaderError.UNKNOWN;

                if (CPR_ERROR_MESSAGE_ZIPCODE_NOT_FOUND.equals(offersResponseModel.mInformation.mMessage)) {
                    errorType = LMLocalOffersLoaderError.INVALID_ZIPCODE;
                }

                errorOut.setPayload(errorType);
            } else {
                // Otherwise the base class parses the offers.
                cprOffersJsonBinding = super.postProcessData(out, errorOut);
            }
        }
        return cprOffersJsonBinding;
    }

}
