/*
 * Persists the mix offer best offers in one table of its own database group and reads back only
 * the offers not yet expired, sorted by rank. When models are assigned to columns, each offer's
 * rank and its expiration time in milliseconds go into two indexed columns; the read compares that
 * expiration against the current time. Version 1 of the group creates the table and both indexes,
 * and the table's modification time serves as the cache date of the stored offers.
 */
package com.obletix.mobile.manager.offers.mix;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.shared.database.LMDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LMMixOfferDatabaseHelper extends LMDatabaseHelper {
    protected static final String DB_GROUP_NAME = "LMMixOfferManager";

    protected static final String DB_TABLE_BEST_OFFERS = "MixOfferBestOffers";

    protected static final String DB_INDEX_BEST_OFFERS_EXPIRATION_DATE =
            "bestOffersExpirationDateIndex";

    protected static final String DB_INDEX_BEST_OFFERS_ORDER = "bestOffersOrderIndex";

    protected static final String DB_COLUMN_ORDER = "mixOfferOrder";
    protected static final String DB_COLUMN_EXPIRATION_DATE = "expirationDate";

    public LMMixOfferDatabaseHelper(LMDatabaseStorageManager databaseStorageManager) {
        super(databaseStorageManager);
    }

    public List<LFBaseOfferModel> getBestOffers() {
        Class offerClass = LFBaseOfferModel.class;
        // Rows whose stored expiration is at or after the current time pass; an offer saved
        // without an expiration date is stored as 0 and so is never returned.
        String whereString = String.format("%s >= ?", DB_COLUMN_EXPIRATION_DATE);
        String whereArgs[] = {getCurrentTimeInMsAsString()};
        LMDatabaseColumn columns[] = {
                LMDatabaseColumn.createSortResultColumn(DB_COLUMN_ORDER, 21)
        };
        List models = getPersistedModels(DB_TABLE_BEST_OFFERS, offerClass, whereString, whereArgs,
                columns);

        return LFCollectionUtils.cast((List<Object>)models);
    }

    public boolean replaceBestOffers(List<LFBaseOfferModel> bestOffers) {
        return replacePersistedModels(DB_TABLE_BEST_OFFERS, bestOffers, null, null);
    }

    public Date getLastBestOffersWrite() {
        // The manager reports this modification time as the cache date of the best offers.
        return getModTimeForTable(DB_TABLE_BEST_OFFERS);
    }

    @Override
    public int currentAppGroupVersion() {
        // Version 1 pairs with upgradeDBFromVersion0to1, the only upgrade step defined here.
        return 1;
    }

    @Override
    public String getGroupName() {
        return DB_GROUP_NAME;
    }

    @Override
    public boolean upgradeDBFromVersion0to1() {
        String tables[] = {DB_TABLE_BEST_OFFERS};

        final LMDatabaseStorageManager db = getDatabaseStorageManager();
        // Each step runs only if the one before succeeded, so a failed table creation skips both
        // indexes and returns false.
        boolean flag = createTables(tables);

        if (flag) {
            final String columnsExpirationDate[] = {DB_COLUMN_EXPIRATION_DATE};
            flag = db.addIndex(DB_INDEX_BEST_OFFERS_EXPIRATION_DATE, DB_TABLE_BEST_OFFERS,
                    columnsExpirationDate, false, getGroupName(), null);
        }

        if (flag) {
            final String columnsOfferOrder[] = {DB_COLUMN_ORDER};
            flag = db.addIndex(DB_INDEX_BEST_OFFERS_ORDER, DB_TABLE_BEST_OFFERS, columnsOfferOrder,
                    false, getGroupName(), null);
        }

        return flag;
    }

    @Override
    protected void assignModelToColumns(String table, Map<String, String> columnToValueMap,
                                        LFModel model) {
        // Only the best offers table is handled; any other table logs a warning and leaves the map
        // untouched.
        if (table.equals(DB_TABLE_BEST_OFFERS)) {
            if (model instanceof LFBaseOfferModel) {
                assignBestOffersModelToColumns((LFBaseOfferModel)model, columnToValueMap);
            } else {
                LFLog.assertFail("LFMixOffer",
                        "Best Offers table model should be of type LFBaseOfferModel!");
            }
        } else {
            LFLog.w("LFMixOffer", "Asked to assign models to unknown table: " + table);
        }
    }

    protected void assignBestOffersModelToColumns(LFBaseOfferModel offer,
                                                  Map<String, String> columnToValueMap) {
        // Stays "0" when the offer or its expiration date is null, which keeps such a row out of
        // getBestOffers.
        String expirationDate = "0";

        if (offer != null) {
            if (offer.getExpirationDate() != null) {
                long msExpirationDate = offer.getExpirationDate().getTime();
                expirationDate = String.valueOf(msExpirationDate);
            }
        }

        // The rank is stored in the order column that getBestOffers sorts on.
        columnToValueMap.put(DB_COLUMN_ORDER, String.valueOf(offer.getRank()));
        columnToValueMap.put(DB_COLUMN_EXPIRATION_DATE, expirationDate);
    }

    /**
     * Lists the two extra columns of the best offers table, order first and then expiration date.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableMixOfferBestOffers() {
        LMDatabaseColumn offerOrder = new LMDatabaseColumn(DB_COLUMN_ORDER, 3, 11);
        LMDatabaseColumn expirationDate = new LMDatabaseColumn(DB_COLUMN_EXPIRATION_DATE, 3, 11);

        ArrayList<LMDatabaseColumn> arrayList = new ArrayList<LMDatabaseColumn>(2);
        arrayList.add(offerOrder);
        arrayList.add(expirationDate);

        return arrayList;
    }
}
