package com.obletix.ciapp.manager.geooffernotification;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.manager.shared.database.LMDatabaseHelper;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseResultSet;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Database Helper utilized by the {@link NCGeoOfferNotificationManager}.
 * Used to update the already existing Android SQLite database to persist the data required for this
 * manager.
 */
public class NCGeoOfferNotificationManagerDatabaseHelper extends LMDatabaseHelper {

    /** Log tag used by this helper. */
    private static final String MODULE = "NCGeoOfferNotification";

    /** The name of the database group. */
    protected static final String DB_GROUP = "NCGeoOfferNotificationManager";

    /** Database table for store data. */
    protected static final String DB_TABLE_STORES = "Stores";

    /** Database table for notification data. */
    protected static final String DB_TABLE_NOTIFICATIONS = "Notifications";

    /** Database table for notification timestamps. */
    protected static final String DB_TABLE_NOTIFICATION_TIMESTAMPS = "NotificationTimestamps";

    /** Common database column name for ID. */
    protected static final String DB_COLUMN_ID = "id";

    /** Common database column name for Latitude. */
    protected static final String DB_COLUMN_LATITUDE = "lat";

    /** Common database column name for Longitude. */
    protected static final String DB_COLUMN_LONGITUDE = "long";

    /** Database column name for Notification ID. */
    protected static final String DB_COLUMN_NOTIFICATION_ID = "notification_id";

    /** Database column name for notification timestamps. */
    protected static final String DB_COLUMN_NOTIFICATION_TIMESTAMP = "notification_timestamp";

    /** Database index for persisted stores location. */
    protected static final String DB_INDEX_STORES_LOCATION = "idx_stores_location";

    /** Database index for persisted notifications location. */
    protected static final String DB_INDEX_NOTIFICATIONS_LOCATION = "idx_notifications_location";


    // Constructor
    // --------------------------------------------------------------------------------------------

    /**
     * Constructor.
     * @param databaseStorageManager The {@link LMDatabaseStorageManager} used to store the data.
     */
    public NCGeoOfferNotificationManagerDatabaseHelper(final LMDatabaseStorageManager databaseStorageManager) {
        super(databaseStorageManager);
    }


    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * @return {@link List} of {@link LFStoreOfferModel} loaded from the database for all previously
     *      monitored Store+Offer models.
     */
    public List<LFStoreOfferModel> getStoreModels() {
        // Null where-clause and arguments select every row in the Stores table.
        final List<? extends LFModel> models = getPersistedModels(DB_TABLE_STORES, LFStoreOfferModel.class, null, null);

        return LFCollectionUtils.cast(models);
    }

    /**
     * Retrieves the list of store models for the specified address.
     * @param addressModel The {@link LFAddressModel} specifying the location whose store models will be returned.
     * @return {@link List} of {@link LFStoreOfferModel} loaded from the database for the specified address.
     */
    public List<LFStoreOfferModel> getStoreModelsForLocation(final LFAddressModel addressModel) {
        // Stays null when the address or its location is null, so callers must tell "no location"
        // (null) apart from "no stores" (an empty list from the query).
        List<LFStoreOfferModel> foundStoreModels = null;

        if (addressModel != null && addressModel.getLocation() != null) {
            final LFLocation addressLocation = addressModel.getLocation();
            // Rows are matched on the exact text of String.valueOf(double) for each coordinate, so
            // the text must be produced the same way it was when stored (see
            // assignModelToColumns). A location that differs even in its last digit, such as
            // 40.7128 against 40.71280001, finds nothing.
            final String whereClause = String.format(Locale.US,"%s = ? AND %s = ?", DB_COLUMN_LATITUDE, DB_COLUMN_LONGITUDE);
            final String[] whereClauseArgs = new String[] { String.valueOf(addressLocation.getLatitude()), String.valueOf(addressLocation.getLongitude()), };
            final List<? extends LFModel> models = getPersistedModels(DB_TABLE_STORES, LFStoreOfferModel.class, whereClause, whereClauseArgs);

            foundStoreModels = LFCollectionUtils.cast(models);
        }

        return foundStoreModels;
    }

