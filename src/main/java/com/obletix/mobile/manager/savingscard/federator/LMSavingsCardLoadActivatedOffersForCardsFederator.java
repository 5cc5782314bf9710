/*
 * Loads the activated offers of a set of savings cards by giving each card its own coupons loader
 * and running all of them as one parallel federation. loadActivatedOffersForCards tags each loader
 * with a consecutive integer, stores the card as the loader's context, and records tag to card in
 * a map carried by the FederationInput. The federation calls prepareLoader for each unit to form
 * that card's request. It then calls onFederationComplete once, with every unit's result keyed by
 * tag. That method writes the loaded offers onto the caller's card objects and reports either the
 * list of cards or a single failure to the Listener.
 */
package com.obletix.mobile.manager.savingscard.federator;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardGetCouponsInCardNumberLoader;
import com.obletix.mobile.manager.shared.federation.LMFederationUnit;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederation;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederationUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Federator that loads the activated offers of several savings cards in parallel
 */
public class LMSavingsCardLoadActivatedOffersForCardsFederator implements LMLoaderFederation.LMFederationListener, LMLoaderFederationUnit.LMLoaderFederationCallback {

    /**
     * First tag handed out; each further card gets the next integer, so three cards use tags 10,
     * 11 and 12. These tags key both the unit results and the card map.
     */
    private static final int FEDERATION_TAG_BASE_LOAD_ACTIVATED_OFFERS = 10;

    /**
     * Federation of the most recent load, replaced on every call to loadActivatedOffersForCards,
     * so cancel and the loading check only see the latest one.
     */
    protected LMLoaderFederation mFederation;
    /**
     * May be null, in which case results are still computed but never reported; every callback
     * checks it.
     */
    protected Listener mListener;
    private LMConfigurationManager mConfigurationManager;
    private LMNetQueueManager mNetQueueManager;
    private LMDeviceManager mDevicManager;
    private LMApplicationManager mApplicationManger;

    /**
     * Every manager must be non-null or Validate throws IllegalArgumentException; only the
     * listener may be null.
     */
    public LMSavingsCardLoadActivatedOffersForCardsFederator(Listener listener, LMConfigurationManager configurationManager, LMNetQueueManager netQueueManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        Validate.notNull(configurationManager);
        Validate.notNull(netQueueManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);
        mListener = listener;
        mConfigurationManager = configurationManager;
        mNetQueueManager = netQueueManager;
        mDevicManager = deviceManager;
        mApplicationManger = applicationManager;
    }

    /**
     * Throws IllegalArgumentException for a null or empty card set or a null uuid; the user
     * account is only carried in the input and may be null. Returns whatever executing the
     * federation returns.
     */
    public boolean loadActivatedOffersForCards(Set<LFSavingsCardModel> savingsCards, UUID uuid, LFUserAccountModel userAccountModel) {
        Validate.notEmpty(savingsCards);
        Validate.notNull(uuid);
        Map<Integer, LFSavingsCardModel> savingsCardMap = new HashMap<>();
        List<LMFederationUnit> federationUnits = new ArrayList<>(savingsCards.size());

        int tag = FEDERATION_TAG_BASE_LOAD_ACTIVATED_OFFERS;
        for (LFSavingsCardModel card : savingsCards) {
            // A fresh loader per card, since each unit needs its own request and its own context.
            LMSavingsCardGetCouponsInCardNumberLoader loader = new LMSavingsCardGetCouponsInCardNumberLoader(mConfigurationManager, mDevicManager, mApplicationManger);
            // The card travels on the loader so prepareLoader can read it back without the tag
            // map.
            loader.setLoaderContext(card);
            LMFederationUnit federationUnit = new LMLoaderFederationUnit(loader, tag, this);
            federationUnits.add(federationUnit);
            // The tag used for the unit links its result back to this card in
            // onFederationComplete.
            savingsCardMap.put(tag, card);
            tag++;
        }

        mFederation = createFederation(federationUnits, mNetQueueManager);
        // The listener is set before execute so that completion is reported to this object.
        mFederation.setFederationListener(this);
        return mFederation.execute(new FederationInput(savingsCardMap, uuid, userAccountModel));
    }

    public void cancelLoadActivatedOffersForCards() {
        if (mFederation != null) {
            mFederation.cancelFederation();
        }
    }

    /**
     * False before any load has started, and false again once the latest federation reports done.
     */
    public boolean isLoadingActivatedOffersForCards() {
        return mFederation != null && !mFederation.isDone();
    }

