/*
 * Stores printable offers in the "PrintableCoupons" table of the "LMPrintableOfferManager" group.
 * On top of the columns the base helper writes for each model, it adds a print count and a
 * full-text search column. When a model is written, assignModelToColumns builds that search text
 * from the product summary, long description and category name, and searchOffers later matches a
 * prepared user term against the same "searchText" column. The schema is at group version 2:
 * upgradeDBFromVersion1to2 empties the table and adds the search column inside one exclusive
 * transaction. The two where-clause helpers turn a column-to-value map into a matching "col=?"
 * clause and argument array.
 */
package com.obletix.mobile.manager.printableoffer;

import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.shared.database.LMBaseOfferDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LMPrintableOfferManagerDatabaseHelper extends LMBaseOfferDatabaseHelper {

    protected static final String DB_GROUP = "LMPrintableOfferManager";

    protected static final String TABLE_COUPONS = "PrintableCoupons";

    protected static final String COLUMN_PRINT_COUNT = "print_count";

    public LMPrintableOfferManagerDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        super(databaseStorageManager);
    }

    public List<LFPrintableOfferModel> searchOffers(String searchTerm) {
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        // Convert the search term into the correct format for use
        // with SQLite Full Text Search (FTS)
        // insert the term into the database query using a ? to avoid
        // SQL injection
        String searchTermArgument = databaseStorageManager.prepareFTSSearchString(
                searchTerm,
                1,
                null,
                true
        );

        String[] whereArgs = new String[] {
                searchTermArgument
        };

        // This queries the same table and "searchText" column that assignModelToColumns fills, so
        // only rows written with search text can match. The untyped models the base search returns
        // are cast to the printable offer type.
        return LFCollectionUtils.cast(
                searchPersistedModels(
                        getOffersTableName(),
                        "searchText",
                        LFPrintableOfferModel.class,
                        null,
                        whereArgs)
        );
    }

    public Date getLastOffersDatabaseWrite() {
        // The modification time is looked up by the table constant directly rather than through
        // getOffersTableName, which returns the same name.
        return getModTimeForTable(TABLE_COUPONS);
    }

    @Override
    public String getOffersTableName() {
        return TABLE_COUPONS;
    }

    @Override
    public int currentAppGroupVersion() {
        // Version 2 is the schema reached by upgradeDBFromVersion1to2, which adds the searchText
        // column to the version 1 table.
        return 2;
    }

    @Override
    public String getGroupName() {
        return DB_GROUP;
    }

    @Override
    protected void assignModelToColumns(String tableName, Map<String, String> columns, LFModel model) {
        // The base columns are assigned first; this method then adds print_count and searchText to
        // the same map. The cast below throws ClassCastException if a model of another type is
        // passed in.
        super.assignModelToColumns(tableName, columns, model);
        LFPrintableOfferModel couponModel = (LFPrintableOfferModel) model;

        // A missing restriction is stored as "0", so an offer with no restriction and one whose
        // restriction reports a print count of 0 give the same column value.
        columns.put(COLUMN_PRINT_COUNT, String.valueOf(couponModel.getRestriction() == null ? 0 : couponModel.getRestriction().getPrintCount()));

        final LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();

        // create a search string that will be stored in its own
        // column for FTS (full text search)
        final String rawSearchString = String.format(
                "%s %s %s",
                couponModel.getProductSummary(),
                couponModel.getLongDescription(),
                couponModel.getCategoryName());
        final String cleanSearchString = dbStorageManager.prepareFTSSearchString(
                rawSearchString,
                3,
                null,
                false);

        columns.put("searchText", cleanSearchString);
    }

    @Override
    public List<LFPrintableOfferModel> getPersistedOffers(String categoryName) {
        return (List<LFPrintableOfferModel>) super.getPersistedOffers(categoryName);
    }

    /**
     * Declares four columns for the coupons table. searchText is not among them; it is only added
     * by upgradeDBFromVersion1to2.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTablePrintableCoupons() {
        List<LMDatabaseColumn> columns = new ArrayList<>();

        columns.add(new LMDatabaseColumn("offer_id", 1, 12));
        columns.add(new LMDatabaseColumn("category_name", 1));
        columns.add(new LMDatabaseColumn(COLUMN_PRINT_COUNT, 1));
        columns.add(new LMDatabaseColumn("expiration_date", 3));
        return columns;
    }

    /**
     * Entries with a null value are left out. A null map, an empty map, or a map whose values are
     * all null gives a null clause rather than an empty string. For example, {a="1", b=null,
     * c="2"} gives "a=? AND c=?" in the map's iteration order. The clause only pairs correctly
     * with getWhereClauseArgsForAllColumns when both are called on the same unchanged map, because
     * both walk entrySet and skip the same null entries.
     */
    protected String getWhereClauseForAllColumns(Map<String, String> columnNameValues) {
        String whereClause = null;
        if (columnNameValues != null && columnNameValues.size() != 0) {
            StringBuilder whereClauseBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : columnNameValues.entrySet()) {
                if (entry.getValue() != null) {
                    if (whereClauseBuilder.length() > 0) {
                        whereClauseBuilder.append(" AND ");
                    }
                    whereClauseBuilder.append(entry.getKey()).append("=?");
                }
            }
            if (whereClauseBuilder.length() != 0) {
                whereClause = whereClauseBuilder.toString();
            }
        }
        return whereClause;
    }

    /**
     * This mirrors the clause builder: only non-null values are collected, in entry order. Null is
     * returned instead of an empty array when there is nothing to bind, so {a="1", b=null, c="2"}
     * gives ["1", "2"] and {b=null} gives null.
     */
    protected String[] getWhereClauseArgsForAllColumns(Map<String, String> columnNameValues) {
        String[] whereClauseArgs = null;

        if (columnNameValues != null) {
            List<String> ret = new ArrayList<>(columnNameValues.size());
            for (Map.Entry<String, String> entry : columnNameValues.entrySet()) {
                if (entry.getValue() != null) {
                    ret.add(entry.getValue());
                }
            }
            if (ret.size() != 0) {
                whereClauseArgs = ret.toArray(new String[ret.size()]);
            }
        }
        return whereClauseArgs;
    }

    public boolean upgradeDBFromVersion1to2() {
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        boolean success = true;

        databaseStorageManager.beginExclusiveTransaction();
        try {
            // The rows are cleared before the column is added, so no existing row is left without
            // search text. The column is only added if the clear succeeded.
            success = clearAllPersistedModels(getOffersTableName());

            if (success) {
                LMDatabaseColumn searchColumn = new LMDatabaseColumn(
                        "searchText",
                        1,
                        11,
                        false,
                        true,
                        "");

                success = databaseStorageManager.addColumn(
                        getOffersTableName(),
                        searchColumn,
                        getGroupName(), null);
            }
        } catch (RuntimeException e) {
            success = false;
            throw e;
        } finally {
            // finishTransaction receives the final success flag on every path, including when a
            // runtime exception is rethrown after success has been set to false.
            databaseStorageManager.finishTransaction(success);
        }

        return success;
    }
}
