package com.obletix.mobile.manager.savingscard.federator;

import android.util.SparseArray;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFMapUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.foundation.util.apache.MapUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardGetCardInfoLoader;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardGetCouponsInCardNumberLoader;
import com.obletix.mobile.manager.shared.federation.LMDynamicParallelLoaderFederationUnit;
import com.obletix.mobile.manager.shared.federation.LMFederationUnit;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederation;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederationUnit;
import com.obletix.mobile.manager.shared.federation.LMParallelLoaderFederationUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the user's cards, then fires one coupons-in-card request per card in parallel. Each card
 * is returned with its activated offers attached.
 */
public class LMSavingsCardLoadActivatedOffersForAllCardsFederator implements LMLoaderFederation.LMFederationListener, LMLoaderFederationUnit.LMLoaderFederationCallback, LMDynamicParallelLoaderFederationUnit.Callback {

    public static class FederationInput {

        private LFUserAccountModel mUserAccount;

        /**
         * The account is not validated here; loadActivatedOffersForAllCards checks it before
         * building this input.
         */
        public FederationInput(final LFUserAccountModel userAccount){
            mUserAccount = userAccount;
        }

        public LFUserAccountModel getUserAccount() {
            return mUserAccount;
        }

    }

    public static interface Listener {

        void onFederatorFailure(LFError error, Object federationInput);

        void onFederatorSuccess(List<LFSavingsCardModel> savingsCardModel, Object federationInput);

    }
    protected static final int FEDERATION_UNIT_TAG_GET_USER_CARDS = 10;
    protected static final int FEDERATION_UNIT_TAG_GET_COUPONS_IN_CARD_NUMBER = 20;
    /**
     * Base tag for the per-card loaders. createParallelLoaders counts up from it, one tag per
     * card.
     */
    protected static final int FEDERATION_TAG_BASE_LOAD_ACTIVATED_OFFERS = 30;

    private LMConfigurationManager mConfigurationManager;
    private LMNetQueueManager mNetQueueManager;
    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicationManager;

    protected LMLoaderFederation mFederation;
    /**
     * Maps each per-card loader tag to its card. It is rebuilt on every createParallelLoaders call
     * and read in onFederationComplete to attach offers to the right card.
     */
    protected SparseArray<LFSavingsCardModel> mSavingsCardLoaderTagList;
    protected Listener mListener;

    public LMSavingsCardLoadActivatedOffersForAllCardsFederator(final Listener listener,
                                               final LMConfigurationManager configurationManager,
                                               final LMNetQueueManager netQueueManager,
                                               final LMDeviceManager deviceManager,
                                               final LMApplicationManager applicationManager) {
        Validate.notNull(configurationManager);
        Validate.notNull(netQueueManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);

        mListener = listener;
        mConfigurationManager = configurationManager;
        mNetQueueManager = netQueueManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
    }

    public boolean loadActivatedOffersForAllCards(LFUserAccountModel userAccount) {
        Validate.notNull(userAccount);

        // Create loader for getting the userCards, this will be the first federation unit
        // Create our federation units
        List<LMFederationUnit> federationUnits = new ArrayList<LMFederationUnit>();

        // First federation unit will get all the user cards. So, we can then fire
        // off separate requests, in parallel, to get the activated offers for each separate card
        LMSavingsCardGetCardInfoLoader loader = new LMSavingsCardGetCardInfoLoader(
                mConfigurationManager,
                mDeviceManager,
                mApplicationManager
        );

        LMLoaderFederationUnit getCardInfoUnit = new LMLoaderFederationUnit(
                loader,
                FEDERATION_UNIT_TAG_GET_USER_CARDS,
                this);
        federationUnits.add(getCardInfoUnit);

        // Our second federation unit will get the activated offers for all the
        // savings cards. So, we can then add the activated offers to the corresponding
        // savings card and return the full model to the listener
        // NOTE: Our loader context required to create them has to be obtained from the federationUnits
        // NOTE: We need a new type of federation unit to support launching a massive list of loaders
        // where the list of loaders is unknown at time of creation, and is dynamically known only after
        // the first federation unit is completed...
        LMDynamicParallelLoaderFederationUnit getCouponsInCardNumberUnit =
                new LMDynamicParallelLoaderFederationUnit(
                        FEDERATION_UNIT_TAG_GET_COUPONS_IN_CARD_NUMBER,
                        FEDERATION_TAG_BASE_LOAD_ACTIVATED_OFFERS,
                        this
                );
        // The dynamic unit must come after the user-cards unit, because its loaders are created
        // from that unit's result and the federation is sequential.
        federationUnits.add(getCouponsInCardNumberUnit);

        // Create our federation
        mFederation = createFederation(federationUnits, mNetQueueManager);
        mFederation.setFederationListener(this);

        // Execute
        return mFederation.execute(new FederationInput(userAccount));

    }

