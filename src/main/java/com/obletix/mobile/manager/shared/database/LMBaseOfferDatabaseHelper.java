package com.obletix.mobile.manager.shared.database;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseResultSet;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persists offers in the table named by getOffersTableName, keyed by offer ID, with category name
 * and expiration time as columns.
 */
public abstract class LMBaseOfferDatabaseHelper extends LMDatabaseHelper {

    protected static final String COLUMN_OFFER_ID = "offer_id";
    protected static final String COLUMN_EXPIRATION_DATE = "expiration_date";
    protected static final String COLUMN_CATEGORY_NAME = "category_name";
    protected static final String COLUMN_SEARCH = "searchText";
    protected static final String INDEX_CATEGORY_NAME = "CategoryName";

    public abstract String getOffersTableName();

    public LMBaseOfferDatabaseHelper(final LMDatabaseStorageManager databaseStorageManager) {

        super(databaseStorageManager);
    }

    /**
     * Replace the complete set of persisted saved offers in the database.
     *
     * @param offers
     *         list of coupons to persist.
     * @return true if it successfully persisted
     */
    public synchronized boolean replacePersistedOffers(List<? extends LFBaseOfferModel> offers) {

        return replacePersistedModels(getOffersTableName(), offers, null, null);
    }

    /**
     * Replace the given persisted saved offer in the database.
     *
     * @param offer
     *         coupon to persist. Ignored if null.
     * @return true if it successfully persisted
     */
    public boolean replacePersistedOffer(LFBaseOfferModel offer) {

        // The offer_id where clause limits the replacement to rows for this one offer. A null
        // offer touches nothing and returns false.
        boolean replaced = false;
        if (offer != null) {
            String[] whereArgs = new String[1];
            whereArgs[0] = offer.getOfferId();
            List<LFBaseOfferModel> offerList = new ArrayList<LFBaseOfferModel>();
            offerList.add(offer);
            replaced = replacePersistedModels(getOffersTableName(), offerList,
                    COLUMN_OFFER_ID + "=?", whereArgs);
        }

        return replaced;
    }

    /**
     * Get the saved coupons currently persisted in the database.
     *
     * @param categoryName
     *         Optional category name. Only gets coupons whose category name equals
     *         categoryName. null and empty string are ignored.
     * @return list of persisted coupons, sorted by rank.
     */
    public synchronized List<? extends LFBaseOfferModel> getPersistedOffers(String categoryName) {

        String whereClause = null;
        String[] whereArgs = null;

        // Null and empty category both mean no filter. The two checks must stay identical so the
        // "?" placeholder always has exactly one argument, and no argument exists without it.
        if (!TextUtils.isEmpty(categoryName)) {
            whereClause = COLUMN_CATEGORY_NAME + "=?";
        }

        if (!TextUtils.isEmpty(categoryName)) {
            whereArgs = new String[1];
            whereArgs[0] = categoryName;
        }

        List<? extends LFBaseOfferModel> occ = (List<? extends LFBaseOfferModel>) getPersistedModels(getOffersTableName(),
                LFBaseOfferModel.class, whereClause, whereArgs);

        // The list is sorted in place by rank before it is returned.
        LFOfferUtils.sortByRank(occ);
        return occ;
    }


    /**
     * Get the saved local offer currently persisted in the database.
     *
     * @param offerId
     *         offer ID of persisted offer
     * @return the persisted coupon, null if none or more than one found
     */
    public LFLocalOfferModel getPersistedOffer(String offerId) {

        // An empty or null ID returns null without querying. More than one match is treated as an
        // error and also returns null, rather than picking one.
        List<LFLocalOfferModel> localOfferList = null;
        LFLocalOfferModel localOfferModel = null;
        if (!TextUtils.isEmpty(offerId)) {
            String[] whereArgs = new String[1];
            whereArgs[0] = offerId;
            localOfferList = (List<LFLocalOfferModel>) getPersistedModels(getOffersTableName(),
                    LFLocalOfferModel.class, COLUMN_OFFER_ID + "=?", whereArgs);
            if (localOfferList != null && localOfferList.size() != 0) {
                if (localOfferList.size() > 1) {
                    LFLog.assertFail("LFDatabase",
                            "getPersistedModels where offerId can only return max 1 offer");
                } else {
                    localOfferModel = localOfferList.get(0);
                }
            }
        }

        return localOfferModel;
    }

    /**
     * Category names from the offers table in the group, ordered by category name. Returns an
     * empty list when the query gives no result set.
     */
    public List<String> getPersistedOfferCategoryNames() {

        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        String[] columns = {
            LMBaseOfferDatabaseHelper.COLUMN_CATEGORY_NAME,
        };
        LMDatabaseColumn orderBy[] = new LMDatabaseColumn[1];
        LMDatabaseColumn orderCol1 = new LMDatabaseColumn(
                LMBaseOfferDatabaseHelper.COLUMN_CATEGORY_NAME, 1);
        orderBy[0] = orderCol1;
        List<String> categoryNames = new ArrayList<String>();
        LMDatabaseResultSet rs = dbStorageManager.retrieveRecords(null, null, columns,
                getOffersTableName(), true, null, null, 0, 0, orderBy, getGroupName(), null);

        if (rs != null) {
            String categoryName;
            while (rs.next()) {
                categoryName = rs.getString(0);
                categoryNames.add(categoryName);
            }

            // Closed only after every row has been read.
            rs.close();
        }
        return categoryNames;
    }

    @Override
    protected void assignModelToColumns(String tableName, Map<String, String> columns,
                                        LFModel model) {

        LFBaseOfferModel couponModel = (LFBaseOfferModel) model;
        columns.put(COLUMN_OFFER_ID, couponModel.getOfferId());
        columns.put(COLUMN_CATEGORY_NAME, couponModel.getCategoryName());
        // getExpirationDate() must not be null. The time is stored as epoch milliseconds in
        // decimal text, e.g. a Date at 1500000000000 ms is stored as "1500000000000".
        columns.put(COLUMN_EXPIRATION_DATE, String.valueOf(couponModel.getExpirationDate().getTime()));
    }

    /**
     * Upgrade the local DB from version 0 to version 1.
     *
     * @return boolean true if success false if not
     */
    @Override
    public boolean upgradeDBFromVersion0to1() {

        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        boolean success = true;
        // Table creation and index creation share one exclusive transaction, and finishTransaction
        // gets the final success flag.
        databaseStorageManager.beginExclusiveTransaction();

        try {
            String[] tablesToCreate = {
                getOffersTableName()
            };
            success = createTables(tablesToCreate);

            // The index is added only after the table was created.
            if (success) {
                String[] columns = new String[1];
                columns[0] = LMBaseOfferDatabaseHelper.COLUMN_CATEGORY_NAME;
                // This index on category_name serves the category filter in getPersistedOffers and
                // the ordering in getPersistedOfferCategoryNames.
                success = databaseStorageManager.addIndex(LMBaseOfferDatabaseHelper.INDEX_CATEGORY_NAME,
                        getOffersTableName(), columns, false, getGroupName(), null);
            }
        } finally {
            databaseStorageManager.finishTransaction(success);
        }


        return success;
    }

}