    /**
     * Adds a {@link List} of {@link LFStoreOfferModel} to the database to be used for monitoring
     * proximity to a user location.
     *
     * @param storeModels The {@link List} of {@link LFStoreOfferModel} to add to the database.
     * @return Flag to indicate successul adding to the database.
     */
    public boolean addStoreModels(final List<? extends LFStoreOfferModel> storeModels) {
        // A null or empty list counts as success without touching the database, so callers cannot
        // use this result to tell whether anything was written.
        final boolean isSuccess = (storeModels == null || storeModels.size() == 0)
                // Always report success if list of store models is empty
                ? true
                // Otherwise store the list of models for persistence
                : addModels(DB_TABLE_STORES, storeModels);

        return isSuccess;
    }

    /**
     * Removes previously saved store models for the specified address.
     *
     * @param addressModel The {@link LFAddressModel} used to remove store models.
     * @return Flag to indicate successful removal of the models.
     */
    public boolean removeStoreModelsForLocation(final LFAddressModel addressModel) {
        boolean isSuccess = false;

        // Lat/long are compared as exact strings here too, so only rows written from the same
        // coordinate text are removed.
        if (addressModel != null && addressModel.getLocation() != null) {
            final LFLocation addressLocation = addressModel.getLocation();
            final String whereClause = String.format(Locale.US,"%s = ? AND %s = ?", DB_COLUMN_LATITUDE, DB_COLUMN_LONGITUDE);
            final String[] whereClauseArgs = new String[] { String.valueOf(addressLocation.getLatitude()), String.valueOf(addressLocation.getLongitude()), };

            // Remove the store models for the specified address
            isSuccess = removeAllPersistedModels(DB_TABLE_STORES, whereClause, whereClauseArgs);
        } else {
            // A null address or location is logged as an assertion failure and reported as false;
            // nothing is removed.
            LFLog.assertFail(MODULE, "Can not remove store models for null location");
        }

        return isSuccess;
    }

    /**
     * Removes all previously saved store models.
     *
     * @return Flag to indicate successful clearing of the previously saved store models.
     */
    public boolean clearStoreModels() {
        // Null where-clause and arguments remove every row in the Stores table.
        return removeAllPersistedModels(DB_TABLE_STORES, null, null);
    }

    /**
     * Saves a notification record with the latitude/longitude of the address provided.
     * @param addressModel The {@link LFAddressModel} used to store the notification record.
     * @return The associated notification id value. Otherwise, returns zero if there was a failure
     *      to store the record.
     */
    public int addNotificationRecord(final LFAddressModel addressModel) {
        // Zero is the failure value callers see. It is returned for a null address or location,
        // and also when the insert or the row id lookup fails.
        int notificationId = 0;

        if (addressModel != null && addressModel.getLocation() != null) {
            final LFLocation addressLocation = addressModel.getLocation();

            final HashMap<String, String> contentValues = new HashMap<>();
            // Coordinates are written with the same String.valueOf formatting the location lookups
            // use, so retrieveNotificationIdsForLocation and removeNotificationRecordsForLocation
            // can find this row again.
            contentValues.put(DB_COLUMN_LATITUDE, String.valueOf(addressLocation.getLatitude()));
            contentValues.put(DB_COLUMN_LONGITUDE, String.valueOf(addressLocation.getLongitude()));
            // raw_model is given an empty value because this row is written directly and carries
            // no serialized model.
            contentValues.put("raw_model", "");

            // Store the record using the explicit latitude and longitude of the location
            final LMDatabaseStorageManager storageManager = getDatabaseStorageManager();

            // Group the insert and the row id lookup in one exclusive transaction
            storageManager.beginExclusiveTransaction();

            boolean isSuccess = getDatabaseStorageManager().addRecord(DB_TABLE_NOTIFICATIONS, contentValues, DB_GROUP, null);

            // Stays 0 when addRecord fails, so the int returned below is 0 in that case.
            long rowId = 0;

            if (isSuccess) {
                // Retrieve the row id of the record just inserted
                rowId = storageManager.getLastInsertedRowId(DB_TABLE_NOTIFICATIONS, DB_GROUP, null);

                // Only a positive row id is treated as a usable notification id; anything else
                // rolls the transaction back.
                isSuccess = rowId > 0;
            }

            // Finish the transaction, successful only if a valid row id was obtained
            storageManager.finishTransaction(isSuccess);

            // Cast the row id to an int to allow for it to be used as the notification id
            notificationId = isSuccess ? (int) rowId : 0;
        }

        return notificationId;
    }

