/*
 * Loads savings card offers by running up to four loaders as one parallel federation and merging
 * their results. National offers and the merchant list are always requested. Geo-targeted offers
 * are added when an address is given, and device restrictions when a user account is given. Each
 * unit has a fixed tag: prepareLoader uses it to form the matching request from the shared
 * Context, and onFederationComplete uses it to find each result. The merged offers are trimmed to
 * the loaded merchants and marked with restrictions before the Listener receives them; it receives
 * an error instead when no offers loaded.
 */
package com.obletix.mobile.manager.savingscard.federator;

import android.text.TextUtils;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.savingscard.binding.LMSavingsCardOfferRestrictionsBinding;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardGetDeviceRestrictionsLoader;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardLoadMerchantsLoader;
import com.obletix.mobile.manager.savingscard.loader.LMSavingsCardOffersLoader;
import com.obletix.mobile.manager.shared.federation.LMFederationUnit;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederation;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederationUnit;
import com.obletix.mobile.manager.shared.loader.LMCPROffersLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts both as the federation's completion listener and as the per-unit callback that forms each
 * request.
 */
public class LMSavingsCardLoadOffersFederator implements LMLoaderFederation.LMFederationListener, LMLoaderFederationUnit.LMLoaderFederationCallback {

    /**
     * Fixed tags keep each unit's result at a known key in the results map, so the four values
     * must stay distinct.
     */
    protected static final int FEDERATION_TAG_LOAD_NATIONAL_OFFERS = 10;
    protected static final int FEDERATION_TAG_LOAD_GEO_TARGETED_OFFERS = 20;
    protected static final int FEDERATION_TAG_LOAD_RESTRICTIONS = 30;
    protected static final int FEDERATION_TAG_LOAD_MERCHANTS = 40;

    /**
     * Federation of the latest loadOffers call; each new call replaces it, so cancel and the
     * loading check only see that one.
     */
    protected LMLoaderFederation mFederation;
    protected Listener mListener;
    private LMConfigurationManager mConfigurationManager;
    private LMNetQueueManager mNetQueueManager;
    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicationManger;

