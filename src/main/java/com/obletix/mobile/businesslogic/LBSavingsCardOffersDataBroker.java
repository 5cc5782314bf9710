package com.obletix.mobile.businesslogic;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardActivationModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.location.LMLocationManager;
import com.obletix.mobile.manager.savingscard.LMSavingsCardOfferManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LBSavingsCardOffersDataBroker acts as a model coordinator, populating the model classes
 * required by the view layer.  The data broker may need to progressively roll up data
 * from one or more different sources to formulate the data in the form in which it will be displayed.
 * It will typically be responsible for initiating requests for top-level/core data via manager class
 * calls and updating the model classes accordingly.  One example of something separate from the
 * model type that the data broker updates is activation state on {@link LFSavingsCardOfferModel}.
 */
public class LBSavingsCardOffersDataBroker {

    /**
     * A SearchData represents the result of a coupon search operation, which includes
     * both the list of offers (in category stucture) and the search term leading to this data
     */
    public static class OfferSearchData {

        /**
         * This may be null when the completed search carried no usable offer data.
         */
        public final List<LFOfferCategoryModel> offers;
        public final String searchTerm;

        public OfferSearchData(List<LFOfferCategoryModel> allOffers, String searchTerm) {
            this.offers = allOffers;
            this.searchTerm = searchTerm;
        }
    }

    /** callback for offer search results */
    public interface OfferSearchListener {

        /**
         * callback when search results are available
         *
         * @param broker source of the data
         * @param data results with status
         */
        void onOfferSearchCompleted(LBSavingsCardOffersDataBroker broker, OfferSearchData data);
    }

    /**
     * The delegate interface for the {@link LBSavingsCardOffersDataBroker}.
     */
    public interface Delegate {

        /**
         * Informs the data broker's delegate that offers have been updated.
         */
        void onOffersUpdated(LBSavingsCardOffersDataBroker dataBroker);

        /**
         * Informs the data broker's delegate that offers have not been updated.
         */
        void onOffersNotUpdated(LBSavingsCardOffersDataBroker dataBroker);

        /**
         * Informs the data broker's delegate that an offer has been activated.
         *
         * @param dataBroker The data broker sending this message.
         * @param savingsCardActivations The result of the activate offer call.
         */
        void onOfferActivated(LBSavingsCardOffersDataBroker dataBroker,
            LFSavingsCardActivationModel savingsCardActivations);

        /**
         * Informs the data broker's delegate that an offer has not been activated.
         *
         * @param dataBroker The data broker sending this message.
         * @param savingsCardActivations The result of the activate offer call.
         */
        void onOfferNotActivated(LBSavingsCardOffersDataBroker dataBroker,
            LFSavingsCardActivationModel savingsCardActivations);
    }

    /**
     * The delegate object for this broker.
     */
    private Delegate mDelegate;

    /** listener for search results */
    private OfferSearchListener mOfferSearchListener;
    /** current search data */
    private OfferSearchData mOfferSearchData;

    /**
     * All of the events we're registered to receive, so that we can easily register/unregister.
     */
    private OffersLoadedListener mOffersLoadedListener;
    /**
     * Each field holds the instance registered in setDelegate, kept so the same object can be
     * passed to unregister. mOfferSearchCompletedListener follows setOfferSearchListener instead.
     */
    private LoadOffersFailedListener mLoadOffersFailedListener;
    private OffersActivatedListener mOffersActivatedListener;
    private OffersActivatedFailedListener mOffersActivatedFailedListener;
    private UserCardsLoadedListener mUserCardsLoadedListener;
    private LoadUserCardsFailedListener mLoadUserCardsFailedListener;
    private UserCardsAddedListener mUserCardsAddedListener;
    private UserCardRemovedListener mUserCardRemovedListener;
    private LocationEventListener mLocationEventListener;
    private OfferSearchCompletedListener mOfferSearchCompletedListener;

