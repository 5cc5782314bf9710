/*
 * Loads printable offers by running national offers, optional geo-targeted offers and device
 * restrictions as a parallel federation of loaders, then merges the results for a listener.
 * loadPrintableOffers builds the units and a FederationInput. prepareLoader, this object's
 * loader-unit callback, forms each unit's request from that input according to the unit's tag.
 * onFederationComplete receives the units keyed by tag. A new load is ignored while the current
 * federation is not done. On completion, offers are merged into a set, each restriction is
 * attached to the offer whose id matches its coupon id, and the listener is told of success, or of
 * failure when the restrictions unit failed.
 */
package com.obletix.mobile.manager.printableoffer;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.offer.LFOfferRestrictionModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;
import com.obletix.mobile.manager.shared.federation.LMFederationUnit;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederation;
import com.obletix.mobile.manager.shared.federation.LMLoaderFederationUnit;
import com.obletix.mobile.manager.shared.loader.LMCPROffersLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LMPrintableOffersFederator implements LMLoaderFederation.LMFederationListener, LMLoaderFederationUnit.LMLoaderFederationCallback {

    /**
     * These tags identify each unit in prepareLoader and key the result map read in
     * onFederationComplete, so the three values must stay distinct.
     */
    protected static final int FEDERATION_TAG_RESTRICTIONS = 12;

    protected static final int FEDERATION_TAG_NATIONAL_OFFERS = 10;
    protected static final int FEDERATION_TAG_GEO_TARGETED_OFFERS = 11;
    /**
     * The listener is not validated in the constructor and may be null; every report in
     * onFederationComplete checks it first.
     */
    private PrintableOffersListener mListener;
    private LMNetQueueManager mNetQueueManager;
    private LMConfigurationManager mConfigurationManager;
    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicationManager;
    /**
     * Holds the current or most recent federation; it is null until the first load and is replaced
     * only once the previous federation is done.
     */
    private LMLoaderFederation mPrintableOffersFederation;
    /**
     * Set only when a new federation is built, then handed back with that federation's results.
     * Because a load cannot start while another is running, it still matches the federation that
     * completes.
     */
    private LFAddressModel mAddressInput;

    public LMPrintableOffersFederator(PrintableOffersListener listener,
                                      LMNetQueueManager netQueueManager,
                                      LMConfigurationManager configurationManager,
                                      LMDeviceManager deviceManager,
                                      LMApplicationManager applicationManager) {
        Validate.notNull(netQueueManager, "NetQueueManager must not be null!");
        Validate.notNull(configurationManager, "ConfigurationManager must not be null!");
        Validate.notNull(deviceManager, "DeviceManager must not be null!");
        Validate.notNull(applicationManager, "ApplicationManager must not be null!");

        mListener = listener;
        mNetQueueManager = netQueueManager;
        mConfigurationManager = configurationManager;
        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
    }

    /**
     * Returns false without doing anything while a load is in progress; otherwise it returns the
     * result of execute.
     */
    public boolean loadPrintableOffers(LFAddressModel address, String deviceId, LFUserAccountModel userAccountModel) {
        boolean started = false;
        Validate.notEmpty(deviceId, "Device Id should not be empty!");
        // The address may be null, but if given it needs a location or a non-empty postal code. An
        // address with a null location and an empty postal code makes Validate.isTrue throw
        // IllegalArgumentException.
        Validate.isTrue(address == null || address.getLocation() != null || !TextUtils.isEmpty(address.getPostalCode()));

        if (mPrintableOffersFederation == null || mPrintableOffersFederation.isDone()) {
            FederationInput input = new FederationInput();
            input.mDeviceId = deviceId;
            input.mUserAccountModel = userAccountModel;

            mAddressInput = address;
            if (address != null) {
                input.mAddress = address;
            }

            List<LMFederationUnit> federationUnits = new ArrayList<LMFederationUnit>();
            // The national unit is always added, the geo-targeted unit only when an address is
            // given, and the restrictions unit always, so a federation has two or three units.
            LMPrintableOffersLoader printableOffersLoader = new LMPrintableOffersLoader(
                    mConfigurationManager,
                    mDeviceManager,
                    mApplicationManager
            );
            LMFederationUnit offersFederationUnit = new LMLoaderFederationUnit(
                    printableOffersLoader,
                    FEDERATION_TAG_NATIONAL_OFFERS,
                    this
            );
            federationUnits.add(offersFederationUnit);

            if (input.mAddress != null) {
                LMPrintableOffersLoader geoTargetedLoader = new LMPrintableOffersLoader(
                        mConfigurationManager,
                        mDeviceManager,
                        mApplicationManager
                );
                LMFederationUnit geoTargetedFederationUnit = new LMLoaderFederationUnit(
                        geoTargetedLoader,
                        FEDERATION_TAG_GEO_TARGETED_OFFERS,
                        this
                );
                federationUnits.add(geoTargetedFederationUnit);
            }

            LMPrintableOfferRestrictionsLoader restrictionsLoader = new LMPrintableOfferRestrictionsLoader(
                    mConfigurationManager,
                    mDeviceManager,
                    mApplicationManager
            );
            LMFederationUnit restrictionsFederationUnit = new LMLoaderFederationUnit(
                    restrictionsLoader,
                    FEDERATION_TAG_RESTRICTIONS,
                    this
            );
            federationUnits.add(restrictionsFederationUnit);

            mPrintableOffersFederation = createFederation(federationUnits, mNetQueueManager);
            // The listener is attached before execute is called, so the completion of this
            // federation is reported to this object.
            mPrintableOffersFederation.setFederationListener(this);
            started = mPrintableOffersFederation.execute(input);
        }
        return started;
    }

    public void cancelLoadOffers() {
        if (mPrintableOffersFederation != null) {
            mPrintableOffersFederation.cancelFederation();
        }
    }

    public boolean isLoadingOffers() {
        return mPrintableOffersFederation != null && !mPrintableOffersFederation.isDone();
    }

    @Override
    public boolean prepareLoader(LFLoader loader, int federationTag, Object federationInput, Map<Integer, LMFederationUnit> federationUnitResults) {
        boolean prepared = false;
        if (!(federationInput instanceof FederationInput)) {
            LFLog.assertFail("LFPrintableOffers", "Expected FederationInput as federation input!");
        } else {
            FederationInput input = (FederationInput)federationInput;
            switch (federationTag) {
                case FEDERATION_TAG_NATIONAL_OFFERS: {
                    if (!(loader instanceof LMPrintableOffersLoader)) {
                        LFLog.assertFail("LFPrintableOffers", "Wrong Loader type received!");
                        break;
                    }

                    LMPrintableOffersLoader offersLoader = (LMPrintableOffersLoader)loader;
                    prepared = offersLoader.formOffersRequest(1, null, null, LMCPROffersLoader.OfferScope.NATIONAL);
                    break;
                }

                case FEDERATION_TAG_GEO_TARGETED_OFFERS: {
                    if (!(loader instanceof LMPrintableOffersLoader)) {
                        LFLog.assertFail("LFPrintableOffers", "Wrong Loader type received!");
                        break;
                    }

                    LMPrintableOffersLoader offersLoader = (LMPrintableOffersLoader)loader;
                    // input.mAddress is non-null here because the geo-targeted unit is only
                    // created when an address was given.
                    prepared = offersLoader.formOffersRequest(1, input.mAddress.getPostalCode(), input.mAddress.getLocation(),
                            LMCPROffersLoader.OfferScope.GEO_TARGETED);
                    break;
                }

                case FEDERATION_TAG_RESTRICTIONS: {
                    if (!(loader instanceof LMPrintableOfferRestrictionsLoader)) {
                        LFLog.assertFail("LFPrintableOffers", "Wrong Loader type received!");
                        break;
                    }
                    LMPrintableOfferRestrictionsLoader restrictionsLoader = (LMPrintableOfferRestrictionsLoader)loader;
                    prepared = restrictionsLoader.formRestrictionsRequest(input.mDeviceId, input.mUserAccountModel);
                    break;
                }
            }
        }
        return prepared;
    }

    @Override
    public void onFederationComplete(LMLoaderFederation federation, Map<Integer, LMFederationUnit> federationUnitResults) {
        LMFederationUnit nationalOffersFederationUnit = federationUnitResults.get(FEDERATION_TAG_NATIONAL_OFFERS);
        List<LFPrintableOfferModel> national = null;
        if (nationalOffersFederationUnit != null && nationalOffersFederationUnit.isSuccessful()) {
            national = LFCollectionUtils.cast((List)nationalOffersFederationUnit.getResult());
        }

        LMFederationUnit geoTargetedFederationUnit = federationUnitResults.get(FEDERATION_TAG_GEO_TARGETED_OFFERS);
        List<LFPrintableOfferModel> geoTargeted = null;
        if (geoTargetedFederationUnit != null && geoTargetedFederationUnit.isSuccessful()) {
            geoTargeted = LFCollectionUtils.cast((List)geoTargetedFederationUnit.getResult());
        }

        // When neither offers unit produced a list, the listener gets an empty success rather than
        // a failure, and the restrictions result is not consulted.
        if (national == null && geoTargeted == null) {
            if (mListener != null) {
                List<LFPrintableOfferModel> offers = new ArrayList<>();
                mListener.onFederatorSuccess(offers, mAddressInput);
            }
        } else {
            // Offers from both scopes go into one HashSet, so duplicates are removed as far as the
            // model's equals and hashCode treat two offers as equal.
            Set<LFPrintableOfferModel> offers = new HashSet<>();
            LFCollectionUtils.addAll(offers, national);
            LFCollectionUtils.addAll(offers, geoTargeted);

            LMFederationUnit restrictionsFederationUnit = federationUnitResults.get(FEDERATION_TAG_RESTRICTIONS);
            // A failed restrictions unit makes the whole load fail with that unit's error, even
            // though offers were loaded. A missing restrictions unit lets the offers through.
            if (restrictionsFederationUnit != null && !restrictionsFederationUnit.isSuccessful()) {
                if (mListener != null) {
                    mListener.onFederatorFailure(restrictionsFederationUnit.getError(), mAddressInput);
                }
            } else {
                List<LFOfferRestrictionModel> restrictions = null;
                if (restrictionsFederationUnit != null && restrictionsFederationUnit.isSuccessful()) {
                    restrictions = LFCollectionUtils.cast((List)restrictionsFederationUnit.getResult());
                }
                if (restrictions == null) {
                    if (mListener != null) {
                        List<LFPrintableOfferModel> offersList = new ArrayList<>(offers);
                        mListener.onFederatorSuccess(offersList, mAddressInput);
                    }
                } else {
                    // If two offers in the set share an id, the one iterated last replaces the
                    // other in the map, so only that one receives the restriction. Restrictions
                    // whose coupon id matches no offer are ignored. For example, offers "A" and
                    // "B" with restrictions for "B" and "C" end with only "B" restricted.
                    Map<String, LFPrintableOfferModel> offerIdMap = new HashMap<>(offers.size());
                    for (LFPrintableOfferModel offer : offers) {
                        offerIdMap.put(offer.getOfferId(), offer);
                    }

                    for (LFOfferRestrictionModel restriction : restrictions) {
                        String offerId = restriction.getCouponId();
                        LFPrintableOfferModel offer = offerIdMap.get(offerId);
                        if (offer != null) {
                            offer.setRestriction(restriction);
                        }
                    }

                    if (mListener != null) {
                        // The list order follows HashSet iteration, not the order in which the
                        // loaders returned the offers.
                        List<LFPrintableOfferModel> offersList = new ArrayList<>(offers);
                        mListener.onFederatorSuccess(offersList, mAddressInput);
                    }
                }
            }
        }
    }

    /**
     * This is the only place the federation is created, so a subclass can return a different
     * federation for the same units.
     */
    protected LMLoaderFederation createFederation(List<LMFederationUnit> federationUnits, LMNetQueueManager netQueueManager) {
        return LMLoaderFederation.createParallelFederation(federationUnits, netQueueManager);
    }

    /**
     * Carries the device id, user account and optional address from loadPrintableOffers to
     * prepareLoader. equals compares all three fields, and a null field equals only a null field.
     */
    protected class FederationInput {

        String mDeviceId;

        LFUserAccountModel mUserAccountModel;

        LFAddressModel mAddress;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FederationInput that = (FederationInput) o;

            if (mDeviceId != null ? !mDeviceId.equals(that.mDeviceId) : that.mDeviceId != null)
                return false;
            if (mUserAccountModel != null ? !mUserAccountModel.equals(that.mUserAccountModel) : that.mUserAccountModel != null)
                return false;
            return !(mAddress != null ? !mAddress.equals(that.mAddress) : that.mAddress != null);

        }
    }

    /**
     * Each completed federation calls at most one of these methods, and only when a listener was
     * supplied, passing the address given to the load.
     */
    public interface PrintableOffersListener {

        void onFederatorSuccess(List<LFPrintableOfferModel> offers, LFAddressModel address);

        void onFederatorFailure(LFError error, LFAddressModel address);
    }
}