    /**
     * Every manager must be non-null or Validate throws IllegalArgumentException; only the
     * listener may be null.
     */
    public LMSavingsCardLoadOffersFederator(Listener listener, LMConfigurationManager configurationManager, LMNetQueueManager netQueueManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        Validate.notNull(configurationManager);
        Validate.notNull(netQueueManager);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);
        mListener = listener;
        mConfigurationManager = configurationManager;
        mNetQueueManager = netQueueManager;
        mDeviceManager = deviceManager;
        mApplicationManger = applicationManager;
    }

    /**
     * Throws IllegalArgumentException when an address has neither a location nor a non-empty
     * postal code, since the geo-targeted request uses them. A null address skips geo-targeted
     * offers and a null account skips restrictions. Returns whatever executing the federation
     * returns.
     */
    public boolean loadOffers(LFAddressModel address, LFUserAccountModel userAccount) {
        Validate.isTrue(address == null || address.getLocation() != null || !TextUtils.isEmpty(address.getPostalCode()));

        List<LMFederationUnit> federationUnits = new ArrayList<>();

        LMSavingsCardOffersLoader offersLoader = new LMSavingsCardOffersLoader(mConfigurationManager, mDeviceManager, mApplicationManger);
        LMFederationUnit loadOffersUnit = new LMLoaderFederationUnit(offersLoader, FEDERATION_TAG_LOAD_NATIONAL_OFFERS, this);
        federationUnits.add(loadOffersUnit);

        LMSavingsCardLoadMerchantsLoader merchantsLoader = createLoadMerchantsLoader(mConfigurationManager, mDeviceManager, mApplicationManger);
        LMFederationUnit loadMerchantsUnit = new LMLoaderFederationUnit(merchantsLoader, FEDERATION_TAG_LOAD_MERCHANTS, this);
        federationUnits.add(loadMerchantsUnit);

        if (address != null) {
            // Same loader class as the national unit; only its tag makes prepareLoader form a
            // geo-targeted request for it.
            LMSavingsCardOffersLoader offersLoader1 = new LMSavingsCardOffersLoader(mConfigurationManager, mDeviceManager, mApplicationManger);
            LMFederationUnit loadOffersUnit1 = new LMLoaderFederationUnit(offersLoader1, FEDERATION_TAG_LOAD_GEO_TARGETED_OFFERS, this);
            federationUnits.add(loadOffersUnit1);
        }

        if (userAccount != null) {
            LMSavingsCardGetDeviceRestrictionsLoader restrictionsLoader = new LMSavingsCardGetDeviceRestrictionsLoader(mConfigurationManager, mDeviceManager, mApplicationManger);
            LMFederationUnit getRestrictionsUnit = new LMLoaderFederationUnit(restrictionsLoader, FEDERATION_TAG_LOAD_RESTRICTIONS, this);
            federationUnits.add(getRestrictionsUnit);
        }

        mFederation = createFederation(federationUnits, mNetQueueManager);
        mFederation.setFederationListener(this);
        // The Context becomes the federation input handed to every prepare call and back to the
        // listener.
        return mFederation.execute(new Context(address, userAccount));
    }

    /**
     * Subclasses can override this to supply another merchants loader.
     */
    protected LMSavingsCardLoadMerchantsLoader createLoadMerchantsLoader(LMConfigurationManager configurationManager, LMDeviceManager deviceManager, LMApplicationManager applicationManager) {
        return new LMSavingsCardLoadMerchantsLoader(configurationManager, mDeviceManager, mApplicationManger);
    }

    /**
     * False before any load has started, and false again once the latest federation reports done.
     */
    public boolean isLoadingOffers() {
        return mFederation != null && !mFederation.isDone();
    }

    public void cancelLoadOffers() {
        if (mFederation != null) {
            mFederation.cancelFederation();
        }
    }

    @Override
    public void onFederationComplete(LMLoaderFederation federation, Map<Integer, LMFederationUnit> federationUnitResults) {
        Validate.notNull(federationUnitResults);

        // A result counts only when its unit exists and succeeded; otherwise the list stays null.
        List<LFSavingsCardOfferModel> national = null;
        LMFederationUnit nationalOffersFederationUnit = federationUnitResults.get(FEDERATION_TAG_LOAD_NATIONAL_OFFERS);
        if (nationalOffersFederationUnit != null && nationalOffersFederationUnit.isSuccessful()) {
            national = LFCollectionUtils.cast((List) nationalOffersFederationUnit.getResult());
        }

        List<LFSavingsCardOfferModel> geoTargeted = null;
        LMFederationUnit geoTargetedFederationUnit = federationUnitResults.get(FEDERATION_TAG_LOAD_GEO_TARGETED_OFFERS);
        if (geoTargetedFederationUnit != null && geoTargetedFederationUnit.isSuccessful()) {
            geoTargeted = LFCollectionUtils.cast((List) geoTargetedFederationUnit.getResult());
        }

        // This covers both offer units failing, and the geo unit being absent because no address
        // was given while the national unit failed: the load failed, with the national unit's error.
        if (national == null && geoTargeted == null) {
            if (mListener != null) {
                mListener.onLoaderFailure(nationalOffersFederationUnit != null ? nationalOffersFederationUnit.getError() : null, federation != null ? federation.getFederationInput() : null);
            }
            return;
        }

        // A HashSet merges the two lists, so an offer equal to one already added is kept once; the
        // order that follows is the set's, not the servers'.
        Set<LFSavingsCardOfferModel> offers = new HashSet<>();
        // Either list may still be null here; the check above only guarantees that one of them is
        // not.
        LFCollectionUtils.addAll(offers, national);
        LFCollectionUtils.addAll(offers, geoTargeted);

        List<LFMerchantModel> merchants = null;
        LMFederationUnit merchantsFederationUnit = federationUnitResults.get(FEDERATION_TAG_LOAD_MERCHANTS);
        if (merchantsFederationUnit != null && merchantsFederationUnit.isSuccessful()) {
            merchants = LFCollectionUtils.cast((List) merchantsFederationUnit.getResult());
        }

        // A failed or absent merchants unit leaves the offers unfiltered rather than failing the
        // load.
        if (merchants != null) {
            removeUnsupportedMerchants(offers, merchants);
        }

        List<LMSavingsCardOfferRestrictionsBinding> restrictions = null;
        LMFederationUnit restrictionsFederationUnit = federationUnitResults.get(FEDERATION_TAG_LOAD_RESTRICTIONS);
        if (restrictionsFederationUnit != null && restrictionsFederationUnit.isSuccessful()) {
            restrictions = LFCollectionUtils.cast((List) restrictionsFederationUnit.getResult());
        }

        // With no restrictions, because no account was given or the restrictions unit failed, the
        // offers are reported unmarked.
        if (restrictions == null) {
            if (mListener != null) {
                mListener.onLoaderSuccess(new ArrayList<>(offers), federation != null ? federation.getFederationInput() : null);
            }
            return;
        }

        // Restrictions are applied after merchant filtering, so only offers that survived it can
        // be marked.
        applyRestrictions(offers, restrictions);
        if (mListener != null) {
            List<LFSavingsCardOfferModel> offersList = new ArrayList<>(offers);
            mListener.onLoaderSuccess(offersList, federation != null ? federation.getFederationInput() : null);
        }
    }

    @Override
    public boolean prepareLoader(LFLoader loader, int federationTag, Object federationInput, Map<Integer, LMFederationUnit> federationUnitResults) {
        boolean successful;

        // The tag alone decides which loader type the casts assume; a tag other than the four
        // constants makes the prepare fail with false.
        switch (federationTag) {
            case FEDERATION_TAG_LOAD_NATIONAL_OFFERS:
                successful = prepareNationalOffersLoader((LMSavingsCardOffersLoader) loader, (Context) federationInput);
                break;
            case FEDERATION_TAG_LOAD_GEO_TARGETED_OFFERS:
                successful = prepareGeoTargetedOffersLoader((LMSavingsCardOffersLoader) loader, (Context) federationInput);
                break;
            case FEDERATION_TAG_LOAD_RESTRICTIONS:
                successful = prepareGetDeviceRestrictionsLoader((LMSavingsCardGetDeviceRestrictionsLoader) loader, (Context) federationInput);
                break;
            case FEDERATION_TAG_LOAD_MERCHANTS:
                successful = prepareMerchantsLoader((LMSavingsCardLoadMerchantsLoader) loader);
                break;
            default:
                successful = false;
        }

        return successful;
    }

    protected boolean prepareNationalOffersLoader(LMSavingsCardOffersLoader loader, Context context) {
        Validate.notNull(loader);
        Validate.notNull(context);

        loader.setLoaderContext(context);
        // Requests national-scope offers, without a postal code or location.
        return loader.formOffersRequest(2, null, null, LMCPROffersLoader.OfferScope.NATIONAL);
    }

    protected boolean prepareGeoTargetedOffersLoader(LMSavingsCardOffersLoader loader, Context context) {
        Validate.notNull(loader);
        Validate.notNull(context);

        loader.setLoaderContext(context);
        // Only reached for the geo unit, which exists only when an address was given, and
        // loadOffers checked that the address has a location or a postal code.
        return loader.formOffersRequest(2, context.getAddress().getPostalCode(), context.getAddress().getLocation(), LMCPROffersLoader.OfferScope.GEO_TARGETED);
    }

    protected boolean prepareGetDeviceRestrictionsLoader(LMSavingsCardGetDeviceRestrictionsLoader loader, Context context) {
        Validate.notNull(loader);
        Validate.notNull(context);
        loader.setLoaderContext(context);
        // The restrictions unit exists only when a user account was given, and that account forms
        // the request.
        return loader.formRequest(context.getUserAccount());
    }

    /**
     * Needs nothing from the Context.
     */
    protected boolean prepareMerchantsLoader(LMSavingsCardLoadMerchantsLoader loader) {
        Validate.notNull(loader);
        return loader.formRequest();
    }

    protected LMLoaderFederation createFederation(List<LMFederationUnit> federationUnits, LMNetQueueManager netQueueManager) {
        return LMLoaderFederation.createParallelFederation(federationUnits, netQueueManager);
    }

    /**
     * Narrows each offer's merchants to the loaded ones and drops offers with none left. With no
     * offers or an empty merchant list it returns unchanged, so an empty merchant list keeps every
     * offer. Example: with merchants A and B loaded, an offer listing A and C keeps only A, and an
     * offer listing only C is removed.
     */
    protected void removeUnsupportedMerchants(Collection<LFSavingsCardOfferModel> offers, List<LFMerchantModel> merchants) {
        if (CollectionUtils.isEmpty(offers) || CollectionUtils.isEmpty(merchants)) {
            return;
        }

        // Indexed by merchant ID for lookup by key; if two loaded merchants share an ID, the later
        // one wins.
        Map<String, LFMerchantModel> merchantIdMap = new HashMap<>(merchants.size());
        for (LFMerchantModel merchant : merchants) {
            merchantIdMap.put(merchant.getMerchantId(), merchant);
        }

        List<LFSavingsCardOfferModel> unsupportedOffers = new ArrayList<>();
        for (LFSavingsCardOfferModel offer : offers) {
            Set<LFMerchantModel> offerMerchants = offer.getMerchants();
            HashSet<LFMerchantModel> supportedMerchants = new HashSet<>();
            for (LFMerchantModel offerMerchant : offerMerchants) {
                LFMerchantModel merchantModel = merchantIdMap.get(offerMerchant.getMerchantId());
                if (merchantModel != null) {
                    // Keeps the loaded merchant model, not the offer's own instance, so the offer
                    // ends up holding the loaded merchant data.
                    supportedMerchants.add(merchantModel);
                }
            }

            if (supportedMerchants.isEmpty()) {
                unsupportedOffers.add(offer);
            } else {
                offer.setMerchants(supportedMerchants);
            }
        }

        // Removal waits until the loop ends, because removing from the HashSet passed in by
        // onFederationComplete while iterating it would throw ConcurrentModificationException.
        for (LFSavingsCardOfferModel offer : unsupportedOffers) {
            offers.remove(offer);
        }
    }

    /**
     * Marks offers by ID from the restriction bindings: redeemed takes precedence over on card,
     * and a binding with neither flag leaves the offer's restrictions unchanged. Bindings whose
     * offer ID matches no loaded offer are ignored, and empty inputs return at once.
     */
    protected void applyRestrictions(Collection<LFSavingsCardOfferModel> offers, List<LMSavingsCardOfferRestrictionsBinding> restrictions) {
        if (CollectionUtils.isEmpty(offers) || CollectionUtils.isEmpty(restrictions)) {
            return;
        }

        // If two offers share an ID, only the one iterated last is found and marked.
        Map<String, LFSavingsCardOfferModel> offerIdMap = new HashMap<>(offers.size());
        for (LFSavingsCardOfferModel offer : offers) {
            offerIdMap.put(offer.getOfferId(), offer);
        }

        for (LMSavingsCardOfferRestrictionsBinding restriction : restrictions) {
            String offerId = restriction.getOfferId();
            LFSavingsCardOfferModel offer = offerIdMap.get(offerId);
            if (offer != null) {
                if (restriction.isRedeemed()) {
                    offer.setRestrictions(LFSavingsCardOfferModel.Restrictions.REDEEMED);
                } else if (restriction.isOnCard()) {
                    offer.setRestrictions(LFSavingsCardOfferModel.Restrictions.ON_CARD);
                }
            }
        }
    }

    /**
     * Interface for notifying an observer of loaded savings card offers
     */
    public interface Listener {

        /**
         * Called when the loader has been successful
         *
         * @param offers          The savings card offers
         * @param federationInput The immutable federation input, provided for identification
         */
        public void onLoaderSuccess(List<LFSavingsCardOfferModel> offers, Object federationInput);

        /**
         * Called when the loader has failed
         *
         * @param error           The error
         * @param federationInput The immutable federation input, provided for identification
         */
        public void onLoaderFailure(LFError error, Object federationInput);
    }

    /**
     * Federation input holding the address and user account given to loadOffers; each prepare
     * method reads it, and the listener receives it back to identify the request.
     */
    public static class Context {
        private LFAddressModel mAddress;
        private LFUserAccountModel mUserAccount;

        public Context(LFAddressModel address, LFUserAccountModel userAccount) {
            mAddress = address;
            mUserAccount = userAccount;
        }

        public LFAddressModel getAddress() {
            return mAddress;
        }

        public LFUserAccountModel getUserAccount() {
            return mUserAccount;
        }
    }
}
