/*
 * Keeps one group of database tables, served by a single LMDatabaseStorageManager, at the version
 * the subclass declares, and stores model objects in those tables. The constructor runs
 * upgradeDatabase. On first creation it builds the LastTableUpdate bookkeeping table, then calls
 * upgradeDBFromVersionXtoY methods by reflection in order, all inside one exclusive transaction.
 * Models are written as serialized strings in the raw_model column, plus any extra columns that
 * assignModelToColumns fills, and reads deserialize that column back. Each table created here gets
 * a LastTableUpdate row whose modtime, in milliseconds, starts at "0" and is restamped by
 * replacePersistedModels or reset by clearAllPersistedModels.
 */
package com.obletix.mobile.manager.shared.database;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.storage.database.LMDatabaseColumn;
import com.obletix.mobile.manager.storage.database.LMDatabaseResultSet;
import com.obletix.mobile.manager.storage.database.LMDatabaseStorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is intended to centralize all of the repetitive database logic that will most likely be used by anyone
 * trying to use the database storage manager.
 */
public abstract class LMDatabaseHelper {
    /**
     * Bookkeeping table with one row per table created by createTables, keyed by the table_name
     * column, holding that table's last-change time in milliseconds in modtime.
     */
    protected static final String LAST_TABLE_UPDATE_TABLE_NAME = "LastTableUpdate";

    protected static final String LAST_TABLE_UPDATE_TABLE_NAME_COLUMN = "table_name";
    protected static final String LAST_TABLE_UPDATE_MOD_TIME_COLUMN = "modtime";

    /**
     * Every table built by createTables gets this column. It holds model.serialize() output and is
     * the only column the read methods fetch.
     */
    public static final String RAW_MODEL_COLUMN_NAME = "raw_model";

    /**
     * Prefix for an optional no-argument subclass method named prefix plus table name, for example
     * getDatabaseColumnsForTableOrders, that returns extra columns for that table.
     */
    private static final String GET_DATABASE_COLUMNS_FOR_TABLE_METHOD_NAME = "getDatabaseColumnsForTable";

    private LMDatabaseStorageManager mDatabaseStorageManager;

    public LMDatabaseHelper(final LMDatabaseStorageManager databaseStorageManager) {
        Validate.notNull(databaseStorageManager, "Database Storage Manager must not be null!");

        mDatabaseStorageManager = databaseStorageManager;

        // Runs before the subclass constructor body and before subclass field initializers, so
        // currentAppGroupVersion, getGroupName and the upgrade methods must not depend on state
        // set there.
        upgradeDatabase();
    }

    /**
     * Performs the upgrade/initial create logic to the db that the class
     * extending this class represents.
     */
    public boolean upgradeDatabase() {
        int groupVersion = currentAppGroupVersion();
        // Zero is reserved as the stored version meaning the group was never created, so a
        // declared version must be at least 1.
        if (0 >= groupVersion) {
            throw new IllegalStateException("currentAppGroupVersion must be greater than 0!");
        }

        int dbCurrentVersion = mDatabaseStorageManager.getCurrentVersionForGroup(getGroupName());

        // Example: declared 3 and stored 3 returns true with no transaction; stored 5 throws;
        // stored 1 falls through and runs the 1to2 and 2to3 steps.
        if (groupVersion < dbCurrentVersion) {
            throw new UnsupportedOperationException("Downgrades are not supported!");
        } else if (groupVersion == dbCurrentVersion) {
            return true;
        }

        // Starts true so that, when this is not the first creation, the upgrade steps still run.
        boolean dbUpdated = true;

        // Exclusive transaction used to make sure no other writable or readable transaction are running while an update is occurring.
        mDatabaseStorageManager.beginExclusiveTransaction();

        try {
            // Only a stored version of 0 builds the common schema. Example: stored 0 and declared
            // 2 creates LastTableUpdate, then runs upgradeDBFromVersion0to1 and
            // upgradeDBFromVersion1to2.
            if (isInitialCreation(dbCurrentVersion)) {
                dbUpdated = createCommonSchema();
            }

            if (dbUpdated) {
                dbUpdated = upgradeVersion(dbCurrentVersion, groupVersion);
            }
        } catch (final RuntimeException e) {
            // Marks failure before rethrowing so the finally block hands false to
            // finishTransaction while the exception still reaches the caller.
            dbUpdated = false;
            throw e;
        } finally {
            mDatabaseStorageManager.finishTransaction(dbUpdated);
        }

        if (dbUpdated) {
            // The stored version changes only after the transaction finished with success. The old
            // version is passed along with the new one.
            dbUpdated = mDatabaseStorageManager.updateVersionForGroup(getGroupName(), dbCurrentVersion, groupVersion);
        }

        // A failed upgrade is logged as an assertion failure and reported by returning false
        // rather than by throwing.
        if (!dbUpdated) {
            String tag = "LFDatabase";
            LFLog.assertFail(tag, "Database Failed to upgrade!");

            dbUpdated = false;
        }

        return dbUpdated;
    }

