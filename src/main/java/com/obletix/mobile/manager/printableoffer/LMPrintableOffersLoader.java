/*
 * Loads offers through the shared CPR offers loader and turns each parsed offer into a printable
 * offer model. The federator uses two instances of this loader, one for the national scope and one
 * for the geo-targeted scope.
 */
package com.obletix.mobile.manager.printableoffer;

import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCPROfferJSONBinding;
import com.obletix.mobile.manager.shared.loader.LMCPROffersLoader;

public class LMPrintableOffersLoader extends LMCPROffersLoader<LFPrintableOfferModel> {

    public LMPrintableOffersLoader(LMConfigurationManager configManager,
                                  LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super(configManager, deviceManager, applicationManager);
    }

    @Override
    protected LFPrintableOfferModel getCouponModel(LMCPROfferJSONBinding cprOfferJsonBinding,
            LMCPROffersJSONBinding allCprOffersJsonBinding) {
        // A fresh model is created per offer and filled only with the common fields the base
        // helper copies from the per-offer and whole-response bindings.
        LFPrintableOfferModel printableOfferModel = new LFPrintableOfferModel();
        setCommonCPROffersBindingsToBaseOfferModel(printableOfferModel, cprOfferJsonBinding, allCprOffersJsonBinding);
        return printableOfferModel;
    }
}
