/*
 * Stores savings card data in four tables of one database group: offers, merchants, the user's
 * savings cards, and the offers activated on each card. assignModelToColumns derives each table's
 * key columns from the model being written, including a full-text searchText column for offers and
 * merchant id plus card number for cards. A card row keeps only the count of its activated offers,
 * while the offers themselves go to the activated offers table under the same merchant id and card
 * number, and getPersistedUserCardsWithActivatedOffers joins them back onto each card. Multi-step
 * writes run inside exclusive transactions whose success flag is handed to finishTransaction, and
 * two upgrade steps take the group from version 0 to 2.
 */
package com.obletix.mobile.manager.savingscard;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.shared.database.LMBaseOfferDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseResultSet;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table-specific layer over LMBaseOfferDatabaseHelper. The card and merchant accessors are
 * synchronized on this instance, so two of them never run at once on one helper; searchOffers,
 * clearUserData, updateOfferDataFromDatabase and the upgrade methods are not synchronized.
 */
public class LMSavingsCardOfferManagerDatabaseHelper extends LMBaseOfferDatabaseHelper
{

    /**
     * Group name all tables here belong to; getGroupName returns it and each direct call to the
     * storage manager passes it.
     */
    protected static final String DB_GROUP = "LMSavingsCardOfferManager";

    /**
     * Column names shared by the card and activated offer tables. The merchant_id and card_number
     * pair identifies one card, and the same pair selects that card's rows in the activated offers
     * table.
     */
    protected static final String COLUMN_MERCHANT_ID = "merchant_id";
    protected static final String COLUMN_ACTIVATED_OFFER_UNIQUE_ID = "activated_offer_unique_id";
    protected static final String COLUMN_ACTIVATED_OFFERS_COUNT = "activated_offer_count";
    protected static final String COLUMN_SAVINGS_CARD_NUMBER = "card_number";
    protected static final String COLUMN_RESTRICTIONS = "restrictions";
    protected static final String COLUMN_SAVINGS_CARD_UNIQUE_ID = "savings_card_unique_id";

    /**
     * Table names; getOffersTableName returns TABLE_OFFERS, so the base class's offer reads and
     * writes land in that table.
     */
    protected static final String TABLE_OFFERS = "SavingsCardOffers";
    protected static final String TABLE_MERCHANTS = "SavingsCardMerchants";
    protected static final String TABLE_SAVINGS_CARDS = "SavingsCardSavingsCards";
    protected static final String TABLE_ACTIVATED_OFFERS = "SavingsCardActivatedOffers";

    /**
     * Name of the index on merchant_id and card_number of the activated offers table, added by
     * upgradeDBFromVersion0to1; the per-card selects and deletes filter on exactly these two
     * columns.
     */
    protected static final String INDEX_ACTIVATED_OFFER_MERCHANT_ID_CARD_NUMBER = "activated_offer_merchant_id_card_number_index";

    public LMSavingsCardOfferManagerDatabaseHelper(final LMDatabaseStorageManager databaseStorageManager)
    {
        super(databaseStorageManager);
    }

    /**
     * Full-text search over the searchText column, which assignModelToColumns fills from each
     * offer's product summary, long description and category name.
     */
    public List<LFSavingsCardOfferModel> searchOffers(final String searchTerm)
    {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        final boolean strict = true;
        // The search term is prepared by the same prepareFTSSearchString routine the writer uses,
        // here with strict set to true, so the query and the stored text are normalized by one
        // routine.
        final String query = databaseStorageManager.prepareFTSSearchString(searchTerm,
                                                                          1,
                                                                          null,
                                                                          strict);
        final String[] whereArgs = new String[]{query};

        return LFCollectionUtils.cast(searchPersistedModels(getOffersTableName(), "searchText", LFSavingsCardOfferModel.class, null, whereArgs));
    }

    /**
     * Each of these three getters returns the base class's modification time for one table.
     */
    public Date getLastOffersDatabaseWrite()
    {
        return getModTimeForTable(TABLE_OFFERS);
    }

    public Date getLastMerchantsDatabaseWrite()
    {
        return getModTimeForTable(TABLE_MERCHANTS);
    }

    public Date getLastUserCardsDatabaseWrite()
    {
        return getModTimeForTable(TABLE_SAVINGS_CARDS);
    }

