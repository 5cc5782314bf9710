/*
 * Converts between the geo-offer and store-manager load-priority enums, and turns a list of store
 * offer models into a flat list of NCGeoOfferModel entries, one per offer. Stores are deduplicated
 * by name, and offers are deduplicated by offer id within each offer kind.
 * normalizeStoreOfferModels drives this by calling filterByUniqueOfferId and then
 * flattenStoreOfferModels for each store and each kind. One seen-id set per kind is shared across
 * all stores. The other helpers copy event map entries between keys, build dates with a given hour
 * and minute, and pull offer models back out of geo offers.
 */
package com.obletix.ciapp.manager.geooffernotification;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.manager.store.LMStoreManagerLoadPriority;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NCGeoOfferUtils {
    /**
     * A null input logs an assertion failure and returns null; any constant other than HIGH or LOW
     * falls back to LOW after logging.
     */
    public static LMStoreManagerLoadPriority mapGeoPriority(NCGeoOfferNotificationManager.LoadGeoOfferPriority priority)
    {
        LMStoreManagerLoadPriority outPriority;

        if (priority == null)
        {
            LFLog.assertFail(NCGeoOfferUtils.LOG_TAG, "mapGeoPriority priority cannot be null!");
            outPriority = null;
        }
        else
        {
            switch (priority)
            {
                case HIGH:
                    outPriority = LMStoreManagerLoadPriority.HIGH;
                    break;

                case LOW:
                    outPriority = LMStoreManagerLoadPriority.LOW;
                    break;

                default:
                    outPriority = LMStoreManagerLoadPriority.LOW;
                    LFLog.assertFail(NCGeoOfferUtils.LOG_TAG, "mapGeoPriority unknown priority type! " + priority);
                    break;
            }
        }
        return outPriority;
    }

    /**
     * Works as the inverse of mapGeoPriority, with the same null result and LOW fallback.
     */
    public static NCGeoOfferNotificationManager.LoadGeoOfferPriority mapStorePriority(LMStoreManagerLoadPriority priority)
    {
        NCGeoOfferNotificationManager.LoadGeoOfferPriority outPriority;

        if (priority == null)
        {
            LFLog.assertFail(NCGeoOfferUtils.LOG_TAG, "mapStorePriority priority cannot be null!");
            outPriority = null;
        }
        else
        {
            switch (priority)
            {
                case HIGH:
                    outPriority = NCGeoOfferNotificationManager.LoadGeoOfferPriority.HIGH;
                    break;

                case LOW:
                    outPriority = NCGeoOfferNotificationManager.LoadGeoOfferPriority.LOW;
                    break;

                default:
                    outPriority = NCGeoOfferNotificationManager.LoadGeoOfferPriority.LOW;
                    LFLog.assertFail(NCGeoOfferUtils.LOG_TAG, "mapStorePriority unknown priority type! " + priority);
                    break;
            }
        }
        return outPriority;
    }

    public static List<NCGeoOfferModel> normalizeStoreOfferModels(List<LFStoreOfferModel> storesList)
    {
        List<NCGeoOfferModel> outOfferList;
        // Null or empty input yields null rather than an empty list, so callers must check for
        // null.
        if (storesList == null || storesList.size() == 0)
        {
            outOfferList = null;
        }
        else
        {
            // 1. Make sure all store models are unique, keyed by store name
            Map<String, LFStoreOfferModel> uniqueStorenameMap = new LinkedHashMap<String, LFStoreOfferModel>();
            for (LFStoreOfferModel store : storesList)
            {
                // The first store with a given name wins and later ones are dropped; LinkedHashMap
                // keeps first-seen order, so the output follows the input order.
                if (!uniqueStorenameMap.containsKey(store.getName()))
                {
                    uniqueStorenameMap.put(store.getName(), store);
                }
            }

            List<LFStoreOfferModel> uniqueStoreOfferList = new ArrayList<LFStoreOfferModel>();
            for (LFStoreOfferModel store : uniqueStorenameMap.values())
            {
                // Each kept store is wrapped in a new LFStoreOfferModel built from it, so the
                // setCardlinkedOffers(null) and setCouponCodeModels(null) calls below are made on
                // these wrappers, not on the caller's models.
                uniqueStoreOfferList.add(new LFStoreOfferModel(store));
            }

            // 2. Flatten all offers from each store offer model into NCGeoOfferModel
            // Make sure offers are unique.
            outOfferList = new ArrayList<NCGeoOfferModel>();
            // Each offer kind has its own id set, shared across all stores, so an id taken from an
            // earlier store is skipped for later ones. For example, store A with card-linked ids
            // [1,2] and store B with [2,3] yield 1 and 2 from A and only 3 from B. A card-linked
            // offer and a coupon offer with the same id can both appear.
            Set<String> cardlinkedIdSet = new HashSet<String>();
            Set<String> couponCodeIdSet = new HashSet<String>();
            for (LFStoreOfferModel store : uniqueStoreOfferList)
            {
                {
                    List<LFBaseOfferModel> fixedOffersList = filterByUniqueOfferId(store.getCardlinkedOffers(), cardlinkedIdSet);
                    List<NCGeoOfferModel> geoOffersList = flattenStoreOfferModels(store, fixedOffersList);
                    if (geoOffersList != null)
                    {
                        outOfferList.addAll(geoOffersList);
                    }
                    store.setCardlinkedOffers(null);
                }
                {
                    List<LFBaseOfferModel> fixedOffersList = filterByUniqueOfferId(store.getCouponCodeModels(), couponCodeIdSet);
                    List<NCGeoOfferModel> geoOffersList = flattenStoreOfferModels(store, fixedOffersList);
                    if (geoOffersList != null)
                    {
                        outOfferList.addAll(geoOffersList);
                    }
                    store.setCouponCodeModels(null);
                }
            }
            // Input whose offers are all missing or all duplicates also ends as null, matching the
            // empty-input case.
            if (outOfferList.size() <= 0)
            {
                outOfferList = null;
            }
        }

        return outOfferList;
    }

    /**
     * Keeps offers whose id is not yet in uniqueOfferIDSet and adds each kept id as it goes, so
     * repeats inside one list are dropped too. The caller's set is changed in place. A null list
     * returns null and leaves the set untouched.
     */
    public static List<LFBaseOfferModel> filterByUniqueOfferId(List<? extends LFBaseOfferModel> origOfferList, Set<String> uniqueOfferIDSet)
    {
        List<LFBaseOfferModel> outOfferList;
        if (origOfferList == null)
        {
            // This store has no offers for this module
            outOfferList = null;
        }
        else
        {
            outOfferList = new ArrayList<LFBaseOfferModel>();
            for (LFBaseOfferModel offer : origOfferList)
            {
                if (!uniqueOfferIDSet.contains(offer.getOfferId()))
                {
                    outOfferList.add(offer);
                    uniqueOfferIDSet.add(offer.getOfferId());
                }
            }
        }

        return outOfferList;
    }

    /**
     * Pairs every offer with the same store model; returns null, not an empty list, when the store
     * is null or the offers are null or empty.
     */
    public static List<NCGeoOfferModel> flattenStoreOfferModels(LFStoreOfferModel storeOfferModel, List<LFBaseOfferModel> offerList)
    {
        List<NCGeoOfferModel> outList = null;
        if (storeOfferModel != null && offerList != null && offerList.size() != 0)
        {
            outList = new ArrayList<NCGeoOfferModel>();

            for (LFBaseOfferModel offer : offerList)
            {
                final NCGeoOfferModel geoOffer = new NCGeoOfferModel(storeOfferModel, offer);
                outList.add(geoOffer);
            }
        }

        return outList;
    }

    /**
     * Does nothing if either map is null, either key is null or empty, or fromKey is absent; a key
     * present with a null value is still copied as null.
     */
    public static void mapEventData(String fromKey, Map<String, Object> fromMap, String toKey, Map<String, Object> toMap)
    {
        if (fromMap != null && toMap != null && !TextUtils.isEmpty(fromKey) && !TextUtils.isEmpty(toKey) && fromMap.containsKey(fromKey))
        {
            final Object object = fromMap.get(fromKey);
            toMap.put(toKey, object);
        }
    }

    /**
     * Uses the current moment, so the result is today at the given hour and minute in the default
     * time zone.
     */
    public static Date getDate(int hour, int minute)
    {
        return getDate(new Date(), hour, minute);
    }

    /**
     * Only the hour of day and the minute change; seconds and milliseconds come from the input
     * date. For example, 10:30:45 with hour 8 and minute 0 gives 08:00:45 on the same day.
     */
    public static Date getDate(Date date, int hour, int minute)
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        return cal.getTime();
    }

    /**
     * Reads hour and minute from otherDate in the default time zone and applies them to dateToSet,
     * whose seconds are kept.
     */
    public static Date setDateHourMinute(Date dateToSet, Date otherDate)
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(otherDate);

        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int minute = cal.get(Calendar.MINUTE);

        return getDate(dateToSet, hour, minute);
    }

    /**
     * Always returns a list, empty for null input; entries without an offer model are skipped, so
     * the result can be shorter than the input.
     */
    public static List<LFBaseOfferModel> getOfferModels(final Collection<NCGeoOfferModel> offerModels)
    {
        final List<LFBaseOfferModel> allOfferModels = new ArrayList<LFBaseOfferModel>();
        if (offerModels != null)
        {
            for (NCGeoOfferModel model : offerModels)
            {
                // Skip models without an offer
                if (model.getOfferModel() != null)
                {
                    allOfferModels.add(model.getOfferModel());
                }
            }
        }

        return allOfferModels;
    }

    /**
     * Tag for the assertion logs in the priority mappers.
     */
    private static final String LOG_TAG = "NCGeoOfferNotification";
}
