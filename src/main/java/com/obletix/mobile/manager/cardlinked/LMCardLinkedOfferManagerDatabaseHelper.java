package com.obletix.mobile.manager.cardlinked;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.shared.database.LMDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Database helper for managing Card Linked Offers database tables and offer data persistence.
 */
public class LMCardLinkedOfferManagerDatabaseHelper extends LMDatabaseHelper {
    /** Database group. */
    protected static final String DB_GROUP = "LMCLIQManager";

    /** Deprecated database table for storing available offers. */
    protected static final String DB_TABLE_AVAILABLE_OFFERS = "CLIQAvailableOffers";

    /** Deprecated database table for storing active offers. */
    protected static final String DB_TABLE_ACTIVE_OFFERS = "CLIQActiveOffers";

    /** Database table for storing available and activated offers. */
    protected static final String DB_TABLE_OFFERS = "CLIQOffers";

    /** Database table for storing history offers. */
    protected static final String DB_TABLE_HISTORY_OFFERS = "CLIQHistoryOffers";

    /** Database table for storing user cards. */
    protected static final String DB_TABLE_USER_CARDS = "CLIQUserCards";

    /** Column name for the card id of a user card. */
    protected static final String DB_COLUMN_USER_CARD_ID = "card_id";

    /** Column name for the offer id of an offer. */
    protected static final String DB_COLUMN_OFFER_ID = "offer_id";

    /** Column name for the state of an offer. */
    protected static final String DB_COLUMN_OFFER_STATE = "offer_state";

    /** Column name for the transaction ID of an offer in the activity feed. */
    protected static final String DB_COLUMN_TRANSACTION_ID = "transaction_id";