    /**
     * Update previously persisted savings card offers restriction list.
     *
     * @param restrictionOffers offers that contains restriction list.
     */
    public synchronized void updatePersistedOffersRestrictions(final Set<LFSavingsCardOfferModel> restrictionOffers)
    {
        // Null or empty input fails validation before any transaction is begun.
        Validate.notEmpty(restrictionOffers);
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        // Stays false when no persisted offer matches, so a call that updates nothing reports
        // false to finishTransaction.
        boolean transactionTrue = false;
        databaseStorageManager.beginExclusiveTransaction();
        try
        {
            // Loads the stored versions of the given offers by offer id, so only offers already
            // present in the table are rewritten.
            List<LFSavingsCardOfferModel> persistedOffers = getPersistedOffersById(restrictionOffers);
            if (persistedOffers != null)
            {
                // Copies each matching restriction list onto the stored model; the returned list
                // holds every stored offer that was found, whether changed or not.
                final List<LFSavingsCardOfferModel> couponsToUpdate = updateOfferRestrictions(persistedOffers, restrictionOffers);
                for (final LFSavingsCardOfferModel couponToUpdate : couponsToUpdate)
                {
                    // Each offer is rewritten in full. The first failed write stops the loop and
                    // leaves the flag false for finishTransaction.
                    transactionTrue = replacePersistedOffer(couponToUpdate);
                    if (!transactionTrue)
                    {
                        break;
                    }
                }
            }
        }
        finally
        {
            // Sits in finally, so the exclusive transaction is finished even if a write throws.
            databaseStorageManager.finishTransaction(transactionTrue);
        }
    }

    /**
     * Find persisted offers based on Id.
     *
     * @param offers that we looking for
     */
    public List<LFSavingsCardOfferModel> getPersistedOffersById(final Set<LFSavingsCardOfferModel> offers)
    {
        // Null and empty sets are both rejected, so the built clause always has at least one term.
        Validate.notNull(offers);
        Validate.notEmpty(offers);

        // Builds one "offer_id=? OR " term per offer; for offers A and B the trimmed clause is
        // "offer_id=? OR offer_id=?" with arguments {A, B}.
        StringBuilder whereClause = new StringBuilder();
        Set<String> whereArgsSet = new HashSet<>(offers.size());

        for (LFSavingsCardOfferModel coupon : offers)
        {
            whereArgsSet.add(coupon.getOfferId());
            whereClause.append("offer_id=? OR ");
        }

        // The arguments come from a HashSet, so their order follows set iteration rather than the
        // input; every term tests the same column, so the order does not change which rows match.
        String[] whereArgs = whereArgsSet.toArray(new String[whereArgsSet.size()]);
        if (whereClause.length() > 0)
        {
            whereClause.setLength(whereClause.length() - 4); // Remove the unwanted " OR " from our string
        }

        return LFCollectionUtils.cast(getPersistedModels(getOffersTableName(),
                                                         LFSavingsCardOfferModel.class,
                                                         whereClause.toString(),
                                                         whereArgs));
    }

    /**
     * Replaces the merchants table contents with the given list, passing no where clause to the
     * base replace.
     */
    public synchronized boolean replacePersistedMerchants(final List<LFMerchantModel> values)
    {
        return replacePersistedModels(TABLE_MERCHANTS, values, null, null);
    }

    public synchronized List<LFMerchantModel> getPersistedMerchants()
    {
        return LFCollectionUtils.cast(getPersistedModels(TABLE_MERCHANTS, LFMerchantModel.class, null, null));
    }

