/*
 * Caches coupon-code top lists in a local database under their own group: top offers, top
 * merchants, top categories, and offer lists kept per merchant and per category. Each list has a
 * getter that reads persisted models sorted by the order column, and a replace method that hands
 * new models to the inherited persistence code. The offer getters also drop rows whose stored
 * expiration time is below the current time string. When rows are written, assignModelToColumns
 * routes each model by table name to a method that fills the extra filter columns. The two keyed
 * replace methods first set a shared in-memory timestamp, which is copied into each row, and the
 * keyed write-time getters read it back.
 */
package com.obletix.mobile.manager.offers.codes;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.shared.database.LMDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseResultSet;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LMCouponCodeDatabaseHelper extends LMDatabaseHelper {
    // Constants
    protected static final String DB_GROUP_NAME = "LMCouponCodeManager";

    /**
     * Every getter sorts on this column. None of the assign methods in this class put a value into
     * it.
     */
    protected static final String DB_COLUMN_ORDER = "couponCodeOrder";
    /**
     * The expiration time is stored as a millisecond count in string form, or as "0" when the
     * offer has none. The offer getters keep only rows where this value is >= the current time
     * string.
     */
    protected static final String DB_COLUMN_EXPIRATION_DATE = "expirationDate";

    /**
     * merchantID and categoryID are the keys of the two keyed offer tables. lastUpdateDate holds
     * the mLastMerchantUpdate or mLastCategoryUpdate stamp that was copied into the row when it
     * was written.
     */
    protected static final String DB_COLUMN_MERCHANT_ID = "merchantID";
    protected static final String DB_COLUMN_LAST_UPDATE_DATE = "lastUpdateDate";
    protected static final String DB_COLUMN_CATEGORY_ID = "categoryID";

    /**
     * upgradeDBFromVersion0to1 creates all five tables together. Each table also has a
     * getDatabaseColumnsForTable method whose name ends in exactly this table name.
     */
    protected static final String DB_TABLE_TOP_OFFERS = "CouponCodeTopOffers";
    protected static final String DB_TABLE_TOP_MERCHANTS = "CouponCodeTopMerchants";
    protected static final String DB_TABLE_TOP_CATEGORIES = "CouponCodeTopCategories";
    protected static final String DB_TABLE_TOP_OFFERS_FOR_MERCHANTS = "CouponCodeTopOffersForMerchant";
    protected static final String DB_TABLE_TOP_OFFERS_FOR_CATEGORY = "CouponCodeTopOffersForCategory";

    /**
     * Each index covers a column that a getter filters on: expirationDate on the three offer
     * tables, plus merchantID and categoryID on the two keyed tables.
     */
    protected static final String DB_INDEX_TOP_OFFERS_EXPIRATION_DATE = "topOffersExpirationDateIndex";
    protected static final String DB_INDEX_TOP_OFFERS_FOR_MERCHANTS_EXPIRATION_DATE = "topOffersForMerchantExpirationDateIndex";
    protected static final String DB_INDEX_TOP_OFFERS_FOR_CATEGORY_EXPIRATION_DATE = "topOffersForCategoryExpirationDateIndex";
    protected static final String DB_INDEX_TOP_OFFERS_FOR_MERCHANT_MERCHANT_ID = "topOffersForMerchantMerchantIdIndex";
    protected static final String DB_INDEX_TOP_OFFERS_FOR_CATEGORY_CATEGORY_ID = "topOffersForCategoryCategoryIdIndex";

    /**
     * Millisecond time taken when replaceTopOffersForMerchant last passed its id check. It is held
     * only in memory, so it starts at 0 in each new instance.
     */
    private long mLastMerchantUpdate;
    /**
     * The per-category counterpart of mLastMerchantUpdate, set by replaceTopOffersForCategory and
     * copied into the lastUpdateDate of each category row written afterwards.
     */
    private long mLastCategoryUpdate;

    public LMCouponCodeDatabaseHelper(final LMDatabaseStorageManager databaseStorageManager) {
        super(databaseStorageManager);
    }

    /**
     * Returns the cached top offers that have not expired, ordered by couponCodeOrder.
     */
    public List<LFCouponCodeModel> getTopOffers() {
        // The ? is bound to the current time string. For example, with a value of 1000, rows
        // stored with 1000 or 2000 pass, while rows with 999 or with the "0" written for a missing
        // date are dropped.
        final String whereClause = String.format("%s >= ?", DB_COLUMN_EXPIRATION_DATE);
        final String[] whereArgs = new String[1];
        whereArgs[0] = getCurrentTimeInMsAsString();

        final LMDatabaseColumn[] sortColumns = new LMDatabaseColumn[1];
        sortColumns[0] = LMDatabaseColumn.createSortResultColumn(DB_COLUMN_ORDER, 21);
        // LFCollectionUtils.cast retypes the generic model list that getPersistedModels returns as
        // a list of coupon code models.
        return LFCollectionUtils.cast(getPersistedModels(DB_TABLE_TOP_OFFERS, LFCouponCodeModel.class, whereClause, whereArgs, sortColumns));
    }

    public boolean replaceTopOffers(List<LFCouponCodeModel> newTopOffers) {
        // Passes no filter, unlike the keyed variants, so this call is not tied to any merchant or
        // category.
        return replacePersistedModels(DB_TABLE_TOP_OFFERS, newTopOffers, null, null);
    }

    /**
     * The write time comes from the table-level modification time kept by the base helper, not
     * from a column as in the keyed getters.
     */
    public Date getLastTopOffersWrite() {
        return getModTimeForTable(DB_TABLE_TOP_OFFERS);
    }

    /**
     * Merchant rows have no expiration column, so there is no where clause; every stored merchant
     * is returned in couponCodeOrder order.
     */
    public List<LFMerchantModel> getTopMerchants() {
        final LMDatabaseColumn[] sortColumns = new LMDatabaseColumn[1];
        sortColumns[0] = LMDatabaseColumn.createSortResultColumn(DB_COLUMN_ORDER, 21);
        return LFCollectionUtils.cast(getPersistedModels(DB_TABLE_TOP_MERCHANTS, LFMerchantModel.class, null, null, sortColumns));
    }

    public boolean replaceTopMerchants(List<LFMerchantModel> newTopMerchants) {
        return replacePersistedModels(DB_TABLE_TOP_MERCHANTS, newTopMerchants, null, null);
    }

    public Date getLastTopMerchantsWrite() {
        return getModTimeForTable(DB_TABLE_TOP_MERCHANTS);
    }

    public List<LFCouponCodeModel> getTopOffersForMerchant(final String merchantId) {
        // Asserts and returns null for a null, empty or all-space id. replaceAll(" ", "") strips
        // only the space character, so an id made only of tabs still passes this check.
        if (TextUtils.isEmpty(merchantId) || merchantId.replaceAll(" ", "").length() == 0) { // Make sure this is not empty
            LFLog.assertFail("LFCouponCodes", "Merchant Id may be empty!");
            return null;
        }

        // Both conditions must hold: the row belongs to this merchant, and its expiration value is
        // not below the current time string.
        final String whereClause = String.format("%s = ? AND %s >= ?", DB_COLUMN_MERCHANT_ID, DB_COLUMN_EXPIRATION_DATE);
        final String[] whereArgs = new String[2];
        whereArgs[0] = merchantId;
        whereArgs[1] = getCurrentTimeInMsAsString();

        final LMDatabaseColumn[] sortColumns = new LMDatabaseColumn[1];
        sortColumns[0] = LMDatabaseColumn.createSortResultColumn(DB_COLUMN_ORDER, 21);
        return LFCollectionUtils.cast(getPersistedModels(DB_TABLE_TOP_OFFERS_FOR_MERCHANTS, LFCouponCodeModel.class, whereClause, whereArgs, sortColumns));
    }

    public boolean replaceTopOffersForMerchant(final String merchantId, final List<LFCouponCodeModel> newTopOffers) {
        // A blank id returns false before mLastMerchantUpdate is touched, so a rejected call
        // leaves the stamp of the previous batch in place.
        if (TextUtils.isEmpty(merchantId) || merchantId.replaceAll(" ", "").length() == 0) { // Make sure this is not empty
            LFLog.assertFail("LFCouponCodes", "Merchant Id may be empty!");
            return false;
        }

        // Set before the write because assignTopOffersForMerchantsModelToColumns copies this field
        // into each row. For example, a stamp of 5000 is stored as "5000" in the lastUpdateDate of
        // every row in this batch.
        mLastMerchantUpdate = Calendar.getInstance().getTimeInMillis();

        // The merchantID filter is passed along with the new rows, tying the replacement to this
        // merchant's rows.
        final String whereClause = String.format("%s = ?", DB_COLUMN_MERCHANT_ID);
        final String[] whereArgs = new String[1];
        whereArgs[0] = merchantId;
        return replacePersistedModels(DB_TABLE_TOP_OFFERS_FOR_MERCHANTS, newTopOffers, whereClause, whereArgs);
    }

    public Date getLastTopOffersForMerchantWrite(final String merchantId) {
        // Same blank-id check as the other merchant methods; a blank id gives null, just as no
        // stored rows would.
        if (TextUtils.isEmpty(merchantId) || merchantId.replaceAll(" ", "").length() == 0) { // Make sure this is not empty
            LFLog.assertFail("LFCouponCodes", "Merchant Id may be empty!");
            return null;
        }

        final String whereClause = String.format("%s = ?", DB_COLUMN_MERCHANT_ID);
        final String[] whereArgs = new String[1];
        whereArgs[0] = merchantId;

        final LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        final String[] columnNames = new String[1];
        columnNames[0] = DB_COLUMN_LAST_UPDATE_DATE;
        // Only lastUpdateDate is requested, so getLong(0) reads that column. There is no
        // expiration filter here, so rows that have already expired still supply a write time.
        final LMDatabaseResultSet resultSet = dbStorageManager.retrieveRecords(whereClause, whereArgs, columnNames, DB_TABLE_TOP_OFFERS_FOR_MERCHANTS, getGroupName(), null);

        // timeInMs stays 0 when the result set is null, when it has no rows, or when the stored
        // stamp is 0. All three cases return null.
        long timeInMs = 0;
        if (resultSet != null) {
            // Only the first matching row is read. Rows written in one replace call all carry the
            // same stamp, so any one of them gives the batch's write time.
            if (resultSet.next()) {
                timeInMs = resultSet.getLong(0);
            }
            // The result set is closed whenever it is non-null, including when it returned no row.
            resultSet.close();
        }

        Date lastTopOffersWrite = null;
        if (timeInMs != 0) {
            lastTopOffersWrite = new Date(timeInMs);
        }
        return lastTopOffersWrite;
    }

    public List<LFOfferCategoryModel> getTopCategories() {
        final LMDatabaseColumn[] sortColumns = new LMDatabaseColumn[1];
        // Like the merchant list, categories have no expiration column, so all stored rows come
        // back sorted by couponCodeOrder.
        sortColumns[0] = LMDatabaseColumn.createSortResultColumn(DB_COLUMN_ORDER, 21);
        return LFCollectionUtils.cast(getPersistedModels(DB_TABLE_TOP_CATEGORIES, LFOfferCategoryModel.class, null, null, sortColumns));
    }

    public boolean replaceTopCategories(List<LFOfferCategoryModel> newTopCategories) {
        // Like replaceTopOffers, this passes no where clause and no key.
        return replacePersistedModels(DB_TABLE_TOP_CATEGORIES, newTopCategories, null, null);
    }

    public Date getLastTopCategoriesWrite() {
        // Reads the table-level modification time from the base helper, the same way as the other
        // two unkeyed lists.
        return getModTimeForTable(DB_TABLE_TOP_CATEGORIES);
    }

    public List<LFCouponCodeModel> getTopOffersForCategory(final String categoryId) {
        // Asserts and returns null when the category id is null, empty, or made only of spaces.
        if (TextUtils.isEmpty(categoryId) || categoryId.replaceAll(" ", "").length() == 0) { // Make sure this is not empty
            LFLog.assertFail("LFCouponCodes", "Category Id may be empty!");
            return null;
        }

        // Matches rows for this category that have not expired. The categoryID index and the
        // expiration index cover these two columns.
        final String whereClause = String.format("%s = ? AND %s >= ?", DB_COLUMN_CATEGORY_ID, DB_COLUMN_EXPIRATION_DATE);
        final String[] whereArgs = new String[2];
        whereArgs[0] = categoryId;
        whereArgs[1] = getCurrentTimeInMsAsString();

        final LMDatabaseColumn[] sortColumns = new LMDatabaseColumn[1];
        sortColumns[0] = LMDatabaseColumn.createSortResultColumn(DB_COLUMN_ORDER, 21);
        return LFCollectionUtils.cast(getPersistedModels(DB_TABLE_TOP_OFFERS_FOR_CATEGORY, LFCouponCodeModel.class, whereClause, whereArgs, sortColumns));
    }

    public boolean replaceTopOffersForCategory(final String categoryId, final List<LFCouponCodeModel> newTopOffers) {
        // A blank id returns false without updating mLastCategoryUpdate and without writing
        // anything.
        if (TextUtils.isEmpty(categoryId) || categoryId.replaceAll(" ", "").length() == 0) { // Make sure this is not empty
            LFLog.assertFail("LFCouponCodes", "Category Id may be empty!");
            return false;
        }

        // Must be set before replacePersistedModels, because
        // assignTopOffersForCategoryModelToColumns stamps each row it fills with this value.
        mLastCategoryUpdate = Calendar.getInstance().getTimeInMillis();

        // The categoryID filter is passed with the new rows, tying the replacement to this
        // category.
        final String whereClause = String.format("%s = ?", DB_COLUMN_CATEGORY_ID);
        final String[] whereArgs = new String[1];
        whereArgs[0] = categoryId;
        return replacePersistedModels(DB_TABLE_TOP_OFFERS_FOR_CATEGORY, newTopOffers, whereClause, whereArgs);
    }

    public Date getLastTopOffersForCategoryWrite(final String categoryId) {
        if (TextUtils.isEmpty(categoryId) || categoryId.replaceAll(" ", "").length() == 0) { // Make sure this is not empty
            LFLog.assertFail("LFCouponCodes", "Merchant Id may be empty!");
            return null;
        }

        final String whereClause = String.format("%s = ?", DB_COLUMN_CATEGORY_ID);
        final String[] whereArgs = new String[1];
        whereArgs[0] = categoryId;

        final LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        final String[] columnNames = new String[1];
        columnNames[0] = DB_COLUMN_LAST_UPDATE_DATE;
        // Reads only lastUpdateDate from rows of this category. As with merchants, expired rows
        // still count toward the write time.
        final LMDatabaseResultSet resultSet = dbStorageManager.retrieveRecords(whereClause, whereArgs, columnNames, DB_TABLE_TOP_OFFERS_FOR_CATEGORY, getGroupName(), null);

        // A result of 0, whether from no rows, a null result set, or a stored 0, maps to a null
        // Date.
        long timeInMs = 0;
        if (resultSet != null) {
            // Only the first row is used, relying on every row of one batch sharing the same
            // category stamp.
            if (resultSet.next()) {
                timeInMs = resultSet.getLong(0);
            }
            resultSet.close();
        }

        Date lastTopOffersWrite = null;
        if (timeInMs != 0) {
            lastTopOffersWrite = new Date(timeInMs);
        }
        return lastTopOffersWrite;
    }

    //***********************************************************
    // LMDatabaseHelper Implementation
    //***********************************************************

    @Override
    public String getGroupName() {
        // Used both as the group for retrieveRecords and addIndex, and as the group the base
        // helper works under.
        return DB_GROUP_NAME;
    }

    @Override
    public int currentAppGroupVersion() {
        // Version 1 means upgradeDBFromVersion0to1 is the only upgrade step this helper defines.
        return 1;
    }

    @Override
    public boolean upgradeDBFromVersion0to1() {
        // Lists all five tables so that createTables builds them in one call, before any index is
        // added.
        final String[] tables = new String[5];
        tables[0] = DB_TABLE_TOP_OFFERS;
        tables[1] = DB_TABLE_TOP_MERCHANTS;
        tables[2] = DB_TABLE_TOP_OFFERS_FOR_MERCHANTS;
        tables[3] = DB_TABLE_TOP_CATEGORIES;
        tables[4] = DB_TABLE_TOP_OFFERS_FOR_CATEGORY;

        final LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        // Each later step runs only while success is still true. The first failing step skips all
        // remaining indexes, and its false is returned. Steps that already succeeded are not
        // undone here.
        boolean success = createTables(tables);
        if (success) {
            final String[] columnsToIndexForTopOffers = new String[1];
            columnsToIndexForTopOffers[0] = DB_COLUMN_EXPIRATION_DATE;
            success = dbStorageManager.addIndex(DB_INDEX_TOP_OFFERS_EXPIRATION_DATE, DB_TABLE_TOP_OFFERS, columnsToIndexForTopOffers, false, getGroupName(), null);
        }

        if (success) {
            final String[] columnsToIndexForTopOffers = new String[1];
            columnsToIndexForTopOffers[0] = DB_COLUMN_EXPIRATION_DATE;
            success = dbStorageManager.addIndex(DB_INDEX_TOP_OFFERS_FOR_MERCHANTS_EXPIRATION_DATE, DB_TABLE_TOP_OFFERS_FOR_MERCHANTS, columnsToIndexForTopOffers, false, getGroupName(), null);
        }

        if (success) {
            final String[] columnsToIndexForTopOffers = new String[1];
            columnsToIndexForTopOffers[0] = DB_COLUMN_EXPIRATION_DATE;
            success = dbStorageManager.addIndex(DB_INDEX_TOP_OFFERS_FOR_CATEGORY_EXPIRATION_DATE, DB_TABLE_TOP_OFFERS_FOR_CATEGORY, columnsToIndexForTopOffers, false, getGroupName(), null);
        }

        if (success) {
            final String[] columnsToIndexForTopOffers = new String[1];
            columnsToIndexForTopOffers[0] = DB_COLUMN_MERCHANT_ID;
            // The merchantID index backs the equality filter used by getTopOffersForMerchant,
            // getLastTopOffersForMerchantWrite and replaceTopOffersForMerchant.
            success = dbStorageManager.addIndex(DB_INDEX_TOP_OFFERS_FOR_MERCHANT_MERCHANT_ID, DB_TABLE_TOP_OFFERS_FOR_MERCHANTS, columnsToIndexForTopOffers, false, getGroupName(), null);
        }

        if (success) {
            final String[] columnsToIndexForTopOffers = new String[1];
            columnsToIndexForTopOffers[0] = DB_COLUMN_CATEGORY_ID;
            // The categoryID index plays the same role for the per-category getters and replace
            // method.
            success = dbStorageManager.addIndex(DB_INDEX_TOP_OFFERS_FOR_CATEGORY_CATEGORY_ID, DB_TABLE_TOP_OFFERS_FOR_CATEGORY, columnsToIndexForTopOffers, false, getGroupName(), null);
        }
        return success;
    }

    //***********************************************************
    // Model Methods
    //***********************************************************

    @Override
    protected void assignModelToColumns(String tableName, Map<String, String> columnValuesMap, LFModel model) {
        // Dispatches on the exact table name. A model of the wrong type only asserts and leaves
        // columnValuesMap unchanged, so that row gets none of the extra columns.
        if (tableName.equals(DB_TABLE_TOP_OFFERS)) {
            if (!(model instanceof LFCouponCodeModel)) {
                LFLog.assertFail("LFCouponCodes", "Top Offers table model should be of type Coupon Code Model!");
            } else {
                assignTopOffersModelToColumns((LFCouponCodeModel)model, columnValuesMap);
            }
        } else if (tableName.equals(DB_TABLE_TOP_MERCHANTS)) {
            if (!(model instanceof LFMerchantModel)) {
                LFLog.assertFail("LFCouponCodes", "Top Merchants table model should be of type Merchant Model!");
            } else {
                assignTopMerchantsModelToColumns((LFMerchantModel)model, columnValuesMap);
            }
        } else if (tableName.equals(DB_TABLE_TOP_CATEGORIES)) {
            if (!(model instanceof LFOfferCategoryModel)) {
                LFLog.assertFail("LFCouponCodes", "Top Categories table model should be of type OfferCategory Model!");
            } else {
                assignTopCategoriesModelToColumns((LFOfferCategoryModel)model, columnValuesMap);
            }
        } else if (tableName.equals(DB_TABLE_TOP_OFFERS_FOR_MERCHANTS)) {
            if (!(model instanceof LFCouponCodeModel)) {
                LFLog.assertFail("LFCouponCodes", "Top Offers for Merchants table model should be of type Coupon Code Model!");
            } else {
                assignTopOffersForMerchantsModelToColumns((LFCouponCodeModel)model, columnValuesMap);
            }
        } else if (tableName.equals(DB_TABLE_TOP_OFFERS_FOR_CATEGORY)) {
            if (!(model instanceof LFCouponCodeModel)) {
                LFLog.assertFail("LFCouponCodes", "Top Offers for Category table model should be of type Coupon Code Model!");
            } else {
                assignTopOffersForCategoryModelToColumns((LFCouponCodeModel)model, columnValuesMap);
            }
        } else {
            // An unknown table logs a warning and adds no columns.
            LFLog.w("LFCouponCodes","Asked to assign models to unknown table: " + tableName);
        }
    }

    protected void assignTopOffersModelToColumns(final LFCouponCodeModel offer, final Map<String, String> columnValuesMap) {
        // Defaults to "0" when the offer or its date is null. Such a row is then dropped by the >=
        // expiration filter whenever the current time string is positive.
        String expirationDate = "0";
        if (offer != null && offer.getExpirationDate() != null) {
            expirationDate = String.valueOf(offer.getExpirationDate().getTime());
        }
        columnValuesMap.put(DB_COLUMN_EXPIRATION_DATE, expirationDate);
    }

    /**
     * Top merchant rows need no extra columns, so the map is left as the caller passed it.
     */
    protected void assignTopMerchantsModelToColumns(final LFMerchantModel merchantModel, final Map<String, String> columnValuesMap) {
        // Nothing to do here
    }

    /**
     * Top category rows likewise get no extra columns.
     */
    protected void assignTopCategoriesModelToColumns(final LFOfferCategoryModel categoryModel, final Map<String, String> columnValuesMap) {
        // Nothing to do here
    }

    protected void assignTopOffersForMerchantsModelToColumns(final LFCouponCodeModel offer, final Map<String, String> columnValuesMap) {
        String expirationDate = "0";
        if (offer != null && offer.getExpirationDate() != null) {
            expirationDate = String.valueOf(offer.getExpirationDate().getTime());
        }
        // Reads the merchant id from the offer's merchant. getTopOffersForMerchant and
        // getLastTopOffersForMerchantWrite later match rows on this value.
        columnValuesMap.put(DB_COLUMN_MERCHANT_ID, offer.getMerchant().getMerchantId());
        // Copies the stamp that replaceTopOffersForMerchant set, so every row in one batch gets
        // the same lastUpdateDate.
        columnValuesMap.put(DB_COLUMN_LAST_UPDATE_DATE, String.valueOf(mLastMerchantUpdate));
        columnValuesMap.put(DB_COLUMN_EXPIRATION_DATE, expirationDate);
    }

    protected void assignTopOffersForCategoryModelToColumns(final LFCouponCodeModel offer, final Map<String, String> columnValuesMap) {
        // An offer with an empty category id asserts and adds none of the three columns.
        if (TextUtils.isEmpty(offer.getCategoryId())) {
            LFLog.assertFail("LFCouponCodes","Offer must have valid category id!");
        } else {
            String expirationDate = "0";
            if (offer != null && offer.getExpirationDate() != null) {
                expirationDate = String.valueOf(offer.getExpirationDate().getTime());
            }
            // The category comes from the offer itself, not from the id passed to
            // replaceTopOffersForCategory.
            columnValuesMap.put(DB_COLUMN_CATEGORY_ID, offer.getCategoryId());
            // Stamps the row with mLastCategoryUpdate, which getLastTopOffersForCategoryWrite
            // reads back from the first matching row.
            columnValuesMap.put(DB_COLUMN_LAST_UPDATE_DATE, String.valueOf(mLastCategoryUpdate));
            columnValuesMap.put(DB_COLUMN_EXPIRATION_DATE, expirationDate);
        }
    }

    /**
     * Column specs for CouponCodeTopOffers: the order column used for sorting and the expiration
     * column used for filtering. The numeric arguments are passed to LMDatabaseColumn as they
     * stand.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableCouponCodeTopOffers() {
        final LMDatabaseColumn orderColumn = new LMDatabaseColumn(DB_COLUMN_ORDER, 3, 14);
        final LMDatabaseColumn expirationDate = new LMDatabaseColumn(DB_COLUMN_EXPIRATION_DATE, 3, 11);

        List<LMDatabaseColumn> couponCodeTopOffersColumns = new ArrayList<LMDatabaseColumn>(2);
        couponCodeTopOffersColumns.add(orderColumn);
        couponCodeTopOffersColumns.add(expirationDate);
        return couponCodeTopOffersColumns;
    }

    public List<LMDatabaseColumn> getDatabaseColumnsForTableCouponCodeTopMerchants() {
        // Top merchants carry only the order column, which matches the missing where clause in
        // getTopMerchants.
        final LMDatabaseColumn orderColumn = new LMDatabaseColumn(DB_COLUMN_ORDER, 3, 14);

        List<LMDatabaseColumn> couponCodeTopMerchantsColumns = new ArrayList<LMDatabaseColumn>(1);
        couponCodeTopMerchantsColumns.add(orderColumn);
        return couponCodeTopMerchantsColumns;
    }

    public List<LMDatabaseColumn> getDatabaseColumnsForTableCouponCodeTopOffersForMerchant() {
        // The key column is built with a different second argument from the time and order
        // columns. The last-update and expiration columns use the same arguments as each other.
        final LMDatabaseColumn merchantId = new LMDatabaseColumn(DB_COLUMN_MERCHANT_ID, 1, 11);
        final LMDatabaseColumn lastUpdate = new LMDatabaseColumn(DB_COLUMN_LAST_UPDATE_DATE, 3, 11);
        final LMDatabaseColumn orderColumn = new LMDatabaseColumn(DB_COLUMN_ORDER, 3, 14);
        final LMDatabaseColumn expirationDate = new LMDatabaseColumn(DB_COLUMN_EXPIRATION_DATE, 3, 11);

        // These four columns are the ones assignTopOffersForMerchantsModelToColumns fills, except
        // couponCodeOrder, which no method in this class writes.
        List<LMDatabaseColumn> couponCodeTopOffersForMerchantsColumns = new ArrayList<LMDatabaseColumn>(4);
        couponCodeTopOffersForMerchantsColumns.add(merchantId);
        couponCodeTopOffersForMerchantsColumns.add(lastUpdate);
        couponCodeTopOffersForMerchantsColumns.add(orderColumn);
        couponCodeTopOffersForMerchantsColumns.add(expirationDate);
        return couponCodeTopOffersForMerchantsColumns;
    }

    public List<LMDatabaseColumn> getDatabaseColumnsForTableCouponCodeTopCategories() {
        // Top categories, like top merchants, have only the order column.
        final LMDatabaseColumn orderColumn = new LMDatabaseColumn(DB_COLUMN_ORDER, 3, 14);

        List<LMDatabaseColumn> couponCodeTopCategoriesColumns = new ArrayList<LMDatabaseColumn>(2);
        couponCodeTopCategoriesColumns.add(orderColumn);
        return couponCodeTopCategoriesColumns;
    }

    public List<LMDatabaseColumn> getDatabaseColumnsForTableCouponCodeTopOffersForCategory() {
        // The categoryID key column is built with the same arguments as merchantID in the
        // per-merchant table.
        final LMDatabaseColumn categoryId = new LMDatabaseColumn(DB_COLUMN_CATEGORY_ID, 1, 11);
        final LMDatabaseColumn lastUpdate = new LMDatabaseColumn(DB_COLUMN_LAST_UPDATE_DATE, 3, 11);
        final LMDatabaseColumn orderColumn = new LMDatabaseColumn(DB_COLUMN_ORDER, 3, 14);
        final LMDatabaseColumn expirationDate = new LMDatabaseColumn(DB_COLUMN_EXPIRATION_DATE, 3, 11);

        // This list mirrors the per-merchant layout, with categoryID in place of merchantID.
        List<LMDatabaseColumn> couponCodeTopOffersForCategoriesColumns = new ArrayList<LMDatabaseColumn>(4);
        couponCodeTopOffersForCategoriesColumns.add(categoryId);
        couponCodeTopOffersForCategoriesColumns.add(lastUpdate);
        couponCodeTopOffersForCategoriesColumns.add(orderColumn);
        couponCodeTopOffersForCategoriesColumns.add(expirationDate);
        return couponCodeTopOffersForCategoriesColumns;
    }
}
