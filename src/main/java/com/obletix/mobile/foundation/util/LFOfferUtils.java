package com.obletix.mobile.foundation.util;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities to help with offers and offer lists.
 *
 */
public class LFOfferUtils {

    /**
     * Sort offers based on model rank.
     *
     * @param offers
     *            List of {@link LFBaseOfferModel}, may be null
     */
    public static void sortByRank(List<? extends LFBaseOfferModel> offers) {
        // Sorts in place, so the list must be modifiable. Collections.sort is stable, so offers
        // with equal rank keep their relative order.
        if (null != offers) {
            Collections.sort(offers, new OfferRankComparator());
        }
    }

    /**
     * Function to get List of category sections from the model objects.
     *
     * @param offers
     *            List of {@link LFBaseOfferModel}.
     * @return List of {@link LFOfferCategoryModel} sorted alphabetically, or null if the list is null or empty.
     *
     */
    public static List<LFOfferCategoryModel> sortByCategoryFromOfferModels(List<? extends LFBaseOfferModel> offers) {
        List<LFOfferCategoryModel> list = null;
        // A null or empty input gives null, not an empty list, so callers must check for null.
        if (null != offers && offers.size() != 0) {
            HashMap<String, LFOfferCategoryModel> map = createHashmapForOfferCategoryModel(offers);
            // HashMap values come out in no defined order, which is why the categories are sorted
            // on the next line.
            list = new ArrayList<LFOfferCategoryModel>(map.values());
            Collections.sort(list, new OfferCategoryComparator());
        }
        return list;
    }

    /**
     * Function to get List of category sections from model objects sorted by product summary.
     *
     * @param offers
     *            List of {@link LFBaseOfferModel}.
     * @return List of {@link LFOfferCategoryModel}, or null if the list is null or empty.
     */
    public static List<LFOfferCategoryModel> sortByProductSummaryFromCategoryOfferModels(List<? extends LFBaseOfferModel> offers) {
        List<LFOfferCategoryModel> list = null;
        if (null != offers && offers.size() != 0) {
            // The caller's list is reordered as a side effect. Sorting before grouping makes each
            // category's offer list follow product-summary order. The categories themselves come
            // from HashMap values and so are in no defined order.
            Collections.sort(offers, new ProductSummaryComparator());
            HashMap<String, LFOfferCategoryModel> map = createHashmapForOfferCategoryModel(offers);
            list = new ArrayList<LFOfferCategoryModel>(map.values());
        }
        return list;
    }

    /**
     * Function to get List of category sections from model objects sorted by merchant name.
     *
     * @param offers
     *            List of {@link LFSamsungWalletOfferModel}.
     * @return List of {@link LFOfferCategoryModel}, or null if the list is null or empty.
     */
    public static List<LFOfferCategoryModel> sortByMerchantNameFromSamsungWalletOfferModel(List<LFSamsungWalletOfferModel> offers) {
        List<LFOfferCategoryModel> list = null;
        if (null != offers && offers.size() != 0) {
            // Every offer's getMerchant() must be non-null, or the comparator throws. As above,
            // only the offers inside each category end up ordered.
            Collections.sort(offers, new MerchantNameComparator());
            HashMap<String, LFOfferCategoryModel> map = createHashmapForOfferCategoryModel(offers);
            list = new ArrayList<LFOfferCategoryModel>(map.values());
        }
        return list;
    }

    /**
     * Function to sort List of model objects by expiration date.
     *
     * @param offers
     *            List of {@link LFBaseOfferModel}, may be null.
     */
    public static void sortByExpirationDateFromBaseOfferModels(List<? extends LFBaseOfferModel> offers) {
        if (null != offers && offers.size() != 0) {
            Collections.sort(offers, new ExpirationDateComparator());
        }
    }

    /**
     * Creates a hash map to support a list made from that hash map.
     *
     * @param offers
     *            {@code List} of {@link LFBaseOfferModel} products used to create Hash map categorized by name.
     * @return {@code Hashmap} of category name keys and {@link LFOfferCategoryModel} values.
     */
    static HashMap<String, LFOfferCategoryModel> createHashmapForOfferCategoryModel(List<? extends LFBaseOfferModel> offers) {

        // Sized to the offer count, which is an upper bound on the number of distinct categories.
        final HashMap<String, LFOfferCategoryModel> offerCategoryMap = new HashMap<String, LFOfferCategoryModel>(offers.size());

        for (final LFBaseOfferModel offer : offers) {

            final String categoryName = offer.getCategoryName();
            final String categoryID = offer.getCategoryId();
            // Offers with a null or empty category name are skipped entirely: they count toward no
            // total and appear in no category.
            if (TextUtils.isEmpty(categoryName)) {
                LFLog.assertFail("LFUtils", "No Category Name on model so ignored: " + offer);
                continue;
            }

            // Categories are keyed by name only. The category ID comes from the first offer seen
            // with that name, and later offers never change it.
            LFOfferCategoryModel category = offerCategoryMap.get(categoryName);
            if (category == null) {
                category = new LFOfferCategoryModel();
                category.setCategoryName(categoryName);
                category.setCategoryID(categoryID);
                category.setTotalSavingsAmount(0);
                category.setExtraValue(false);
                offerCategoryMap.put(categoryName, category);
            }

            // Example: offers saving 150, 0 and 50 in one category give a total of 200, with extra
            // value set because of the 0.
            final int savingsAmount = offer.getSavingsAmount();

            category.setTotalSavingsAmount((category.getTotalSavingsAmount() + savingsAmount));

            // A single zero-savings offer is enough to flag the whole category as extra value.
            if (savingsAmount == 0) {

                category.setExtraValue(true);
            }

            // Appends to the list the category model returns, so that list must be non-null and
            // modifiable.
            addModel(category.getOfferModels(), offer);

        }

        return offerCategoryMap;

    }

