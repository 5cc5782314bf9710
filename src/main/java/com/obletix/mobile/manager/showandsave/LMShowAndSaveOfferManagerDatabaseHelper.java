package com.obletix.mobile.manager.showandsave;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import com.obletix.mobile.foundation.model.showandsave.LFShowAndSaveOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.shared.database.LMDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseResultSet;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A database helper class for the LMShowAndSaveOfferManager
 */
public class LMShowAndSaveOfferManagerDatabaseHelper extends LMDatabaseHelper {
    protected static final String GROUP_NAME = "LMShowAndSaveOfferManager"; ///< The name of this group of tables

    /*
     * Table constants
     */
    protected static final String TABLE_OFFERS_NAME = "ShowAndSaveOffers"; ///< The name of the show and save offers table
    protected static final String TABLE_WALLET_OFFERS_NAME = "WalletOffers"; ///< The name of the Samsung Wallet offers table

    /*
     * Column constants
     */
    protected static final String COLUMN_OFFER_ID_NAME = "offer_id"; ///< The name of the column to store this offer's ID
    protected static final String COLUMN_TICKET_ID_NAME = "ticket_id"; ///< The name of the column to store ticket ID
    protected static final String COLUMN_SEARCH_TEXT_NAME = "search_text"; ///< The name of the column to store search text