    /**
     * This broker reacts to manager-generated events through the following inner listener
     * classes, each forwarding to the matching handler method.
     */
    private class OffersLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleOffersLoaded(eventPayload);
        }
    }

    private class LoadOffersFailedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleLoadOffersFailed(eventPayload);
        }
    }

    private class OffersActivatedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleActivatedOffersLoaded(eventPayload);
        }
    }

    private class OffersActivatedFailedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleLoadActivatedOffersFailed(eventPayload);
        }
    }

    private class UserCardsLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleUserCardsLoaded(eventPayload);
        }
    }

    private class LoadUserCardsFailedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleLoadUserCardsFailed(eventPayload);
        }
    }

    private class UserCardsAddedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleUserCardsAdded(eventPayload);
        }
    }

    private class UserCardRemovedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleUserCardRemoved(eventPayload);
        }
    }

    private class LocationEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            // The payload must carry an Integer under this key, because a missing value fails on
            // unboxing before the switch runs. Key 1 means the location changed, 2 means it
            // failed, and any other value is ignored.
            int lmManagerKey = (Integer) eventPayload.get("LMLocationManager.key");
            switch (lmManagerKey) {
                // location changed
                case 1: {
                    handleLocationChanged(eventPayload);
                    break;
                }
                // location failed
                case 2: {
                    handleLocationFailed(eventPayload);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private class OfferSearchCompletedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> eventPayload) {
            handleOfferSearchCompleted(eventPayload);
        }
    }

    /**
     * The primary model for user card data.
     */
    private LMSavingsCardOfferManager.UserCardData mUserCardData;

    /**
     * The primary model for offer data.
     */
    private LMSavingsCardOfferManager.OfferData mOfferData;

    /**
     * Categorized offer data.
     */
    private List<LFOfferCategoryModel> mCategorizedOfferModels;

    /**
     * Sets the delegate for this data broker.
     *
     * @param delegate The delegate for this broker.
     */
    public void setDelegate(Delegate delegate) {
        // Listener instances are kept in fields because unregistering needs the same objects that
        // were registered. A non-null delegate registers nine listeners, and null unregisters them
        // and drops the references. The search listener is separate and is managed by
        // setOfferSearchListener.
        mDelegate = delegate;
        LMEventManager eventManager = getEventManager();
        if (mDelegate != null && mOffersLoadedListener == null) {
            // Create listeners and register for event types.
            mOffersLoadedListener = new OffersLoadedListener();
            mLoadOffersFailedListener = new LoadOffersFailedListener();
            mOffersActivatedListener = new OffersActivatedListener();
            mOffersActivatedFailedListener = new OffersActivatedFailedListener();
            mUserCardsLoadedListener = new UserCardsLoadedListener();
            mLoadUserCardsFailedListener = new LoadUserCardsFailedListener();
            mUserCardsAddedListener = new UserCardsAddedListener();
            mUserCardRemovedListener = new UserCardRemovedListener();
            mLocationEventListener = new LocationEventListener();

            eventManager.register("event.s2c.offers.loaded",
                mOffersLoadedListener);
            eventManager.register("event.s2c.load.offers.failed",
                mLoadOffersFailedListener);
            eventManager.register("event.s2c.offers.activated",
                mOffersActivatedListener);
            eventManager.register("event.s2c.activate.offers.failed",
                mOffersActivatedFailedListener);
            eventManager.register("event.s2c.cards.loaded",
                mUserCardsLoadedListener);
            eventManager.register("event.s2c.load.cards.failed",
                mLoadUserCardsFailedListener);
            eventManager.register("event.s2c.cards.added",
                mUserCardsAddedListener);
            eventManager.register("event.s2c.cards.removed",
                mUserCardRemovedListener);
            // All location events share one event type, and LocationEventListener splits them by a
            // payload key.
            eventManager.register("LMLocationManager.event", mLocationEventListener);
        }
        else if (mDelegate == null) {
            eventManager.unregister("event.s2c.offers.loaded",
                mOffersLoadedListener);
            eventManager.unregister("event.s2c.load.offers.failed",
                mLoadOffersFailedListener);
            eventManager.unregister("event.s2c.offers.activated",
                mOffersActivatedListener);
            eventManager.unregister("event.s2c.activate.offers.failed",
                mOffersActivatedFailedListener);
            eventManager.unregister("event.s2c.cards.loaded",
                mUserCardsLoadedListener);
            eventManager.unregister("event.s2c.load.cards.failed",
                mLoadUserCardsFailedListener);
            eventManager.unregister("event.s2c.cards.added",
                mUserCardsAddedListener);
            eventManager.unregister("event.s2c.cards.removed",
                mUserCardRemovedListener);
            eventManager.unregister("LMLocationManager.event", mLocationEventListener);
            mOffersLoadedListener = null;
            mLoadOffersFailedListener = null;
            mOffersActivatedListener = null;
            mOffersActivatedFailedListener = null;
            mUserCardsLoadedListener = null;
            mLoadUserCardsFailedListener = null;
            mUserCardsAddedListener = null;
            mUserCardRemovedListener = null;
            mLocationEventListener = null;
        }
    }

    public OfferSearchListener getOfferSearchListener() {
        return mOfferSearchListener;
    }

    /**
     * Search results are delivered only while a listener is set, because the completed-search
     * event is registered and unregistered along with it.
     */
    public void setOfferSearchListener(OfferSearchListener offerSearchListener) {
        mOfferSearchListener = offerSearchListener;

        LMEventManager eventManager = getEventManager();
        if (mOfferSearchListener != null && mOfferSearchCompletedListener == null) {
            mOfferSearchCompletedListener = new OfferSearchCompletedListener();
            eventManager.register("event.s2c.offers.search",
                mOfferSearchCompletedListener);
        }
        else if (mOfferSearchListener == null) {
            eventManager.unregister("event.s2c.offers.search",
                mOfferSearchCompletedListener);
            mOfferSearchCompletedListener = null;
        }
    }

    /**
     * Initializes the model for a data broker.
     */
    public void setupModel() {
        LMSavingsCardOfferManager savingsCardOfferManager = getSavingsCardOfferManager();

        // Check if we already have available offers.
        LMSavingsCardOfferManager.OfferData offerData = savingsCardOfferManager.retrieveOffers(null);
        // Only a non-empty cached offer list is adopted. Otherwise the model keeps whatever it
        // already held.
        if (offerData != null && CollectionUtils.isNotEmpty(offerData.offers)) {
            // Use these values for initializing the model.
            updateOffersModelsWithCouponsData(offerData);
        }

        // Check if we already have user cards.
        LMSavingsCardOfferManager.UserCardData userCardData =
            savingsCardOfferManager.retrieveUserCards(false);
        // Cards are adopted as returned, even when null, which clears any previous card data.
        updateUserCardModelsWithCardData(userCardData);
    }

    /**
     * Updates the model for a data broker.
     */
    public void startModelUpdate() {

        // If user card data is no longer fresh we perform reload.
        if (!isUserCardDataFresh()) {
            // Start loading user cards.
            startLoadingUserCards();
        }

        // First get the latest location data.
        LMLocationManager locationManager = getLocationManager();
        LMLocationManager.LMLocationData locationData = locationManager.getLastKnownLocation();
        LFAddressModel userLocation = locationData.getAddressModel();

        // Now get the offer location.
        LFAddressModel offersLocation =
            mOfferData == null ? null : mOfferData.location;

        // Check freshness of the location and of the offers.
        boolean isLocationDataFresh = locationManager.isLocationDataFresh(userLocation,
            locationData.getTimestamp());
        boolean isOfferFresh = isOfferDataFresh();

        boolean addressesCloseEnough = LBLocationUtils
            .addressesCloseEnough(offersLocation, userLocation);

        LFLog.d("LBSavingsCardDataBroker", String.format("LocationDataFresh: %b, "
            + "OffersIsFresh: %b, distanceCloseEnough: %b", isLocationDataFresh, isOfferFresh,
            addressesCloseEnough));

        // A reload is considered when any one of three holds: the offers are past their interval,
        // the location fix is stale, or the offers were loaded too far from the user's current
        // address.
        if (!isOfferFresh || !isLocationDataFresh || !addressesCloseEnough) {
            // SavingsCardOfferData is only as fresh as the location it is loaded for.
            // That is why we compare those addresses.
            if (isOfferFresh && userLocation == null) {
                // There should be offers from last run.
                informOfferNotUpdated();
            }
            else {

                // First get a new location if we don't have one; if none can be requested,
                // load without a location.
                if (isLocationDataFresh || !locationManager.requestLocationUpdate()) {
                    // We have to do something.
                    boolean hasStartedLoadingCoupons = startLoadingCouponsForAddress(
                        isLocationDataFresh ? userLocation : null);

                    // Every path here that starts neither a load nor a location request ends in
                    // onOffersNotUpdated. The delegate is left waiting only while a location
                    // request is pending.
                    if (!hasStartedLoadingCoupons) {
                        // notify UI that we will not reload
                        informOfferNotUpdated();
                    }
                }
            }
        }
        else {
            // If offer is up to date and location has not updated, inform the delegate that the
            // offer is still up to date.
            informOfferNotUpdated();
        }
    }

    /**
     * Clears all data models for a data broker.
     */
    public void clearModels() {
        // Passing null clears offers, categories and cards together.
        updateOffersModelsWithCouponsData(null);
        updateUserCardModelsWithCardData(null);
    }

    /**
     * Calculates the total value for all of categorized offer models.
     *
     * @return The total for the categorized offer models.
     */
    public int getTotalValueForCategorizedOfferModels() {
        // This sums the per-category savings, and no categories gives 0. For example, categories
        // worth 150 and 275 give 425.
        int total = 0;

        List<LFOfferCategoryModel> categories = getCategorizedOfferModels();
        if (categories != null) {
            for (LFOfferCategoryModel category : categories) {
                total += category.getTotalSavingsAmount();
            }
        }

        return total;
    }

    /**
     * Gets all available category names.
     *
     * @return All available category names.
     */
    public List<String> getAllAvailableCategoryNames() {
        List<String> categoryNames;

        // This returns null, not an empty list, when there are no categories. Names keep the
        // category order.
        if (CollectionUtils.isEmpty(getCategorizedOfferModels())) {
            categoryNames = null;
        }
        else {
            categoryNames = new ArrayList<String>(getCategorizedOfferModels().size());

            for (LFOfferCategoryModel category : getCategorizedOfferModels()) {
                categoryNames.add(category.getCategoryName());
            }
        }

        return categoryNames;
    }

    /**
     * Gets the category model that corresponds to the name that was passed in.
     *
     * @param categoryName The name of the category model to get.
     * @return The category model or null if none could be found with the given name.
     */
    public LFOfferCategoryModel getCategoryModelWithName(String categoryName) {
        LFOfferCategoryModel model = null;

        if (getCategorizedOfferModels() == null) {
            return model;
        }

        for (LFOfferCategoryModel offerCategory: getCategorizedOfferModels()) {
            // TextUtils.equals treats two nulls as equal, so a null name matches the first
            // category with a null name. When names repeat, the first match wins.
            if (TextUtils.equals(offerCategory.getCategoryName(), categoryName)) {
                model = offerCategory;
                break;
            }
        }

        return model;
    }

    /**
     * Gets all of the activated offer models.
     *
     * @return All of the activated offer models.
     */
    public List<LFSavingsCardOfferModel> getAllActivatedOfferModels() {
        List<LFSavingsCardOfferModel> activatedOfferModels =
            new ArrayList<LFSavingsCardOfferModel>();

        List<LFSavingsCardOfferModel> unsortedOfferModels = getUnsortedOfferModels();
        if (unsortedOfferModels == null) {
            return activatedOfferModels;
        }
        for (LFSavingsCardOfferModel savingsCardOffer : unsortedOfferModels) {
            // Activated here means any restriction other than NONE.
            if (savingsCardOffer.getRestrictions() != LFSavingsCardOfferModel.Restrictions.NONE) {
                activatedOfferModels.add(savingsCardOffer);
            }
        }

        return activatedOfferModels;
    }

    /**
     * Gets whether or not the user can activate the given offer. An offer cannot be activated if
     * none of the user's cards can apply for the offer.
     *
     * @param offerModel The offer to check.
     * @return True if the offer can be activated, false otherwise.
     */
    public boolean userCanActivateOffer(LFSavingsCardOfferModel offerModel) {

        boolean userCanActivateOffer = false;

        List<LFSavingsCardModel> userCards = getUserCardModels();
        // With no card data the answer is false.
        if (userCards != null) {
            for (LFSavingsCardModel userCard : userCards) {
                // A user can activate an offer if any card's merchant id equals any of the offer's
                // merchant ids. Cards without a merchant are skipped. The offer's merchant ids are
                // compared with equals, so they must be non-null.
                for (LFMerchantModel offerMerchant : offerModel.getMerchants()) {
                    LFMerchantModel cardMerchant = userCard.getMerchant();
                    if (cardMerchant != null) {
                        String offerMerchantId = offerMerchant.getMerchantId();
                        String merchantId = cardMerchant.getMerchantId();
                        // Could user activate this offer?
                        if (offerMerchantId.equals(merchantId)) {
                            userCanActivateOffer = true;
                            // break leaves only the merchant loop. The outer loop keeps running,
                            // but the result cannot go back to false.
                            break;
                        }
                    }
                }
            }
        }

        return userCanActivateOffer;
    }

    /**
     * Gets the categorized offers.
     *
     * @return The categorized offers.
     */
    public List<LFOfferCategoryModel> getCategorizedOfferModels() {
        return mCategorizedOfferModels;
    }

    /**
     * Gets the offer models with no category assignment.
     *
     * @return The unsorted offer models.
     */
    public List<LFSavingsCardOfferModel> getUnsortedOfferModels() {
        return mOfferData != null ? mOfferData.offers : null;
    }

    public OfferSearchData getOfferSearchData() {
        return mOfferSearchData;
    }

    /**
     * Gets the user card models.
     *
     * @return The user card models.
     */
    public List<LFSavingsCardModel> getUserCardModels() {
        return mUserCardData != null ? mUserCardData.userCards : null;
    }

    /**
     * Gets the event manager.
     *
     * @return The event manager.
     */
    protected LMEventManager getEventManager() {
        return LMManagerFactory.getInstance().getEventManager();
    }

    /**
     * Gets the savings-card-offer manager.
     *
     * @return The savings-card-offer manager.
     */
    protected LMSavingsCardOfferManager getSavingsCardOfferManager() {
        return LMManagerFactory.getInstance().getSavingsCardOfferManager();
    }

    /**
     * Gets the location manager.
     *
     * @return The location manager.
     */
    protected LMLocationManager getLocationManager() {
        return LMManagerFactory.getInstance().getLocationManager();
    }

    /**
     * Gets the account manager.
     *
     * @return The account manager.
     */
    protected LMAccountManager getAccountManager() {
        return LMManagerFactory.getInstance().getAccountManager();
    }

    /**
     * Gets the configuration manager.
     *
     * @return The configuration manager.
     */
    protected LMConfigurationManager getConfigurationManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    /**
     * Handles offers-loaded events.
     * Updates {@link LBSavingsCardOffersDataBroker#mOfferData} and notifies the delegate
     * via {@link LBSavingsCardOffersDataBroker.Delegate#onOffersUpdated(LBSavingsCardOffersDataBroker)
     * }, or notifies the delegate via
     * {@link LBSavingsCardOffersDataBroker.Delegate#onOffersNotUpdated(LBSavingsCardOffersDataBroker)}
     * if no offers were parsed out of the event's payload.
     *
     * @param eventPayload The payload of the event.
     */
    protected void handleOffersLoaded(Map<String, Object> eventPayload) {
        LMSavingsCardOfferManager.OfferData offerData = (LMSavingsCardOfferManager.OfferData) eventPayload
            .get("event.s2c.data.key.offer.data");

        // An empty offer list is handled like a failed load. The previous offers and categories
        // stay in place and the delegate gets onOffersNotUpdated.
        if (offerData == null || CollectionUtils.isEmpty(offerData.offers)) {
            // Something went wrong if we were called.
            LFLog.e("LBSavingsCardDataBroker", "No coupons in payload.");

            // retain existing offers if they were set
            informOfferNotUpdated();
        }
        else {
            // Update the offer models.
            updateOffersModelsWithCouponsData(offerData);

            // Notify the delegate that offers have been updated.
            if (mDelegate != null) {
                mDelegate.onOffersUpdated(this);
            }
        }
    }

    /**
     * Handles load-offers-failed events. Informs the delegate
     * that offer loading failed.
     *
     * @param eventPayload The payload of the event.
     */
    private void handleLoadOffersFailed(Map<String, Object> eventPayload) {
        // retain existing offers if they were set
        informOfferNotUpdated();
    }

    /**
     * Handles offers-activated events. Figures out which
     * offers have been activated and invokes
     * {@link LBSavingsCardOffersDataBroker.Delegate#onOfferActivated}.
     *
     * @param eventPayload The payload of the event.
     */
    private void handleActivatedOffersLoaded(Map<String, Object> eventPayload) {
        LFSavingsCardActivationModel savingsCardActivations = (LFSavingsCardActivationModel)
            eventPayload.get("event.s2c.data.key.activations");

        // A null activation model, or one with no activations, counts as a failure.
        // onOfferNotActivated then receives that model, which may be null.
        if (savingsCardActivations != null && !ArrayUtils
            .isEmpty(savingsCardActivations.getActivations())) {

            List<LFSavingsCardOfferModel> unsortedOfferModels = getUnsortedOfferModels();
            // With no offers in the model there is nothing to mark, but the delegate is still told
            // the activation succeeded.
            if (unsortedOfferModels == null) {
                // There should be offers on the model.
                informOfferActivated(savingsCardActivations);
            }
            else {
                // Update all offers for which there is a matching activation.
                for (LFSavingsCardActivationModel.Activation activation : savingsCardActivations.getActivations()) {
                    for (LFSavingsCardOfferModel savingsCardOffer : unsortedOfferModels) {
                        // Activation offer ids are compared with equals, so each activation must
                        // carry a non-null id. The break stops at the first offer with that id, so
                        // a duplicate id further down the list keeps its old restriction.
                        if (activation.getOfferId().equals(savingsCardOffer.getOfferId())) {

                            // The assumption here is that if an offer succeeds to activate it is
                            // activated. No merchant/category/etc checking is done.
                            savingsCardOffer.setRestrictions(LFSavingsCardOfferModel.Restrictions.ON_CARD);
                            break;
                        }
                    }
                }

                informOfferActivated(savingsCardActivations);
            }
        }
        else {
            informOfferNotActivated(savingsCardActivations);
        }
    }

    /**
     * Handles activate-offers-failed events. Informs the
     * delegate that offer activation failed.
     *
     * @param eventPayload The payload of the event.
     */
    private void handleLoadActivatedOffersFailed(Map<String, Object> eventPayload) {
        LFSavingsCardActivationModel savingsCardActivations = (LFSavingsCardActivationModel)
            eventPayload.get("event.s2c.data.key.activations");

        // The model passed to the delegate may be null if the failure payload carries none.
        informOfferNotActivated(savingsCardActivations);
    }

    /**
     * Handles the cards-loaded event. Updates
     * {@link LBSavingsCardOffersDataBroker#mUserCardData}
     *
     * @param eventPayload The payload of the event.
     */
    private void handleUserCardsLoaded(Map<String, Object> eventPayload) {
        // Whatever the payload holds, including null, replaces the card model.
        LMSavingsCardOfferManager.UserCardData userCardData = (LMSavingsCardOfferManager.UserCardData) eventPayload
                .get("event.s2c.data.key.cards.data");

        updateUserCardModelsWithCardData(userCardData);
    }

    /**
     * Handles load-cards-failed events. Currently does nothing.
     *
     * @param eventPayload The payload of the event.
     */
    private void handleLoadUserCardsFailed(Map<String, Object> eventPayload) {
        // TODO inform the delegate of cards failing to load?
    }

    /**
     * Handles cards-added events.
     * Updates {@link LBSavingsCardOffersDataBroker#mUserCardData}.
     *
     * @param eventPayload The payload of the event.
     */
    protected void handleUserCardsAdded(Map<String, Object> eventPayload) {
        LMSavingsCardOfferManager savingsCardOfferManager = getSavingsCardOfferManager();

        // The current cards come from the manager, not from the event payload.
        LMSavingsCardOfferManager.UserCardData userCardData =
            savingsCardOfferManager.retrieveUserCards(false);

        updateUserCardModelsWithCardData(userCardData);

        // The card model is already updated when this check runs. An empty list after a
        // cards-added event is reported as an assertion failure.
        if (userCardData.userCards.size() <= 0) {
            LFLog.assertFail("LBSavingsCardDataBroker", "Expect cards if cards added is called!");
        }
    }

    /**
     * Handles the cards-removed event. Updates
     * {@link LBSavingsCardOffersDataBroker#mUserCardData}.
     *
     * @param eventPayload The payload of the event.
     */
    protected void handleUserCardRemoved(Map<String, Object> eventPayload) {
        LMSavingsCardOfferManager savingsCardOfferManager = getSavingsCardOfferManager();

        // The current cards come from the manager, not from the event payload.
        LMSavingsCardOfferManager.UserCardData userCardData =
            savingsCardOfferManager.retrieveUserCards(false);

        updateUserCardModelsWithCardData(userCardData);
    }

    /**
     * Handles location-changed events.
     *
     * @param eventPayload The payload of the event.
     */
    protected void handleLocationChanged(Map<String, Object> eventPayload) {
        LMLocationManager locMgr = getLocationManager();
        LMLocationManager.LMLocationData locationData = locMgr.getLastKnownLocation();
        LFAddressModel usersLastLocation = locationData.getAddressModel();

        LFAddressModel offersLocation =
            mOfferData == null ? null : mOfferData.location;

        // We need to load offers if this is the first location set or the offers are stale.
        boolean couponOffersIsFresh = isOfferDataFresh();

        boolean addressesCloseEnough = LBLocationUtils
            .addressesCloseEnough(offersLocation, usersLastLocation);

        // There is no location freshness check here, because the event itself delivers the new
        // fix. Offers are reloaded when they were fetched too far away or have aged past their
        // interval.
        if (!addressesCloseEnough || !couponOffersIsFresh) {
            // usersLastLocation may be null, and it is passed on to loadOffers as it is.
            boolean couponLoadStarted = startLoadingCouponsForAddress(usersLastLocation);

            // notify UI that we will not reload
            if (!couponLoadStarted) {
                informOfferNotUpdated();
            }
        }
        else {
            informOfferNotUpdated();
        }
    }

    /**
     * Handles location-failed events.
     *
     * @param eventPayload The payload of the event.
     */
    protected void handleLocationFailed(Map<String, Object> eventPayload) {
        boolean couponOffersIsFresh = isOfferDataFresh();

        // Without a fix, offers still within their interval are kept. Stale offers are reloaded
        // with no address rather than left stale.
        if (couponOffersIsFresh) {
            informOfferNotUpdated();
        }
        else {
            boolean couponLoadStarted = startLoadingCouponsForAddress(null);

            // notify UI that we will not reload
            if (!couponLoadStarted) {
                informOfferNotUpdated();
            }
        }
    }

    protected void handleOfferSearchCompleted(Map<String, Object> eventPayload) {
        List<LFOfferCategoryModel> categories = null;

        Object eventData = eventPayload.get("event.s2c.data.key.offer.data");
        // A missing payload value leaves categories null. The search data is still replaced and
        // the listener still called, so the listener must accept null offers.
        if (eventData != null) {

            if (eventData instanceof LMSavingsCardOfferManager.OfferData) {
                LMSavingsCardOfferManager.OfferData offerData = (LMSavingsCardOfferManager.OfferData) eventData;
                categories = LFOfferUtils
                    .sortByCategoryFromOfferModels(offerData.offers);
            }
            else {
                // Any other payload type is reported and then treated like no results.
                LFLog.assertFail("LBSavingsCardDataBroker", "Incorrect instance type: " +
                    eventData.getClass().getSimpleName());
            }
        }

        String searchTerm = (String) eventPayload.get("event.s2c.data.key.search.term");
        // The previous search result is replaced on every completed search, including an empty
        // one.
        mOfferSearchData = new OfferSearchData(categories, searchTerm);

        if (mOfferSearchListener != null) {
            mOfferSearchListener.onOfferSearchCompleted(this, mOfferSearchData);
        }
        else {
            LFLog.assertFail("LBSavingsCardDataBroker", "SavingsCard offer search listener is null");
        }
    }

    /**
     * Determines whether or not the user card data is fresh.
     *
     * @return Whether or not the user card data is fresh.
     */
    protected boolean isUserCardDataFresh() {
        // bReload holds the freshness answer, not a reload request: true means the cached cards
        // can be kept. With no signed-in account model it stays true, so no card load is started.
        boolean bReload = true;

        LMAccountManager accountManager = getAccountManager();
        LFUserAccountModel accountModel = accountManager.getUserAccountModel();
        if (accountModel != null) {
            // Cards are fresh only if they were loaded for the same account that is signed in now.
            // A different cached account, or no cached data, makes them stale.
            bReload = (mUserCardData != null && accountModel.equals(mUserCardData.userAccount));

            // An empty card list always counts as stale, so a user with no cards gets a card
            // reload on every model update.
            if (bReload && CollectionUtils.isEmpty(getUserCardModels())) {
                bReload = false;
            }
            else if (bReload) {
                // Now handle age of data.
                long msSinceRequest = (new Date()).getTime() - mUserCardData.cacheDate.getTime();

                LMConfigurationManager configManager = getConfigurationManager();
                long requestTimeOut = configManager
                    .getIntValueForKey("mobile.ui.savings.card.gallery.user.cards.reload.interval");

                // The configured int is compared straight against milliseconds, so it is read as a
                // millisecond count. An age exactly equal to the interval still counts as fresh.
                bReload = msSinceRequest <= requestTimeOut;
            }
        }

        return bReload;
    }

    /**
     * Starts loading the user cards.
     */
    protected void startLoadingUserCards() {
        LMSavingsCardOfferManager savingsCardOfferManager = getSavingsCardOfferManager();
        savingsCardOfferManager.loadUserCards();
    }

    /**
     * Determines if the offer data is fresh.
     *
     * @return Whether or not the offer data is fresh.
     */
    protected boolean isOfferDataFresh() {
        boolean result = false;

        // No offers, or no cache date, means not fresh, which forces a load on the next update.
        // For example, a cacheDate 5 minutes old gives 300,000 ms, so with an interval of 600,000
        // the offers are fresh.
        if (mOfferData != null && mOfferData.cacheDate != null) {
            // Now handle age of data
            long msSinceRequest = (new Date()).getTime() - mOfferData.cacheDate.getTime();

            LMConfigurationManager configManager = getConfigurationManager();

            long requestTimeOut = configManager
                .getIntValueForKey("mobile.ui.savings.card.gallery.offer.reload.interval");

            // As with cards, the configured interval is compared as milliseconds, and an age equal
            // to it counts as fresh.
            result = msSinceRequest <= requestTimeOut;
        }

        return result;
    }

    /**
     * Starts loading coupons for the given user location.
     *
     * @param usersLastLocation The last known location of the user.
     * @return Whether or not loading the coupons has started.
     */
    protected boolean startLoadingCouponsForAddress(LFAddressModel usersLastLocation) {
        LMSavingsCardOfferManager savingsCardOfferManager = getSavingsCardOfferManager();
        // A false result leaves the current offers untouched, and callers turn it into
        // onOffersNotUpdated.
        boolean couponLoadStarted = savingsCardOfferManager.loadOffers(usersLastLocation);

        if (!couponLoadStarted) {
            LFLog.e("LBSavingsCardDataBroker",
                "Could not load savings card offers for location: " + usersLastLocation);
        }
        return couponLoadStarted;
    }

    /**
     * Starts activating the given offer.
     *
     * @param savingsCardOffer the offer to activate
     * @return whether or not the offer activation has started
     */
    public boolean startActivateOffer(LFSavingsCardOfferModel savingsCardOffer) {
        boolean result = false;

        if (savingsCardOffer == null) {
            LFLog.assertFail("LBSavingsCardDataBroker", "Savings card offer should not be null!");
        }
        else if (CollectionUtils.isEmpty(getUserCardModels())) {
            LFLog.assertFail("LBSavingsCardDataBroker",
                "Should not be able to activate offer if no user card!");
        }
        else {
            // Activate the offer on the user account
            Set<LFSavingsCardOfferModel> offersToActivate = new HashSet<LFSavingsCardOfferModel>(1);
            offersToActivate.add(savingsCardOffer);

            LMSavingsCardOfferManager savingsCardOfferManager = getSavingsCardOfferManager();
            result = savingsCardOfferManager.activateOffers(offersToActivate) != null;
        }

        return result;
    }

    /**
     * Updates offer models with the new offer data.
     *
     * @param offerData The offer data.
     */
    protected void updateOffersModelsWithCouponsData(LMSavingsCardOfferManager.OfferData offerData) {
        // Offers and their categorized view are replaced together, so both always come from the
        // same data. Passing null clears both.
        mOfferData = offerData;

        if (mOfferData != null && mOfferData.offers != null) {
            mCategorizedOfferModels = LFOfferUtils
                .sortByCategoryFromOfferModels(mOfferData.offers);
        }
        else {
            mCategorizedOfferModels = null;
        }
    }

    /**
     * Updates the user card models with the given user card data.
     *
     * @param cardData The user card data to update with.
     */
    protected void updateUserCardModelsWithCardData(LMSavingsCardOfferManager.UserCardData cardData) {
        mUserCardData = cardData;
    }

    /**
     * Call it if your delegate should consider the offers as usable although there was no
     * attempts to update them.
     */
    protected void informOfferNotUpdated() {
        // The delegate is optional; without one, the notice is dropped.
        if (mDelegate != null) {
            mDelegate.onOffersNotUpdated(this);
        }
    }

    /**
     * Call it if your delegate should learn of a newly activated offer.
     * @param savingsCardActivations activation details for delegates who care about the details
     */
    protected void informOfferActivated(LFSavingsCardActivationModel savingsCardActivations) {
        if (mDelegate != null) {
            mDelegate.onOfferActivated(this, savingsCardActivations);
        }
    }

    /**
     * Call it if your delegate should learn that an offer was not activated.
     * @param savingsCardActivations activation details for delegates who care about the details
     */
    protected void informOfferNotActivated(LFSavingsCardActivationModel savingsCardActivations) {
        if (mDelegate != null) {
            mDelegate.onOfferNotActivated(this, savingsCardActivations);
        }
    }

    /**
     * Starts offer search with the given text.
     *
     * @param searchText The text to search for.
     * @return true if search was initiated
     */
    public boolean startSearchWithText(String searchText) {
        LMSavingsCardOfferManager savingsCardOfferManager = getSavingsCardOfferManager();

        // A started search reports back only through the search event, which reaches this broker
        // only while a search listener is set.
        boolean result = savingsCardOfferManager.searchOffers(searchText);

        if (!result) {
            LFLog.d("LBPrintableDataBroker", "Could not load offers search " + searchText);
        }

        return result;
    }

    public void clearSearch() {
        // Only the stored result is dropped; the search listener stays registered.
        mOfferSearchData = null;
    }
}
