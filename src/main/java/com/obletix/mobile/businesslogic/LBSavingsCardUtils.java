package com.obletix.mobile.businesslogic;

import android.text.TextUtils;

import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.manager.savingscard.LMSavingsCardOfferManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * This class is a collection of static helper functions for savings card data
 */
public class LBSavingsCardUtils {

    /**
     * This method will remove any merchants that the user already have savings cards from the merchants list
     * Caution: merchantList will be modified. merchants already has a card will be removed from the list.
     * Additionally, user cards without a merchant or merchant name are removed from userCardsList
     *
     * @param merchantData the merchants to filter
     * @param userCardData the user's savings cards
     */
    public static void filterMerchantsThatUserCanAddCards(LMSavingsCardOfferManager.MerchantData merchantData,
                                                          LMSavingsCardOfferManager.UserCardData userCardData) {
        // Both lists must be present. Otherwise neither list is modified.
        if (merchantData != null && merchantData.merchants != null && userCardData != null &&
                userCardData.userCards != null) {
            // Remove any merchants that user already has a card from the merchantData
            for (LFSavingsCardModel userCard : userCardData.userCards) {
                final LFMerchantModel userCardMerchant = userCard.getMerchant();
                if (userCardMerchant == null) {
                    continue;
                }
                LFMerchantModel removeMerchant = null;
                for (LFMerchantModel merchant : merchantData.merchants) {
                    // A merchant matches only when both id and name are equal, with null equal to
                    // null.
                    if (TextUtils.equals(merchant.getMerchantId(), userCardMerchant.getMerchantId()) &&
                            TextUtils.equals(merchant.getMerchantName(), userCardMerchant.getMerchantName())) {
                        removeMerchant = merchant;
                        break;
                    }
                }
                if (removeMerchant != null) {
                    // Removed after the inner loop ends, because removing during the for-each
                    // would throw ConcurrentModificationException. Each card removes at most one
                    // merchant entry.
                    merchantData.merchants.remove(removeMerchant);
                }
            }
            // Remove all the user cards with no valid merchant
            for (int i = userCardData.userCards.size() - 1; i >= 0; i--) {
                final LFSavingsCardModel userCard = userCardData.userCards.get(i);
                if (userCard.getMerchant() == null || TextUtils.isEmpty(userCard.getMerchant().getMerchantName())) {
                    userCardData.userCards.remove(i);
                }
            }
        }
    }

    /**
     * Sort the list of LFMerchantModel by their merchant names in ascending order
     * The order of comparison is as follows:
     * 1) lhs == null || lhs.merchantName == null --> -1
     * 2) rhs == null || rhs.merchantName == null --> 1
     *
     * @param merchantData the merchants to sort
     */
    public static void sortMerchantsByMerchantName(LMSavingsCardOfferManager.MerchantData merchantData) {
        if (merchantData != null && merchantData.merchants != null && merchantData.merchants.size() != 0) {
            Collections.sort(merchantData.merchants, new MerchantModelMerchantNameComparator());
        }
    }

    /**
     * Sort the list of LFSavingsCardModel by their merchant names in ascending order
     * The order of comparison is as follows:
     * 1) lhs == null || lhs.merchantName == null --> -1
     * 2) rhs == null || rhs.merchantName == null --> 1
     *
     * @param userCardData the user cards to sort
     */
    public static void sortUserCardsByMerchantName(LMSavingsCardOfferManager.UserCardData userCardData) {
        if (userCardData != null && userCardData.userCards != null && userCardData.userCards.size() != 0) {
            Collections.sort(userCardData.userCards, new SavingsCardMerchantNameComparator());
        }
    }

    /**
     * Checks whether cacheDate + reloadInterval is greater than the current date
     * @param cacheDate date the cache was created
     * @param reloadInterval interval in milliseconds that the cache is valid
     * @param currentDate current date in milliseconds since 1970 (epoch start) .. you can just specify System.currentTimeMillis()
     * @return true if the cache should still be valid now.  false if not, or if cacheDate is null
     */
    public static boolean isCacheStillValid(Date cacheDate, long reloadInterval, long currentDate) {
        // A null cache date is never valid.
        if(cacheDate == null)
            return false;

        return isCacheStillValid(cacheDate.getTime(), reloadInterval, currentDate);
    }

    /**
     * Checks whether cacheTime + reloadInterval is greater than currentTime
     * @param cacheTime date the cache was created expressed in milliseconds since 1970 (epoch start)
     * @param reloadInterval interval in milliseconds that the cache is valid
     * @param currentTime current date in milliseconds since 1970 (epoch start) .. you can just specify System.currentTimeMillis()
     * @return true if the cache should still be valid now.  false if not
     */
    public static boolean isCacheStillValid(long cacheTime, long reloadInterval, long currentTime) {
        // Valid strictly before cacheTime + reloadInterval. A cache at 1000 with an interval of
        // 500 is valid at 1499 but not at 1500. A sum past Long.MAX_VALUE wraps negative and reads
        // as expired.
        long cacheValidTilTime = cacheTime + reloadInterval;
        return cacheValidTilTime > currentTime;
    }


    /**
     * This comparator will sort the elements in ascending order of merchant name
     */
    public static class SavingsCardMerchantNameComparator implements Comparator<LFSavingsCardModel> {
        /**
         * Nulls are checked on the left side first, so a null or nameless left element returns -1
         * unless the right side is also null or nameless, in which case the two are equal.
         */
        @Override
        public int compare(LFSavingsCardModel lhs, LFSavingsCardModel rhs) {
            if (lhs == null || lhs.getMerchant() == null) {
                return (rhs == null || rhs.getMerchant() == null || rhs.getMerchant().getMerchantName() == null) ? 0 : -1;
            }
            final LFMerchantModel lhsMerchant = lhs.getMerchant();
            final String lhsMerchantName = lhsMerchant.getMerchantName();
            if (lhsMerchantName == null) {
                return (rhs == null || rhs.getMerchant() == null || rhs.getMerchant().getMerchantName() == null) ? 0 : -1;
            }
            if (rhs == null || rhs.getMerchant() == null) {
                return 1;
            }
            final LFMerchantModel rhsMerchant = rhs.getMerchant();
            final String rhsMerchantName = rhsMerchant.getMerchantName();
            if (rhsMerchantName == null) {
                return 1;
            }
            // String.compareTo is case-sensitive, so names starting uppercase sort before
            // lowercase ones.
            return lhsMerchantName.compareTo(rhsMerchantName);
        }
    }

    /**
     * This comparator sort the elements in ascending order of merchant name
     */
    public static class MerchantModelMerchantNameComparator implements Comparator<LFMerchantModel> {
        /**
         * Same null handling as SavingsCardMerchantNameComparator, applied directly to merchant
         * names.
         */
        @Override
        public int compare(LFMerchantModel lhs, LFMerchantModel rhs) {
            if (lhs == null || lhs.getMerchantName() == null) {
                return (rhs == null || rhs.getMerchantName() == null) ? 0 : -1;
            }
            final String lhsMerchantName = lhs.getMerchantName();
            if (rhs == null || rhs.getMerchantName() == null) {
                return 1;
            }
            final String rhsMerchantName = rhs.getMerchantName();
            return lhsMerchantName.compareTo(rhsMerchantName);
        }
    }
}
