/*
 * Stores local offers in the "LocalOffers" table of the "LMLocalOfferManager" database group,
 * relying on LMBaseOfferDatabaseHelper for the stored-model calls. Each offer written gets a
 * searchText column built from its product and savings summaries, which searchPersistedOffers then
 * matches with a full-text query. Group version 2 includes that column, and
 * upgradeDBFromVersion1to2 empties the table and adds the column inside one exclusive transaction.
 */
package com.obletix.mobile.manager.localoffer;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.shared.database.LMBaseOfferDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Database storage helper
 */
public class LMLocalOfferManagerDatabaseHelper extends LMBaseOfferDatabaseHelper {

    protected static final String TABLE_OFFERS = "LocalOffers";

    protected static final String DB_GROUP = "LMLocalOfferManager";

    public LMLocalOfferManagerDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        super(databaseStorageManager);
    }

    //
    // LMBaseOfferDatabaseHelper methods
    //

    @Override
    public String getOffersTableName() {
        return TABLE_OFFERS;
    }
    @Override
    public int currentAppGroupVersion() {
        // Version 2 is the schema that includes the searchText column added by
        // upgradeDBFromVersion1to2.
        return 2;
    }

    @Override
    public String getGroupName() {
        return DB_GROUP;
    }

    @Override
    public List<LFLocalOfferModel> getPersistedOffers(String categoryName) {
        // Narrows the base's list type with an unchecked cast.
        return (List<LFLocalOfferModel>) super.getPersistedOffers(categoryName);
    }

    //
    // LMLocalOfferManagerDatabaseHelper methods
    //

    public Date getLastLocalOffersDatabaseWrite() {
        // Last modification time of the offers table; the manager uses it as the cache date in
        // OfferData.
        return getModTimeForTable(TABLE_OFFERS);
    }

    public List<LFLocalOfferModel> searchPersistedOffers(String searchTerm) {
        Class<LFLocalOfferModel> modelClass = LFLocalOfferModel.class;
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        // Full text search on the searchText column
        String preparedSearchTerm = dbStorageManager.prepareFTSSearchString(searchTerm, 1, null, true);
        // The result of searchPersistedModels is cast to a list of offer models.
        return LFCollectionUtils.cast(searchPersistedModels(TABLE_OFFERS, "searchText", modelClass, null, new String[]{preparedSearchTerm}));
    }

    public boolean upgradeDBFromVersion1to2() {
        boolean success = true;
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        // Perform these operations within a transaction
        databaseStorageManager.beginExclusiveTransaction();
        try {
            // Clear all persisted models before adding the search column
            success = clearAllPersistedModels(getOffersTableName());

            if(success) {
                LMDatabaseColumn searchTextColumn = new LMDatabaseColumn("searchText", 1, 11, false, true, "");
                // The column is added only if clearing succeeded, and its result becomes the value
                // passed to finishTransaction.
                success = databaseStorageManager.addColumn(getOffersTableName(), searchTextColumn, getGroupName(), null);
            }
        } catch (RuntimeException e) {
            success = false;
            throw e;
        } finally {
            // Runs on every path, including exceptions, and receives the outcome of whichever step
            // ran last, or false if a step threw.
            databaseStorageManager.finishTransaction(success);
        }

        return success;
    }

    /**
     * Column definitions for the offer ID, category name and expiration date of the local offers
     * table.
     */
    public ArrayList<LMDatabaseColumn> getDatabaseColumnsForTableLocalOffers() {
        // Columns of the local offers table
        ArrayList<LMDatabaseColumn> columns = new ArrayList<LMDatabaseColumn>();
        columns.add(new LMDatabaseColumn("offer_id",
                1,
                12));
        columns.add(new LMDatabaseColumn("category_name", 1));
        columns.add(new LMDatabaseColumn("expiration_date", 3));
        return columns;
    }

    @Override
    protected void assignModelToColumns(String tableName, Map<String, String> columnValues, LFModel model) {
        // The base columns are filled first; this override adds only searchText.
        super.assignModelToColumns(tableName, columnValues, model);

        // For a non-offer model, an assertion is logged and searchText is left unset.
        if(!(model instanceof LFLocalOfferModel)) {
            LFLog.assertFail("LFLocalOffers", "assign model to columns expects a Local Offer Model!");
        } else {
            LFLocalOfferModel localOfferModel = (LFLocalOfferModel)model;
            // Example: the summaries "Milk" and "2 for 1" give "Milk 2 for 1" before preparation;
            // a null summary becomes the text "null".
            String rawSearchString = String.format("%s %s", localOfferModel.getProductSummary(), localOfferModel.getSavingsSummary());

            LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
            String preparedSearchString = dbStorageManager.prepareFTSSearchString(rawSearchString, 3, null, false);
            columnValues.put("searchText", preparedSearchString);
        }
    }
}