    /**
     * Replaces the whole user card table, then rebuilds the activated offers table from the offer
     * lists of the new cards.
     */
    public synchronized boolean replacePersistedUserCards(final List<LFSavingsCardModel> values)
    {
        boolean retVal = false;
        // Validation runs before the transaction opens: a single invalid card rejects the whole
        // list and nothing is written. A null list skips validation and is passed to the replace
        // unchanged.
        if (values != null)
        {
            for (LFSavingsCardModel card : values)
            {
                if (!isValidSavingsCard(card))
                {
                    LFLog.assertFail("LFSavingsCardOffers", "Invalid Savings Card: " + (card != null ? card.toString() : "null"));
                    return retVal;
                }
            }
        }

        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        boolean transactionOK = false;
        databaseStorageManager.beginExclusiveTransaction();
        try
        {
            // Cards are written first; assignModelToColumns sets each card's count column from the
            // size of its offer list.
            transactionOK = replacePersistedModels(TABLE_SAVINGS_CARDS, values, null, null);
            if (transactionOK)
            {
                // Delete all of the activated offers
                removeAllPersistedModels(TABLE_ACTIVATED_OFFERS, null, null);

                if (values != null)
                {
                    // Reinsert the activated offers for each savingscard
                    for (LFSavingsCardModel card : values)
                    {
                        // All activated offer rows were just deleted, so each card's offers are
                        // reinserted. The first card that fails stops the loop and leaves
                        // transactionOK false.
                        transactionOK = addActivatedOffersCard(card);
                        if (!transactionOK)
                        {
                            break;
                        }
                    }
                }
            }
        }
        catch (final SQLiteException ex)
        {
            // A SQLite error anywhere in the sequence turns the result into false instead of
            // propagating; other exceptions still pass through the finally block.
            transactionOK = false;
            LFLog.d("LFSavingsCardOffers", "Exception while replacing persisted user cards!", ex);
        }
        finally
        {
            databaseStorageManager.finishTransaction(transactionOK);
        }

        return transactionOK;
    }

    public synchronized List<LFSavingsCardModel> getPersistedUserCards()
    {
        return LFCollectionUtils.cast(getPersistedModels(TABLE_SAVINGS_CARDS, LFSavingsCardModel.class, null, null));
    }

    /**
     * Loads every card row and attaches its activated offers. Returns null rather than an empty
     * list when the result set is null, when the table has no rows, or when any row cannot be
     * decoded.
     */
    public synchronized List<LFSavingsCardModel> getPersistedUserCardsWithActivatedOffers()
    {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        // Only the serialized card and the stored count are read; the count decides whether the
        // activated offers table is queried for that card at all.
        final String[] columns = {
                "raw_model", COLUMN_ACTIVATED_OFFERS_COUNT,
        };

        List<LFSavingsCardModel> retVal = null;
        LMDatabaseResultSet resultSet = databaseStorageManager.retrieveRecords(null, null, columns, TABLE_SAVINGS_CARDS, getGroupName(), null);
        if (resultSet != null)
        {
            retVal = new ArrayList<LFSavingsCardModel>(resultSet.getCount());
            while (resultSet.next())
            {
                final String cardJsonString = resultSet.getString("raw_model");
                final LFSavingsCardModel nextCard = LFModel.deserialize(cardJsonString, LFSavingsCardModel.class);
                // A row is accepted when it decodes and at least one of card number, merchant,
                // offers or password is set; a decoded but blank model is treated as malformed.
                if ((nextCard != null) && ((nextCard.getCardNumber() != null) ||
                                                   (nextCard.getMerchant() != null) ||
                                                   (nextCard.getOffers() != null) ||
                                                   (nextCard.getPassword() != null)))
                {
                    retVal.add(nextCard);

                    final int activatedOffersCount;
                    // A null count, which assignModelToColumns writes when the card's offer list
                    // was null, is read as zero.
                    if (resultSet.isColumnNull(COLUMN_ACTIVATED_OFFERS_COUNT))
                    {
                        // No value for activated offers count
                        activatedOffersCount = 0;
                    }
                    else
                    {
                        activatedOffersCount = resultSet.getInt(COLUMN_ACTIVATED_OFFERS_COUNT);
                    }

                    // lets populate here activated offers
                    if (activatedOffersCount == 0)
                    {
                        // Zero activated offers gives an empty list rather than null.
                        nextCard.setOffers(new ArrayList<LFSavingsCardOfferModel>());
                    }
                    else // load the activated offers stored for this card
                    {
                        // Otherwise fetches the activated offer rows for this card's merchant id
                        // and card number; this path needs the card's merchant to be set.
                        final List<LFSavingsCardOfferModel> activatedOffers = LFCollectionUtils.cast(getPersistedModels(TABLE_ACTIVATED_OFFERS,
                                                                                                                        LFSavingsCardOfferModel.class,
                                                                                                                        String.format("%s=? AND %s=?",
                                                                                                                                      COLUMN_MERCHANT_ID,
                                                                                                                                      COLUMN_SAVINGS_CARD_NUMBER),
                                                                                                                        new String[]{
                                                                                                                                nextCard.getMerchant().getMerchantId(),
                                                                                                                                nextCard.getCardNumber()
                                                                                                                        }));

                        nextCard.setOffers(activatedOffers);
                    }
                }
                else
                {
                    // DB malformed!
                    LFLog.assertFail("LFSavingsCardOffers", "Unable to de-serialize expected Savings Card Model");
                    // One bad row discards the whole result, not just that card.
                    retVal = null;
                    break;
                }
            }

            // An empty table yields null, the same as a failed read.
            if (retVal != null && retVal.size() == 0)
            {
                retVal = null;
            }
        }

        return retVal;
    }

