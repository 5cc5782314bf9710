/*
 * Keeps three favorite-offer lists (printable, local, show-and-save) in the list manager under one
 * group, and posts a change event whenever a list changes. Each list gets a per-list cache from
 * offer ID to stored list-item UUID. The cache is filled lazily from storage on first use, updated
 * after each successful add or delete, and used to detect duplicates and find the item IDs to
 * delete. The constructor subscribes an inner listener to the three offers-loaded events. On each
 * one, favorites that are missing from the freshly loaded offers are removed through the same
 * remove path, which also posts a change event.
 */
package com.obletix.ciapp.manager.favoriteoffer;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.list.LFListItemModel;
import com.obletix.mobile.foundation.model.list.LFListModel;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.model.showandsave.LFShowAndSaveOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.list.LMListManager;
import com.obletix.mobile.manager.localoffer.LMLocalOfferManager;
import com.obletix.mobile.manager.printableoffer.LMPrintableOfferManager;
import com.obletix.mobile.manager.showandsave.LMShowAndSaveOfferManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class NCFavoriteOffersManager {

    /**
     * Required collaborator; the constructor rejects null, so every method can use it without
     * checks.
     */
    protected LMListManager mListManager;
    protected LMEventManager mEventManager;

    /**
     * Every list lookup, read, add and delete passes this group, so the three list names only need
     * to be unique within it.
     */
    protected static final String LIST_MANAGER_GROUP = "FavoriteOffers";
    protected static final String LIST_NAME_PRINTABLE = "printable";
    protected static final String LIST_NAME_LOCAL = "local";
    protected static final String LIST_NAME_SHOW_AND_SAVE = "show_and_save";

    /**
     * Public so listeners can subscribe; getEventName maps each list name to one of these three
     * events.
     */
    public static final String EVENT_PRINTABLE_CHANGED = "event.favorite.pah.offers.changed";
    public static final String EVENT_LOCAL_CHANGED = "event.favorite.local.offers.changed";
    public static final String EVENT_SHOW_AND_SAVE_CHANGED = "event.favorite.sas.offers.changed";

    /**
     * Keys in the event data map; each value is the caller's whole offer list, not only the
     * entries that actually changed.
     */
    public static final String EVENT_DATA_KEY_OFFER_ADDED = "event.favorite.offer.added";
    public static final String EVENT_DATA_KEY_OFFER_REMOVED = "event.favorite.offer.removed";

    /**
     * Maps ListNames to a map of LFBaseOfferModel OfferID to List Item UUID
     */
    protected final Map<String, Map<String, String>> mListNameToOfferToListItemMap;
    /**
     * Kept in a field so the same instance is the one registered for all three loaded events.
     */
    protected EventListener mEventListener;

    public NCFavoriteOffersManager(final LMListManager listManager, final LMEventManager eventManager) {

        Validate.notNull(listManager, "listManager should not be null!");
        Validate.notNull(eventManager, "eventManager should not be null!");

        mListManager = listManager;
        mEventManager = eventManager;

        // The wrapper locks on itself, so the synchronized blocks on this field and the map's own
        // calls share one lock; capacity 3 matches the three list names.
        mListNameToOfferToListItemMap = Collections.synchronizedMap(new HashMap<String, Map<String, String>>(3));

        mEventListener = new EventListener();

        // Registration happens in the constructor, so pruning on load is active as soon as the
        // manager exists.
        mEventManager.register("event.pah.offers.loaded", mEventListener);
        mEventManager.register("event.local.offers.loaded", mEventListener);
        mEventManager.register("event.sas.offers.loaded", mEventListener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<LFPrintableOfferModel> retrievePrintable() {
        // The double cast through a raw List is unchecked. retrieveOffersModels only verifies that
        // each payload is a base offer, so the specific type depends on the class check in
        // addOffers.
        return (List<LFPrintableOfferModel>) (List) retrieveOffersModels(LIST_NAME_PRINTABLE);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<LFLocalOfferModel> retrieveLocal() {
        return (List<LFLocalOfferModel>) (List) retrieveOffersModels(LIST_NAME_LOCAL);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<LFShowAndSaveOfferModel> retrieveShowAndSave() {
        return (List<LFShowAndSaveOfferModel>) (List) retrieveOffersModels(LIST_NAME_SHOW_AND_SAVE);
    }

    public int getPrintableCount() {
        // Reads the count from the list manager rather than from the UUID cache, so it works even
        // before the cache is loaded.
        return getCount(LIST_NAME_PRINTABLE);
    }

    public int getLocalCount() {
        return getCount(LIST_NAME_LOCAL);
    }

    public int getShowAndSaveCount() {
        return getCount(LIST_NAME_SHOW_AND_SAVE);
    }

    public boolean addPrintable(final List<LFPrintableOfferModel> offers) {
        // Passing the concrete class lets addOffers reject a subtype from another list at runtime,
        // which generics alone cannot do here.
        return addOffers(offers, LIST_NAME_PRINTABLE, LFPrintableOfferModel.class);
    }

    public boolean addLocal(final List<LFLocalOfferModel> offers) {
        return addOffers(offers, LIST_NAME_LOCAL, LFLocalOfferModel.class);
    }

    public boolean addShowAndSave(final List<LFShowAndSaveOfferModel> offers) {
        return addOffers(offers, LIST_NAME_SHOW_AND_SAVE, LFShowAndSaveOfferModel.class);
    }

    public boolean removePrintable(final List<LFPrintableOfferModel> offers) {
        // No class is passed because removal is by offer ID looked up in this list's cache; an
        // offer not in that cache is only logged.
        return removeOffers(offers, LIST_NAME_PRINTABLE);
    }

    public boolean removeLocal(final List<LFLocalOfferModel> offers) {
        return removeOffers(offers, LIST_NAME_LOCAL);
    }

    public boolean removeShowAndSave(final List<LFShowAndSaveOfferModel> offers) {
        return removeOffers(offers, LIST_NAME_SHOW_AND_SAVE);
    }

    public boolean isFavoritePrintable(final LFPrintableOfferModel offer) {
        // A null offer returns false; otherwise the first call for this list loads its UUID cache
        // from storage.
        return isFavorite(offer, LIST_NAME_PRINTABLE);
    }

    public boolean isFavoriteLocal(final LFLocalOfferModel offer) {
        return isFavorite(offer, LIST_NAME_LOCAL);
    }

    public boolean isFavoriteShowAndSave(final LFShowAndSaveOfferModel offer) {
        return isFavorite(offer, LIST_NAME_SHOW_AND_SAVE);
    }

    /**
     * Each call to getOfferToListItemMap first loads the map from the stored list if it is
     * missing. Clearing drops the maps and their keys, so each is rebuilt from storage on its next
     * use.
     */
    public void clearUuidCache() {
        // The remaining favorites in storage are untouched; only the in-memory cache is reset.
        mListNameToOfferToListItemMap.remove(LIST_NAME_PRINTABLE);
        mListNameToOfferToListItemMap.remove(LIST_NAME_LOCAL);
        mListNameToOfferToListItemMap.remove(LIST_NAME_SHOW_AND_SAVE);
    }

    // Internal Methods

    protected List<LFBaseOfferModel> retrieveOffersModels(final String listName) {

        List<LFBaseOfferModel> favoriteOffers;

        // May be null when no list model can be found or created, which is treated the same as an
        // empty list.
        final List<LFListItemModel> listItemsModels = retrieveOfferListItems(listName);
        // The result is never null, so callers such as onOffersLoaded can iterate it directly.
        if (listItemsModels == null || listItemsModels.size() == 0) {
            favoriteOffers = new ArrayList<>();
        } else {
            favoriteOffers = new ArrayList<>(listItemsModels.size());

            for (LFListItemModel listItem : listItemsModels) {
                final Object payload = listItem.getPayload();
                // An item whose payload is not an offer is logged and skipped, so the result can
                // be shorter than the stored list.
                if (!(payload instanceof LFBaseOfferModel)) {
                    LFLog.assertFail("NCFavoritesManager", "Received Favorite Offer List Model that is not a base offer model type!");
                    continue;
                }

                final LFBaseOfferModel offer = (LFBaseOfferModel) listItem.getPayload();
                favoriteOffers.add(offer);
            }
        }

        return favoriteOffers;
    }

    protected List<LFListItemModel> retrieveOfferListItems(final String listName) {

        final List<LFListItemModel> list;

        final LFListModel listModel = getListModel(listName);
        // Reached when several lists share the name or creating the list failed; callers get null
        // and must handle it.
        if (listModel == null) {
            LFLog.assertFail("NCFavoritesManager", String.format("Could not establish listModel for listName %s", listName));
            list = null;
        } else {
            list = mListManager.getItems(listModel, LIST_MANAGER_GROUP);
        }

        return list;
    }

    protected int getCount(final String listName) {

        int count = 0;

        final LFListModel listModel = getListModel(listName);
        // In that case the count stays 0 rather than throwing.
        if (listModel == null) { // this should never happen!
            LFLog.assertFail("NCFavoritesManager", String.format("Could not establish listModel for listName %s", listName));
        } else {
            count = mListManager.getItemCount(listModel, LIST_MANAGER_GROUP);
        }

        return count;
    }

    protected boolean addOffers(final List<? extends LFBaseOfferModel> offers, final String listName,
                                @SuppressWarnings("rawtypes") final Class requiredClazz) {

        final boolean result;

        // Null input fails, while an empty list succeeds without touching storage or posting an
        // event.
        if (offers == null) {
            result = false;
        } else if (offers.size() == 0) {
            result = true;
        } else {

            final Map<String, String> offerToListItemMap = getOfferToListItemMap(listName);

            // Holding the list's cache lock across the duplicate check, the store and the cache
            // update stops two concurrent adds from both passing the duplicate check for the same
            // offer ID.
            synchronized (offerToListItemMap) {

                final List<LFListItemModel> listItemModelsToAdd = new ArrayList<>(offers.size());

                for (LFBaseOfferModel offer : offers) {

                    // Validation runs over the whole batch before anything is stored, so one
                    // wrong-typed or duplicate offer rejects the entire batch and nothing is
                    // added.
                    if (!requiredClazz.isInstance(offer)) {
                        LFLog.assertFail("NCFavoritesManager",
                                String.format("Trying to add an offer of wrong type %s, required %s", offer.getClass(), requiredClazz));
                        return false;
                    }

                    // The check consults only the cache, which holds favorites stored before this
                    // call, not earlier offers in the same batch.
                    if (offerToListItemMap.containsKey(offer.getOfferId())) {
                        LFLog.assertFail("NCFavoritesManager", "Can not add an item to Favorites that is already a favorite!");
                        return false;
                    }

                    final LFListItemModel listItem = createListItemModel(offer);
                    listItemModelsToAdd.add(listItem);
                }

                final LFListModel listModel = getListModel(listName);
                if (listModel == null) {
                    LFLog.assertFail("NCFavoritesManager", String.format("Could not get listModel for listName %s", listName));
                    return false;
                }

                // Items are built before the list model is fetched, so a missing list model
                // discards them without any side effect.
                boolean added = mListManager.addItems(listItemModelsToAdd, listModel, LIST_MANAGER_GROUP);

                if (!added) {
                    LFLog.assertFail("NCFavoritesManager", "Could not add offers to favorite offers list!");
                    return false;
                } else {
                    // populate our UUID cache
                    for (LFListItemModel listItem : listItemModelsToAdd) {
                        LFBaseOfferModel offer = (LFBaseOfferModel) listItem.getPayload();
                        // The UUID is read after addItems so the cache holds the item ID the
                        // stored entry carries.
                        offerToListItemMap.put(offer.getOfferId(), listItem.getUuid());
                    }
                }
            }

            // The event is posted after the lock is released, so listeners that call back into
            // this manager do not run while the lock is held.
            Map<String, Object> eventData = new HashMap<>();
            eventData.put(EVENT_DATA_KEY_OFFER_ADDED, offers);
            mEventManager.post(getEventName(listName), eventData);

            result = true;
        }

        return result;
    }

    protected boolean removeOffers(final List<? extends LFBaseOfferModel> offers, final String listName) {

        boolean result = true;

        // Null and empty input both count as success and post no event, so onOffersLoaded can pass
        // an empty prune list safely.
        if (offers == null || offers.size() == 0) {
            result = true;
        } else {

            final Map<String, String> offerToListItemMap = getOfferToListItemMap(listName);

            final HashSet<String> listItemUuidsToRemove = new HashSet<>(offers.size());
            final HashSet<String> offerIdsToRemove = new HashSet<>(offers.size());


            synchronized (offerToListItemMap) {

                for (LFBaseOfferModel offer : offers) {

                    // An offer not in the cache is logged and skipped; the other offers in the
                    // batch are still removed.
                    final String uuid = offerToListItemMap.get(offer.getOfferId());
                    if (uuid == null) {
                        LFLog.assertFail("NCFavoritesManager", "Offer is not a Favorite Offer: " + offer.getOfferId());
                    } else {
                        listItemUuidsToRemove.add(uuid);
                        offerIdsToRemove.add(offer.getOfferId());
                    }
                }

                // Cache entries are dropped only after storage confirms the delete, so a failed
                // delete leaves the cache matching storage.
                boolean deleted = mListManager.deleteItemsById(listItemUuidsToRemove, LIST_MANAGER_GROUP);

                if (!deleted) {
                    LFLog.assertFail("NCFavoritesManager", "Could not remove Offers from Favorite Offers List!");
                    return false;
                } else {
                    for (String offerId : offerIdsToRemove) {
                        offerToListItemMap.remove(offerId);
                    }
                }
            }

            Map<String, Object> eventData = new HashMap<>(1);
            // The event carries the caller's full list, including any offers skipped above as not
            // favorite.
            eventData.put(EVENT_DATA_KEY_OFFER_REMOVED, offers);
            mEventManager.post(getEventName(listName), eventData);

        }

        return result;
    }

    protected boolean isFavorite(final LFBaseOfferModel offer, final String listName) {

        boolean result = false;

        if (offer != null) {
            final Map<String, String> offerToListItemMap = getOfferToListItemMap(listName);
            // Membership is by offer ID in the cache, not by object equality.
            result = offerToListItemMap.get(offer.getOfferId()) != null;
        }

        return result;
    }

    // Helper methods

    protected LFListModel getListModel(final String listName) {

        LFListModel model = null;

        // Looks up the list by name within the group; zero matches lead to creating the list
        // below.
        final List<LFListModel> listModels = mListManager.getListsByName(listName, LIST_MANAGER_GROUP);
        if (listModels != null) {
            // Several lists with one name are treated as an error, and null is returned instead of
            // picking one.
            if (listModels.size() > 1) {
                LFLog.assertFail("NCFavoritesManager",
                        String.format("Received more than one list model for listName %s with group %s", listName, LIST_MANAGER_GROUP));
                return null;
            } else if (listModels.size() == 1) {
                return listModels.get(0);
            }
        }

        final LFListModel listModel = createListModel(listName);
        // The new model is returned only if addLists reports success; otherwise null.
        boolean added = mListManager.addLists(LFCollectionUtils.listOf(listModel), LIST_MANAGER_GROUP);
        if (!added) {
            LFLog.assertFail("NCFavoritesManager", String.format("Could not create ListModel for listName %s", listName));
        } else {
            model = listModel;
        }

        return model;
    }

    /**
     * Each branch pairs an event type with its list name and the data key holding that manager's
     * OfferData; the payload is cast without a check, so a missing key or another type fails here.
     */
    protected class EventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(final String eventType, final Map<String, Object> event) {

            final String listName;
            final List<? extends LFBaseOfferModel> unsortedOffers;

            if ("event.pah.offers.loaded".equals(eventType)) {
                listName = LIST_NAME_PRINTABLE;
                final LMPrintableOfferManager.OfferData offerData = (LMPrintableOfferManager.OfferData) event
                        .get("event.pah.data.key.offer.data");
                unsortedOffers = offerData.offers;
            } else if ("event.local.offers.loaded".equals(eventType)) {
                listName = LIST_NAME_LOCAL;
                final LMLocalOfferManager.OfferData offerData = (LMLocalOfferManager.OfferData) event
                        .get("event.local.offers.data.key.offer.data");
                unsortedOffers = offerData.offers;
            } else if ("event.sas.offers.loaded".equals(eventType)) {
                listName = LIST_NAME_SHOW_AND_SAVE;
                final LMShowAndSaveOfferManager.OfferData offerData = (LMShowAndSaveOfferManager.OfferData) event
                        .get("event.sas.data.key.offers.data");
                unsortedOffers = offerData.offers;
            } else {
                // Only the three types registered in the constructor are expected; any other type
                // is logged and ignored.
                LFLog.assertFail("NCFavoritesManager", "An event type not registered has been received: " + eventType);
                return;
            }

            onOffersLoaded(unsortedOffers, listName);
        }
    }

    /**
     * Returns null for an unknown list name, and that null is passed straight to the event post.
     */
    protected String getEventName(final String listName) {
        String eventName;
        if (LIST_NAME_PRINTABLE.equals(listName)) {
            eventName = EVENT_PRINTABLE_CHANGED;
        } else if (LIST_NAME_LOCAL.equals(listName)) {
            eventName = EVENT_LOCAL_CHANGED;
        } else if (LIST_NAME_SHOW_AND_SAVE.equals(listName)) {
            eventName = EVENT_SHOW_AND_SAVE_CHANGED;
        } else {
            LFLog.assertFail("NCFavoritesManager", "getEventName for unknown listName " + listName);
            eventName = null;
        }
        return eventName;
    }

    /**
     * Whenever the offers are refreshed, we should take care to remove any favorites
     * that may no longer be valid.
     */
    protected void onOffersLoaded(final List<? extends LFBaseOfferModel> offers, final String listName) {

        final List<LFBaseOfferModel> oldFavoriteOffers = retrieveOffersModels(listName);
        // The check below uses contains, so an old favorite is kept only if some loaded offer is
        // equal to it by the model's equals.
        final List<LFBaseOfferModel> offersHashSet = new ArrayList<>(offers);

        final List<LFBaseOfferModel> offersToRemove = new ArrayList<>();

        // Example: stored favorites A, B and C with loaded offers A and C leaves offersToRemove as
        // [B]. removeOffers then deletes B and posts a change event carrying [B].
        for (LFBaseOfferModel oldOffer : oldFavoriteOffers) {
            if (!offersHashSet.contains(oldOffer)) {
                offersToRemove.add(oldOffer);
            }
        }

        // The boolean result is ignored, so a failed delete is only logged inside removeOffers.
        removeOffers(offersToRemove, listName);
    }

    // List Item Map methods

    protected void ensureOfferToListItemMapInitialized(final String listName) {
        // The first check runs without the outer lock, so the usual path with a loaded cache
        // avoids locking.
        if (!isOfferToListItemMapInitialized(listName)) {
            // Storage is read before taking the lock, so a slow read does not block other lists;
            // two threads may both read, but only the first installs a map.
            final List<LFListItemModel> listItemsModels = retrieveOfferListItems(listName);

            synchronized (mListNameToOfferToListItemMap) {
                // Re-checked under the lock so a map installed by another thread in the meantime
                // is not replaced.
                if (isOfferToListItemMapInitialized(listName)) {
                    return;
                }
                final Map<String, String> offerIdToListItemIdMap = Collections.synchronizedMap(new HashMap<String, String>());
                // The map is published before it is filled. Readers still wait, because
                // containsKey and the get in getOfferToListItemMap take this same lock.
                mListNameToOfferToListItemMap.put(listName, offerIdToListItemIdMap);

                if (!CollectionUtils.isEmpty(listItemsModels)) {
                    for (LFListItemModel listItem : listItemsModels) {
                        final Object payload = listItem.getPayload();
                        if (!(payload instanceof LFBaseOfferModel)) {
                            LFLog.assertFail("NCFavoritesManager", "Received Favorite Offer List Model that is not a base offer model type!");
                            continue;
                        } else {
                            final LFBaseOfferModel offer = (LFBaseOfferModel) listItem.getPayload();
                            // If two items share an offer ID, the later item's UUID overwrites the
                            // earlier one.
                            offerIdToListItemIdMap.put(offer.getOfferId(), listItem.getUuid());
                        }
                    }
                }
            }
        }
    }

    protected boolean isOfferToListItemMapInitialized(final String listName) {
        return mListNameToOfferToListItemMap.containsKey(listName);
    }

    protected Map<String, String> getOfferToListItemMap(final String listName) {

        // After this returns, the map for the list exists unless clearUuidCache removes it between
        // this call and the read below.
        ensureOfferToListItemMapInitialized(listName);

        synchronized (mListNameToOfferToListItemMap) {
            return mListNameToOfferToListItemMap.get(listName);
        }
    }

    protected LFListModel createListModel(final String listName) {
        // Protected factory, so a subclass can supply its own list model; the second argument is
        // passed as null.
        return new LFListModel(listName, null);
    }

    protected LFListItemModel createListItemModel(final LFBaseOfferModel offer) {
        // Protected factory wrapping the offer as the item payload; addOffers reads the UUID back
        // from the item after it is stored.
        return new LFListItemModel(offer);
    }
}