    /**
     * Walks one version step at a time, invoking each step's method on the runtime subclass, and
     * stops at the first step that returns false. When the versions are equal the loop does not
     * run and the result is true. A missing step method, or one that cannot be called or throws,
     * becomes an IllegalStateException naming that method. A null return fails unboxing with a
     * NullPointerException.
     */
    protected boolean upgradeVersion(final int oldVersion, final int newVersion) {
        boolean updated = true;

        for (int i = oldVersion + 1; i <= newVersion; i++) {
            // Example: old 1 and new 3 looks up upgradeDBFromVersion1to2, then
            // upgradeDBFromVersion2to3.
            String methodName = String.format("upgradeDBFromVersion%dto%d", i - 1, i);
            Method upgradeMethod = LFReflectionUtils.tryGetMethod(methodName, getClass());
            if (null == upgradeMethod) {
                throw new IllegalStateException("Required upgradeMethod not provided!, method: " + methodName);
            }

            try {
                updated = (Boolean) upgradeMethod.invoke(this);
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException("Required upgradeMethod not accessible!, method: " + methodName);
            } catch (final InvocationTargetException e) {
                throw new IllegalStateException("InvocationTargetException was thrown!, method: " + methodName);
            }

            if (!updated) {
                break;
            }
        }

        return updated;
    }

    //------------------------------------------------------------------------------
    // <editor-fold desc="Generic Persistence Methods">

    private boolean isInitialCreation(int dbCurrentVersion) {
        return 0 == dbCurrentVersion;
    }

    // <editor-fold desc="LFModel Persistence">

    protected boolean replacePersistedModels(final String tableName, final List<? extends LFModel> models,
                                             final String selectionClause, final String[] selectionArgs) {
        // Deletes the matching rows, inserts the new models, then stamps the table's modtime, all
        // in one exclusive transaction. Each step runs only if the one before it succeeded, and
        // finishTransaction receives the final flag. A null models list is accepted by addModels,
        // so the result is an emptied selection with a fresh modtime.
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        boolean success = true;

        databaseStorageManager.beginExclusiveTransaction();

        try {
            //
            // StEp 1: Delete all of the existing models
            //
            success = removeAllPersistedModels(tableName, selectionClause, selectionArgs);

            //
            // STeP 2: Add in all of the new models
            //
            if (success) {
                success = addModels(tableName, models);
            }

            //
            // StEP 3: Update cache modtime.
            //
            if (success) {
                success = updateTableModTime(tableName);
            }
        } finally {
            databaseStorageManager.finishTransaction(success);
        }

        return success;
    }

    protected boolean removeAllPersistedModels(String tableName, String selectionClause, String[] selectionArgs) {
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        // The storage call returns a count. Zero matches still counts as success, and only a
        // negative value is treated as failure. clearAllPersistedModels passes null clause and
        // args to address the whole table.
        int numRemoved = databaseStorageManager.removeRecords(tableName, selectionClause, selectionArgs,
                getGroupName(), null);

        return -1 < numRemoved;
    }

    public boolean clearAllPersistedModels(final String tableName) {
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        // Row removal and the modtime reset run in one exclusive transaction. After a clear,
        // getModTimeForTable returns the epoch, because the stored value is 0.
        databaseStorageManager.beginExclusiveTransaction();

        boolean result = removeAllPersistedModels(tableName, null, null);
        if (result) {
            result = clearTableModTime(tableName);
        }

        databaseStorageManager.finishTransaction(result);

        return result;
    }

    protected int getTableModelCount(final String tableName) {
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        // Counts every row of the table in this group, with no selection clause.
        return databaseStorageManager.retrieveRecordCount(null, null, tableName,
                getGroupName(), null);
    }

    protected List<? extends LFModel> getPersistedModels(final String tableName,
                                                         final Class<? extends LFModel> clazzModel,
            String selectionClause, String[] selectionArgs) {
        // Unsorted variant; passes no sort columns.
        return getPersistedModels(tableName, clazzModel, selectionClause, selectionArgs, null);
    }