    /**
     * Update offers for user savings cards.
     * Method update only coupon list.
     */
    public synchronized boolean updateOffersForPersistedUserCards(final List<LFSavingsCardModel> cardsWithoutCoupons)
    {
        // Reads the stored cards with their activated offers, swaps in the offer lists of those
        // that match an input card, then rewrites all stored cards.
        final List<LFSavingsCardModel> persistedSavingsCards = getPersistedUserCardsWithActivatedOffers();
        // Short-circuits to false when nothing is stored, when no stored card matches any input
        // card, or when the rewrite fails; in the first two cases nothing is written.
        return persistedSavingsCards != null
                && mergeSavingsCardOffersToCards(cardsWithoutCoupons, persistedSavingsCards)
                && replacePersistedUserCards(persistedSavingsCards);
    }

    public synchronized boolean addUserCard(final LFSavingsCardModel savingsCard)
    {
        boolean retVal = false;

        if (!isValidSavingsCard(savingsCard))
        {
            LFLog.assertFail("LFSavingsCardOffers", "Invalid Savings Card: " + (savingsCard != null ? savingsCard.toString() : "null"));
            return retVal;
        }

        List<LFSavingsCardModel> values = new ArrayList<>(1);
        values.add(savingsCard);

        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        // The where clause scopes the replace to rows with this card's merchant id and card
        // number.
        final String whereClause = String.format("%s=? AND %s=?", COLUMN_MERCHANT_ID, COLUMN_SAVINGS_CARD_NUMBER);
        final String[] whereArgs = new String[]{savingsCard.getMerchant().getMerchantId(), savingsCard.getCardNumber()};
        boolean transactionOK = false;

        try
        {
            // Here the transaction is begun inside the try, so finishTransaction also runs if
            // beginning it throws.
            databaseStorageManager.beginExclusiveTransaction();

            transactionOK = replacePersistedModels(TABLE_SAVINGS_CARDS, values, whereClause, whereArgs);
            if (transactionOK)
            {
                // Only after the card row is written are its activated offer rows replaced from
                // the card's current offer list.
                transactionOK = replaceActivatedOffers(savingsCard);
            }
        }
        finally
        {
            databaseStorageManager.finishTransaction(transactionOK);
        }

        return transactionOK;
    }

    public synchronized boolean removeUserCard(final LFSavingsCardModel savingsCard)
    {
        boolean retVal = false;

        if (!isValidSavingsCard(savingsCard))
        {
            LFLog.assertFail("LFSavingsCardOffers", "Invalid Savings Card: " + (savingsCard != null ? savingsCard.toString() : "null"));
            return retVal;
        }

        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        final String whereClause = String.format("%s=? AND %s=?", COLUMN_MERCHANT_ID, COLUMN_SAVINGS_CARD_NUMBER);
        final String[] whereArgs = new String[]{savingsCard.getMerchant().getMerchantId(), savingsCard.getCardNumber()};
        // Starts true because the remove calls return no result here; only a SQLite exception
        // marks the call as failed.
        boolean transactionOK = true;

        try
        {
            databaseStorageManager.beginExclusiveTransaction();

            // The card row and its activated offer rows are deleted with the same merchant id and
            // card number filter.
            removeAllPersistedModels(TABLE_SAVINGS_CARDS, whereClause, whereArgs);
            removeActivatedOffers(savingsCard);
        }
        catch (final SQLiteException ex)
        {
            transactionOK = false;
            LFLog.d("LFSavingsCardOffers", "Exception while trying to removeUserCard!", ex);
        }
        finally
        {
            databaseStorageManager.finishTransaction(transactionOK);
        }

        return transactionOK;
    }