    // *********************************Sort Comparators****************************************
    private static class OfferCategoryComparator implements Comparator<LFOfferCategoryModel> {
        /**
         * Null category names sort before non-null ones. Otherwise names compare ignoring case, so
         * "food" and "Food" are equal.
         */
        public int compare(final LFOfferCategoryModel offerA, final LFOfferCategoryModel offerB) {
            if (null == offerA.getCategoryName()) {
                return -1;
            } else if (null == offerB.getCategoryName()) {
                return 1;
            } else {
                return offerA.getCategoryName().compareToIgnoreCase(offerB.getCategoryName());
            }
        }
    }

    private static class ProductSummaryComparator implements Comparator<LFBaseOfferModel> {
        /**
         * Null summaries sort first; otherwise the comparison ignores case.
         */
        public int compare(final LFBaseOfferModel productA, final LFBaseOfferModel productB) {
            if (null == productA.getProductSummary()) {
                return null == productB.getProductSummary() ? 0 : -1;
            } else if (null == productB.getProductSummary()) {
                return 1;
            } else {
                return productA.getProductSummary().compareToIgnoreCase(productB.getProductSummary());
            }
        }
    }

    private static class MerchantNameComparator implements Comparator<LFSamsungWalletOfferModel> {
        /**
         * Null merchant names sort first; getMerchant() itself must not return null.
         */
        public int compare(final LFSamsungWalletOfferModel productA, final LFSamsungWalletOfferModel productB) {
            if (null == productA.getMerchant().getMerchantName()) {
                return null == productB.getMerchant().getMerchantName() ? 0 : -1;
            } else if (null == productB.getMerchant().getMerchantName()) {
                return 1;
            } else {
                return productA.getMerchant().getMerchantName().compareToIgnoreCase(productB.getMerchant().getMerchantName());
            }
        }
    }

    private static class ExpirationDateComparator implements Comparator<LFBaseOfferModel> {
        /**
         * Offers without an expiration date sort before dated ones; dated ones are ordered
         * earliest first.
         */
        public int compare(final LFBaseOfferModel productA, final LFBaseOfferModel productB) {
            if (null == productA.getExpirationDate()) {
                return null == productB.getExpirationDate() ? 0 : -1;
            } else if (null == productB.getExpirationDate()) {
                return 1;
            }

            return productA.getExpirationDate().compareTo(productB.getExpirationDate());
        }
    }

    private static class OfferRankComparator implements Comparator<LFBaseOfferModel> {
        @Override
        public int compare(LFBaseOfferModel offerA, LFBaseOfferModel offerB) {

            // Ascending rank. Subtraction is only correct while the difference fits in an int, as
            // with the small ranks normalizeRank assigns.
            return offerA.getRank() - offerB.getRank();

        }
    }

    /**
     * The cast is unchecked. It works because generics are erased, so the list receives the offer
     * whatever its declared element type.
     */
    private static void addModel(List<? extends LFBaseOfferModel> offerModels, LFBaseOfferModel offer) {
        // Force the add through a raw cast, since the wildcard list type does not accept additions
        ((List<LFBaseOfferModel>) offerModels).add(offer);
    }

    /**
     * Get all the offers from all the given cards.
     *
     * @param savingsCards
     *            the cards to get offers from.
     * @return the offers from the cards.
     */
    public static List<LFSavingsCardOfferModel> getOffersFromSavingsCards(final Collection<LFSavingsCardModel> savingsCards) {
        // A null collection is rejected here rather than failing inside the loop.
        Validate.notNull(savingsCards);
        // A set, so an offer on several cards appears once by equals/hashCode. The returned list's
        // order is undefined.
        final Set<LFSavingsCardOfferModel> allOffers = new HashSet<LFSavingsCardOfferModel>();

        for (final LFSavingsCardModel savingsCardModel : savingsCards) {
            LFCollectionUtils.addAll(allOffers, savingsCardModel.getOffers());
        }

        return new ArrayList<LFSavingsCardOfferModel>(allOffers);
    }

    /**
     * Get the offer ids for the given offers.
     *
     * @param offers
     *            to get the offer ids for.
     * @return the offer ids for the given offers, or null if there are no offers.
     */
    public static Set<String> getOfferIds(final Collection<? extends LFBaseOfferModel> offers) {
        final Set<String> offerIds;
        // Null or empty input gives null, not an empty set.
        if (CollectionUtils.isEmpty(offers)) {
            offerIds = null;
        } else {
            offerIds = new HashSet<String>(offers.size());
            for (final LFBaseOfferModel offer : offers) {
                // Offers sharing an ID collapse to one entry, so the set can be smaller than the
                // collection.
                offerIds.add(offer.getOfferId());
            }
        }
        return offerIds;
    }

    /**
     * Renumbers ranks 1..n in the list's current order; ranks 10, 40, 25 become 1, 2, 3. A null
     * list is ignored.
     */
    public static void normalizeRank(List<? extends LFBaseOfferModel> offerModels) {

        if (offerModels != null) {

            int normalizedRank = 1;

            for (final LFBaseOfferModel offerModel : offerModels) {

                offerModel.setRank(normalizedRank++);

            }

        }

    }
}