    protected List<? extends LFModel> getPersistedModels(final String tableName,
                                                         final Class<? extends LFModel> clazzModel,
                                                         String selectionClause, String[] selectionArgs,
                                                         LMDatabaseColumn[] columnsToSortBy) {
        // Stays null when the storage returns no result set or zero rows, so callers get null
        // rather than an empty list. Rows that fail to deserialize are skipped, so the list may be
        // shorter than the row count, or even empty.
        List<LFModel> models = null;

        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        // Only raw_model is requested, which is why each row is read at index 0.
        LMDatabaseResultSet resultSet = databaseStorageManager.retrieveRecords(selectionClause, selectionArgs,
                new String[]{RAW_MODEL_COLUMN_NAME}, tableName, columnsToSortBy, getGroupName(), null);

        if (null == resultSet) {
            resultSet = null;
        } else if (0 >= resultSet.getCount()) {
            resultSet.close();
        } else {
            models = new ArrayList<>(resultSet.getCount());

            while (resultSet.next()) {
                String serializedModel = resultSet.getString(0);
                LFModel model = LFModel.deserialize(serializedModel, clazzModel);
                if (null != model) {
                    models.add(model);
                }
            }

            resultSet.close();
        }
        return models;
    }

    protected List<? extends LFModel> searchPersistedModels(final String tableName, final String searchBy,
                                                            final Class<? extends LFModel> clazzModel,
                                                            final String selectionClause,
                                                            final String[] selectionArgs) {
        // Same null, empty and skip rules as getPersistedModels, but rows come from searchRecords
        // matched against searchBy, with no sort columns.
        List<LFModel> models = null;

        LMDatabaseStorageManager dbStorageManager = getDatabaseStorageManager();
        String[] columnsToReturn = {RAW_MODEL_COLUMN_NAME};
        LMDatabaseResultSet resultSet = dbStorageManager.searchRecords(selectionClause, selectionArgs, searchBy,
                columnsToReturn, null, 0, tableName, getGroupName(), null);

        if (null == resultSet) {
            resultSet = null;
        } else {
            if (0 >= resultSet.getCount()) {
                resultSet.close();
            } else {
                models = new ArrayList<>(resultSet.getCount());

                while (resultSet.next()) {
                    String serializedModel = resultSet.getString(0);
                    LFModel model = LFModel.deserialize(serializedModel, clazzModel);
                    if (null != model) {
                        models.add(model);
                    }
                }

                resultSet.close();
            }
        }

        return models;
    }

    /**
     * Inserts one record per model and stops at the first failed insert. Records added before that
     * stay unless the caller's transaction discards them. A null list is a no-op that returns
     * true, and a null element throws at serialize.
     */
    protected boolean addModels(final String tableName, final List<? extends LFModel> models) {
        boolean success = true;

        // If the passed in list is null, no need to do anything.
        if (null != models) {
            LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

            Map<String, String> recordData = new HashMap<>();

            for (final LFModel model : models) {
                // One map is reused for every model, so clearing it keeps the previous model's
                // column values from leaking into the next record.
                recordData.clear();

                assignModelToColumns(tableName, recordData, model);
                // Put after the hook, so a raw_model value set by assignModelToColumns is
                // overwritten by the serialized model.
                recordData.put(RAW_MODEL_COLUMN_NAME, model.serialize());
                success = databaseStorageManager.addRecord(tableName, recordData, getGroupName(), null);

                if (!success) {
                    break;
                }
            }
        }

        return success;
    }
    // </editor-fold>

