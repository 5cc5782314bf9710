/*
 * Adds savings cards to a user account by chaining two requests: it first fetches the cards
 * already on the account, then sends one add-cards request carrying the union of those cards and
 * the new ones. addUserCards builds both loader units and a federation and starts it.
 * prepareLoader forms each unit's request by its tag, and the add step reads the fetch step's
 * result. onFederationComplete turns the results into one listener call, decided by the add unit.
 * The latest federation is kept in a field, and the status and cancel calls act on it.
 */
package com.obletix.mobile.manager.savingscard.federator;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardAddCardsLoader;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardGetCardInfoLoader;
import com.obletix.mobile.manager.shared.federation.LMFederationUnit;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederation;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederationUnit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LMSavingsCardAddUserCardsFederator implements LMLoaderFederation.LMFederationListener, LMLoaderFederationUnit.LMLoaderFederationCallback {

    /**
     * Bundles the account and the new cards as the federation input, which comes back to
     * prepareLoader and to the listener callbacks typed as Object.
     */
    public static class FederationInput {

        private LFUserAccountModel mUserAccount;

        private Set<LFSavingsCardModel> mSavingsCards;

        /**
         * A null account, or a null or empty card set, throws IllegalArgumentException; the set is
         * stored as passed, not copied.
         */
        public FederationInput(final LFUserAccountModel userAccount, final Set<LFSavingsCardModel> savingsCards){
            Validate.notNull(userAccount);
            Validate.notEmpty(savingsCards);
            mUserAccount = userAccount;
            mSavingsCards = savingsCards;
        }

        public LFUserAccountModel getUserAccount() {
            return mUserAccount;
        }
        public Set<LFSavingsCardModel> getSavingsCards() {
            return mSavingsCards;
        }
    }

    public static interface Listener {

        void onFederatorFailure(LFError error, Object federationInput);

        void onFederatorSuccess(List<LFSavingsCardModel> savingsCards, Object federationInput);
    }

    /**
     * These tags key each unit's result in the results map, so they must differ for the lookups in
     * onFederationComplete and prepareAddCardsLoader to find the right unit.
     */
    protected static final int FEDERATION_TAG_ADD_CARDS = 10;

    protected static final int FEDERATION_TAG_GET_CARDS = 20;

    private LMConfigurationManager mConfigurationManager;

    private LMNetQueueManager mNetQueueManager;

    private LMDeviceManager mDeviceManager;

    private LMApplicationManager mApplicationManager;

    protected LMLoaderFederation mFederation;

    protected Listener mListener;

    /**
     * The listener may be null, since every callback site checks it, but the four managers are
     * required.
     */
    public LMSavingsCardAddUserCardsFederator(
            final Listener listener,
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

    /**
     * Returns what execute reports; each call replaces mFederation, so an earlier federation can
     * no longer be polled or cancelled through this object.
     */
    public boolean addUserCards(final LFUserAccountModel userAccount, final Set<LFSavingsCardModel> savingsCards) {
        Validate.notNull(userAccount);
        Validate.notEmpty(savingsCards);

        LMFederationUnit addCardsUnit =
                new LMLoaderFederationUnit(new LMSavingsCardAddCardsLoader(mConfigurationManager, mDeviceManager, mApplicationManager), FEDERATION_TAG_ADD_CARDS, this);
        LMFederationUnit getCardInfoUnit =
                new LMLoaderFederationUnit(new LMSavingsCardGetCardInfoLoader(mConfigurationManager, mDeviceManager, mApplicationManager), FEDERATION_TAG_GET_CARDS, this);

        List<LMFederationUnit> federationUnits = new ArrayList<LMFederationUnit>(2);
        // The fetch unit is listed first because the add step merges in its result.
        federationUnits.add(getCardInfoUnit);
        federationUnits.add(addCardsUnit);

        // Create our federation
        mFederation = createFederation(federationUnits, mNetQueueManager);
        mFederation.setFederationListener(this);

        // Execute
        return mFederation.execute(new FederationInput(userAccount, savingsCards));
    }

    /**
     * False before the first addUserCards call and once the latest federation is done.
     */
    public boolean isAddingUserCards() {
        return mFederation != null
                && !mFederation.isDone();
    }

    public void cancelAddUserCards() {
        if (mFederation != null) {
            mFederation.cancelFederation();
        }
    }

    /* LMFederationListener methods */

    @Override
    public void onFederationComplete(final LMLoaderFederation federation, Map<Integer, LMFederationUnit> federationUnitResults) {
        Validate.notNull(federationUnitResults);

        LMFederationUnit federationUnit =
                federationUnitResults.get(FEDERATION_TAG_ADD_CARDS);


        // Failure is reported only when the add unit is present and failed; a missing add unit
        // falls through to success with a null list.
        if(federationUnit != null && !federationUnit.isSuccessful()) {
            if(mListener != null) {
                mListener.onFederatorFailure(federationUnit == null ? null : federationUnit.getError(), federation == null ? null : federation.getFederationInput());
            }
        } else if(mListener != null){
            List<LFSavingsCardModel> savingsCards = null;
            if(federationUnit != null) {
                // Unchecked cast: the add loader's result is taken to be a list of card models.
                savingsCards = (List<LFSavingsCardModel>) federationUnit.getResult();
            }
            mListener.onFederatorSuccess(savingsCards, federation == null ? null : federation.getFederationInput());
        }
    }

    @Override
    public boolean prepareLoader(LFLoader loader, int federationTag, Object federationInput, Map<Integer, LMFederationUnit> federationUnitResults) {
        boolean result = false;

        // An unknown tag leaves the result false.
        switch (federationTag) {
            // Chain 2 requests (1) cards and (2) add card
            case FEDERATION_TAG_ADD_CARDS:
                result = prepareAddCardsLoader((LMSavingsCardAddCardsLoader) loader, (FederationInput) federationInput, federationUnitResults);
                break;

            case FEDERATION_TAG_GET_CARDS:
                result = prepareGetCardInfoLoader((LMSavingsCardGetCardInfoLoader) loader, (FederationInput) federationInput);
                break;

        }
        return result;
    }

    protected boolean prepareAddCardsLoader(LMSavingsCardAddCardsLoader loader, FederationInput context, Map<Integer, LMFederationUnit> results) {
        Validate.notNull(loader);
        Validate.notNull(context);
        Validate.notEmpty(results);

        boolean result = false;

        // The fetch unit must be in results; a failed fetch returns false, so no add request is
        // formed.
        LMFederationUnit cardsFederationUnit = results.get(FEDERATION_TAG_GET_CARDS);
        if(!cardsFederationUnit.isSuccessful()) {
            result = false;
        } else {

            Object resultObject = cardsFederationUnit.getResult();
            // If there are savingscards returned, merge them with the new ones
            Set<LFSavingsCardModel> newSavingsCards;
            // Merging into a HashSet drops duplicates by the card model's equals and hashCode; for
            // example, new {A, B} plus existing [B, C] sends {A, B, C}.
            if(resultObject != null) {
                // The new cards are copied first so addAll does not change the caller's set.
                newSavingsCards = new HashSet<LFSavingsCardModel>(context.getSavingsCards());
                List<LFSavingsCardModel> currentSavingsCards = (List<LFSavingsCardModel>) resultObject;
                newSavingsCards.addAll(currentSavingsCards);
            } else { // NOTE: If we found no existing savingscards, only the new ones are sent
                // With no existing list, the caller's own set goes into the request.
                newSavingsCards = context.getSavingsCards();
            }

            loader.setLoaderContext(context);

            // Form the add cards request
            result = loader.formRequest(context.getUserAccount(), newSavingsCards);
        }
        return result;
    }

    /**
     * Fetching existing cards needs only the account.
     */
    protected boolean prepareGetCardInfoLoader(LMSavingsCardGetCardInfoLoader loader, FederationInput context) {
        Validate.notNull(loader);
        Validate.notNull(context);

        return loader.formRequest(context.getUserAccount());
    }


    /**
     * Protected so a subclass can supply another federation; the default builds a sequential one
     * from the list.
     */
    protected LMLoaderFederation createFederation(List<LMFederationUnit> federationUnits, LMNetQueueManager netQueueManager) {
        return LMLoaderFederation.createSequentialFederation(federationUnits, netQueueManager);
    }
}
