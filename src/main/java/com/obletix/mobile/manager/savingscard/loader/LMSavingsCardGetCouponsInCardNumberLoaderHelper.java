/*
 * Connects the card-number coupon loader to the shared loader helper. The loader context is the
 * LFSavingsCardModel itself rather than a wrapper, and formLoaderRequest passes it straight to the
 * loader's formRequest. When no card is set as context, it returns false and no request is formed.
 */
package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.shared.loader.LMLoaderHelper;

/**
 * Typed with the loader class, yet formLoaderRequest still casts mLoader to that class before
 * calling formRequest.
 */
public class LMSavingsCardGetCouponsInCardNumberLoaderHelper extends LMLoaderHelper<LMSavingsCardGetCouponsInCardNumberLoader> {

    private final LMConfigurationManager mConfigurationManager;
    private final LMDeviceManager mDeviceManager;
    private final LMApplicationManager mApplicationManager;

    public LMSavingsCardGetCouponsInCardNumberLoaderHelper(LMNetQueueManager netQueueManager, LMLoaderHelper.Callbacks callbacks, LMConfigurationManager configurationManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        super(netQueueManager, callbacks);
        mConfigurationManager = configurationManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
    }

    protected LFLoader createLoader() {
        return new LMSavingsCardGetCouponsInCardNumberLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
    }

    protected boolean formLoaderRequest() {
        // Any context that is not an LFSavingsCardModel throws ClassCastException here.
        final LFSavingsCardModel savingsCard = (LFSavingsCardModel) mLoader.getLoaderContext();

        // The null check comes first, so a missing card returns false instead of reaching the
        // loader's Validate.notNull, which would throw.
        return (savingsCard != null) &&
                ((LMSavingsCardGetCouponsInCardNumberLoader) mLoader).formRequest(savingsCard);
    }

}
