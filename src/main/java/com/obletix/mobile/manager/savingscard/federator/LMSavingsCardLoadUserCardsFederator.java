/*
 * Loads a user's savings cards and joins each card to full merchant data, running the card request
 * and, when the caller has no cached merchants, a merchant request side by side in a parallel
 * federation. loadUserCards builds the units and passes an Input holding the account, the
 * federation calls prepareLoader per unit, then onFederationComplete merges results through
 * mergeFederationResults. If a card's merchant id is not found, a second federation with only a
 * merchants unit replaces mFederation and RefreshMerchantsListener merges again with the kept
 * cards. mCachedMerchants, mFederation and the two refresh flags are shared across these calls.
 */
package com.obletix.mobile.manager.savingscard.federator;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardGetCardInfoLoader;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardLoadMerchantsLoader;
import com.obletix.mobile.manager.shared.federation.LMFederationUnit;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederation;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederationUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMSavingsCardLoadUserCardsFederator implements LMLoaderFederation.LMFederationListener,
        LMLoaderFederationUnit.LMLoaderFederationCallback
{
    /**
     * The four managers are passed unchanged into every loader built here, including the loader
     * for a refresh.
     */
    private LMConfigurationManager mConfigurationManager;
    private LMNetQueueManager mNetQueueManager;
    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicationManager;
    /**
     * May be null; every notification checks it first, so without a listener results are dropped.
     */
    protected Listener mListener;
    /**
     * A non-null list from the caller means no merchants unit is added; any non-null value, even
     * an empty list, counts as merchant data in mergeFederationResults, and freshly loaded
     * merchants replace it there.
     */
    protected List<LFMerchantModel> mCachedMerchants;
    /**
     * True from the moment a refresh federation starts until RefreshMerchantsListener has merged;
     * while true, onFederationComplete stays silent so the listener gets one result for the load,
     * not two.
     */
    protected boolean mIsRefreshingMerchants;
    /**
     * Set only in the constructor and RefreshMerchantsListener, so once one refresh has completed
     * this instance never starts another, and unmatched cards then keep their own merchant object.
     */
    protected boolean mHasRefreshedMerchants;
    /**
     * The federation now running; requestRefreshMerchants swaps in the refresh federation, so
     * isLoadingUserCards and cancelLoadUserCards follow that one too.
     */
    protected LMLoaderFederation mFederation;

    /**
     * Tags key the result map and route prepareLoader, so each unit needs its own value.
     */
    protected static final int FEDERATION_TAG_LOAD_USER_CARDS   = 10;
    protected static final int FEDERATION_TAG_LOAD_MERCHANTS    = 20;

    public LMSavingsCardLoadUserCardsFederator(Listener listener,
                                               LMConfigurationManager configurationManager,
                                               LMNetQueueManager netQueueManager,
                                               LMDeviceManager deviceManager,
                                               LMApplicationManager applicationManager)
    {
        // Only the listener may be null; the managers are needed because every loader is built
        // from them.
        Validate.notNull(configurationManager);
        Validate.notNull(netQueueManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);

        mListener               = listener;
        mConfigurationManager   = configurationManager;
        mNetQueueManager        = netQueueManager;
        mDeviceManager          = deviceManager;
        mApplicationManager     = applicationManager;
        mIsRefreshingMerchants  = false;
        mHasRefreshedMerchants  = false;
    }

    /**
     * Loads the user's savings cards and, when no cached merchants are given, the merchant list in parallel.
     * Cards reference merchants only by id and are merged with the merchant data afterwards.
     *
     * Procedure is as follows:
     * 1. Issue the card info request and, if needed, the merchants request
     * 2. Wait for the results. Without any merchant data the result is null.
     * 3. Match each card's merchant with the loaded or cached merchant data
     * 4. If a card's merchant was not found, the merchant list is reloaded once and the cards are
     *    matched again.
     */
    public boolean loadUserCards(LFUserAccountModel userAccount, List<LFMerchantModel> cachedMerchants)
    {
        // Only the account is required; a null cachedMerchants asks for merchants to be loaded.
        Validate.notNull(userAccount);

        List<LMFederationUnit> federationUnits = new ArrayList<LMFederationUnit>();

        // Build the card info loader; its input is provided through the federation input.
        LMSavingsCardGetCardInfoLoader getUserCardsLoader =
                createLoadUserCardsLoader(mConfigurationManager, mDeviceManager, mApplicationManager);

        // Passing this as callback makes the federation call prepareLoader, which forms the
        // request from the Input given to execute.
        LMFederationUnit cardInfoUnit =  new LMLoaderFederationUnit(getUserCardsLoader, FEDERATION_TAG_LOAD_USER_CARDS, this);
        federationUnits.add(cardInfoUnit);

        // Figure out whether we need to request merchant information or not.
        mCachedMerchants    = cachedMerchants;
        // Example: with a cached list the federation has one unit (tag 10), without it two units
        // (tags 10 and 20) that run in parallel.
        if(mCachedMerchants == null)
        {
            // Build a merchants loader
            LMSavingsCardLoadMerchantsLoader merchantsLoader =
                    createLoadMerchantsLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
            LMFederationUnit loadMerchantsUnit = new LMLoaderFederationUnit(merchantsLoader,
                    FEDERATION_TAG_LOAD_MERCHANTS, this);
            federationUnits.add(loadMerchantsUnit);
        }

        // Set up the federation and execute
        mFederation = createFederation(federationUnits, mNetQueueManager);
        // The listener is set before execute so completion reaches onFederationComplete.
        mFederation.setFederationListener(this);

        // Returns whatever execute reports; the cards arrive later through the listener.
        return mFederation.execute(new Input(userAccount));
    }

    public boolean isLoadingUserCards()
    {
        // False before any load was started; otherwise reflects whichever federation mFederation
        // holds, which may be a refresh.
        return mFederation != null && !mFederation.isDone();
    }

    public void cancelLoadUserCards()
    {
        if(mFederation != null)
        {
            mFederation.cancelFederation();
        }
    }

    @Override
    public boolean prepareLoader(LFLoader loader, int federationTag, Object federationInput, Map<Integer, LMFederationUnit> federationUnitResults)
    {
        boolean success;

        // Units are told apart only by tag, so each case's cast must match the loader type created
        // for that tag; an unknown tag reports false.
        switch(federationTag)
        {
            case FEDERATION_TAG_LOAD_USER_CARDS:
            {
                LMSavingsCardLoadUserCardsFederator.Input input = (LMSavingsCardLoadUserCardsFederator.Input)federationInput;
                LMSavingsCardGetCardInfoLoader cardInfoLoader = (LMSavingsCardGetCardInfoLoader)loader;
                success = cardInfoLoader.formRequest(input.getUserAccount());
                break;
            }
            case FEDERATION_TAG_LOAD_MERCHANTS:
            {
                LMSavingsCardLoadMerchantsLoader merchantsLoader = (LMSavingsCardLoadMerchantsLoader)loader;
                success = merchantsLoader.formRequest();
                break;
            }
            default:
            {
                success = false;
                break;
            }
        }

        return success;
    }

    @Override
    public void onFederationComplete(LMLoaderFederation federation, Map<Integer, LMFederationUnit> federationUnitResults)
    {
        // Merges with no earlier cards because on the first pass the card unit's own result is
        // used; the raw cast turns the Object back into a card list, which may be null.
        List<LFSavingsCardModel> userCards = LFCollectionUtils.cast((List) mergeFederationResults(federationUnitResults, null));

        // If the merge just started a refresh, nothing is reported here; RefreshMerchantsListener
        // reports the final list instead.
        if(!mIsRefreshingMerchants && mListener != null)
        {
            mListener.onLoaderSuccess(userCards, federation != null ? federation.getFederationInput() : null);
        }
    }

    protected Object mergeFederationResults(Map<Integer, LMFederationUnit> federationUnitResults, List<LFSavingsCardModel> loadedUserCards)
    {
        // Cast input type, pull out input data
        LMFederationUnit merchantsFederationUnit = federationUnitResults.get(FEDERATION_TAG_LOAD_MERCHANTS);
        // A failed or absent merchants unit counts as no loaded merchants.
        List<LFMerchantModel> merchants =
                merchantsFederationUnit != null && merchantsFederationUnit.isSuccessful() ?
                        LFCollectionUtils.cast((List<LFMerchantModel>) merchantsFederationUnit.getResult()) :
                        null;

        List<LFSavingsCardModel> userCards;
        // Needs a non-null cache or a non-empty loaded list; example: no cache and a failed
        // merchants request gives null even if cards loaded.
        if(mCachedMerchants != null || !CollectionUtils.isEmpty(merchants))
        {
            LMFederationUnit loadUserCardsFederationUnit    = federationUnitResults.get(FEDERATION_TAG_LOAD_USER_CARDS);
            userCards =
                    loadUserCardsFederationUnit != null && loadUserCardsFederationUnit.isSuccessful() ?
                            LFCollectionUtils.cast((List<LFSavingsCardModel>) loadUserCardsFederationUnit.getResult()) :
                            null;

            // During a refresh the federation has no card unit, so the cards kept from the first
            // pass are copied in here.
            if(userCards == null && CollectionUtils.isNotEmpty(loadedUserCards))
            {
                userCards = new ArrayList<LFSavingsCardModel>();
                userCards.addAll(loadedUserCards);
            }

            // An empty or missing card list is returned as is, without matching merchants or
            // calling onMerchantsLoaded.
            if(!CollectionUtils.isEmpty(userCards))
            {
                List<LFMerchantModel> actualMerchants;
                // Fresh merchants win over the cache and replace it, so a later refresh whose
                // merchant request fails still has this list to match against.
                if(merchants != null)
                {
                    if(mListener != null)
                    {
                        mListener.onMerchantsLoaded(merchants);
                    }
                    actualMerchants = merchants;
                    mCachedMerchants = merchants;
                }
                else
                {
                    actualMerchants = mCachedMerchants;
                }

                if(actualMerchants == null)
                {
                    LFLog.assertFail("LFSavingsCardOffers", "merchants should never be null here");
                }

                // Build a look-up map for easier card-merchant association
                Map<String, LFMerchantModel> merchantLookup = buildMerchantLookup(actualMerchants);
                // Cards are updated in place; the result is null if a refresh was started.
                userCards = updateSavingsCardMerchants(userCards, merchantLookup);
            }
        }
        else // no cached and no loaded merchants
        {
            userCards = null;
        }

        return userCards;
    }

    /**
     * Takes a list of merchants and preps it into a map keyed by merchant id for easy association. If the merchant list
     * is null this method returns null.
     */
    protected Map<String, LFMerchantModel> buildMerchantLookup(List<LFMerchantModel> merchants)
    {
        // Prep a look up structure for merchant data
        Map<String, LFMerchantModel> merchantLookup;
        if(merchants == null)
        {
            merchantLookup = null;
        }
        else
        {
            merchantLookup = new HashMap<String, LFMerchantModel>(merchants.size());
            for(LFMerchantModel merchant : merchants)
            {
                // Keyed on merchant id; if two merchants share an id, the later one in the list
                // wins.
                merchantLookup.put(merchant.getMerchantId(), merchant);
            }
        }

        return merchantLookup;
    }

    /**
     * Updates savings cards with merchant information. Returns the given list, or null if either input
     * is null or a merchant refresh was started because a card's merchant wasn't found.
     */
    protected List<LFSavingsCardModel> updateSavingsCardMerchants(List<LFSavingsCardModel> userCards, Map<String, LFMerchantModel> merchantLookup)
    {
        List<LFSavingsCardModel> matchedCards;

        // A null lookup comes only from a null merchant list; then no card is touched.
        if(userCards == null || merchantLookup == null)
        {
            matchedCards = null;
        }
        else
        {
            matchedCards = userCards;
            for (LFSavingsCardModel userCard : matchedCards)
            {
                // Each card must already carry a merchant object, because its id is read from it
                // here.
                LFMerchantModel merchant = merchantLookup.get(userCard.getMerchant().getMerchantId());
                // Only an unmatched card before any refresh has run starts one; cards matched
                // earlier in the loop keep their new merchant, and since the same list is handed
                // over, the refresh continues from that state.
                if (merchant == null && !mHasRefreshedMerchants)
                {
                    // The original Input is read before requestRefreshMerchants replaces
                    // mFederation.
                    mIsRefreshingMerchants = requestRefreshMerchants(mFederation.getFederationInput(), userCards);
                    // If the refresh could not be started, the loop goes on, this card keeps its
                    // old merchant, and the next unmatched card tries again.
                    if (mIsRefreshingMerchants)
                    {
                        matchedCards = null;
                        break;
                    }
                }
                else if (merchant != null)
                {
                    userCard.setMerchant(merchant);
                }
            }
        }

        return matchedCards;
    }

    protected boolean requestRefreshMerchants(Object federationInput, List<LFSavingsCardModel> userCards)
    {
        // Build a merchants loader
        LMSavingsCardLoadMerchantsLoader merchantsLoader =
                createLoadMerchantsLoader(mConfigurationManager, mDeviceManager, mApplicationManager);
        LMFederationUnit loadMerchantsUnit = new LMLoaderFederationUnit(merchantsLoader,
                FEDERATION_TAG_LOAD_MERCHANTS, this);

        // Set up the federation and execute
        List<LMFederationUnit> federationUnits = new ArrayList<LMFederationUnit>();
        federationUnits.add(loadMerchantsUnit);

        // After this, the first federation is no longer reachable from this class.
        mFederation = createFederation(federationUnits, mNetQueueManager);
        // A separate listener carries the cards from the first pass, because this federation has
        // no card unit.
        mFederation.setFederationListener(new RefreshMerchantsListener(userCards));

        // Reuses the first load's Input, so the refresh reports the same federation input to the
        // listener.
        return mFederation.execute(federationInput);
    }

    protected LMLoaderFederation createFederation(List<LMFederationUnit> federationUnits, LMNetQueueManager netQueueManager)
    {
        // Protected factory so a subclass can supply another federation; here all units run in
        // parallel.
        return LMLoaderFederation.createParallelFederation(federationUnits, netQueueManager);
    }

    protected LMSavingsCardGetCardInfoLoader createLoadUserCardsLoader(LMConfigurationManager configurationManager,
            LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        return new LMSavingsCardGetCardInfoLoader(configurationManager, deviceManager, applicationManager);
    }

    protected LMSavingsCardLoadMerchantsLoader createLoadMerchantsLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager)
    {
        return new LMSavingsCardLoadMerchantsLoader(configurationManager, deviceManager, applicationManager);
    }

    protected class RefreshMerchantsListener implements LMLoaderFederation.LMFederationListener
    {
        /**
         * Cards from the first pass, possibly already partly matched, merged again once the
         * merchants reload.
         */
        final List<LFSavingsCardModel> mLoadedUserCards;
        public RefreshMerchantsListener(List<LFSavingsCardModel> loadedUserCards)
        {
            mLoadedUserCards = loadedUserCards;
        }

        @Override
        public void onFederationComplete(LMLoaderFederation federation, Map<Integer, LMFederationUnit> federationUnitResults)
        {
            // Set before merging so the second pass cannot start another refresh; the refreshing
            // flag is cleared only after the merge.
            mHasRefreshedMerchants  = true;
            List<LFSavingsCardModel> userCards = LFCollectionUtils.cast((List) mergeFederationResults(federationUnitResults, mLoadedUserCards));
            mIsRefreshingMerchants  = false;
            if(mListener != null)
            {
                // Reports whenever a listener exists, even a null list, since this is the final
                // result for the load.
                mListener.onLoaderSuccess(userCards, federation != null ? federation.getFederationInput() : null);
            }
        }
    }

    /**
     * Federation input for the card request; prepareLoader casts the federation input back to this
     * type.
     */
    public static class Input
    {
        private LFUserAccountModel mUserAccount;

        public Input(LFUserAccountModel userAccount)
        {
            mUserAccount = userAccount;
        }

        public LFUserAccountModel getUserAccount()
        {
            return mUserAccount;
        }
    }

    /**
     * onMerchantsLoaded fires only when merchants came from the merchants unit and cards were
     * present.
     */
    public interface Listener
    {
        void onMerchantsLoaded(List<LFMerchantModel> merchants);
        void onLoaderSuccess(List<LFSavingsCardModel> userCards, Object federationInput);
        void onLoaderFailure(LFError error, Object federationInput);
    }
}