    /**
     * Constructor for LMShowAndSaveOfferManagerDatabaseHelper
     * @param databaseStorageManager - The database storage manager to use
     */
    public LMShowAndSaveOfferManagerDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        super(databaseStorageManager);
    }

    /**
     * Gets the last time that a Show and Save offer was written to the database
     * @return Returns the date of the last DB write or nil if there were no write operations
     */
    public Date getLastShowAndSaveOfferDatabaseWrite() {
        // Returns null if this table has never been written.
        return getModTimeForTable(TABLE_OFFERS_NAME);
    }

    /**
     * Save all of the Show and Save Offers to the database
     * @param models - The models to write
     * @return true if successful
     */
    public boolean replacePersistedOffers(List<LFShowAndSaveOfferModel> models) {
        // With no where clause, the whole table's contents are replaced by models.
        return replacePersistedModels(TABLE_OFFERS_NAME, models, null, null);
    }

    /**
     * Gets all of the persisted show and save offers
     *
     * @return List - A list containing all the show and save offers stored in the database
     */
    public List<LFShowAndSaveOfferModel> getPersistedOffers() {
        return (List<LFShowAndSaveOfferModel>) getPersistedModels(TABLE_OFFERS_NAME, LFShowAndSaveOfferModel.class, null, null);
    }

    /**
     * Searches all of the persisted Show And Save Offers
     *
     * @param searchTerm the search term
     * @return List - A list containing all the offers matched the search criteria
     */
    public List<LFShowAndSaveOfferModel> searchPersistedOffers(String searchTerm) {
        // We must use a search term with the format "TERM*" to match any terms which begin with TERM (otherwise,
        // we might miss some items.)
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        String preparedSearchTerm = dbStorageManager.prepareFTSSearchString(searchTerm, 1, null, true);

        return LFCollectionUtils.cast(searchPersistedModels(TABLE_OFFERS_NAME, COLUMN_SEARCH_TEXT_NAME, LFShowAndSaveOfferModel.class, null, new String[]{preparedSearchTerm}));
    }


    /* Samsung Wallet */

    /**
     * Gets the last time that a Samsung Wallet offer was written to the database
     * @return Returns the date of the last DB write or nil if there were no write operations
     */
    public Date getLastWalletOfferDatabaseWrite() {
        return getModTimeForTable(TABLE_WALLET_OFFERS_NAME);
    }

    /**
     * Save all of the Samsung Wallet Offers to the database
     * @param models - The models to write
     * @return true if successful
     */
    public boolean replacePersistedWalletOffers(List<LFSamsungWalletOfferModel> models) {
        return replacePersistedModels(TABLE_WALLET_OFFERS_NAME, models, null, null);
    }

    /**
     * Gets all of the persisted Samsung Wallet offers
     *
     * @return List - A list containing all the Samsung Wallet offers stored in the database
     */
    public List<LFSamsungWalletOfferModel> getPersistedWalletOffers() {
        return (List<LFSamsungWalletOfferModel>) getPersistedModels(TABLE_WALLET_OFFERS_NAME, LFSamsungWalletOfferModel.class, null, null);
    }

    /**
     * Searches all of the persisted Samsung Wallet Offers
     *
     * @param searchTerm the search term
     * @return List - A list containing all Samsung Wallet offers that matched the search criteria
     */
    public List<LFSamsungWalletOfferModel> searchPersistedWalletOffers(String searchTerm) {
        // We must use a search term with the format "TERM*" to match any terms which begin with TERM (otherwise,
        // we might miss some items.)
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        String preparedSearchTerm = dbStorageManager.prepareFTSSearchString(searchTerm, 1, null, true);

        return LFCollectionUtils.cast(searchPersistedModels(TABLE_WALLET_OFFERS_NAME, COLUMN_SEARCH_TEXT_NAME, LFSamsungWalletOfferModel.class, null, new String[]{preparedSearchTerm}));
    }

    /**
     * Updates the ticket IDs for a set of persisted Samsung Wallet Offers.
     *
     * @param newOffers A set of LFSamsungWalletOfferModel objects containing updated ticket IDs
     */
    public synchronized void updatePersistedWalletOfferTicketIds(Set<LFSamsungWalletOfferModel> newOffers) {
        // Throws on a null or empty set, so the where clause built for the lookup always has at
        // least one term.
        Validate.notEmpty(newOffers);

        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        boolean success = false;

        // The exclusive transaction spans the read and every write. success starts false, so
        // finishTransaction gets true only when the last update ran and succeeded.
        dbStorageManager.beginExclusiveTransaction();
        try {
            // Only rows whose offer_id appears in newOffers are loaded.
            List<LFSamsungWalletOfferModel> persistedOffers = getPersistedWalletOffersById(newOffers);
            if (persistedOffers != null) {
                // Returns every matched persisted offer, so each one is rewritten below, not only
                // those whose ticket ID changed.
                List<LFSamsungWalletOfferModel> offersToUpdate = updateWalletOfferTicketId(persistedOffers, newOffers);

                for (LFSamsungWalletOfferModel offerToUpdate : offersToUpdate) {
                    success = updatePersistedWalletOffer(offerToUpdate);
                    // Stops at the first failed write. The finally block still runs and passes
                    // false.
                    if (!success) {
                        return;
                    }
                }
            }
        } finally {
            dbStorageManager.finishTransaction(success);
        }
    }

    /**
     * Takes a set of offers and adds ticket IDs to them
     * from the corresponding offers in the local database WalletOffers table
     * @param offers - The list of offers to update
     */
    public synchronized void updateTicketIdsFromPersistedWalletOffers(List<LFSamsungWalletOfferModel> offers) {
        // A null or empty list returns before any query is built.
        if (CollectionUtils.isEmpty(offers)) {
            return;
        }

        // Build the query
        StringBuilder whereClause = new StringBuilder();
        // Offer IDs are collected in a set, so a repeated ID appears once in the arguments.
        Set<String> whereArgs = new HashSet<>(offers.size());
        whereClause.append("(");
        for (LFSamsungWalletOfferModel coupon : offers) {
            whereArgs.add(coupon.getOfferId());
            whereClause.append(COLUMN_OFFER_ID_NAME + "=? OR ");
        }
        // Drops the trailing " OR ". For two offers the clause ends up as "(offer_id=? OR
        // offer_id=?) AND ticket_id IS NOT NULL".
        if (whereClause.length() > 1) {
            whereClause.setLength(whereClause.length() - " OR ".length());
        }

        // Looking up the ticket_id which is not null
        whereClause.append(")").append(" AND ").append(COLUMN_TICKET_ID_NAME).append(" IS NOT NULL");

        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        // The projection order offer_id, ticket_id is what OFFER_ID = 0 and TICKET_ID = 1 below
        // depend on.
        LMDatabaseResultSet resultSet = dbStorageManager.retrieveRecords(
                whereClause.toString(), whereArgs.toArray(new String[whereArgs.size()]),
                new String[]{COLUMN_OFFER_ID_NAME, COLUMN_TICKET_ID_NAME}, TABLE_WALLET_OFFERS_NAME, getGroupName(), null
        );

        try {
            // A null result only logs an assertion failure and leaves the offers unchanged.
            if (resultSet == null) {
                LFLog.assertFail("LFDatabase", "Result is null");
            } else if (resultSet.getCount() == 0) {
                // Stop loading if no matching records are found.
                return;
            } else {
                final int OFFER_ID = 0;
                final int TICKET_ID = 1;

                // Load an HashMap with the result to look up the ticket_id by
                // the offer_id
                HashMap<String, String> lookup = new HashMap<String, String>(offers.size());
                while (resultSet.next()) {
                    String offerId = resultSet.getString(OFFER_ID);
                    String ticketId = resultSet.getString(TICKET_ID);
                    // If several rows share an offer_id, the last row read wins.
                    lookup.put(offerId, ticketId);
                }

                // Set the ticket_id in the passed in offers
                for (LFSamsungWalletOfferModel offer : offers) {
                    // Offers with no matching row get a null ticket ID, which replaces any value
                    // they already held.
                    String ticketId = lookup.get(offer.getOfferId());
                    offer.setTicketId(ticketId);
                }
            }
        } finally {
            // Closing in finally also covers the early return on an empty result.
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    @Override
    public int currentAppGroupVersion() {
        // Matches the last upgrade step defined here, upgradeDBFromVersion2to3.
        return 3;
    }

    @Override
    public String getGroupName() {
        return GROUP_NAME;
    }

    /**
     * Upgrades DB from version 0 to 1
     *
     * @return True if successful, false otherwise
     */
    @Override
    public boolean upgradeDBFromVersion0to1() {
        // Only the Show and Save table exists at version 1. The wallet table is added in the 2 to
        // 3 step.
        final String[] tables = {TABLE_OFFERS_NAME};
        return createTables(tables);
    }

    public boolean upgradeDBFromVersion1to2() {
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        // Stored offers are cleared before the search column is added, and both steps share one
        // exclusive transaction. If clearing fails, addColumn is skipped and false is passed to
        // finishTransaction.
        boolean success = true;

        databaseStorageManager.beginExclusiveTransaction();
        try {
            success = clearAllPersistedModels(TABLE_OFFERS_NAME);

            if (success) {
                // add a column to store the search text
                final LMDatabaseColumn searchTextColumn = new LMDatabaseColumn(
                    COLUMN_SEARCH_TEXT_NAME,          // column name
                    1,                                // column type
                    11,                               // sort order
                    false,                            // not required
                    true,                             // searchable
                    ""                                // default value if not specified
                );
                // Uses the same type, sort order, flags and "" default as the wallet table's
                // search_text column.
                success = databaseStorageManager.addColumn(TABLE_OFFERS_NAME, searchTextColumn, getGroupName(), null);
            }

        } finally {
            databaseStorageManager.finishTransaction(success);
        }
        return success;
    }

    public boolean upgradeDBFromVersion2to3() {
        // Adding a table for Samsung Wallet offers
        final String[] tables = {TABLE_WALLET_OFFERS_NAME};
        return createTables(tables);
    }

    /**
     * Columns for the ShowAndSaveOffers table as first created. search_text is not listed because
     * the 1 to 2 upgrade adds it.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableShowAndSaveOffers() {
        List<LMDatabaseColumn> columns = new ArrayList<LMDatabaseColumn>();

        columns.add(new LMDatabaseColumn(COLUMN_OFFER_ID_NAME, 1, 12));

        return columns;
    }

    /**
     * The wallet table is created in the 2 to 3 step, so search_text is defined here directly
     * instead of being added by an upgrade.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableWalletOffers() {
        List<LMDatabaseColumn> columns = new ArrayList<LMDatabaseColumn>();

        columns.add(new LMDatabaseColumn(COLUMN_OFFER_ID_NAME, 1, 12));
        columns.add(new LMDatabaseColumn(COLUMN_TICKET_ID_NAME, 1,
                11, true, false, null));
        columns.add(new LMDatabaseColumn(COLUMN_SEARCH_TEXT_NAME,          // column name
                1,                                // column type
                11,                               // sort order
                false,                            // not required
                true,                             // searchable
                ""                                // default value if not specified
        ));
        return columns;
    }

    /**
     * Takes a set of persisted offers and compares to a set of new offers.
     * updates offer models in the receipt of new list with the ones in the persisted list based on the matching offer ID.
     * @param persistedOffers The list of persisted offers.
     * @param newOffers The set of new offers.
     * @return The set of offers that need to have their ticket ID fields updated in the local database.
     */
    protected List<LFSamsungWalletOfferModel> updateWalletOfferTicketId(List<LFSamsungWalletOfferModel> persistedOffers, Set<LFSamsungWalletOfferModel> newOffers) {
        // Mutates the persisted models in place and returns all of them, whether or not a new
        // offer matched.
        Validate.notNull(persistedOffers);
        Validate.notNull(newOffers);

        // offerIds holds the same keys as offerMap. If two persisted offers share an ID, only the
        // last one stays in the returned list.
        Set<String> offerIds = new HashSet<String>(persistedOffers.size());
        Map<String, LFSamsungWalletOfferModel> offerMap = new HashMap<String, LFSamsungWalletOfferModel>(persistedOffers.size());
        for (LFSamsungWalletOfferModel persistedOffer : persistedOffers) {
            offerIds.add(persistedOffer.getOfferId());
            offerMap.put(persistedOffer.getOfferId(), persistedOffer);
        }

        for (LFSamsungWalletOfferModel newOffer : newOffers) {
            // New offers with no persisted counterpart are ignored.
            if (offerIds.contains(newOffer.getOfferId())) {
                LFSamsungWalletOfferModel offer = offerMap.get(newOffer.getOfferId());
                // The ticket ID is copied as is, including null.
                offer.setTicketId(newOffer.getTicketId());
            }
        }
        return new ArrayList<LFSamsungWalletOfferModel>(offerMap.values());
    }

    /**
     * Gets all of the persisted Samsung Wallet Offers by the IDs of the new offers corresponding to the passed in offerModel
     * @param offers - The offers used to find the corresponding offers in persistent storage
     * @return List<LFSamsungWalletOfferModel> - The offers in persistent storage corresponding to the ones passed in
     * that have the same offer IDs.
     */
    protected List<LFSamsungWalletOfferModel> getPersistedWalletOffersById(Set<LFSamsungWalletOfferModel> offers) {
        Validate.notNull(offers);
        // Because the set is non-empty, the trim below always runs. Three offers give "offer_id=?
        // OR offer_id=? OR offer_id=?".
        Validate.notEmpty(offers);
        StringBuilder whereClause = new StringBuilder();

        Set<String> offerIds = new HashSet<String>(offers.size());
        for (LFSamsungWalletOfferModel coupon : offers) {
            offerIds.add(coupon.getOfferId());
            whereClause.append(COLUMN_OFFER_ID_NAME + "=? OR ");
        }

        String[] whereClauseArgs = offerIds.toArray(new String[offerIds.size()]);

        if (whereClause.length() > 0) {
            whereClause.setLength(whereClause.length() - " OR ".length());
        }

        return LFCollectionUtils.cast(getPersistedModels(TABLE_WALLET_OFFERS_NAME, LFSamsungWalletOfferModel.class
                , whereClause.toString(), whereClauseArgs));
    }

    /**
     * Updates a single persisted Samsung Wallet offer in the database
     *
     * @param offerModel The Samsung Wallet offer to be updated.
     * @return true if successful, false if not.
     */
    protected boolean updatePersistedWalletOffer(final LFBaseOfferModel offerModel) {
        boolean success = false;
        if (offerModel != null) {
            // The offer_id where clause limits the replace to this offer's row. The full-table
            // replaces pass no where clause.
            String[] whereClauseArgs = {offerModel.getOfferId()};
            List<LFBaseOfferModel> update = new ArrayList<LFBaseOfferModel>();
            update.add(offerModel);
            success = replacePersistedModels(TABLE_WALLET_OFFERS_NAME, update, COLUMN_OFFER_ID_NAME + "=?"
                    , whereClauseArgs);
        }
        return success;
    }

    /**
     * Assigns model to output dictionary based on table name.  This will only update the inputs for the columns we
     * care about
     *
     * @param tableName      Table name to which we're writing these values
     * @param inputsIn        Inputs to update
     * @param modelToWriteFrom Model from which we're writing
     */

    @Override
    protected void assignModelToColumns(final String tableName, final Map<String, String> inputsIn, final LFModel modelToWriteFrom) {
        // A table name paired with a model of the wrong type leaves inputsIn untouched.
        if (tableName.equals(TABLE_OFFERS_NAME) && modelToWriteFrom instanceof LFShowAndSaveOfferModel) {
            assignShowAndSaveModelToColumns((LFShowAndSaveOfferModel) modelToWriteFrom, inputsIn);
        } else if (tableName.equals(TABLE_WALLET_OFFERS_NAME) && modelToWriteFrom instanceof LFSamsungWalletOfferModel) {
            assignWalletModelToColumns((LFSamsungWalletOfferModel) modelToWriteFrom, inputsIn);
        }
    }

    /**
     * Assigns Samsung Wallet offer model to output columns
     * @param modelToWriteFrom The offer model used to build db columns
     * @param inputsIn The columns we're going to modify based on values from the model
     */
    protected void assignWalletModelToColumns(final LFSamsungWalletOfferModel modelToWriteFrom, final Map<String, String> inputsIn) {

        // Create our search text column
        String searchText = null;
        // Search text comes only from the merchant name. It is prepared with (3, null, false),
        // while queries use (1, null, true); the two sides must stay in step for searches to
        // match.
        if(modelToWriteFrom.getMerchant() != null && !TextUtils.isEmpty(modelToWriteFrom.getMerchant().getMerchantName())) {
            searchText = modelToWriteFrom.getMerchant().getMerchantName();
        }

        // With no merchant name, search_text is not put, so the column falls back to its ""
        // default.
        if (!TextUtils.isEmpty(searchText)) {
            LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
            String preparedText = dbStorageManager.prepareFTSSearchString(searchText, 3, null, false);
            inputsIn.put(COLUMN_SEARCH_TEXT_NAME, preparedText);
        }

        inputsIn.put(COLUMN_OFFER_ID_NAME, modelToWriteFrom.getOfferId());
        // ticket_id is written even when null.
        inputsIn.put(COLUMN_TICKET_ID_NAME, modelToWriteFrom.getTicketId());
    }

    /**
     * Assigns Show and Save offer model to output columns
     * @param modelToWriteFrom The offer model used to build db columns
     * @param inputsIn The columns we're going to modify based on values from the model
     */
    protected void assignShowAndSaveModelToColumns(final LFShowAndSaveOfferModel modelToWriteFrom, final Map<String, String> inputsIn) {

        // Create our search text column
        String searchText = null;
        if(modelToWriteFrom.getMerchant() != null && !TextUtils.isEmpty(modelToWriteFrom.getMerchant().getMerchantName())) {
            searchText = modelToWriteFrom.getMerchant().getMerchantName();
        }

        if (!TextUtils.isEmpty(searchText)) {
            LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
            String preparedText = dbStorageManager.prepareFTSSearchString(searchText, 3, null, false);
            inputsIn.put(COLUMN_SEARCH_TEXT_NAME, preparedText);
        }

        // The Show and Save table has no ticket_id column, so only the offer ID and search text
        // are written.
        inputsIn.put(COLUMN_OFFER_ID_NAME, modelToWriteFrom.getOfferId());
    }
}