    /**
     * Retrieves all previously stored notification IDs for the specified address.
     *
     * @param addressModel The {@link LFAddressModel} used when looking for notification ids.
     * @return {@link List} of {@link Integer} notification ids for the specified address.
     */
    public List<Integer> retrieveNotificationIdsForLocation(final LFAddressModel addressModel) {
        List<Integer> notificationIdList = null;

        if (addressModel != null && addressModel.getLocation() != null) {
            final LFLocation addressLocation = addressModel.getLocation();
            final String whereClause = String.format(Locale.US,"%s = ? AND %s = ?", DB_COLUMN_LATITUDE, DB_COLUMN_LONGITUDE);
            final String[] whereClauseArgs = new String[] { String.valueOf(addressLocation.getLatitude()), String.valueOf(addressLocation.getLongitude()), };
            final String[] resultColumns = new String[] { DB_COLUMN_NOTIFICATION_ID, };
            // Only notification_id is requested, so each result row has a single column at index
            // 0.
            final LMDatabaseResultSet resultSet = getDatabaseStorageManager().retrieveRecords(
                    whereClause, whereClauseArgs, resultColumns, DB_TABLE_NOTIFICATIONS, DB_GROUP, null);

            // A null result set yields null. A query with no matches yields an empty list.
            if (resultSet != null) {
                notificationIdList = new ArrayList<>();

                // Access each result, which is the notification_id value itself, storing the int value
                while (resultSet.next()) {
                    final int notificationId = resultSet.getInt(0);

                    notificationIdList.add(notificationId);
                }

                // The result set is closed only after the loop. An exception thrown while reading
                // would leave it open.
                resultSet.close();
            }
        }

        return notificationIdList;
    }

    /**
     * @return {@link List} of {@link Integer} notification ids, for the notification ids
     *      previously stored in the database.
     */
    public List<Integer> retrieveAllNotificationIds() {
        // Null means the query itself returned no result set. An empty list means the table has no
        // rows.
        List<Integer> notificationIdList = null;

        final String[] resultColumns = new String[] { DB_COLUMN_NOTIFICATION_ID, };
        // Null where-clause and arguments read notification_id from every row.
        final LMDatabaseResultSet resultSet = getDatabaseStorageManager().retrieveRecords(
                null, null, resultColumns, DB_TABLE_NOTIFICATIONS, DB_GROUP, null);

        if (resultSet != null) {
            notificationIdList = new ArrayList<>();

            // Access each result, which are the notification_id values themselves, storing the int value
            while (resultSet.next()) {
                final int notificationId = resultSet.getInt(0);

                notificationIdList.add(notificationId);
            }

            resultSet.close();
        }

        return notificationIdList;
    }

    /**
     * Removes the record associated with the specified notification id.
     *
     * @param notificationId The notification id that will have its record removed.
     * @return Flag to indicate successfully removing the record.
     */
    public boolean removeNotificationRecord(final int notificationId) {
        // Matches on the notification_id column, so the value passed in must be one read from that
        // column.
        final String whereClause = String.format(Locale.US,"%s = ?", DB_COLUMN_NOTIFICATION_ID);
        final String[] whereClauseArgs = new String[] { String.valueOf(notificationId), };
        final int removeCount = getDatabaseStorageManager().removeRecords(
                DB_TABLE_NOTIFICATIONS, whereClause, whereClauseArgs, DB_GROUP, null);

        // A non-negative remove count means the removal did not fail
        return (removeCount > -1);
    }

