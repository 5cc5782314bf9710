/*
 * Builds the request for deleting a savings card from a user account. When the shared loader
 * helper needs a loader, createLoader makes a fresh LMSavingsCardDeleteCardLoader from the three
 * managers held here. formLoaderRequest then reads the loader's context, which the caller must
 * have set as a LoaderContext holding both the account and the card, and passes both to the
 * loader's formRequest. If no context was set, no request is formed.
 */
package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.shared.loader.LMLoaderHelper;

public class LMSavingsCardDeleteCardLoaderHelper extends LMLoaderHelper {

    /**
     * Kept only so that createLoader can hand these managers to each new loader; the network queue
     * and callbacks go to the superclass instead.
     */
    private final LMConfigurationManager mConfigurationManager;
    private final LMDeviceManager mDeviceManager;
    private final LMApplicationManager mApplicationManager;

    public LMSavingsCardDeleteCardLoaderHelper(LMNetQueueManager netQueueManager, LMLoaderHelper.Callbacks callbacks,
                                               LMConfigurationManager configurationManager, LMDeviceManager deviceManager,
                                               LMApplicationManager applicationManager) {
        super(netQueueManager, callbacks);
        mConfigurationManager = configurationManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
    }

    protected LFLoader createLoader() {
        return new LMSavingsCardDeleteCardLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
    }

    protected boolean formLoaderRequest() {
        // The cast assumes the caller stored a LoaderContext; any other context type throws
        // ClassCastException here.
        final LoaderContext loaderContext = (LoaderContext) mLoader.getLoaderContext();

        // A missing context short-circuits to false, so formRequest is never called with a null
        // account or card taken from an absent context.
        return (loaderContext != null) &&
                ((LMSavingsCardDeleteCardLoader) mLoader).formRequest(loaderContext.getUserAccount(),
                        loaderContext.getSavingsCard());
    }

    /**
     * Pairs the account and the card that one delete request needs. Both fields start as null and
     * are only ever set through the setters.
     */
    public static class LoaderContext {

        private LFSavingsCardModel mSavingsCard;
        private LFUserAccountModel mUserAccount;

        public LFUserAccountModel getUserAccount() {
            return (mUserAccount);
        }

        public void setUserAccount(LFUserAccountModel userAccount) {
            mUserAccount = userAccount;
        }

        public LFSavingsCardModel getSavingsCard() {
            return (mSavingsCard);
        }

        public void setSavingsCard(LFSavingsCardModel savingsCard) {
            mSavingsCard = savingsCard;
        }

    }

}
