/*
 * Connects the merchant-list loader to the LMLoaderHelper flow. The constructor checks and keeps
 * the three managers, createLoader builds an LMSavingsCardLoadMerchantsLoader from them, and
 * formLoaderRequest asks that loader to build its request.
 */
package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.loader.LFLoader;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.shared.loader.LMLoaderHelper;

public class LMSavingsCardLoadMerchantsLoaderHelper extends LMLoaderHelper {

    private LMConfigurationManager mConfigurationManager;
    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicationManager;

    public LMSavingsCardLoadMerchantsLoaderHelper(
            final LMNetQueueManager netQueueManager,
            final LMLoaderHelper.Callbacks callbacks,
            final LMConfigurationManager configurationManager,
            final LMDeviceManager deviceManager,
            final LMApplicationManager applicationManager) {

        super(netQueueManager, callbacks);
        // Validate.notNull throws IllegalArgumentException for a null manager, so createLoader
        // never passes a null one on.
        Validate.notNull(configurationManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);

        mConfigurationManager = configurationManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
    }

    @Override
    protected LFLoader createLoader() {
        // Each call returns a new loader, so parse state such as the tag cache is not shared
        // between loaders.
        return new LMSavingsCardLoadMerchantsLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
    }

    @Override
    protected boolean formLoaderRequest() {
        // The cast requires mLoader to be a LMSavingsCardLoadMerchantsLoader; any other loader
        // type raises ClassCastException.
        return ((LMSavingsCardLoadMerchantsLoader) mLoader).formRequest();
    }
}