    @Override
    public boolean prepareLoader(LFLoader loader, int federationTag, Object federationInput, Map<Integer, LMFederationUnit> federationUnitResults) {
        boolean successful;

        Validate.notNull(loader);

        // This cast depends on loadActivatedOffersForCards having set the card as the loader's
        // context.
        LFSavingsCardModel savingsCard = (LFSavingsCardModel) loader.getLoaderContext();

        successful = ((LMSavingsCardGetCouponsInCardNumberLoader) loader).formRequest(savingsCard);

        return successful;
    }

    @Override
    public void onFederationComplete(LMLoaderFederation federation, Map<Integer, LMFederationUnit> federationUnitResults) {
        Validate.notNull(federation);
        Validate.notNull(federation.getFederationInput());
        Validate.notNull(federationUnitResults);

        // Holds only cards whose unit succeeded; reaching the end of the loop means every unit
        // succeeded.
        List<LFSavingsCardModel> savingsCards = new ArrayList<>();
        FederationInput input = (FederationInput) federation.getFederationInput();
        Map<Integer, LFSavingsCardModel> map = input.getSavingsCardTagMap();
        for (Integer tag : federationUnitResults.keySet()) {
            LMFederationUnit federationUnit = federationUnitResults.get(tag);
            if (federationUnit.isSuccessful()) {
                // The result arrives as a raw List and is cast to offer models.
                List<LFSavingsCardOfferModel> offers = LFCollectionUtils.cast(((List) federationUnit.getResult()));
                for (LFSavingsCardOfferModel offer : offers) {
                    // once the offer is activated it is by default on card
                    offer.setRestrictions(LFSavingsCardOfferModel.Restrictions.ON_CARD);
                }
                // The card is the caller's own object from the original set, so setOffers changes
                // it in place.
                LFSavingsCardModel savingsCard = map.get(tag);
                savingsCard.setOffers(offers);
                savingsCards.add(savingsCard);
            } else {
                // A card whose offers failed to load fails the load, with that card's error.
                if (mListener != null) {
                    // Only the first failed unit met in the map's iteration order is reported; the
                    // remaining units are not examined.
                    mListener.onFederatorFailure(federationUnit.getError(), federation.getFederationInput());
                }
                return;
            }
        }

        if (mListener != null) {
            List<LFSavingsCardModel> savingsCardsList = savingsCards;
            // Cards come in the order the results map iterated its tags, not necessarily the order
            // of the input set.
            mListener.onFederatorSuccess(savingsCardsList, federation.getFederationInput());
        }
    }

    /**
     * Subclasses can override this to return a different federation; by default the units run in
     * parallel on the network queue.
     */
    protected LMLoaderFederation createFederation(List<LMFederationUnit> federationUnits, LMNetQueueManager netQueueManager) {
        return LMLoaderFederation.createParallelFederation(federationUnits, netQueueManager);
    }

    /**
     * Interface for notifying an observer of loaded savings cards
     */
    public interface Listener {

        /**
         * Called when the federator has been successful
         *
         * @param savingsCards    The savings cards including their activated offers
         * @param federationInput The immutable federation input, provided for identification
         */
        void onFederatorSuccess(List<LFSavingsCardModel> savingsCards, Object federationInput);

        /**
         * Called when the federator has failed
         *
         * @param error           The error
         * @param federationInput The immutable federation input, provided for identification
         */
        void onFederatorFailure(LFError error, Object federationInput);
    }

    /**
     * Carries the tag-to-card map, the uuid and the user account through the federation and back
     * to the listener, where it identifies which load a callback belongs to.
     */
    public static class FederationInput {

        private Map<Integer, LFSavingsCardModel> mSavingsCardTagMap;
        private UUID mUUID;
        private LFUserAccountModel mUserAccount;

        public FederationInput(Map<Integer, LFSavingsCardModel> savingsCardTagMap, UUID uuid, LFUserAccountModel userAccountModel) {
            mSavingsCardTagMap = savingsCardTagMap;
            mUUID = uuid;
            mUserAccount = userAccountModel;
        }

        /**
         * Returns a new list of the map's cards, or null when no map was given; changing the list
         * does not touch the map.
         */
        public List<LFSavingsCardModel> getSavingsCards() {
            return mSavingsCardTagMap != null ? new ArrayList<>(mSavingsCardTagMap.values()) : null;
        }

        public Map<Integer, LFSavingsCardModel> getSavingsCardTagMap() {
            return mSavingsCardTagMap;
        }

        public UUID getUUID() {
            return mUUID;
        }

        public LFUserAccountModel getUserAccount() {
            return mUserAccount;
        }
    }
}
