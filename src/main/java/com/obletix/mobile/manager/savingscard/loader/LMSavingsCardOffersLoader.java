/*
 * Turns each offer from the shared CPR offers JSON into a savings-card offer model. The inherited
 * setCommonCPROffersBindingsToBaseOfferModel fills the base fields from both the single-offer and
 * all-offers bindings. The offer's store list becomes a set of merchant models.
 */
package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCPROfferJSONBinding;
import com.obletix.mobile.manager.shared.loader.LMCPROffersLoader;

import java.util.HashSet;
import java.util.Set;

public class LMSavingsCardOffersLoader extends LMCPROffersLoader<LFSavingsCardOfferModel> {

    public LMSavingsCardOffersLoader(final LMConfigurationManager configurationManager,
                                     final LMDeviceManager deviceManager,
                                     final LMApplicationManager applicationManager) {

        super(configurationManager, deviceManager, applicationManager);
    }

    @Override
    protected LFSavingsCardOfferModel getCouponModel(final LMCPROfferJSONBinding cprOfferJsonBinding,
                                                     final LMCPROffersJSONBinding allCprOffersJsonBinding) {

        final LFSavingsCardOfferModel savingsCardOfferModel = new LFSavingsCardOfferModel();
        setCommonCPROffersBindingsToBaseOfferModel(savingsCardOfferModel, cprOfferJsonBinding, allCprOffersJsonBinding);

        // When the binding has no stores, setMerchants is not called, so the offer keeps whatever
        // merchant set LFSavingsCardOfferModel starts with.
        if (cprOfferJsonBinding.mStores != null) {
            // A HashSet keeps one element per group that LFMerchantModel's equals and hashCode
            // treat as the same, and its iteration order need not follow the JSON order.
            final Set<LFMerchantModel> merchantModels = new HashSet<LFMerchantModel>();

            for (LMCPROfferJSONBinding.Store store : cprOfferJsonBinding.mStores) {
                final LFMerchantModel merchant = new LFMerchantModel();
                // Only the store ID is set; every other merchant field stays at its default.
                merchant.setMerchantId(store.mStoreId);
                merchantModels.add(merchant);
            }

            savingsCardOfferModel.setMerchants(merchantModels);
        }

        return savingsCardOfferModel;
    }
}