    /**
     * Constructor for the LMCardLinkedOfferManagerDatabaseHelper.
     *
     * @param databaseStorageManager Database storage manager
     */
    public LMCardLinkedOfferManagerDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        super(databaseStorageManager);
    }

    /**
     * Writes offers into the database, replacing any currently existing cached offers.
     *
     * This operation is synchronous.
     *
     * @param offers List of offers to persist
     *
     * @return <code>true</code> on success, <code>false</code> on failure
     */
    public boolean replacePersistedOffers(List<LFCardLinkedOfferModel> offers) {
        // A null where clause and null arguments replace every row in the table.
        return replacePersistedModels(DB_TABLE_OFFERS, offers, null, null);
    }

    /**
     * Retrieves cached offers. The offers are ordered by rank.
     *
     * @return List of offers
     */
    public List<LFCardLinkedOfferModel> getPersistedOffers() {
        // The models are widened to LFBaseOfferModel so sortByRank accepts them, then cast back.
        // Storage order does not affect the result.
        List<? extends LFBaseOfferModel> offers = LFCollectionUtils.cast(getPersistedModels(DB_TABLE_OFFERS,
                                                                LFCardLinkedOfferModel.class,
                                                                null,
                                                                null));
        LFOfferUtils.sortByRank(offers);

        return LFCollectionUtils.cast(offers);
    }

    /**
     * Returns the last time users offers were written into the database.
     *
     * @return Last time the offers were written into the database
     */
    public Date getLastPersistedOffersDBWrite() {
        return getModTimeForTable(DB_TABLE_OFFERS);
    }

    /**
     * Writes history offers into the database, replacing any currently existing cached history offers.
     *
     * This operation is synchronous.
     *
     * @param historyOffers List of history offers to persist
     *
     * @return <code>true</code> on success, <code>false</code> on failure
     */
    public boolean replacePersistedHistoryOffers(List<LFCardLinkedOfferModel> historyOffers) {
        return replacePersistedModels(DB_TABLE_HISTORY_OFFERS, historyOffers, null, null);
    }

    /**
     * Retrieves cached history offers. The offers are ordered by rank.
     *
     * @return List of history offers
     */
    public List<LFCardLinkedOfferModel> getPersistedHistoryOffers() {
        List<? extends LFBaseOfferModel> historyOffers = LFCollectionUtils.cast(getPersistedModels(DB_TABLE_HISTORY_OFFERS,
                                                                       LFCardLinkedOfferModel.class,
                                                                       null,
                                                                       null));
        LFOfferUtils.sortByRank(historyOffers);

        return LFCollectionUtils.cast(historyOffers);
    }

    /**
     * Returns the last time history offers were written into the database.
     *
     * @return Last time the history offers were written into the database
     */
    public Date getLastPersistedHistoryOffersDBWrite() {
        return getModTimeForTable(DB_TABLE_HISTORY_OFFERS);
    }

    /**
     * Writes user cards into the database, replacing any currently existing cached user cards.
     *
     * This operation is synchronous.
     *
     * @param userCards List of user cards to persist
     *
     * @return <code>true</code> on success, <code>false</code> on failure
     */
    public boolean replacePersistedUserCards(List<LFCardLinkedCardModel> userCards) {
        return replacePersistedModels(DB_TABLE_USER_CARDS, userCards, null, null);
    }

    /**
     * Retrieves cached user cards.
     *
     * @return List of user cards
     */
    public List<LFCardLinkedCardModel> getPersistedUserCards() {
        // Unlike the offer getters, cards are not sorted and come back in storage order.
        return LFCollectionUtils.cast(getPersistedModels(DB_TABLE_USER_CARDS, LFCardLinkedCardModel.class, null, null));
    }

    /**
     * Returns the last time user cards were written into the database.
     *
     * @return Last time the user cards were written into the database
     */
    public Date getLastUserCardsDatabaseWrite() {
        return getModTimeForTable(DB_TABLE_USER_CARDS);
    }

    /**
     * Removes persisted user cards from their database table.
     *
     * @param userCard The user card to remove.
     *
     * @return {@code true} on success, {@code false} on failure.
     */
    public synchronized boolean removePersistedUserCard(final LFCardLinkedCardModel userCard) {
        // success starts true and turns false only on SQLiteException. Deleting a card id that has
        // no row still returns true.
        boolean success = true;

        // Ensure we've been given a valid card to remove
        if (userCard == null || TextUtils.isEmpty(userCard.getCardId())) {
            LFLog.assertFail("LFCardLinked", "Invalid card model: " + userCard);
            return false;
        }

        // Retrieve the database manager and determine where clause
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();

        // The card id is passed as a bound selection argument
        String whereClause = String.format("%s=?", DB_COLUMN_USER_CARD_ID);
        // The card id is bound as an argument, so quotes in the id cannot alter the where clause.
        String[] args = new String[]{ userCard.getCardId() };

        // Attempt to remove user card table entry
        try {
            // The synchronized method and the exclusive transaction together serialize this delete
            // against other writers.
            dbStorageManager.beginExclusiveTransaction();
            removeAllPersistedModels(DB_TABLE_USER_CARDS,
                                     whereClause,
                                     args);

        }
        catch (SQLiteException e) {
            success = false;

            LFLog.d("LFCardLinked", "Exception while trying to remove user card", e);
        }
        finally {
            // This runs in finally so the transaction is always finished. It is passed false after
            // a SQLiteException.
            dbStorageManager.finishTransaction(success);
        }

        return success;
    }

    /**
     * Removes a persisted offer from its database table.
     *
     * @param offer The offer to remove.
     *
     * @return {@code true} on success and {@code false} on failure.
     */
    public synchronized boolean removePersistedOffer(final LFCardLinkedOfferModel offer) {
        // Same rules as removePersistedUserCard: an id with no matching row still counts as
        // success.
        boolean success = true;

        // Ensure we've been given a valid offer to remove
        if (offer == null || TextUtils.isEmpty(offer.getOfferId())) {
            LFLog.assertFail("LFCardLinked", "Invalid offer model: " + offer);
            return false;
        }

        // Retrieve the database manager and determine where clause
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();

        // The offer id is passed as a bound selection argument
        String whereClause = String.format("%s=?", DB_COLUMN_OFFER_ID);
        String[] args = new String[]{ offer.getOfferId() };

        // Attempt to remove offer table entry
        try {
            // Only the offers table is touched; history rows for this offer stay.
            dbStorageManager.beginExclusiveTransaction();
            removeAllPersistedModels(DB_TABLE_OFFERS,
                                     whereClause,
                                     args);
        }
        catch (SQLiteException e) {
            success = false;
            LFLog.d("LFCardLinked", "Exception while trying to remove offer model", e);
        }
        finally {
            dbStorageManager.finishTransaction(success);
        }

        return success;
    }

    /**
     * Removes all persisted data for the Card Linked offer manager. This includes available and active offer data,
     * history offer data, and user card data.
     *
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public boolean clearPersistedData() {
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        // && stops at the first clear that returns false, so the later tables are not attempted.
        // The outer transaction is then finished with false.
        dbStorageManager.beginExclusiveTransaction();
        // This starts false, so if a clear throws, the transaction is finished as unsuccessful
        // before the exception propagates.
        boolean clearedAll = false;

        try {
            clearedAll =
                    clearPersistedAvailableAndActiveOfferData() &&
                    clearPersistedHistoryOfferData() &&
                    clearPersistedUserCardData();
        }
        finally {
            dbStorageManager.finishTransaction(clearedAll);
        }

        return clearedAll;
    }

    /**
     * Removes all persisted offer data for the Card Linked offer manager. This includes available, active, and history
     * offer data.
     *
     * @return <code>true</code> on success, <code>false</code> otherwise
     */
    public boolean clearPersistedOfferData() {
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        dbStorageManager.beginExclusiveTransaction();
        boolean cleared = false;

        try {
            // History is cleared only if the offers table cleared first; user cards are left
            // alone.
            cleared = clearPersistedAvailableAndActiveOfferData() && clearPersistedHistoryOfferData();
        }
        finally {
            dbStorageManager.finishTransaction(cleared);
        }

        return cleared;
    }

    /**
     * Removes all persisted data from the available and active offers table.
     *
     * @return <code>true</code> if data was successfully cleared, <code>false</code> otherwise
     */
    public boolean clearPersistedAvailableAndActiveOfferData() {
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        dbStorageManager.beginExclusiveTransaction();
        boolean clearedAll = false;

        try {
            clearedAll = clearAllPersistedModels(DB_TABLE_OFFERS);
        }
        finally {
            dbStorageManager.finishTransaction(clearedAll);
        }

        return clearedAll;
    }

    /**
     * Removes all persisted data from the history offers table.
     *
     * @return <code>true</code> if data was successfully cleared, <code>false</code> otherwise
     */
    public boolean clearPersistedHistoryOfferData() {
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        dbStorageManager.beginExclusiveTransaction();
        boolean cleared = false;

        try {
            cleared = clearAllPersistedModels(DB_TABLE_HISTORY_OFFERS);
        }
        finally {
            dbStorageManager.finishTransaction(cleared);
        }

        return cleared;
    }

    /**
     * Removes all persisted data from the user cards table.
     *
     * @return <code>true</code> if data was successfully cleared, <code>false</code> otherwise
     */
    public boolean clearPersistedUserCardData() {
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        dbStorageManager.beginExclusiveTransaction();
        boolean cleared = false;

        try {
            cleared = clearAllPersistedModels(DB_TABLE_USER_CARDS);
        }
        finally {
            dbStorageManager.finishTransaction(cleared);
        }

        return cleared;
    }

    /**
     * Replaces an offer's persisted state with the offer state of the specified offer.
     *
     * @param offer The offer to replace the persisted offer for.
     * @return <code>true</code> if successful, {@code false} otherwise.
     */
    protected boolean updatePersistedOfferState(final LFCardLinkedOfferModel offer) {
        // Validate our offer
        if (offer == null || TextUtils.isEmpty(offer.getOfferId())) {
            LFLog.assertFail("LFCardLinked", "Invalid offer model: " + offer);
            return false;
        }

        // Begin an exclusive transaction
        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        // The load and the replace share one exclusive transaction, so a write in between cannot
        // slip under the state change.
        dbStorageManager.beginExclusiveTransaction();

        boolean success = false;

        try {
            // Load the offer from the db
            LFCardLinkedOfferModel persistedOfferModel = getPersistedOfferById(DB_TABLE_OFFERS, offer);

            // Does the offer exist already?
            if (persistedOfferModel != null) {
                // Yes, update the state
                persistedOfferModel.setOfferState(offer.getOfferState());
                // This only updates an existing row. An offer that is not persisted is not
                // inserted, and false is returned.
                success = replacePersistedOffer(DB_TABLE_OFFERS, persistedOfferModel);
            }
        }
        finally {
            dbStorageManager.finishTransaction(success);
        }

        return success;
    }

    /**
     * Persists a single CL offer to its database table.
     *
     * @param tableName The table to persist the offer to.
     * @param offerModel The offer to persist.
     * @return {@code true} if the offer was been successfully persisted, {@code false} otherwise.
     */
    protected boolean replacePersistedOffer(final String tableName, final LFCardLinkedOfferModel offerModel) {
        // Check for valid parameters
        if (offerModel == null) {
            // A null model leaves the table untouched.
            return false;
        }

        // The where clause limits the replace to rows with this offer id; all other rows stay.
        String[] whereClauseArgs = new String[]{offerModel.getOfferId()};
        List<LFCardLinkedOfferModel> offers = new ArrayList<LFCardLinkedOfferModel>();

        offers.add(offerModel);

        return replacePersistedModels(tableName,
                                      offers,
                                      DB_COLUMN_OFFER_ID + "=?",
                                      whereClauseArgs);
    }

    /**
     * Returns a persisted offer with the same offer id as the provided offer.
     *
     * @param tableName The table to lookup the persisted offer in.
     * @param offer The offer to lookup.
     * @return The matching offer, or null should none be found.
     */
    protected LFCardLinkedOfferModel getPersistedOfferById(String tableName, final LFCardLinkedOfferModel offer) {
        // Retrieve all persisted offers matching this id. Should only be one
        Validate.notNull(offer);
        List<? extends LFModel> persistedModels = getPersistedModels(tableName,
                LFCardLinkedOfferModel.class,
                String.format("%s=?", DB_COLUMN_OFFER_ID),
                new String[]{ offer.getOfferId() });

        // Make sure we got the right models back
        LFCardLinkedOfferModel returnModel = null;

        // No match is expected for offers not yet stored, so it is only logged at verbose level
        // and null is returned.
        if (CollectionUtils.isEmpty(persistedModels)) {
            LFLog.v("LFCardLinked",
                    "No matching persisted models found for offer id: " + offer.getOfferId());
        }
        else {
            // Only one item should have this id. Catch this error, though fall-back to the first item found
            if (persistedModels.size() > 1) {
                // Duplicates are reported, but the first row returned still wins.
                LFLog.assertFail("LFCardLinked",
                        "More than one offer matches offer id: " + offer.getOfferId());
            }

            // Attempt to cast the model as the expected class
            LFModel persistedModel = persistedModels.get(0);

            // If storage returns another model type, the result is null rather than a
            // ClassCastException.
            if (persistedModel instanceof LFCardLinkedOfferModel) {
                returnModel = (LFCardLinkedOfferModel)persistedModel;
            }
            else {
                LFLog.assertFail("LFCardLinked",
                        "Invalid instance type: " + persistedModel.getClass().getSimpleName());
            }
        }

        return returnModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int currentAppGroupVersion() {
        // Version 3 matches the last upgrade step, upgradeDBFromVersion2to3.
        return 3;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGroupName() {
        return DB_GROUP;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean upgradeDBFromVersion0to1() {
        // These tables are created at version 1. upgradeDBFromVersion2to3 later deletes the active
        // and available ones.
        return createTables(new String[]{
                DB_TABLE_ACTIVE_OFFERS,
                DB_TABLE_AVAILABLE_OFFERS,
                DB_TABLE_HISTORY_OFFERS
        });
    }

    /**
     * Upgrades the database from version 1 to version 2.
     *
     * @return <code>true</code> if successful, <code>false</code> otherwise
     */
    public boolean upgradeDBFromVersion1to2() {
        return createTables(new String[]{DB_TABLE_USER_CARDS});
    }

    /**
     * Upgrades the database from version 2 to version 3.
     *
     * @return <code>true</code> if successful, <code>false</code> otherwise
     */
    public boolean upgradeDBFromVersion2to3() {
        // Deletion runs only if CLIQOffers was created first. No rows are copied over from the
        // deprecated tables.
        return createTable(DB_TABLE_OFFERS) &&
                deleteTables(new String[]{DB_TABLE_ACTIVE_OFFERS, DB_TABLE_AVAILABLE_OFFERS});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void assignModelToColumns(final String tableName, final Map<String, String> columns, LFModel model) {

        // For an invalid model, the failure is only reported and the missing keys are simply not
        // put into columns.
        if (TextUtils.equals(tableName, DB_TABLE_OFFERS)) {
            if (!(model instanceof LFCardLinkedOfferModel)) {
                LFLog.assertFail("LFCardLinked",
                        "Tried to assign a non-offer model to table: " + tableName);
            }
            else {
                // Map offer id to its column
                LFCardLinkedOfferModel offerModel = (LFCardLinkedOfferModel)model;

                String offerId = offerModel.getOfferId();
                if (TextUtils.isEmpty(offerId)) {
                    LFLog.assertFail("LFCardLinked",
                            "Tried to write empty offer id to table: " + tableName);
                } else {
                    columns.put(DB_COLUMN_OFFER_ID, offerId);

                    // The state is stored as offerState.toString(). Changing that text makes new
                    // rows differ from rows already written.
                    LFCardLinkedOfferModel.OfferState offerState = offerModel.getOfferState();
                    if (offerState == null) {
                        LFLog.assertFail("LFCardLinked",
                                "Tried to write a null offer state to table: " + tableName);
                    } else {
                        columns.put(DB_COLUMN_OFFER_STATE, offerState.toString());
                    }
                }
            }
        }
        else if (TextUtils.equals(tableName, DB_TABLE_HISTORY_OFFERS)) {
            if (!(model instanceof LFCardLinkedOfferModel)) {
                LFLog.assertFail("LFCardLinked",
                        "Tried to assign a non-offer model to table: " + tableName);
            }
            else {
                // Map transaction id to its column
                LFCardLinkedOfferModel offerModel = (LFCardLinkedOfferModel)model;

                // History rows are keyed by transaction id; the table has no offer_id column.
                String transactionId = offerModel.getTransactionId();

                if (TextUtils.isEmpty(transactionId)) {
                    LFLog.assertFail("LFCardLinked",
                            "Tried to write empty transaction id to table: " + tableName);
                }
                else {
                    columns.put(DB_COLUMN_TRANSACTION_ID, transactionId);
                }
            }
        }
        else if (TextUtils.equals(tableName, DB_TABLE_USER_CARDS)) {
            if (!(model instanceof LFCardLinkedCardModel)) {
                LFLog.assertFail("LFCardLinked",
                        "Tried to assign a non-card model to table: " + tableName);
            }
            else {
                // Map user card id to its column
                LFCardLinkedCardModel cardModel = (LFCardLinkedCardModel)model;

                String cardId = cardModel.getCardId();

                if (TextUtils.isEmpty(cardId)) {
                    LFLog.assertFail("LFCardLinked",
                            "Tried to write empty card id to table: " + tableName);
                }
                else {
                    columns.put(DB_COLUMN_USER_CARD_ID, cardId);
                }
            }
        }
        else if (TextUtils.equals(tableName, DB_TABLE_AVAILABLE_OFFERS) ||
                 TextUtils.equals(tableName, DB_TABLE_ACTIVE_OFFERS)) {
            // The deprecated tables no longer receive any column values. Table names not listed
            // here add nothing either.
            LFLog.assertFail("LFCardLinked",
                    "Tried to write model to deprecated table: " + tableName);
        }
    }

    /**
     * Returns database columns to use on database table creation.
     *
     * @return List of columns to use on database table creation
     */
    @Deprecated
    public List<LMDatabaseColumn> getDatabaseColumnsForTableCLIQAvailableOffers() {
        LMDatabaseColumn offerId =
                new LMDatabaseColumn(DB_COLUMN_OFFER_ID, 1, 12);

        return LFCollectionUtils.listOf(new LMDatabaseColumn[]{offerId});
    }

    /**
     * Returns database columns to use on database table creation.
     *
     * @return List of columns to use on database table creation
     */
    @Deprecated
    public List<LMDatabaseColumn> getDatabaseColumnsForTableCLIQActiveOffers() {
        LMDatabaseColumn offerId =
                new LMDatabaseColumn(DB_COLUMN_OFFER_ID, 1, 12);

        return LFCollectionUtils.listOf(new LMDatabaseColumn[]{offerId});
    }

    /**
     * Returns database columns to use on database table creation.
     *
     * @return List of columns to use on database table creation
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableCLIQOffers() {
        List<LMDatabaseColumn> columns = new ArrayList<LMDatabaseColumn>();

        columns.add(new LMDatabaseColumn(DB_COLUMN_OFFER_ID, 1, 12));
        columns.add(new LMDatabaseColumn(DB_COLUMN_OFFER_STATE, 1));

        return columns;
    }

    /**
     * Returns database columns to use on database table creation.
     *
     * @return List of columns to use on database table creation
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableCLIQHistoryOffers() {
        LMDatabaseColumn transactionId =
                new LMDatabaseColumn(DB_COLUMN_TRANSACTION_ID, 1, 12);

        return LFCollectionUtils.listOf(new LMDatabaseColumn[]{transactionId});
    }

    /**
     * Returns database columns to use on database table creation.
     *
     * @return List of columns to use on database table creation
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableCLIQUserCards() {
        LMDatabaseColumn cardId =
                new LMDatabaseColumn(DB_COLUMN_USER_CARD_ID, 1, 12);

        return LFCollectionUtils.listOf(new LMDatabaseColumn[]{cardId});
    }
}