    public void cancelLoadActivatedOffersForAllCards() {
        if (mFederation != null) {
            mFederation.cancelFederation();
        }
    }

    /**
     * False before the first load and after it completes.
     */
    public boolean isLoadingActivatedOffersForAllCards() {
        return mFederation != null
                && !mFederation.isDone();
    }

    @Override
    public void onFederationComplete(LMLoaderFederation federation, Map<Integer, LMFederationUnit> federationUnitResults) {
        Validate.notNull(federation);
        // The input is forwarded to the listener on every path, so it must be present.
        Validate.notNull(federation.getFederationInput());
        Validate.notNull(federationUnitResults);

        // Check for an error here (if the user cards federation unit has failed with an error)
        LMFederationUnit userCardsFederationUnit =
                federationUnitResults.get(FEDERATION_UNIT_TAG_GET_USER_CARDS);

        // A failed user-cards unit is reported with its error. A missing unit falls through and is
        // treated as having no cards.
        if (userCardsFederationUnit != null && !userCardsFederationUnit.isSuccessful() ) {
            // If we have an error, there is no data to process here
            if (mListener != null) {
                mListener.onFederatorFailure(
                        userCardsFederationUnit == null ? null : userCardsFederationUnit.getError(),
                        federation.getFederationInput());
            }
        } else {
            List<LFSavingsCardModel> savingsCardModels =
                    userCardsFederationUnit == null ? null : (List<LFSavingsCardModel>) userCardsFederationUnit.getResult();

            // Check if the list is empty
            if (CollectionUtils.isEmpty(savingsCardModels)) {
                if (mListener != null) {
                    mListener.onFederatorSuccess(new ArrayList<LFSavingsCardModel>(), federation.getFederationInput());
                }
            } else {
                // Try to retrieve our second federation unit payload
                LMFederationUnit couponsInCardNumberFederationUnit =
                        federationUnitResults.get(FEDERATION_UNIT_TAG_GET_COUPONS_IN_CARD_NUMBER);

                // Check for an error on the second federation unit
                if (couponsInCardNumberFederationUnit == null || !couponsInCardNumberFederationUnit.isSuccessful()) {
                    if (mListener != null) {
                        mListener.onFederatorFailure(
                                couponsInCardNumberFederationUnit == null ? null : couponsInCardNumberFederationUnit.getError(),
                                federation.getFederationInput()
                        );
                    }
                } else  {
                    // Process the results and provide the full model back to the listener to use
                    List<LFSavingsCardModel> savingsCards = new ArrayList<LFSavingsCardModel>();
                    Map<Integer, LMParallelLoaderFederationUnit.LoaderUnit> results = LFMapUtils.cast(
                            couponsInCardNumberFederationUnit == null ? null : (Map) couponsInCardNumberFederationUnit.getResult()
                    );

                    // Result order follows the iteration of the results map, not necessarily the
                    // order of the user-cards list.
                    if (!MapUtils.isEmpty(results)) {
                        for(Integer tag: results.keySet()) {
                            // A failed per-card loader fails the whole load, with its error.
                            List<LFSavingsCardOfferModel> offers = new ArrayList<LFSavingsCardOfferModel>();
                            LMParallelLoaderFederationUnit.LoaderUnit loaderUnit = results.get(tag);
                            if (loaderUnit.isSuccessful()) {
                                offers = LFCollectionUtils.cast(
                                        (List) loaderUnit.getResult()
                                );
                                // Update as being on card (default restriction status for this loader call)
                                for (LFSavingsCardOfferModel offer : offers) {
                                    // Every offer from this loader is on the card, so the
                                    // restriction is set here rather than read from the response.
                                    offer.setRestrictions(LFSavingsCardOfferModel.Restrictions.ON_CARD);
                                }
                            } else {
                                if (mListener != null) {
                                    mListener.onFederatorFailure(loaderUnit.getError(), federation.getFederationInput());
                                }
                                return;
                            }
                            // Attach the offers to the card
                            LFSavingsCardModel savingsCard = mSavingsCardLoaderTagList.get(tag);
                            savingsCard.setOffers(offers);

                            // Add model to result set
                            savingsCards.add(savingsCard);
                        }
                    }

                    // Notify the listener, if any
                    if (mListener != null) {
                        mListener.onFederatorSuccess(LFCollectionUtils.cast(savingsCards), federation.getFederationInput());
                    }
                }
            }

        }
    }