    /**
     * Removes notification record(s) for the specified address.
     *
     * @param addressModel The {@link LFAddressModel} used to remove notifications.
     * @return Flag to indicate successful removal of notification(s).
     */
    public boolean removeNotificationRecordsForLocation(final LFAddressModel addressModel) {
        boolean isSuccess = false;

        // A null address or location returns false without logging, unlike
        // removeStoreModelsForLocation.
        if (addressModel != null && addressModel.getLocation() != null) {
            final LFLocation addressLocation = addressModel.getLocation();
            final String whereClause = String.format(Locale.US,"%s = ? AND %s = ?", DB_COLUMN_LATITUDE, DB_COLUMN_LONGITUDE);
            final String[] whereClauseArgs = new String[] { String.valueOf(addressLocation.getLatitude()), String.valueOf(addressLocation.getLongitude()), };
            final int removeCount = getDatabaseStorageManager().removeRecords(
                    DB_TABLE_NOTIFICATIONS, whereClause, whereClauseArgs, DB_GROUP, null);

            // A non-negative remove count means the removal did not fail
            isSuccess = (removeCount > -1);
        }

        return isSuccess;
    }

    /**
     * Removes all previously saved notification records.
     * @return {@link boolean} indicating successful clearing of the previously saved notifications.
     */
    public boolean clearNotificationRecords() {
        // Null where-clause and arguments remove every notification row. An already empty table
        // still reports success.
        final int removeCount = getDatabaseStorageManager().removeRecords(
                DB_TABLE_NOTIFICATIONS, null, null, DB_GROUP, null);

        // A non-negative remove count means the removal did not fail
        return (removeCount > -1);
    }

    /**
     * @return {@link List} of {@link Date} values that represent the stored times at which geo offer
     *      notifications were displayed.
     */
    public List<Date> retrieveNotificationTimestamps() {
        List<Date> notificationTimestampList = null;

        // Retrieve all previously stored notification timestamps
        final String[] resultColumns = new String[] { DB_COLUMN_NOTIFICATION_TIMESTAMP, };
        // Null where-clause and arguments read every stored timestamp, in whatever order the
        // database returns them.
        final LMDatabaseResultSet resultSet = getDatabaseStorageManager().retrieveRecords(
                null, null, resultColumns, DB_TABLE_NOTIFICATION_TIMESTAMPS, DB_GROUP, null);

        if (resultSet != null) {
            final int timestampIndex = 0;
            notificationTimestampList = new ArrayList<>();

            // Iterate all results adding the timestamp as a Date object to the list to be returned
            while (resultSet.next()) {
                // Values are milliseconds since the epoch, as written by addNotificationTimestamp,
                // so new Date(ms) restores the original instant.
                final long notificationTimestamp = resultSet.getLong(timestampIndex);

                // Add the timestamp
                notificationTimestampList.add(new Date(notificationTimestamp));
            }

            resultSet.close();
        }

        return notificationTimestampList;
    }

    /**
     * Saves a timestamp for a geo offer notification that was just displayed to the user.
     * @param date The {@link Date} representing the time at which a notification was displayed.
     * @return Flag to indicate if storing the timestamp was successful.
     */
    public boolean addNotificationTimestamp(final Date date) {
        boolean isSuccess;

        if (date == null) {
            LFLog.assertFail(MODULE, "null date object provided!");

            isSuccess = false;
        } else {
            final HashMap<String, String> contentValues = new HashMap<>();
            // Stored as the decimal text of milliseconds since the epoch. For example, a Date of
            // 1000 ms after the epoch is stored as "1000".
            contentValues.put(DB_COLUMN_NOTIFICATION_TIMESTAMP, String.valueOf(date.getTime()));
            // raw_model is given an empty value because this row is written directly and carries
            // no serialized model.
            contentValues.put("raw_model", "");

            isSuccess = getDatabaseStorageManager().addRecord(
                    DB_TABLE_NOTIFICATION_TIMESTAMPS, contentValues, DB_GROUP, null);
        }

        return isSuccess;
    }