    public boolean clearUserData()
    {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        boolean transactionTrue = false;
        databaseStorageManager.beginExclusiveTransaction();

        // Empties the card table first, then the activated offers table only if that succeeded;
        // merchants and offers are kept.
        transactionTrue = clearAllPersistedModels(TABLE_SAVINGS_CARDS);
        if (transactionTrue)
        {
            transactionTrue = clearAllPersistedModels(TABLE_ACTIVATED_OFFERS);
        }

        databaseStorageManager.finishTransaction(transactionTrue);

        return transactionTrue;
    }

    /**
     * For each card in cardsWithOffers, copies the offer list from the first card in
     * cardsWithoutOffers with the same card number and an equal, non-null merchant, so the second
     * parameter is the one modified. Example: stored M1/111 and M2/222 with input M1/111 carrying
     * [X] gives M1/111 the list [X], leaves M2/222 unchanged and returns true.
     */
    protected boolean mergeSavingsCardOffersToCards(final Collection<LFSavingsCardModel> cardsWithoutOffers,
                                                    final Collection<LFSavingsCardModel> cardsWithOffers)
    {
        Validate.notNull(cardsWithOffers);
        boolean result;
        // A null input changes nothing and returns false.
        if (cardsWithoutOffers == null)
        {
            result = false;
        }
        else
        {
            result = false;
            boolean isCardFound;
            for (LFSavingsCardModel cardUpdate : cardsWithOffers)
            {
                isCardFound = false;
                for (LFSavingsCardModel card : cardsWithoutOffers)
                {
                    final LFMerchantModel cardMerchant = card.getMerchant();
                    // A card without a merchant never matches, even against a stored card that
                    // also has none.
                    final boolean isEqualMerchants = cardMerchant != null && cardMerchant.equals(cardUpdate.getMerchant());
                    // TextUtils.equals treats two null card numbers as equal, so the merchant
                    // check alone decides in that case.
                    if (TextUtils.equals(card.getCardNumber(), cardUpdate.getCardNumber()) && isEqualMerchants)
                    {
                        isCardFound = true;
                        cardUpdate.setOffers(card.getOffers());
                        break;
                    }
                }
                // The result is true as soon as any single stored card matched.
                if (isCardFound)
                {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public synchronized List<LFSavingsCardOfferModel> getPersistedOffers(String categoryName)
    {
        return LFCollectionUtils.cast(super.getPersistedOffers(categoryName));
    }

    @Override
    public boolean upgradeDBFromVersion0to1()
    {
        // Runs the base upgrade first; each later step runs only if every earlier one succeeded.
        boolean retVal = super.upgradeDBFromVersion0to1();
        if (retVal)
        {
            // Add in new tables
            final String[] tableNames = {TABLE_MERCHANTS, TABLE_SAVINGS_CARDS, TABLE_ACTIVATED_OFFERS};
            // Creates the merchants, cards and activated offers tables.
            retVal = createTables(tableNames);
        }

        if (retVal)
        {
            // Add in an index
            final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
            // Indexes the two columns that the per-card activated offer queries filter on.
            final String[] indexColumns = {COLUMN_MERCHANT_ID, COLUMN_SAVINGS_CARD_NUMBER};
            retVal = databaseStorageManager.addIndex(INDEX_ACTIVATED_OFFER_MERCHANT_ID_CARD_NUMBER, TABLE_ACTIVATED_OFFERS, indexColumns, false,
                                                     getGroupName(), null);
        }

        return retVal;
    }

    /**
     * Replaces each offer in each card's list, in place, with the first offers-table row that has
     * the same offer_id; offers with no stored row stay as they are. Each card's offer list must
     * be non-null, and one query runs per offer.
     */
    public void updateOfferDataFromDatabase(final Collection<LFSavingsCardModel> savingsCards)
    {
        Validate.notNull(savingsCards);

        List<LFSavingsCardOfferModel> offers;
        List<LFSavingsCardOfferModel> updatedOffers;
        for (LFSavingsCardModel savingsCard : savingsCards)
        {
            offers = savingsCard.getOffers();
            for (int i = 0; i < offers.size(); ++i)
            {
                // If there's a database offer for this, use it instead
                updatedOffers = LFCollectionUtils.cast(getPersistedModels(TABLE_OFFERS, LFSavingsCardOfferModel.class,
                                                                          "offer_id=?",
                                                                          new String[]{offers.get(i).getOfferId()}));
                if (updatedOffers != null && updatedOffers.size() > 0)
                {
                    // set keeps the list's size and positions, so the index loop stays valid while
                    // entries are swapped.
                    offers.set(i, updatedOffers.get(0));
                }
            }
            savingsCard.setOffers(offers);
        }
    }

    /**
     * Fills the extra column values for one model before it is stored. The branch is chosen only
     * by table name, and the activated offers table gets none here because addActivatedOffer
     * builds its own map.
     */
    @Override
    protected void assignModelToColumns(final String tableName,
                                        final Map<String, String> columnsToValues,
                                        final LFModel model)
    {
        if (TextUtils.equals(tableName, TABLE_OFFERS))
        {
            // The base class fills the offer columns first; searchText is added on top of them.
            super.assignModelToColumns(tableName, columnsToValues, model);

            final LFSavingsCardOfferModel offerModel = (LFSavingsCardOfferModel) model;
            final LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();

            final int mask = 3;
            // Joins summary, long description and category with spaces; String.format writes a
            // null part as the text "null".
            final String compositeString = String.format("%s %s %s",
                                                         offerModel.getProductSummary(),
                                                         offerModel.getLongDescription(),
                                                         offerModel.getCategoryName());
            final String preparedSearchString = dbStorageManager.prepareFTSSearchString(compositeString, mask, null, false);
            columnsToValues.put("searchText", preparedSearchString);
        }
        else if (TextUtils.equals(tableName, TABLE_MERCHANTS))
        {
            final LFMerchantModel merchantModel = (LFMerchantModel) model;
            // The merchant id becomes the merchants table key.
            columnsToValues.put(COLUMN_MERCHANT_ID, merchantModel.getMerchantId());
        }
        else if (TextUtils.equals(tableName, TABLE_SAVINGS_CARDS))
        {
            final LFSavingsCardModel cardModel = (LFSavingsCardModel) model;
            final String activatedOffersCountValue;
            // we don't need to put activated offers here because they have separate storage place.

            final String savingsCardUniqueId = getUniqueIdForSavingsCard(cardModel);
            // Example: a card with 3 offers stores "3", and a null offer list stores null, which
            // the reader treats as zero. The offers themselves are not stored in the card row.
            if (cardModel.getOffers() != null)
            {
                // Set the count of stored activated offers
                activatedOffersCountValue = String.valueOf(cardModel.getOffers().size());
            }
            else // there is no offers
            {
                activatedOffersCountValue = null;
            }

            // Unique id such as "M1-1234" for merchant M1 and card 1234; merchant id and card
            // number are also stored separately so the per-card filters can use them.
            columnsToValues.put(COLUMN_SAVINGS_CARD_UNIQUE_ID, savingsCardUniqueId);
            columnsToValues.put(COLUMN_MERCHANT_ID, cardModel.getMerchant().getMerchantId());
            columnsToValues.put(COLUMN_SAVINGS_CARD_NUMBER, cardModel.getCardNumber());

            columnsToValues.put(COLUMN_ACTIVATED_OFFERS_COUNT, activatedOffersCountValue);
        }
    }

    /**
     * Applies restriction lists from the new offers to the persisted offers with the same offer
     * id.
     */
    protected List<LFSavingsCardOfferModel> updateOfferRestrictions(List<LFSavingsCardOfferModel> persistedOffers,
                                                                    final Collection<LFSavingsCardOfferModel> newOffersRestrictions)
    {
        Validate.notNull(persistedOffers);
        Validate.notNull(newOffersRestrictions);

        // Keyed by offer id; if two persisted offers share an id, the later one replaces the
        // earlier in the map and only it is returned.
        Set<String> uniqOfferIds = new HashSet<String>(persistedOffers.size());
        Map<String, LFSavingsCardOfferModel> couponsMap = new HashMap<>(persistedOffers.size());

        for (LFSavingsCardOfferModel coupon : persistedOffers)
        {
            uniqOfferIds.add(coupon.getOfferId());
            couponsMap.put(coupon.getOfferId(), coupon);
        }

        for (LFSavingsCardOfferModel newOfferRestriction : newOffersRestrictions)
        {
            if (uniqOfferIds.contains(newOfferRestriction.getOfferId())) // if we have offers for restriction lists
            {
                // Offers in the restriction set with no persisted match are ignored.
                couponsMap.get(newOfferRestriction.getOfferId()).setRestrictions(newOfferRestriction.getRestrictions());
            }
        }

        // Returns every persisted offer, one per id, whether or not its restrictions changed; the
        // order follows HashMap iteration.
        return new ArrayList<>(couponsMap.values());
    }

    /**
     * Merchant id and card number joined by a hyphen, e.g. merchant M1 and card 1234 give
     * "M1-1234".
     */
    protected String getUniqueIdForSavingsCard(final LFSavingsCardModel model)
    {
        return String.format("%s-%s", model.getMerchant().getMerchantId(), model.getCardNumber());
    }

    /**
     * Appends the offer id to the card's id, e.g. offer O9 on that card gives "M1-1234-O9", so the
     * same offer on two cards gets two distinct ids.
     */
    protected String getUniqueIdForActivatedOffer(LFSavingsCardOfferModel model, final LFSavingsCardModel card)
    {
        return String.format("%s-%s", getUniqueIdForSavingsCard(card), model.getOfferId());
    }

    /**
     * Inserts one activated offer row per offer on the card; a null or empty offer list writes
     * nothing and returns true.
     */
    protected boolean addActivatedOffersCard(final LFSavingsCardModel card)
    {
        boolean result;
        if (CollectionUtils.isEmpty(card.getOffers()))
        {
            result = true;
        }
        else
        {
            final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
            boolean transactionTrue = false;
            // Begins its own exclusive transaction even though replacePersistedUserCards and
            // replaceActivatedOffers call it while they already hold one.
            databaseStorageManager.beginExclusiveTransaction();

            try
            {
                for (LFSavingsCardOfferModel offerModel : card.getOffers())
                {
                    // Stops at the first failed insert and reports false.
                    transactionTrue = addActivatedOffer(offerModel, card);
                    if (!transactionTrue)
                    {
                        break;
                    }
                }
            }
            finally
            {
                databaseStorageManager.finishTransaction(transactionTrue);
            }
            result = transactionTrue;
        }

        return result;
    }

    /**
     * Deletes the card's activated offer rows and reinserts them from its current offer list; the
     * result comes only from the insert step, since the delete returns no result here.
     */
    protected boolean replaceActivatedOffers(final LFSavingsCardModel card)
    {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        boolean transactionTrue = false;
        databaseStorageManager.beginExclusiveTransaction();

        try
        {
            removeActivatedOffers(card);
            transactionTrue = addActivatedOffersCard(card);
        }
        catch (final SQLiteException ex)
        {
            transactionTrue = false;
            LFLog.d("LFSavingsCardOffers", "Exception while replacing activated offers!", ex);
        }
        finally
        {
            databaseStorageManager.finishTransaction(transactionTrue);
        }

        return transactionTrue;
    }

    /**
     * Deletes every activated offer row with the card's merchant id and card number; the card and
     * its merchant must be non-null.
     */
    protected void removeActivatedOffers(final LFSavingsCardModel card)
    {
        final String whereClause = String.format("%s=? AND %s=?", COLUMN_MERCHANT_ID, COLUMN_SAVINGS_CARD_NUMBER);
        final String[] whereArgs = new String[]{card.getMerchant().getMerchantId(), card.getCardNumber()};
        removeAllPersistedModels(TABLE_ACTIVATED_OFFERS, whereClause, whereArgs);
    }

    /**
     * Writes one row made of the key columns from getDBMapForActivatedOffer plus the serialized
     * offer in raw_model, which getPersistedUserCardsWithActivatedOffers later decodes.
     */
    protected boolean addActivatedOffer(final LFSavingsCardOfferModel model, final LFSavingsCardModel card)
    {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        final Map<String, String> dbMap = getDBMapForActivatedOffer(model, card);
        final String rawModel = model.serialize();
        dbMap.put("raw_model", rawModel);

        return databaseStorageManager.addRecord(TABLE_ACTIVATED_OFFERS, dbMap, getGroupName(), null);
    }

    /**
     * Builds the four key columns of an activated offer row: the combined unique id, merchant id,
     * card number and offer id.
     */
    protected HashMap<String, String> getDBMapForActivatedOffer(final LFSavingsCardOfferModel offerModel, final LFSavingsCardModel card)
    {
        final HashMap<String, String> dbMap = new HashMap<>(4);
        final String uniqueId = getUniqueIdForActivatedOffer(offerModel, card);
        dbMap.put(COLUMN_ACTIVATED_OFFER_UNIQUE_ID, uniqueId);
        dbMap.put(COLUMN_MERCHANT_ID, card.getMerchant().getMerchantId());
        dbMap.put(COLUMN_SAVINGS_CARD_NUMBER, card.getCardNumber());
        dbMap.put("offer_id", offerModel.getOfferId());

        return dbMap;
    }

    @Override
    public String getOffersTableName()
    {
        return TABLE_OFFERS;
    }

    @Override
    public int currentAppGroupVersion()
    {
        // Matches the two upgrade steps, 0 to 1 and 1 to 2.
        return 2;
    }

    @Override
    public String getGroupName()
    {
        return DB_GROUP;
    }

    /**
     * Empties the offers table, then adds the searchText column to it; offers written after that
     * get their searchText value from assignModelToColumns.
     */
    public boolean upgradeDBFromVersion1to2()
    {
        final LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();
        boolean transactionTrue = true;
        databaseStorageManager.beginExclusiveTransaction();

        try
        {
            // The column is added only if clearing the table succeeded.
            transactionTrue = clearAllPersistedModels(getOffersTableName());
            if (transactionTrue)
            {
                final LMDatabaseColumn column = new LMDatabaseColumn("searchText", 1, 11, false, true, "");
                transactionTrue = databaseStorageManager.addColumn(getOffersTableName(), column, getGroupName(), null);
            }
        }
        finally
        {
            databaseStorageManager.finishTransaction(transactionTrue);
        }

        return transactionTrue;
    }

    /**
     * Column definitions for each table, one getter per table named after it.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableSavingsCardOffers()
    {
        List<LMDatabaseColumn> retVal = new ArrayList<LMDatabaseColumn>();
        retVal.add(new LMDatabaseColumn("offer_id", 1, 12));
        retVal.add(new LMDatabaseColumn("category_name", 1));
        retVal.add(new LMDatabaseColumn("expiration_date", 3));
        return retVal;
    }

    public List<LMDatabaseColumn> getDatabaseColumnsForTableSavingsCardMerchants()
    {
        List<LMDatabaseColumn> retVal = new ArrayList<LMDatabaseColumn>();
        retVal.add(new LMDatabaseColumn(COLUMN_MERCHANT_ID, 1, 12));
        return retVal;
    }

    /**
     * These four columns are the ones assignModelToColumns fills for a card row.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableSavingsCardSavingsCards()
    {
        List<LMDatabaseColumn> retVal = new ArrayList<LMDatabaseColumn>();
        retVal.add(new LMDatabaseColumn(COLUMN_SAVINGS_CARD_UNIQUE_ID, 1, 12));
        retVal.add(new LMDatabaseColumn(COLUMN_MERCHANT_ID, 1));
        retVal.add(new LMDatabaseColumn(COLUMN_SAVINGS_CARD_NUMBER, 1));
        // The count column is the one getPersistedUserCardsWithActivatedOffers tests for null.
        retVal.add(new LMDatabaseColumn(COLUMN_ACTIVATED_OFFERS_COUNT, 3, 11, true, false, null));

        return retVal;
    }

    /**
     * These four columns are the keys getDBMapForActivatedOffer writes, beside the raw_model value
     * added by addActivatedOffer.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableSavingsCardActivatedOffers()
    {
        List<LMDatabaseColumn> retVal = new ArrayList<LMDatabaseColumn>();
        retVal.add(
                new LMDatabaseColumn(COLUMN_ACTIVATED_OFFER_UNIQUE_ID, 1, 12));
        retVal.add(new LMDatabaseColumn(COLUMN_MERCHANT_ID, 1));
        retVal.add(new LMDatabaseColumn(COLUMN_SAVINGS_CARD_NUMBER, 1));
        retVal.add(new LMDatabaseColumn("offer_id", 1));

        return retVal;
    }

    /**
     * A card is valid only when it and its merchant are non-null and both its card number and
     * merchant id are non-empty; addUserCard, removeUserCard and replacePersistedUserCards check
     * this first, since the key columns come from these fields.
     */
    protected boolean isValidSavingsCard(final LFSavingsCardModel card)
    {
        boolean retVal = false;
        if (card != null && card.getMerchant() != null)
        {
            retVal = !TextUtils.isEmpty(card.getCardNumber()) && !TextUtils.isEmpty(card.getMerchant().getMerchantId());
        }
        return retVal;
    }
}