    @Override
    public boolean prepareLoader(final LFLoader loader, int federationTag, Object federationInput, final Map<Integer, LMFederationUnit> federationUnitResults) {
        boolean result = false;

        Validate.notNull(loader);
        Validate.notNull(federationInput);

        switch (federationTag) {
            // Get the user cards which then can be used to pass
            // in to the corresponding list of offers for each card
            case FEDERATION_UNIT_TAG_GET_USER_CARDS:
                LFUserAccountModel userAccount = ((FederationInput) federationInput).getUserAccount();
                result = ((LMSavingsCardGetCardInfoLoader) loader).formRequest(userAccount);
                break;

            // The parallel loaders of this unit are prepared in prepareParallelLoader
            case FEDERATION_UNIT_TAG_GET_COUPONS_IN_CARD_NUMBER:
                result = true;

        }
        return result;
    }

    @Override
    public List<LMParallelLoaderFederationUnit.LoaderUnit>  createParallelLoaders(
            final Object input,
            final Map<Integer, LMFederationUnit> federationUnitResults,
            int loaderBaseTag
    ) {
        // The user-cards unit has already run by now, since this unit follows it in the sequential
        // federation.
        Validate.notNull(federationUnitResults);
        List<LMParallelLoaderFederationUnit.LoaderUnit> loaderUnits = new ArrayList<LMParallelLoaderFederationUnit.LoaderUnit>();

        // Get the corresponding result from the federation unit method
        LMFederationUnit federationUnit = federationUnitResults.get(FEDERATION_UNIT_TAG_GET_USER_CARDS);

        // Cast the result here as a list of savings cards
        List<LFSavingsCardModel> userCards = LFCollectionUtils.cast(
                (List) federationUnit.getResult()
        );

        // Now we have the list of user cards, we need to fire off
        // parallel loaders to return the activated offers for each of the individual cards
        // and join them together (after each returns) so that we have
        // a list of savings cards where each contains the offers that have been activated for this
        // individual user
        mSavingsCardLoaderTagList = new SparseArray<LFSavingsCardModel>();
        // Tags start at loaderBaseTag and rise by one per card. With base 30 and three cards, the
        // loaders get 30, 31 and 32.
        int loaderTag = loaderBaseTag;
        for (LFSavingsCardModel card : userCards) {
            LMSavingsCardGetCouponsInCardNumberLoader loader =
                    new LMSavingsCardGetCouponsInCardNumberLoader(
                            mConfigurationManager,
                            mDeviceManager,
                            mApplicationManager
                    );
            // The card is stored as loader context so prepareParallelLoader can read it back
            // without another lookup.
            loader.setLoaderContext(card);

            // Keep track of the current loader tag here so that we can reference it during
            // the processing stage for all the results
            mSavingsCardLoaderTagList.put(loaderTag, card);

            // Add loader unit to list
            LMParallelLoaderFederationUnit.LoaderUnit loaderUnit =
                    new LMParallelLoaderFederationUnit.LoaderUnit(
                            loader,
                            loaderTag++
                    );
            loaderUnits.add(loaderUnit);
        }
        return loaderUnits;
    }

    @Override
    public boolean prepareParallelLoader(
            int federationUnitTag,
            LFLoader loader,
            int loaderTag,
            Object federationInput,
            Map<Integer, LMFederationUnit> federationUnitResults
    ) {
        Validate.notNull(loader);

        // The context is the card set in createParallelLoaders.
        LFSavingsCardModel savingsCard = (LFSavingsCardModel) loader.getLoaderContext();
        return ((LMSavingsCardGetCouponsInCardNumberLoader) loader).formRequest(
                savingsCard
        );
    }

    /**
     * Sequential, so the dynamic unit only runs after the user-cards unit has finished.
     */
    protected LMLoaderFederation createFederation(List<LMFederationUnit> federationUnits, LMNetQueueManager netQueueManager) {
        return LMLoaderFederation.createSequentialFederation(federationUnits, netQueueManager);
    }

}