    /**
     * Removes any previously saved notification timestamps that occurred before the given date
     * @param earliestDate The {@link Date} representing the cutoff for removing previously saved timestamps.
     *                     Any timestamps earlier than this date will be removed.
     * @return Flag to indicate if removing the timestamp(s) was successful.
     */
    public boolean removeNotificationTimestamps(final Date earliestDate) {
        boolean isSuccess = false;

        if (earliestDate == null) {
            // A null cutoff is logged as an assertion failure and reported as false; nothing is
            // removed.
            LFLog.assertFail(MODULE, "null date object provided!");
        } else {
            // The comparison is strict. With a cutoff of 1000 ms, a timestamp of 999 is removed
            // but one of exactly 1000 is kept.
            final String whereClause = String.format(Locale.US, "%s < ?", DB_COLUMN_NOTIFICATION_TIMESTAMP);
            final String[] whereClauseArgs = new String[]{String.valueOf(earliestDate.getTime()),};
            final int removeCount = getDatabaseStorageManager().removeRecords(
                    DB_TABLE_NOTIFICATION_TIMESTAMPS, whereClause, whereClauseArgs, DB_GROUP, null);

            // A non-negative remove count means the removal did not fail
            isSuccess = (removeCount > -1);
        }

        return isSuccess;
    }


    // LMDatabaseHelper Overrides
    // --------------------------------------------------------------------------------------------

    @Override
    public int currentAppGroupVersion() {
        // The group version must stay in step with the upgrade methods. Only
        // upgradeDBFromVersion0to1 exists here, so raising this number needs a matching upgrade
        // step.
        return 1;
    }

    @Override
    public String getGroupName() {
        return DB_GROUP;
    }

    @Override
    public boolean upgradeDBFromVersion0to1() {
        boolean isSuccess;

        // Create the Stores, Notifications and NotificationTimestamps tables
        final String[] tablesToCreate = new String[] { DB_TABLE_STORES, DB_TABLE_NOTIFICATIONS, DB_TABLE_NOTIFICATION_TIMESTAMPS, };
        // Tables are created before the indexes that refer to them. Each later step runs only if
        // the previous one succeeded, so the first failure stops the upgrade and returns false.
        isSuccess = createTables(tablesToCreate);

        // Setup an index on the lat/long columns to improve lookups
        if (isSuccess) {
            final String indexColumns[] = new String[] { DB_COLUMN_LATITUDE, DB_COLUMN_LONGITUDE, };
            // The index covers both columns in the same order the location lookups filter on (lat,
            // then long).
            isSuccess = getDatabaseStorageManager().addIndex(DB_INDEX_STORES_LOCATION,
                    DB_TABLE_STORES, indexColumns, false, DB_GROUP, null);
        }

        // Setup an index on the lat/long columns on the notification table to improve lookups
        if (isSuccess) {
            final String indexColumns[] = new String[] { DB_COLUMN_LATITUDE, DB_COLUMN_LONGITUDE, };
            isSuccess = getDatabaseStorageManager().addIndex(DB_INDEX_NOTIFICATIONS_LOCATION,
                    DB_TABLE_NOTIFICATIONS, indexColumns, false, DB_GROUP, null);
        }

        return isSuccess;
    }