    // <editor-fold desc="Table Generic">
    protected boolean createTables(final String[] tableNamesToCreate) {
        // Creates each named table, and on success seeds its LastTableUpdate row, all in one
        // exclusive transaction.
        Validate.notNull(tableNamesToCreate);

        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        boolean success = true;

        // One shared column instance, appended last to every table's column list.
        LMDatabaseColumn rawModelColumn = new LMDatabaseColumn(RAW_MODEL_COLUMN_NAME, 1);

        databaseStorageManager.beginExclusiveTransaction();

        try {
            for (final String tableName : tableNamesToCreate) {
                List<LMDatabaseColumn> columnList = null;

                String getDatabaseColumnsForTableMethodName = GET_DATABASE_COLUMNS_FOR_TABLE_METHOD_NAME + tableName;
                Method getDatabaseColumnsForTable = LFReflectionUtils.tryGetMethod(getDatabaseColumnsForTableMethodName, getClass());
                if (null != getDatabaseColumnsForTable) {
                    columnList = invokeGetDatabaseColumnsForTableMethod(getDatabaseColumnsForTable);
                }

                LMDatabaseColumn[] columns;
                if (null == columnList) {
                    columns = new LMDatabaseColumn[]{rawModelColumn};
                } else {
                    // Appends to the list the subclass method returned, so that list must be
                    // mutable; a fixed-size or unmodifiable list throws
                    // UnsupportedOperationException here.
                    columnList.add(rawModelColumn);
                    columns = columnList.toArray(new LMDatabaseColumn[columnList.size()]);
                }

                // Compound assignment always evaluates addTable, so once success is false, later
                // tables are still added but their modtime rows are skipped, and the transaction
                // finishes with false.
                success &= databaseStorageManager.addTable(tableName, columns, getGroupName(), null);
                if (success) {
                    Map<String, String> contentValues = new HashMap<>(2);
                    contentValues.put(LAST_TABLE_UPDATE_TABLE_NAME_COLUMN, tableName);
                    contentValues.put(LAST_TABLE_UPDATE_MOD_TIME_COLUMN, "0");

                    // Seeds modtime with "0" so that updateTableModTime and deleteModTimeRecord
                    // later match exactly one row for this table.
                    success &= databaseStorageManager.addRecord(LAST_TABLE_UPDATE_TABLE_NAME, contentValues, getGroupName(), null);
                }
            }
        } finally {
            databaseStorageManager.finishTransaction(success);
        }

        return success;
    }

    protected boolean createTable(final String tableName) {
        return createTables(new String[] {tableName});
    }

    protected boolean deleteTables(final String[] tableNamesToDelete) {
        Validate.notNull(tableNamesToDelete);

        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        boolean success = true;

        databaseStorageManager.beginExclusiveTransaction();

        try {
            for (String tableName : tableNamesToDelete) {
                // Stops at the first table that fails to delete. A missing or extra modtime row is
                // only logged and does not change the result.
                success = databaseStorageManager.deleteTable(tableName, getGroupName(), null);
                if (!success) {
                    String tag = "LFDatabase";
                    LFLog.assertFail(tag, "Unable to delete table: " + tableName);
                    break;
                }

                if (!deleteModTimeRecord(tableName)) {
                    String tag = "LFDatabase";
                    LFLog.v(tag, "Unable to delete mod time record for table: " + tableName);
                }
            }
        } finally {
            databaseStorageManager.finishTransaction(success);
        }

        return success;
    }

    protected boolean deleteTable(final String tableName) {
        return deleteTables(new String[] {tableName});
    }
    // </editor-fold>

    // <editor-fold desc="Convenience methods to help with implementation employing LMDatabaseHelper">

    List<LMDatabaseColumn> invokeGetDatabaseColumnsForTableMethod(final Method getDatabaseColumnsForTable) {
        // Returns null when the call fails with either reflection exception, which makes
        // createTables fall back to a table with only the raw_model column. A return value that is
        // not a List throws ClassCastException.
        List<LMDatabaseColumn> columnList = null;

        try {
            columnList = (List<LMDatabaseColumn>) getDatabaseColumnsForTable.invoke(this);
        } catch (IllegalAccessException cause) {
            // Means that we could not call. So nothing will be used and null will be returned.
        } catch (InvocationTargetException cause) {
            // Means that we could not call. So nothing will be used and null will be returned.
        }

        return columnList;
    }

    /**
     * Hook for tables with extra columns. Overrides put values into recordData, keyed by column
     * name, for the given table. It is called by addModels before raw_model is added, and by
     * default adds nothing.
     */
    protected void assignModelToColumns(final String tableName, final Map<String, String> recordData, final LFModel model) {

    }
    // </editor-fold>

    //------------------------------------------------------------------------------
    // <editor-fold desc="TableModTime methods.">

