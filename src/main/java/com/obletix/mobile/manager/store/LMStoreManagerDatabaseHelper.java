/*
 * Persists store lists in one table, keyed by a string built from the sorted category ids they
 * were fetched for. replacePersistedStores deletes the rows for one key and inserts the new list
 * inside one exclusive transaction. It then stamps the table's modification time, which
 * getLastStoresDatabaseWrite reads back. getPersistedStores reads the rows for the same key, and
 * upgradeDBFromVersion0to1 creates the table and an index on the key column. The inherited generic
 * replace is blocked, so writes go through the keyed path.
 */
package com.obletix.mobile.manager.store;

import android.text.TextUtils;

import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.store.LFStoreModel;
import com.obletix.mobile.manager.shared.database.LMDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMStoreManagerDatabaseHelper extends LMDatabaseHelper {

    //
    // Constants
    //
    protected static final String DB_GROUP = "LMStoreManager";


    //
    // Tables
    //
    protected static final String TABLE_STORES = "Stores";

    //
    // Indexes
    //
    protected static final String INDEX_STORE_CATEGORIES = "StoreCategories";

    //
    // Columns
    //
    protected static final String COLUMN_STORE_ID = "store_id";
    /**
     * Holds the joined category key on each row; the where clauses and the index both use this
     * column.
     */
    protected static final String COLUMN_STORE_CATEGORIES = "store_categories";

    public LMStoreManagerDatabaseHelper(final LMDatabaseStorageManager databaseStorageManager) {
        super(databaseStorageManager);
    }

    @Override
    public String getGroupName() {
        return DB_GROUP;
    }

    @Override
    public int currentAppGroupVersion() {
        // Version 1 is the schema built by upgradeDBFromVersion0to1.
        return 1;
    }

    public Date getLastStoresDatabaseWrite() {
        // Returns the time stamped by updateTableModTime, which replacePersistedStores calls after
        // a successful replace.
        return getModTimeForTable(TABLE_STORES);
    }

    public boolean replacePersistedStores(final List<LFStoreModel> stores, final String[] category_ids) {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        // The key is built before the transaction opens; ids given in any order produce the same
        // key.
        String categories_string = getCategoriesString(category_ids);
        boolean fResult = true;
        databaseStorageManager.beginExclusiveTransaction();
        try {
            // Delete first so stores that dropped out of the new list do not linger; inserts run
            // only when the delete reported success.
            fResult = removeStores(categories_string);
            if (fResult) {
                fResult = addStores(stores, categories_string);
            }
            if (fResult) {
                updateTableModTime(TABLE_STORES);
            }
        } finally {
            // Runs in finally so the transaction is closed even if a call throws; fResult tells
            // the storage manager whether the steps succeeded.
            databaseStorageManager.finishTransaction(fResult);
        }
        return fResult;
    }

    public List<LFStoreModel> getPersistedStores(final String[] category_ids) {
        String categories_string = getCategoriesString(category_ids);
        final String whereClause = String.format("%s=?", COLUMN_STORE_CATEGORIES);
        // The key is built the same way as when writing, so {"b","a"} and {"a","b"} both look up
        // rows stored under "a_b".
        final String[] whereClauseArgs = {categories_string};
        return (List<LFStoreModel>) getPersistedModels(TABLE_STORES, LFStoreModel.class, whereClause, whereClauseArgs);
    }

    @Override
    protected boolean replacePersistedModels(final String tableName, final List<? extends LFModel> models, final String whereClause, final String[] whereClauseArgs) {
        // Blocked so that writes to this helper go through replacePersistedStores, which tags each
        // row with its category key.
        throw new UnsupportedOperationException("This method is not supported in this manager! Use replacePersistedStores");
    }

    protected boolean removeStores(final String categories_string) {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        final String whereClause = String.format("%s=?", COLUMN_STORE_CATEGORIES);
        final String[] whereClauseArgs = {categories_string};
        final int rowsAffected = databaseStorageManager.removeRecords(TABLE_STORES, whereClause, whereClauseArgs, DB_GROUP, null);
        // Any non-negative count is success, so deleting zero rows on a first load still lets the
        // inserts run; a negative count means the removal failed.
        return (-1 < rowsAffected);
    }

    protected boolean addStores(final List<LFStoreModel> stores, final String categories_string) {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        boolean fResult = true;
        // One map is reused for every row and cleared on each pass, so no value from the previous
        // store carries over.
        final Map<String, String> values = new HashMap<String, String>(2);
        for (final LFStoreModel storeModel : stores) {
            values.clear();
            values.put(COLUMN_STORE_ID, storeModel.getStoreId());
            // The whole model is stored in serialized form, with the id and key columns beside it
            // for lookup.
            values.put("raw_model", storeModel.serialize());
            values.put(COLUMN_STORE_CATEGORIES, categories_string);
            // Stops at the first failed insert and returns false, and the caller finishes its
            // transaction with that result.
            fResult = databaseStorageManager.addRecord(TABLE_STORES, values, DB_GROUP, null);
            if (!fResult) {
                break;
            }
        }
        return fResult;
    }

    protected String getCategoriesString(final String[] category_ids) {
        // Arrays.asList is a view over category_ids, so sorting it also reorders the caller's
        // array.
        List<String> category_list = Arrays.asList(category_ids);
        Collections.sort(category_list);
        // Sorted ids are joined with underscores, for example {"35","12"} becomes "12_35".
        return TextUtils.join("_", category_list);
    }

    @Override
    public boolean upgradeDBFromVersion0to1() {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        boolean fResult = true;
        databaseStorageManager.beginExclusiveTransaction();
        try
        {
            // The table comes first, then the index on the category key column; the index is added
            // only if table creation succeeded, and both steps share one transaction.
            fResult = createTables(new String[]{TABLE_STORES});
            if (fResult) {
                final String[] index_columns = {COLUMN_STORE_CATEGORIES};
                fResult = databaseStorageManager.addIndex(INDEX_STORE_CATEGORIES, TABLE_STORES, index_columns, false, DB_GROUP, null);
            }
        }
        finally
        {
            databaseStorageManager.finishTransaction(fResult);
        }
        return fResult;
    }

    public List<LMDatabaseColumn> getDatabaseColumnsForTableStores() {
        // Column descriptors for the stores table, store id first and then the category key.
        final LMDatabaseColumn storeIdCol = new LMDatabaseColumn(COLUMN_STORE_ID, 1, 12);

        final LMDatabaseColumn storeCategoriesCol = new LMDatabaseColumn(COLUMN_STORE_CATEGORIES, 1);

        final List<LMDatabaseColumn> columns = new ArrayList<LMDatabaseColumn>();
        columns.add(storeIdCol);
        columns.add(storeCategoriesCol);
        return columns;
    }
}