    @Override
    protected void assignModelToColumns(final String table, final Map<String, String>
            columns, final LFModel model) {
        // Only the Stores table takes columns from a model. Notifications and timestamps are
        // written with explicit column values, so this method adds nothing for them.
        if (table.equals(DB_TABLE_STORES)) {
            // Make sure the correct model type is being stored for this database table
            if (!(model instanceof LFStoreOfferModel)) {
                // A model of the wrong type is logged as an assertion failure, and no lat/long
                // columns are filled for it.
                LFLog.assertFail(MODULE, "Can not assign a model that is not an LFStoreOfferModel");
            } else {
                final LFStoreOfferModel storeModel = (LFStoreOfferModel) model;

                // Make sure that there is a specific address associated with this store model
                if (storeModel.getAddress() != null && storeModel.getAddress().getLocation() != null) {
                    final LFLocation addressLocation = storeModel.getAddress().getLocation();

                    // Store the location of the store in the lat/long columns
                    columns.put(DB_COLUMN_LATITUDE, String.valueOf(addressLocation.getLatitude()));
                    columns.put(DB_COLUMN_LONGITUDE, String.valueOf(addressLocation.getLongitude()));
                } else {
                    // A store without an address or location is logged as an assertion failure,
                    // and its lat/long columns are left unset, so location lookups will not find
                    // it.
                    LFLog.assertFail(MODULE, "Can not assign store model without location associated");
                }
            }
        }
    }

    /**
     * @return {@link List} of {@link LMDatabaseColumn} objects associated with the set of columns
     *      stored when using the Stores table.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableStores() {
        // Common columns
        final LMDatabaseColumn id = new LMDatabaseColumn(DB_COLUMN_ID, LMDatabaseColumn.COLUMN_TYPE_INTEGER, LMDatabaseColumn.PRIMARY_KEY_TYPE_ASCENDING);
        // Lat/long are declared the same way in Stores and Notifications, so both tables hold the
        // same coordinate text and match on it alike.
        final LMDatabaseColumn latitude = new LMDatabaseColumn(DB_COLUMN_LATITUDE, LMDatabaseColumn.COLUMN_TYPE_REAL);
        final LMDatabaseColumn longitude = new LMDatabaseColumn(DB_COLUMN_LONGITUDE, LMDatabaseColumn.COLUMN_TYPE_REAL);

        return LFCollectionUtils.listOf(
                // Common columns
                id, latitude, longitude);
    }

    /**
     * @return {@link List} of {@link LMDatabaseColumn} objects associated with the set of columns
     *      stored when using the Notifications table.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableNotifications() {
        // Common columns
        final LMDatabaseColumn id = new LMDatabaseColumn(DB_COLUMN_NOTIFICATION_ID, LMDatabaseColumn.COLUMN_TYPE_INTEGER, LMDatabaseColumn.PRIMARY_KEY_TYPE_ASCENDING);
        // notification_id takes the same type and key arguments as the id columns of the other
        // tables. Insertion never sets it, and callers read it back as the notification id.
        final LMDatabaseColumn latitude = new LMDatabaseColumn(DB_COLUMN_LATITUDE, LMDatabaseColumn.COLUMN_TYPE_REAL);
        final LMDatabaseColumn longitude = new LMDatabaseColumn(DB_COLUMN_LONGITUDE, LMDatabaseColumn.COLUMN_TYPE_REAL);

        // Add the list of columns
        return LFCollectionUtils.listOf(
                // Common columns
                id, latitude, longitude);
    }

    /**
     * @return {@link List} of {@link LMDatabaseColumn} objects associated with the set of columns
     *      stored when using the NotificationTimestamps table.
     */
    public List<LMDatabaseColumn> getDatabaseColumnsForTableNotificationTimestamps() {
        // Common columns
        final LMDatabaseColumn id = new LMDatabaseColumn(DB_COLUMN_ID, LMDatabaseColumn.COLUMN_TYPE_INTEGER, LMDatabaseColumn.PRIMARY_KEY_TYPE_ASCENDING);
        // Declared with the same column type as the id columns. It holds the milliseconds written
        // by addNotificationTimestamp, and the "<" removal filter compares against it.
        final LMDatabaseColumn timestamp = new LMDatabaseColumn(DB_COLUMN_NOTIFICATION_TIMESTAMP, LMDatabaseColumn.COLUMN_TYPE_INTEGER);

        // Add the list of columns
        return LFCollectionUtils.listOf(
                // Common columns
                id, timestamp);
    }

}