    protected Date getModTimeForTable(final String tableName) {

        // Reads the modtime stored for the table and converts it to a Date. If the storage returns
        // no result set, the result is null. A stored "0" yields the epoch.
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        String selectionClause = String.format("%s=?", LAST_TABLE_UPDATE_TABLE_NAME_COLUMN);
        String[] selectionArgs = {tableName};
        String[] columnToSelect = new String[] {LAST_TABLE_UPDATE_MOD_TIME_COLUMN};

        Date lastUpdateTime = null;

        LMDatabaseResultSet resultSet = databaseStorageManager.retrieveRecords(selectionClause, selectionArgs,
                columnToSelect, LAST_TABLE_UPDATE_TABLE_NAME, getGroupName(), null);

        if (null != resultSet) {
            resultSet.next();
            long lastUpdateTimeMS = resultSet.getLong(0);
            resultSet.close();

            lastUpdateTime = getTimeAsDate(lastUpdateTimeMS);
        }

        return lastUpdateTime;
    }

    public boolean updateTableModTime(final String tableNameToUpdate) {
        // Current wall-clock time in milliseconds, stored as a decimal string.
        String lastModTimeNow = getCurrentTimeInMsAsString();

        return updateTableModTime(tableNameToUpdate, lastModTimeNow);
    }

    public boolean clearTableModTime(final String tableNameToClear) {
        return updateTableModTime(tableNameToClear, "0");
    }

    /**
     * Succeeds only if exactly one LastTableUpdate row was updated. A table never seeded by
     * createTables, or one with duplicate rows, returns false even though the value may have been
     * written to those duplicate rows.
     */
    protected boolean updateTableModTime(final String tableName, final String newModTime) {
        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        Map<String, String> oldContentValues = new HashMap<>(1);
        oldContentValues.put(LAST_TABLE_UPDATE_MOD_TIME_COLUMN, newModTime);

        String selectionClause = String.format("%s=?", LAST_TABLE_UPDATE_TABLE_NAME_COLUMN);
        String[] selectionArgs = {tableName};

        return 1 == databaseStorageManager.updateRecords(oldContentValues,
                LAST_TABLE_UPDATE_TABLE_NAME, selectionClause, selectionArgs, getGroupName(), null);
    }

    /**
     * Same exactly-one-row rule as updateTableModTime: no matching row, or several matching rows,
     * returns false.
     */
    protected boolean deleteModTimeRecord(final String tableName) {

        LMDatabaseStorageManager databaseStorageManager = getDatabaseStorageManager();

        String selectionClause = String.format("%s=?", LAST_TABLE_UPDATE_TABLE_NAME_COLUMN);
        String[] selectionArgs = {tableName};

        int numDeleted = databaseStorageManager.removeRecords(LAST_TABLE_UPDATE_TABLE_NAME, selectionClause, selectionArgs,
                getGroupName(), null);

        return 1 == numDeleted;
    }

    protected String getCurrentTimeInMsAsString() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.getTimeInMillis());
    }

    protected Date getTimeAsDate(final long lastUpdateTimeMS) {
        // Inverse of getCurrentTimeInMsAsString: turns stored milliseconds back into a Date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastUpdateTimeMS);

        return calendar.getTime();
    }
    // </editor-fold>

    //------------------------------------------------------------------------------
    // <editor-fold desc="Table and Database Creation">


    private boolean createCommonSchema() {
        // The only schema shared by every group is the LastTableUpdate table, which the upgrade
        // path creates before any version steps run.
        return createLastTableUpdateTable();
    }

    private boolean createLastTableUpdateTable() {

        // Columns for table_name and modtime; every modtime read, update and delete filters on
        // table_name with a single bound argument.
        LMDatabaseColumn table = new LMDatabaseColumn(LAST_TABLE_UPDATE_TABLE_NAME_COLUMN, 1, 12);

        LMDatabaseColumn modtime = new LMDatabaseColumn(LAST_TABLE_UPDATE_MOD_TIME_COLUMN, 3);

        LMDatabaseColumn[] columns = {table, modtime};

        return mDatabaseStorageManager.addTable(LAST_TABLE_UPDATE_TABLE_NAME, columns, getGroupName(), null);
    }

    protected LMDatabaseStorageManager getDatabaseStorageManager() {
        return mDatabaseStorageManager;
    }

    // </editor-fold>

    //------------------------------------------------------------------------------
    // <editor-fold desc="Methods to implement">

    public abstract int currentAppGroupVersion();

    /**
     * Passed to every storage call and used as the key for the stored version, so it must stay the
     * same for the life of the database and must already work during the constructor.
     */
    public abstract String getGroupName();

    /**
     * Required first step. For each later version N, the subclass also needs a no-argument
     * upgradeDBFromVersion{N-1}to{N} method returning boolean, found by name at upgrade time.
     */
    public abstract boolean upgradeDBFromVersion0to1();
    // </editor-fold>
}
