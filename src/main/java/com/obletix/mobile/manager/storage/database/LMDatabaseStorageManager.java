package com.obletix.mobile.manager.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.LFStringUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The LMDatabaseStorageManager has methods that allow you to manage and use your database.
 */
public class LMDatabaseStorageManager {
    private static final String TAG_DATABASE = "LFDatabase";

    protected static final String DB_NAME = "appdata.db";
    protected static final String DB_STORAGE_MGR_GROUP = "LMDatabaseStorageManager";

    /**
     * Maximum number of columns that can be assigned to FTS virtual table.
     */
    protected static final int MAX_FTS_MAPPINGS = 20;

    protected static final String NAME_COLUMN_NAME = "name";
    protected static final String VERSION_COLUMN_NAME = "version";

    protected static final String GROUPS_TABLE_NAME = "groups";

    protected static final String FTS_MAPPING_TABLE_NAME = "FTSMapping";
    protected static final String FTS_USER_MAP_TABLE_NAME = "FTSUserMap";
    protected static final String SOURCE_GROUP_COLUMN_NAME = "SourceGroupName";
    protected static final String SOURCE_TABLE_COLUMN_NAME = "SourceTableName";
    protected static final String SOURCE_USER_COLUMN_NAME = "SourceUserName";

    protected static final String SOURCE_COLUMN_COLUMN_NAME = "SourceColumnName";


    protected static final String SEARCH_COLUMN_NAME = "SearchColumnName";
    protected static final String FTS_USER_NAME_COLUMN_NAME = "UserName";

    protected static final String DOCID = "docid";
    protected static final String FTS_DOCID_COLUMN_NAME = "fts_docid";

    /**
     * This resolves to "LMDatabaseStorageManager_FTS", the same form getFullTableName gives for
     * table "FTS" in this manager's own group.
     */
    protected static final String FTS_DATA_TABLE_NAME = String.format("%s_FTS", DB_STORAGE_MGR_GROUP);

    private LMDatabaseOpenHelper mDatabaseOpenHelper;
    private SQLiteDatabase mDatabase;

    protected Set<String> mFTSStopWords;

    /** Map of [group, table, user, columnName] to [sourceColumnName, searchColumnName, tableName]. */
    protected Map<String,String[]> mFTSColumnMap;

    /**
     * Basic constructor.
     * @param appContext Application Context.
     */
    public LMDatabaseStorageManager(Context appContext) {
        mDatabaseOpenHelper = new LMDatabaseOpenHelper(this, appContext, DB_NAME);
        // The map must exist before open(), because loadFTSColumnMap fills it there.
        mFTSColumnMap = new HashMap<String,String[]>();
    }

    /**
     * Opens database.
     * @throws SQLiteException
     */
    public void open() throws SQLiteException {
        // The database has to be opened first, because loadFTSColumnMap queries the mapping table
        // through mDatabase.
        mDatabase = mDatabaseOpenHelper.getWritableDatabase();
        loadFTSColumnMap();
    }

    /**
     * Closes database.
     */
    public void close() {
        // mDatabase still refers to the closed database until open() is called again.
        mDatabaseOpenHelper.close();
    }

    /**
     * Returns the current version of the database for the specified group.
     * @param name Group Name to get version for.
     * @return Group version. 0 is returned if no version exists for the group provided.
     */
    public int getCurrentVersionForGroup(String name) {
        // 0 is returned both when the group has no row and when the query fails.
        int version = 0;

        validateGroupName(name);

        String where = String.format("%s = ?", NAME_COLUMN_NAME);
        String[] whereArgs = {name};
        String[] projection = {VERSION_COLUMN_NAME};

        LMDatabaseResultSet results = retrieveRecords(where, whereArgs, projection, GROUPS_TABLE_NAME,
                DB_STORAGE_MGR_GROUP, null);

        if (results == null) {
            LFLog.w(TAG_DATABASE, "Potential error occurred trying to query current version for group!");
        } else if (!results.next()) {
            LFLog.w(TAG_DATABASE, "No results returned for version query for group: " + name);
            results.close();
        } else {
            version = results.getInt(0);
            results.close();
        }

        return version;
    }

    /**
     * Updates the version for the group specified.
     * <br><b>Note:</b> newVersion must be a positive integer or 0.
     * <br><b>Note:</b> A new group will be added if oldVersion is 0.
     * @param name Group Name to update version for.
     * @param oldVersion Old version number. 0 adds a new group, any other value updates the existing group.
     * @param newVersion The new version for the group. newVersion is required and must be greater or equal to 0.
     * @return True if the version was updated (or a new group was added), false otherwise.
     */
    public boolean updateVersionForGroup(String name, int oldVersion, int newVersion) {
        validateGroupName(name);
        if (oldVersion < 0) {
            throw new IllegalArgumentException("oldVersion must be greater or equal to 0!");
        }

        if (newVersion < 0) {
            throw new IllegalArgumentException("newVersion must be greater or equal to 0!");
        }

        boolean updateSuccessful = false;

        Map<String,String> columnData = new HashMap<String,String>();
        columnData.put(VERSION_COLUMN_NAME, String.valueOf(newVersion));

        // oldVersion 0 inserts a new group row. Any other oldVersion updates the existing row by
        // name. The value of oldVersion is not compared with the stored version.
        if (oldVersion == 0) {
            columnData.put(NAME_COLUMN_NAME, name);
            updateSuccessful = addRecord(GROUPS_TABLE_NAME, columnData, DB_STORAGE_MGR_GROUP, null);
        } else {
            String where = String.format("%s = ?", NAME_COLUMN_NAME);
            String[] whereArgs = {name};
            int rowsUpdated = updateRecords(columnData, GROUPS_TABLE_NAME, where, whereArgs, DB_STORAGE_MGR_GROUP, null);
            // Only exactly one updated row counts as success, so a missing group gives false.
            updateSuccessful = (rowsUpdated == 1);
        }

        return updateSuccessful;
    }

    /**
     * Adds a table to the database.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * <br><b>NOTE:</b> FTS Mapped fields must not clash with existing namespaces on the source table. Use the
     * return value from {@link #getFullyQualifiedColumnName(String, String, String, String)} to avoid conflicts.
     * Since the names will be prefixed with the group name as well as the table name,
     * this should be enough to prevent collisions.
     * @param tableName Table Name to add. Can not be null or empty string.
     * @param columns Columns to add to the table. Can not be null or empty. Only one column can be marked
     *                as PrimaryKey when an AUTOINCREMENT Primary Key is used.
     * @param group Group the table belongs to.
     * @param user User the table belongs to, if null is used no user is used.
     * @return True if the table was successfully added, false otherwise.
     */
    public boolean addTable(String tableName, LMDatabaseColumn[] columns, String group, String user) {
        return addTable(mDatabase, tableName, columns, group, user);
    }

    /**
     * Call addTable within the context of a transaction using this call. Do not call outside a transaction.
     * @param db Database to pass to underlying SQL functions. Must not be null.
     * @param tableName See {@link #addTable(String, LMDatabaseColumn[], String, String)}.
     * @param columns See {@link #addTable(String, LMDatabaseColumn[], String, String)}.
     * @param group See {@link #addTable(String, LMDatabaseColumn[], String, String)}.
     * @param user See {@link #addTable(String, LMDatabaseColumn[], String, String)}.
     * @return See {@link #addTable(String, LMDatabaseColumn[], String, String)}.
     */
    boolean addTable(SQLiteDatabase db, String tableName, LMDatabaseColumn[] columns, String group, String user) {
        validateAddTableColumns(columns);
        validateTableName(tableName);
        validateGroupName(group);
        validateUserName(user);

        ArrayList<String> columnSQLPortions = new ArrayList<String>(columns.length);
        ArrayList<String> fTSColumns = new ArrayList<String>(columns.length);
        ArrayList<String> primaryKeySQLPortions = new ArrayList<String>(columns.length);

        for (LMDatabaseColumn column : columns) {
            columnSQLPortions.add(column.getColumnDeclarationString());
            if (column.hasPrimaryKey()) {
                primaryKeySQLPortions.add(column.getPrimaryKeyDeclarationString());
            }

            if (column.isMappedToFTS()) {
                fTSColumns.add(column.getColumnName());
            }
        }

        // All primary key columns are combined into one table-level clause. Two key columns, for
        // example, give "PRIMARY KEY (a, b)", a composite key.
        if (primaryKeySQLPortions.size() > 0) {
            String primaryKeySQL = String.format("PRIMARY KEY (%s)", TextUtils.join(", ", primaryKeySQLPortions));
            columnSQLPortions.add(primaryKeySQL);
        }

        // The transaction begins only after all validation has run. An IllegalArgumentException or
        // IllegalStateException from validation therefore never leaves a transaction open.
        executeBeginExclusiveTransaction(db);

        String groupTableName = getFullTableName(tableName, group, user);
        String addTableSQL = String.format("CREATE TABLE %s (%s)", groupTableName,
                TextUtils.join(", ", columnSQLPortions));

        boolean success = executeSQLCommand(db, addTableSQL);

        // If mapping fails after CREATE TABLE succeeded, the transaction is rolled back and the
        // new table goes with it.
        if (success && fTSColumns.size() > 0) {
            success = ensureFTSMappedToTable(tableName, group, user);
            if (success) {
                success = assignFTSColumns(fTSColumns, group, tableName, user);
            }
        }

        executeFinishTransaction(db, success);

        return success;
    }

    /**
     * Renames the specified table to the new name given.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if provided, will be prefixed to the table name provided
     * (e.g. GROUP_USER_TABLENAME).
     * @param oldTableName Old name of the table to be renamed.
     * @param newTableName New name of the table. Can not be null or empty string.
     * @param group Group the table belongs to.
     * @param user User the table belongs to, if null is used no user is used.
     * @return True if rename was successful, false otherwise.
     */
    public boolean renameTable(String oldTableName, String newTableName, String group, String user) {
        return renameTable(mDatabase, oldTableName, newTableName, group, user);
    }

    /**
     * Call renameTable within the context of a transaction using this call. Do not call outside a transaction.
     * @param db Database to pass to underlying SQL functions. Must not be null.
     * @param oldTableName Old name of the existing table to be renamed.
     * @param newTableName See {@link #renameTable(String, String, String, String)}.
     * @param group See {@link #renameTable(String, String, String, String)}.
     * @param user See {@link #renameTable(String, String, String, String)}.
     * @return See {@link #renameTable(String, String, String, String)}.
     */
    boolean renameTable(SQLiteDatabase db, String oldTableName, String newTableName, String group, String user) {
        validateTableName(oldTableName);
        validateTableName(newTableName);
        validateGroupName(group);
        validateUserName(user);

        beginExclusiveTransaction();

        String oldGroupTableName = getFullTableName(oldTableName, group, user);
        String newGroupTableName = getFullTableName(newTableName, group, user);
        String renameSQL = String.format("ALTER TABLE %s RENAME TO %s", oldGroupTableName, newGroupTableName);

        boolean success = executeSQLCommand(db, renameSQL);

        if (success) {
            success = updateFTSSourceTableName(oldTableName, newTableName, group, user);
        }

        finishTransaction(success);

        return success;
    }

    /**
     * Adds a column to the specified table.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * <br><b>NOTE:</b> FTSMapped fields must not clash with existing namespaces on the source table. Use the return
     * value from {@link #getFullyQualifiedColumnName(String, String, String, String)} to avoid conflicts. Since
     * the names will be prefixed with the group name as well as the table name, this should be
     * enough to prevent collisions.
     * @param tableName Table name to add column to. Can not be null or empty string.
     * @param newColumn New column to add to the database. Can not be null.
     * @param group Group the table belongs to.
     * @param user User the table belongs to, if null is used no user is used.
     * @return True if the add was successful, false otherwise.
     */
    public boolean addColumn(String tableName, LMDatabaseColumn newColumn, String group, String user) {
        return addColumn(mDatabase, tableName, newColumn, group, user);
    }

    /**
     * Adds a column to the specified table within the context of a transaction using this call.
     * Do not call outside a transaction.
     * @param db Database to pass to underlying SQL function. Must not be null.
     * @param tableName See {@link #addColumn(String, LMDatabaseColumn, String, String)}.
     * @param newColumn See {@link #addColumn(String, LMDatabaseColumn, String, String)}.
     * @param group See {@link #addColumn(String, LMDatabaseColumn, String, String)}.
     * @param user See {@link #addColumn(String, LMDatabaseColumn, String, String)}.
     * @return See {@link #addColumn(String, LMDatabaseColumn, String, String)}.
     */
    boolean addColumn(SQLiteDatabase db, String tableName, LMDatabaseColumn newColumn, String group, String user) {
        // SQLite cannot add a PRIMARY KEY column with ALTER TABLE ADD COLUMN.
        if (newColumn.hasPrimaryKey()) {
            throw new IllegalArgumentException("Can not add column with Primary Key to existing database!");
        }

        // SQLite needs a default for a NOT NULL column added to an existing table, because the
        // existing rows must get a value.
        if (!newColumn.isNullAllowed() && null == newColumn.getDefaultValue()) {
            throw new IllegalArgumentException("Can not add column with NOT NULL and no default value specified!");
        }

        validateTableName(tableName);
        validateGroupName(group);
        validateUserName(user);

        beginExclusiveTransaction();

        String groupTableName = getFullTableName(tableName, group, user);

        String addColumnSQL = String.format("ALTER TABLE %s ADD COLUMN %s",
                groupTableName, newColumn.getColumnDeclarationString());
        boolean success = executeSQLCommand(db, addColumnSQL);

        if (success && newColumn.isMappedToFTS()) {
            success = ensureFTSMappedToTable(tableName, group, user);
            if (success) {
                ArrayList<String> fTSColumns = new ArrayList<String>(1);
                fTSColumns.add(newColumn.getColumnName());
                success = assignFTSColumns(fTSColumns, group, tableName, user);
            }
        }

        finishTransaction(success);

        return success;
    }

    /**
     * Checks to see if the specified table exists.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param tableName Table name to check for existence in the database.
     * @param group Group table belongs to.
     * @param user  User table belongs to, if null is used no user is used.
     * @return True if table exists, false otherwise.
     */
    public boolean tableExists(String tableName, String group, String user) {
        return tableExists(mDatabase, tableName, group, user);
    }

    /**
     * Call this method within the context of a transaction using this call.
     * Do not call outside of a transaction.
     * @param db SQLite database instance to pass to underlying SQL calls. Must not be null.
     * @param tableName See {@link #tableExists(String, String, String)}.
     * @param group See {@link #tableExists(String, String, String)}.
     * @param user See {@link #tableExists(String, String, String)}.
     * @return See {@link #tableExists(String, String, String)}.
     */
    boolean tableExists(SQLiteDatabase db, String tableName, String group, String user) {
        String tableNameWithGroup = getFullTableName(tableName, group, user);
        boolean exists = false;

        // The name compared here is the full prefixed name. A query that returns no rows counts as
        // "not present".
        String query = "SELECT COUNT(*) from sqlite_master where type = 'table' AND name = ?";
        String[] queryArgs = {tableNameWithGroup};
        LMDatabaseResultSet result = executeSQLQuery(db, query, queryArgs);
        if (result == null) {
            LFLog.w(TAG_DATABASE, "No result set returned for table exists query!");
        } else {
            if (result.next()) {
                int count = result.getInt(0);
                if (count >= 1) {
                    exists = true;
                }
            }

            result.close();
        }

        return exists;
    }

    /**
     * Deletes the table in the database.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param tableName Table Name to delete.
     * @param group Group the table belongs to.
     * @param user User the table belongs to, if null is used no user is used.
     * @return True if delete was successful, false if it was not.
     */
    public boolean deleteTable(String tableName, String group, String user) {
        return deleteTable(mDatabase, tableName, group, user);
    }

    /**
     * Call deleteTable within the context of a transaction using this call.
     * Do not call outside a transaction.
     * @param db Database to pass to underlying SQL functions. Must not be null.
     * @param tableName See {@link #deleteTable(String, String, String)}
     * @param group See {@link #deleteTable(String, String, String)}
     * @param user See {@link #deleteTable(String, String, String)}
     * @return See {@link #deleteTable(String, String, String)}
     */
    boolean deleteTable(SQLiteDatabase db, String tableName, String group, String user) {
        validateTableName(tableName);
        validateGroupName(group);
        validateUserName(user);

        String groupTableName = getFullTableName(tableName, group, user);

        beginExclusiveTransaction();

        boolean success = true;
        // FTS data and mappings are removed before the DROP, because the cleanup queries select
        // fts_docid from the table being dropped.
        if (isFTSMappedToTableName(tableName, group, user)) {
            success = deleteFTSDataAndMappingsForTable(tableName, group, user);
        }

        if (success) {
            String dropTableSQL = String.format("DROP TABLE IF EXISTS %s", groupTableName);
            success = executeSQLCommand(db, dropTableSQL);
        }

        finishTransaction(success);

        return success;
    }

    /**
     * Adds an index for a table in the database.
     * <br><b>NOTE:</b> This method takes in a index name without the group name prefix or user for the indexName.
     * The group name and user, if supplied, will be prefixed to the indexName name provided (e.g. GROUP_USER_INDEXNAME).
     * <br><b>NOTE:</b> An index can not be created on a fts mapped column.
     * @param indexName Index name to add to the database. Can not be null or empty.
     * @param tableName Table name in the database the index is being applied to. Can not be null or empty.
     *                  Must not have a fts mapped column reference.
     * @param columnNames Column names to apply the index on
     * @param unique True if a unique index is to be created, false if a regular index.
     * @param group Group name that owns the table.
     * @param user User that owns the table. If null, then no user will be used.
     * @return True if the index was successfully added, false otherwise.
     */
    public boolean addIndex(String indexName, String tableName, String[] columnNames, boolean unique,
                            String group, String user) {
        return addIndex(mDatabase, indexName, tableName, columnNames, unique, group, user);
    }

    /**
     * Call addIndex within the transaction using this call.
     * Do not call outside a transaction.
     * @param db Database used by underlying SQL functions. Must not be null.
     * @param indexName Index to add. See {@link #addIndex(String, String, String[], boolean, String, String)}.
     * @param tableName Table to add index to. See {@link #addIndex(String, String, String[], boolean, String, String)}.
     * @param columnNames Columns to add to index. See {@link #addIndex(String, String, String[], boolean, String, String)}.
     * @param unique Whether to add a unique index or regular index. See {@link #addIndex(String, String, String[], boolean, String, String)}.
     * @param group Group name that owns the table. See {@link #addIndex(String, String, String[], boolean, String, String)}.
     * @param user User name that owns the table. See {@link #addIndex(String, String, String[], boolean, String, String)}.
     * @return See {@link #addIndex(String, String, String[], boolean, String, String)}.
     */
    boolean addIndex(SQLiteDatabase db, String indexName, String tableName, String[] columnNames, boolean unique,
                     String group, String user) {
        Validate.notEmpty(indexName);
        validateTableName(tableName);
        Validate.notEmpty(columnNames);
        validateGroupName(group);
        validateUserName(user);

        for (String columnName : columnNames) {
            // An FTS-mapped column has no value in the source table, so an index on it is rejected
            // before any SQL runs.
            if (isFTSMappedToTableAndColumnName(tableName, group, user, columnName)) {
                throw new IllegalArgumentException("Can not create an index on a fts mapped column!");
            }
        }

        String groupTableName = getFullTableName(tableName, group, user);
        String groupIndexName = getFullIndexName(indexName, group, user);

        String uniqueSQLStatement = "";
        if (unique) {
            uniqueSQLStatement = "UNIQUE ";
        }
        // The index name is prefixed like table names but gets an "_idx" suffix. For example,
        // index "byName" in group "Shop" without a user becomes "Shop_byName_idx".
        String createIndexSQL = String.format("CREATE %sINDEX %s ON %s (%s)",
                uniqueSQLStatement, groupIndexName, groupTableName, TextUtils.join(", ", columnNames));

        return executeSQLCommand(db, createIndexSQL);
    }

    /**
     * Deletes the index from the database.
     * <br><b>NOTE:</b> This method takes in a index name without the group name prefix or user for the indexName.
     * The group name and user, if supplied, will be prefixed to the indexName name provided (e.g. GROUP_USER_INDEXNAME).
     * @param indexName Index Name to delete from the database.
     * @param group Group that owns the indexName.
     * @param user User that owns the indexName, if null no user is used.
     * @return True if the index was successfully deleted, false otherwise.
     */
    public boolean deleteIndex(String indexName, String group, String user) {
        return deleteIndex(mDatabase, indexName, group, user);
    }

    /**
     * Deletes the index from the database within the context of a transaction.
     * <br><b>WARNING:</b> Do not call this function outside a transaction.
     * @param db DB to use within the context of the transaction. Must not be null.
     * @param indexName See {@link #deleteIndex(String, String, String)}.
     * @param group See {@link #deleteIndex(String, String, String)}.
     * @param user See {@link #deleteIndex(String, String, String)}.
     * @return See {@link #deleteIndex(String, String, String)}.
     */
    boolean deleteIndex(SQLiteDatabase db, String indexName, String group, String user) {
        Validate.notEmpty(indexName);
        validateGroupName(group);
        validateUserName(user);

        String groupIndexName = getFullIndexName(indexName, group, user);

        String dropSQL = String.format("DROP INDEX IF EXISTS %s", groupIndexName);

        return executeSQLCommand(db, dropSQL);
    }

    /**
     * Deletes all the indexes for a table within the context of a transaction.
     * <br><b>WARNING:</b> Do not call this function outside a transaction.
     * @param db Database to use within the context of the transaction.
     * @param tableName Full name of the table to delete all indexes for.
     * @return True if the indexes were successfully deleted, false otherwise.
     */
    boolean deleteIndexesForTable(SQLiteDatabase db, String tableName) {
        boolean success = false;

        // This takes a full table name, for example "Shop_Items", not a bare name. It stops at the
        // first index that fails to drop. A table without indexes gives true.
        String query = String.format("pragma index_list(%s)", tableName);
        LMDatabaseResultSet results = executeSQLQuery(db, query, null);
        if (results != null) {
            success = true;
            while (results.next()) {
                String databaseName = results.getString("name");
                String sql = String.format("DROP INDEX %s", databaseName);
                success = executeSQLCommand(db, sql);
                if (!success) {
                    LFLog.w(TAG_DATABASE, "Error occurred trying to delete known index: " + databaseName);
                    break;
                }
            }
            results.close();
        } else {
            LFLog.w(TAG_DATABASE, "Potential error occurred trying to query indexes for table: " + tableName);
            success = false;
        }

        return success;
    }

    /**
     * Adds a record to the specified table for the group and user specified.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param tableName Table to add the record to. Can not be null or empty.
     * @param columns Column names and their values. Values can be null.
     * @param group Group the table belongs to.
     * @param user User the table belongs to, if null no user is used.
     * @return True if the add was successful, false otherwise.
     */
    public boolean addRecord(String tableName, Map<String, String> columns, String group, String user) {
        return addRecord(mDatabase, tableName, columns, group, user);
    }

    /**
     * Call addRecord within the context of a transaction using this call. Do not call outside a transaction.
     * @param db Database to pass underlying SQL functions. Must not be null.
     * @param tableName See {@link #addRecord(String, Map, String, String)}.
     * @param columns See {@link #addRecord(String, Map, String, String)}.
     * @param group See {@link #addRecord(String, Map, String, String)}.
     * @param user See {@link #addRecord(String, Map, String, String)}.
     * @return See {@link #addRecord(String, Map, String, String)}.
     */
    boolean addRecord(SQLiteDatabase db, String tableName, Map<String, String> columns, String group, String user) {
        Validate.notEmpty(columns);
        validateTableName(tableName);
        validateGroupName(group);
        validateUserName(user);

        long rowId = 0;
        boolean success = true;
        // Android transactions nest. If this call runs inside an outer transaction, a failure here
        // makes the outer transaction roll back as well when it ends.
        beginExclusiveTransaction(db);
        // The FTS row is inserted first so that its docid can be stored in the source row's
        // fts_docid column. A result of 0 or less means that insert failed, and the source insert
        // is then skipped.
        if (isFTSMappedToTableName(tableName, group, user)) {
            rowId = addRecordToFTSTables(db, tableName, columns, group, user);
            success = rowId > 0;
        }

        if (success) {
            ContentValues contentValues = new ContentValues(columns.size());
            Set<String> keys = columns.keySet();
            // Columns mapped to FTS are left out of the source row. Their values live only in the
            // FTS data table and are reached through the fts_docid link.
            for (String key : keys) {
                if (!isFTSMappedToTableAndColumnName(tableName, group, user, key)) {
                    String value = columns.get(key);
                    contentValues.put(key, value);
                }
            }

            if (rowId > 0) {
                contentValues.put(FTS_DOCID_COLUMN_NAME, rowId);
            }

            String groupTableName = getFullTableName(tableName, group, user);
            success = executeSQLInsert(db, groupTableName, null, contentValues);
        }
        finishTransaction(db, success);

        return success;
    }

    /**
     * Returns the last inserted row id from an add operation for the table specified in the group and user provided.
     * By default this method returns the ROWID, however an INTEGER Primary Key Column will be used if one exists on
     * the specified table name.
     * Developers should make sure the tableName provided actually exists and is valid before calling this function.
     * <br><b>WARNING</b> Calling this function with invalid table names may not produce expected behavior.
     * <br><b>NOTE:</b> Developers should use {@link #addRecord(String, Map, String, String)} or
     * {@link #addTable(String, LMDatabaseColumn[], String, String)} to add records or tables.
     * @param tableName Table to return last inserted row id on.
     * @param groupName Group that table name belongs to.
     * @param user User that table name belongs to. If null, then no user will be used.
     * @return Row id of the last inserted item.
     */
    public long getLastInsertedRowId(String tableName, String groupName, String user) {
        String groupTableName = getFullTableName(tableName, groupName, user);
        return getLastInsertedRowId(mDatabase, groupTableName);
    }

    /**
     * Gets the column name constructed for use in SQLExpressions rather than result keys for
     * both regular and FTS mapped columns.
     * @param tableName Table name for the column. Since this information can be stored either in the base table
     *                  or the fts data table, it must be provided.
     * @param columnName name of the column to fetch.
     * @param group Group the table is associated with.
     * @param user The User the table is associated with.
     * @return The column name fully constructed to use for expressions.
     */
    public String getFullyQualifiedColumnName(String tableName, String columnName,
                                              String group, String user) {
        Validate.notEmpty(columnName);
        validateTableName(tableName);
        validateGroupName(group);
        validateUserName(user);

        String columnFormat = "%s.%s";
        String fTSMappedColumnName = getFTSMappedColumn(tableName, group, user, columnName);
        // A mapped column resolves to its token on the FTS data table, for example
        // "LMDatabaseStorageManager_FTS.t2". Other columns resolve to the source table, for
        // example "Shop_Items.price".
        if (fTSMappedColumnName == null) {
            String groupTableName = getFullTableName(tableName, group, user);
            columnName = String.format(columnFormat, groupTableName, columnName);
        } else {
            columnName = String.format(columnFormat, FTS_DATA_TABLE_NAME, fTSMappedColumnName);
        }

        return columnName;
    }

    /**
     * Return total number of rows matching the filter (where clause) in the table.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param where Filter clause applied to the result query. Maybe null - filter operation is ignored in such case.
     * @param whereArgs Where clause arguments as String array. Maybe null if where does not have arguments.
     * @param table Name of table for which the records are returned.
     * @param group Group the table is associated with.
     * @param user The User the table is associated with.
     * @return number of rows matching 'where' clause in the table.
     */
    public int retrieveRecordCount(String where, String[] whereArgs,
                                   String table, String group, String user) {
        int count = 0;

        // A count projection never names a mapped column, so the query always runs against the
        // plain source table.
        String[] projection = {"COUNT(*)"};
        LMDatabaseResultSet results = retrieveRecords(where, whereArgs, projection, table, group, user);
        if (results == null) {
            LFLog.w(TAG_DATABASE, "Potential error occurred trying to retrieve record count!");
        } else {
            if (!results.next()) {
                LFLog.w(TAG_DATABASE, "No results returned for record count");
                results.close();
            } else {
                count = results.getInt(0);
                results.close();
            }
        }

        return count;
    }

    /**
     * Returns records from the specified table belonging to the group and user specified.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param where Filter clause applied to the result query. May be null - filter operation is ignored in such case.
     * @param whereArgs Where clause arguments as String array. May be null if where does not have arguments.
     * @param projection Projection defines columns to be added to the result set. Can not be null or empty.
     * @param table Name of table for which the records are returned.
     * @param group Group that owns the table.
     * @param user User that owns the column, if null is used no user is used.
     * @return Result set for the 'where' clause, null if an error occurred.
     */
    public LMDatabaseResultSet retrieveRecords(String where, String[] whereArgs,
                                               String[] projection, String table,
                                               String group, String user) {
        return retrieveRecords(mDatabase, where, whereArgs, projection, table, false, null,
                null, 0, 0, null, group, user);
    }

    /**
     * Returns records from the specified table belonging to the group and user specified.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param where Filter clause applied to the result query. May be null - filter operation is ignored in such case.
     * @param whereArgs Where clause arguments as String array. May be null if where does not have arguments.
     * @param projection Projection defines columns to be added to the result set. Can not be null or empty.
     * @param table Name of table for which the records are returned.
     * @param orderBy Sort the data by the column and sort direction. Must reference a column in projection. May be null.
     * @param group Group that owns the table.
     * @param user User that owns the column, if null is used no user is used.
     * @return Result set for the 'where' clause, null if an error occurred.
     */
    public LMDatabaseResultSet retrieveRecords(String where, String[] whereArgs,
                                               String[] projection, String table,
                                               LMDatabaseColumn[] orderBy,
                                               String group, String user) {
        return retrieveRecords(mDatabase, where, whereArgs, projection, table, false, null,
                null, 0, 0, orderBy, group, user);
    }

    /**
     * Returns records from the specified table using the filters to determine matching records.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param where Filter clause applied to the result query. May be null - filter operation is ignored in such case.
     * @param whereArgs Where clause arguments as String array. May be null if where does not have arguments.
     * @param projection Projection defines columns to be added to the result set. Can not be null or empty.
     * @param distinct Passed to SQL statement to determine if the result set is distinct or not.
     *                 If true sqlite will return a distinct result set.
     * @param groupBy Group the results by.
     * @param having Limit results to items meeting the specified condition.
     * @param limit Limit to apply to the query.
     * @param offset Number of records to offset query from the start.
     * @param orderBy Sort the data by the column and sort direction. Must reference a column in projection. May be null.
     * @param group Group that owns the table.
     * @param user User that owns the column, if null is used no user is used.
     * @return Result set for the 'where' clause, null if an error occurred.
     */
    public LMDatabaseResultSet retrieveRecords(String where, String[] whereArgs,
                                               String[] projection, String table, boolean distinct, String[] groupBy,
                                               String[] having, int offset, int limit,
                                               LMDatabaseColumn[] orderBy,
                                               String group, String user) {
        return retrieveRecords(mDatabase, where, whereArgs, projection, table, distinct,
                groupBy, having, offset, limit,
                orderBy, group, user);
    }

    /**
     * Returns records from the specified table using the filters to determine matching records.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param db Database to pass to underlying SQL functions. Must not be null.
     * @param where See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param whereArgs See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param projection See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param table See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param distinct See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param groupBy See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param having See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param limit See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param offset See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param orderBy See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param group See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @param user See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     * @return See {@link #retrieveRecords(String, String[], String[], String, boolean, String[], String[], int, int, LMDatabaseColumn[], String, String)}.
     */
    LMDatabaseResultSet retrieveRecords(SQLiteDatabase db, String where, String[] whereArgs,
                                        String[] projection, String table, boolean distinct, String[] groupBy,
                                        String[] having, int offset, int limit,
                                        LMDatabaseColumn[] orderBy,
                                        String group, String user) {
        validateTableName(table);
        validateResultColumns(projection);
        validateWhereClause(where, whereArgs);
        validateGroupByAndHaving(groupBy, having);
        validateLimitAndOffset(limit, offset);

        // The where, groupBy, having and orderBy strings are added to the SQL as given. Only
        // whereArgs are bound.
        StringBuilder query = new StringBuilder("SELECT");
        if (distinct) {
            query.append(" DISTINCT");
        }

        String columns;
        String tables;
        // One mapped column in the projection is enough to switch the whole query to the joined
        // form. In that form every column is qualified and aliased back to its plain name. Where
        // clauses on the joined form should use getFullyQualifiedColumnName.
        if (resultColumnsHasFTSMappings(projection, table, group, user)) {
            columns = getProjectionForFTSMappedResultColumns(projection, table, group, user);
            tables = getTablesForFTSMappedResultColumns(table, group, user);
        } else {
            columns = TextUtils.join(", ", projection);
            tables = getFullTableName(table, group, user);
        }

        query.append(String.format(" %s FROM %s", columns, tables));

        if (!TextUtils.isEmpty(where)) {
            query.append(" WHERE ").append(where);
        }

        if (!ArrayUtils.isEmpty(groupBy)) {
            query.append(" GROUP BY ").append(TextUtils.join(", ", groupBy));

            if (!ArrayUtils.isEmpty(having)) {
                query.append(" HAVING ").append(TextUtils.join(", ", having));
            }
        }
        if (!ArrayUtils.isEmpty(orderBy)) {
            ArrayList<String> sortColumns = new ArrayList<String>(orderBy.length);
            for (LMDatabaseColumn column : orderBy) {
                sortColumns.add(column.getSortString());
            }

            query.append(" ORDER BY ").append(TextUtils.join(", ", sortColumns));
        }
        // OFFSET is only written together with LIMIT. validateLimitAndOffset already rejects an
        // offset given without a limit.
        if (limit > 0) {
            query.append(" LIMIT ").append(limit);
            if (offset > 0) {
                query.append(" OFFSET ").append(offset);
            }
        }

        return executeSQLQuery(db, query.toString(), whereArgs);
    }

    /**
     * Allows searching the fts columns specified.
     * @param where Filter clause applied to the result query. Can be null - filter operation is ignored in such case.
     * @param whereArgs Where clause arguments as String array. Can be null if where does not have arguments.
     * @param search Specific column on which search should be executed. If empty, all fts columns are searched.
     * @param projection Projection defines columns to be added to the result set. Can not be null or empty.
     * @param sortColumns Sort the data by the column and sort direction. Must reference a column in projection. Can be null.
     * @param limit Limit determine how much search results to return. '-1' means no limit.
     * @param table Specifies table for which the search should be executed. Can not be null or empty.
     * @param group Specifies group for which the search should be executed. Can not be null or empty.
     * @param user User the table belongs to. Can be null if no user is used.
     * @return Result set with matching records. Every row contains values of Columns specified in projection
     * arguments.
     */
    public LMDatabaseResultSet searchRecords(String where, String[] whereArgs, String search,
                                             String[] projection, LMDatabaseColumn[] sortColumns, int limit,
                                             String table, String group, String user) {
        validateTableName(table);
        validateGroupName(group);
        validateResultColumns(projection);

        if (!TextUtils.isEmpty(search)) {
            String ftsMappedColumn = getFTSMappedColumn(table, group, user, search);
            if (ftsMappedColumn == null) {
                // A column search must name a mapped column. Otherwise the MATCH target could not
                // be resolved to an FTS token.
                throw new IllegalArgumentException("column search must be on a fts mapped column!");
            }
        }

        return baseSearchRecords(where, whereArgs, search, projection, sortColumns, limit, table, group, user);
    }

    /**
     * Searches all fts columns for a specific term. This method is a very simple search and will
     * search over all fts columns. Useful if the ranking of results does not need
     * to match a specific column order.
     * @param match Term to match on in the database. Can not be null or empty.
     * @param limit Limit determine how much search results to return. '-1' means no limit.
     * @param user User whose records should be returned along with records not owned by any user.
     *             If null or empty, records are not filtered by user.
     * @return Result set with matching records.
     */
    public LMDatabaseResultSet searchRecords(String match, int limit, String user) {
        if (TextUtils.isEmpty(match)) {
            throw new IllegalArgumentException("No matching term provided!");
        }

        String where = null;
        String[] whereArgs = {match};

        if (!TextUtils.isEmpty(user)) {
            String ftsMapUserTable = getFullTableName(FTS_USER_MAP_TABLE_NAME, DB_STORAGE_MGR_GROUP, null);
            where = String.format("%s.docid NOT IN (SELECT %s FROM %s WHERE UserName <> ?)",
                    FTS_DATA_TABLE_NAME, FTS_DOCID_COLUMN_NAME, ftsMapUserTable);
            // The user argument comes before the match term because the where placeholder appears
            // before "MATCH ?" in the generated SQL. This filter drops documents that the user map
            // assigns to any other user name.
            whereArgs = new String[]{user, match};
        }

        return baseSearchRecords(where, whereArgs, null, null, null, limit, null, null, user);
    }

    /**
     * Sets up a series of stop words that will be used in all full text search queries. Stop words are common
     * words that add no functional value to a full text search.
     * <br><b>NOTE:</b> Because search strings are automatically converted to lowercase, all stop words should be
     * lowercase.
     * @param stopWords Set of stop words to set.
     */
    public void setStopWords(Set<String> stopWords) {
        // A set with uppercase letters is rejected and the previous stop words stay in place.
        if (!isAllLowerCase(stopWords)) {
            LFLog.assertFail(TAG_DATABASE, "All stop words must be lower case!");
        } else {
            mFTSStopWords = stopWords;
        }
    }

    /**
     * Cleans up a search string and the terms into properly formatted search string.
     * @param originalString String to be cleaned by the database for use in a full text search query.
     * @param minimumLength The minimum length a search term must be to be included in the search string.
     * @param stopWords Stop words to filter out of the query. If a null object is passed then the stop
     * words set in {@link #setStopWords(Set)} will be used. If an empty set is passed in, no stop
     * words will be used.
     * @param addAsteriskToEnd If true asterisk will be added to the end of each term.
     * @return Search String properly formatted for an FTS search operation. Can be null if an error occurred.
     */
    public String prepareFTSSearchString(String originalString, int minimumLength,
                                            Set<String> stopWords, boolean addAsteriskToEnd) {
        String finalSearchString = null;
        Set<String> stopWordsToUse = null;
        if (minimumLength < 0) {
            throw new IllegalArgumentException("Minimum length must be 0 or greater!");
        }

        // null means the instance stop words. An empty set means no stop words, because
        // stopWordsToUse stays null. A set with uppercase letters fails an assertion and null is
        // returned.
        if (null == stopWords) {
            stopWordsToUse = mFTSStopWords;
        } else if (!isAllLowerCase(stopWords)) {
            LFLog.assertFail(TAG_DATABASE, "Stop words must be lower case!");
            return finalSearchString;
        } else if (stopWords.size() > 0) {
            stopWordsToUse = stopWords;
        }

        String searchString = cleanupSearchString(originalString, minimumLength, stopWordsToUse);

        // Worked example: "Red red Apple's x" with minimumLength 2 and an asterisk gives "red*
        // apples*". The duplicate "red" and the short "x" are dropped.
        String[] searchWords = searchString.split(" ");
        ArrayList<String> searchStringParts = new ArrayList<String>(5);
        for (String part : searchWords) {
            if (!TextUtils.isEmpty(part)) {
                String partWithAsterisk = String.format(addAsteriskToEnd ? "%s*" : "%s", part);
                searchStringParts.add(partWithAsterisk);
            }
        }

        finalSearchString = TextUtils.join(" ", searchStringParts);

        return finalSearchString;
    }

    /**
     * Updates the records in the specified table with the given filter.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param columnData Keys are column names in the table being updated, and values are data for that column.
     * @param table Name of the table to be updated.
     * @param where Filter applied to the query to update records. May be null. If null all records are updated.
     * @param whereArgs Where clause arguments as String array. May be null if where does not have any arguments.
     * @param group Group that owns the table.
     * @param user User that owns the table.
     * @return Returns the number of rows affected or -1 if there was a problem.
     */
    public int updateRecords(Map<String, String> columnData, String table,
                             String where, String[] whereArgs, String group, String user) {
        return updateRecords(mDatabase, columnData, table, where, whereArgs, group, user);
    }

    /**
     * Call updateRecords within the context of a transaction using this call. Do not call outside a transaction.
     * @param db Database to pass to db calls. Must not be null.
     * @param columnData See {@link #updateRecords(Map, String, String, String[], String, String)}
     * @param table See {@link #updateRecords(Map, String, String, String[], String, String)}
     * @param where See {@link #updateRecords(Map, String, String, String[], String, String)}
     * @param whereArgs See {@link #updateRecords(Map, String, String, String[], String, String)}
     * @param group See {@link #updateRecords(Map, String, String, String[], String, String)}
     * @param user See {@link #updateRecords(Map, String, String, String[], String, String)}
     * @return See {@link #updateRecords(Map, String, String, String[], String, String)}
     */
    int updateRecords(SQLiteDatabase db, Map<String, String> columnData, String table,
                             String where, String[] whereArgs, String group, String user) {
        Validate.notEmpty(columnData, "Data required to perform updateRecords!");
        validateTableName(table);
        validateWhereClause(where, whereArgs);
        validateGroupName(group);
        validateUserName(user);

        boolean success = true;
        int count = 0;

        beginExclusiveTransaction();
        // When the table has FTS mappings, the FTS data table is updated first. A failure there
        // skips the source update and leaves count at 0.
        if (isFTSMappedToTableName(table, group, user)) {
            success = updateFTSDataTable(columnData, table, where, whereArgs, group, user);
        }

        if (success) {
            ContentValues values = new ContentValues(columnData.size());

            Set<String> keys = columnData.keySet();
            for (String key : keys) {
                if (!isFTSMappedToTableAndColumnName(table, group, user, key)) {
                    String value = columnData.get(key);
                    values.put(key, value);
                }
            }

            // If every key in columnData is FTS-mapped, nothing is left for the source table. The
            // call then returns 0 even though FTS rows may have changed.
            if (values.size() > 0) {
                String groupTableName = getFullTableName(table, group, user);
                count = executeSQLUpdate(db, groupTableName, values, where, whereArgs);
            }
        }
        finishTransaction(success);

        return count;
    }

    /**
     * Removes the record(s) in the specified table with the given filter.
     * <br><b>NOTE:</b> This method takes in a table name without the group name prefix or user for the table.
     * The group name and user, if supplied, will be prefixed to the table name provided (e.g. GROUP_USER_TABLENAME).
     * @param table Name of the table to delete records from.
     * @param where Filter clause applied to the query. If null all records will be deleted.
     * @param whereArgs Where clause arguments as String array. May be null only if where does not have arguments.
     * @param group Group that owns the table.
     * @param user User that owns the table.
     * @return Returns the number of rows deleted or -1 if there was a problem.
     */
    public int removeRecords(String table, String where, String[] whereArgs, String group, String user) {
        return removeRecords(mDatabase, table, where, whereArgs, group, user);
    }

    /**
     * Call removeRecords within the context of a transaction using this call. Do not call outside a transaction.
     * @param db Database to pass to db calls. Must not be null.
     * @param tableName See {@link #removeRecords(String, String, String[], String, String)}.
     * @param whereClause See {@link #removeRecords(String, String, String[], String, String)}.
     * @param whereArgs See {@link #removeRecords(String, String, String[], String, String)}.
     * @param group See {@link #removeRecords(String, String, String[], String, String)}.
     * @param user See {@link #removeRecords(String, String, String[], String, String)}.
     * @return See {@link #removeRecords(String, String, String[], String, String)}.
     */
    int removeRecords(SQLiteDatabase db, String tableName, String whereClause, String[] whereArgs,
                           String group, String user) {
        validateTableName(tableName);
        validateWhereClause(whereClause, whereArgs);
        validateGroupName(group);
        validateUserName(user);

        String qualifiedTableName = getFullTableName(tableName, group, user);

        int count = -1;
        // The FTS rows are deleted before the source rows. The subquery that finds them reads
        // fts_docid from the source rows matching the same where clause, so deleting the source
        // rows first would lose that link.
        beginExclusiveTransaction();
        boolean success = true;
        if (isFTSMappedToTableName(tableName, group, user)) {
            success = deleteFTSRecordsWithWhereClause(tableName, group, user, whereClause, whereArgs);
        }
        if (success) {
            count = executeSQLDelete(db, qualifiedTableName, whereClause, whereArgs);
        }

        finishTransaction(success);

        return count;
    }

    /**
     * Begins an exclusive database transaction. Other connections are blocked until
     * {@link #finishTransaction(boolean)} is called.
     * <br><b>WARNING:</b> Exclusive transactions are not recommended as it could greatly affect the performance
     * of your app.
     */
    public void beginExclusiveTransaction() {
        executeBeginExclusiveTransaction(mDatabase);
    }

    /**
     * Call beginExclusiveTransaction within the transaction using this call.
     * Do not call outside a transaction.
     * @param db Database to pass underlying SQL functions. Must not be null.
     */
    void beginExclusiveTransaction(SQLiteDatabase db) {
        executeBeginExclusiveTransaction(db);
    }

    /**
     * Begins a deferred database transaction. All delete, update, insert and query operations are allowed.
     *  See {@link #commit()} or {@link #rollback()} for more information.
     * @return True if a transaction was successfully started, false if not.
     */
    public boolean beginDeferredTransaction() {
        // This is a raw SQL transaction outside Android's transaction tracking. It has to be ended
        // with commit() or rollback(), not finishTransaction.
        String sql = "BEGIN DEFERRED TRANSACTION";

        return executeSQLCommand(mDatabase, sql);
    }

    /**
     * Checks if the current thread is in a database transaction.
     *
     * @return true if the current thread is in a transaction; false otherwise.
     */
    public boolean inTransaction() {
        return executeInTransaction();
    }

    /**
     * Ends the current transaction, committing it if successful. Can only be called if a transaction has already
     * been started by {@link #beginExclusiveTransaction()}.
     * @param success determines if the transaction was successful or not (rollback if false). Use {@link #finishSavePoint(String, boolean)}
     *        when in a save point.
     */
    public void finishTransaction(boolean success) {
        executeFinishTransaction(mDatabase, success);
    }

    /**
     * Call finishTransaction within the transaction using this call.
     * Do not call outside a transaction.
     * @param db Database to pass to underlying SQL functions. Must not be null.
     * @param success See {@link #finishTransaction(boolean)}.
     */
    void finishTransaction(SQLiteDatabase db, boolean success) {
        executeFinishTransaction(db, success);
    }

    /**
     * Rolls back the current database transaction.
     * @return True if the rollback was successful, false if not.
     */
    public boolean rollback() {
        String sql = "ROLLBACK TRANSACTION";

        return executeSQLCommand(mDatabase, sql);
    }

    /**
     * Commits the current database transaction. See {@link #rollback()} for more information.
     * <br><b>WARNING:</b> If {@link #beginDeferredTransaction()} is used to begin the transaction, then it is
     * imperative that either {@link #rollback()} or this function is called to release the database.
     * @return True if the commit was successful, false otherwise.
     */
    public boolean commit() {
        String sql = "COMMIT TRANSACTION";

        return executeSQLCommand(mDatabase, sql);
    }

    /**
     * Starts a save point with the name given. More information
     * on save points can be found at http://www.sqlite.org/lang_savepoint.html.
     * @param name Name to give save point.
     */
    public void startSavePoint(String name) {
        Validate.notEmpty(name, "Must pass a valid name to startSavePoint!");
        // The name is inserted into the SQL as given, and the outcome is not reported to the
        // caller.
        String sql = String.format("SAVEPOINT %s", name);

        executeSQLCommand(mDatabase, sql);
    }

    /**
     * Releases a save point that is no longer needed. If an error occurs, chances are either the previous operations
     * were not successful or the save point does not exist (or a syntax error with the name).
     * @param savepoint Savepoint to release. Can not be null.
     * @return True if successfully released, false otherwise.
     */
    public boolean releaseSavePoint(String savepoint) {
        Validate.notEmpty(savepoint, "Release savepoint needs a savepoint name!");
        String sql = "RELEASE SAVEPOINT " + savepoint;

        return executeSQLCommand(mDatabase, sql);
    }

    /**
     * Rolls back to a save point specified. If savepoint cannot be found or there is an issue, false will be returned.
     * @param savepoint Savepoint to rollback to. Can be null. If null, full rollback will occur.
     * @return True if rolled back successfully, false otherwise.
     */
    public boolean rollbackToSavePoint(String savepoint) {
        // With no name, a plain ROLLBACK ends the whole transaction rather than returning to a
        // save point.
        String sql = "ROLLBACK";
        if (!TextUtils.isEmpty(savepoint)) {
            sql += " TO SAVEPOINT " + savepoint;
        }
        return executeSQLCommand(mDatabase, sql);
    }

    /**
     * Releases the save point if successful, otherwise rolls back to it.
     * @param savepoint Savepoint to release. Can not be null.
     * @param success True if things were successful, false otherwise.
     * @return True if save point completion was successful, false otherwise.
     */
    public boolean finishSavePoint(String savepoint, boolean success) {
        // if false, rollback
        if (success) {
            return releaseSavePoint(savepoint);
        } else {
            return rollbackToSavePoint(savepoint);
        }
    }

    /* Internal Methods */

    /**
     * Loads all the fts columns that are actively used in the database.
     */
    protected void loadFTSColumnMap() {
        String[] projection = {
                SOURCE_GROUP_COLUMN_NAME,
                SOURCE_TABLE_COLUMN_NAME,
                SOURCE_USER_COLUMN_NAME,
                SOURCE_COLUMN_COLUMN_NAME,
                SEARCH_COLUMN_NAME };
        // The mapping table is stored as "LMDatabaseStorageManager_FTSMapping". If the query
        // fails, the map keeps its current contents, which after construction means empty.
        LMDatabaseResultSet results = retrieveRecords(null, null, projection,
                FTS_MAPPING_TABLE_NAME, DB_STORAGE_MGR_GROUP, null);
        if (results == null) {
            LFLog.w(TAG_DATABASE, "Potential error occurred trying to load fts column map!");
        } else {
            while (results.next()) {
                String groupName = results.getString(SOURCE_GROUP_COLUMN_NAME);
                String tableName = results.getString(SOURCE_TABLE_COLUMN_NAME);
                String user = results.getString(SOURCE_USER_COLUMN_NAME);
                String columnName = results.getString(SOURCE_COLUMN_COLUMN_NAME);
                String ftsColumnName = results.getString(SEARCH_COLUMN_NAME);
                String mapKey = getFTSMapKey(groupName, tableName, user, columnName);
                String[] mapValue = getFTSMapping(tableName, columnName, ftsColumnName);
                mFTSColumnMap.put(mapKey, mapValue);
            }

            results.close();
        }
    }

    /* Get methods. */

    protected String getFTSMapKey(String groupName, String tableName, String user, String columnName) {
        // The map key joins group, table, user and column with underscores, and a null user
        // becomes "". For example, ("Shop", "Items", null, "name") gives "Shop_Items__name". A
        // mapping row stored with user "" therefore produces the same key as a caller passing
        // null. The no-underscore rules on group, table and user names keep these keys from
        // running into each other.
        return String.format("%s_%s_%s_%s", groupName, tableName,
                (user == null ? "" : user), columnName);
    }

    protected String[] getFTSMapping(String tableName, String columnName, String ftsColumnName) {
        String mapValue[] = {columnName, ftsColumnName, tableName};

        return mapValue;
    }

    /* Table Management methods. */

    /**
     * Checks to see that FTS Columns exist for the table specified, if not they are added.
     * @param tableName Table name of the source table.
     * @param group Group the table is in.
     * @param user User the table is owned by.
     * @return True if the Table is currently mapped to the fts data table, false otherwise.
     */
    protected boolean ensureFTSMappedToTable(String tableName, String group, String user) {
        boolean success = true;
        // The fts_docid column is added to the source table only the first time the table gets a
        // mapping, which is decided from the in-memory map. This must run before assignFTSColumns:
        // once new mappings are in the map, the table already counts as mapped and the column
        // would never be added.
        if (!isFTSMappedToTableName(tableName, group, user)) {
            LMDatabaseColumn fTSDocIdColumn = new LMDatabaseColumn(FTS_DOCID_COLUMN_NAME,
                            3, 11, true, false, null);

            String groupTableName = getFullTableName(tableName, group, user);
            String addDocumentIdSQL = String.format("ALTER TABLE %s ADD COLUMN %s",
                    groupTableName, fTSDocIdColumn.getColumnDeclarationString());
            success = executeSQLCommand(mDatabase, addDocumentIdSQL);
        }

        return success;
    }

    /**
     * Is the Table name specified currently mapped to the fts data table?
     * @param tableName Table Name to check for fts column.
     * @param group Group the table is in.
     * @param user User the table is associated with here. If null is passed in no user is used.
     * @return True if the Table is currently mapped to the fts data table, false otherwise.
     */
    protected boolean isFTSMappedToTableName(String tableName, String group, String user) {
        boolean isMapped = true;

        Set<String> keys = mFTSColumnMap.keySet();
        // This is a prefix match on the same underscore-joined form as getFTSMapKey. Because table
        // names can contain no underscore, "Shop_Items_" cannot match keys of a table named
        // "Items2". A table counts as mapped as soon as any one of its columns has an entry.
        String tablePrefix = String.format("%s_%s_%s_", group, tableName, (user == null ? "" : user));
        boolean found = false;
        for (String key : keys) {
            if (key.startsWith(tablePrefix)) {
                found = true;
                break;
            }
        }

        if (!found) {
            isMapped = false;
        }

        return isMapped;
    }

    /**
     * Checks if the table name and column names are mapped to a column in the fts data table.
     * @param tableName Table Name of the column to search for in the fts map.
     * @param group Group that owns the table.
     * @param user The User associated with table, if no user is used null is passed in.
     * @param columnName Column Name to check for fts mapping.
     * @return True if the tableName and columnName are linked to an fts data table column. False otherwise.
     */
    protected boolean isFTSMappedToTableAndColumnName(String tableName, String group, String user, String columnName) {
        String searchName = getFTSMappedColumn(tableName, group, user, columnName);

        return (searchName != null);
    }

    /**
     * Gets the fts column assigned to the table name and column name.
     * @param tableName Table Name to get mapping for.
     * @param group Group the table belongs to.
     * @param user User the table belongs to.
     * @param columnName Column name in the table to get mapping for.
     * @return Fts column name (e.g. t1) that is mapped to the column name specified in the table passed in.
     * Null is returned if no mapping is present.
     */
    protected String getFTSMappedColumn(String tableName, String group,
                                         String user, String columnName) {
        String mapKey = getFTSMapKey(group, tableName, user, columnName);
        String[] mapValue = mFTSColumnMap.get(mapKey);
        // Index 1 of the stored value is the FTS token. The value layout is [sourceColumn, token,
        // table].
        return (mapValue == null ? null : mapValue[1]);
    }

    /**
     * Functions like getProjectionForFTSMappedResultColumns except that the columns referenced are
     * returned each prefixed separately and using their original column name.
     * @param resultColumns See {@link #retrieveRecords(String, String[], String[], String, String, String)}
     * @param table See {@link #retrieveRecords(String, String[], String[], String, String, String)}
     * @param group See {@link #retrieveRecords(String, String[], String[], String, String, String)}
     * @param user See {@link #retrieveRecords(String, String[], String[], String, String, String)}
     * @return An array of columns prefixed with the base table name, data table name and string aliased back with
     * the column name.
     */
    protected String[] getFTSMappedResultColumns(String[] resultColumns,
                                                  String table, String group, String user) {
        String[] projectionArgs = new String[resultColumns.length];

        for (int i = 0; i < resultColumns.length; i++) {
            String originalColumnName = resultColumns[i];
            String ftsColumnName = getFTSMappedColumn(table, group, user, originalColumnName);
            String projectionColumnName = "%s.%s AS %s";
            if (ftsColumnName == null) {
                String groupTableName = getFullTableName(table, group, user);

                projectionColumnName = String.format(projectionColumnName, groupTableName, originalColumnName,
                        originalColumnName);
            } else {
                projectionColumnName = String.format(projectionColumnName, FTS_DATA_TABLE_NAME, ftsColumnName,
                        originalColumnName);
            }

            projectionArgs[i] = projectionColumnName;
        }

        return projectionArgs;
    }

    /**
     * Returns all the fts mapped columns available prefixed with the data table name along with
     * the column name they are being aliased to
     * (e.g. FTS_DATA_TABLE_NAME.t3 AS aliasedColumnName).
     * @return Array of all ftsmapped columns in the fts data table.
     */
    protected String[] getAllFTSMappedResultColumns() {
        Set<String> keySet = mFTSColumnMap.keySet();
        String[] fTSMappedColumns = new String[keySet.size()];

        int i = 0;
        for (String key : keySet) {
            String[] mapping = mFTSColumnMap.get(key);
            // columnName, ftsInternalName, tableName
            String fTSMappedColumn =
                    String.format("%s.%s AS \"%s.%s\"", FTS_DATA_TABLE_NAME, mapping[1], mapping[2], mapping[0]);
            fTSMappedColumns[i++] = fTSMappedColumn;
        }

        return fTSMappedColumns;
    }

    /**
     * Assigns fts columns to the table specified. Does NOT check if the columns already exist to prevent
     * recursive calls. Use {@link #ensureFTSMappedToTable(String, String, String)} before calling
     * this method.
     * @param fTSColumns Columns to mapped to fts columns.
     * @param group Group the table is in.
     * @param tableName Table Name of the columns being mapped.
     * @param user User the table and columns are being mapped to.
     * @return True if all the columns were mapped successfully, false otherwise.
     */
    protected boolean assignFTSColumns(ArrayList<String> fTSColumns, String group,
                                        String tableName, String user) {
        boolean success = true;
        ArrayList<String> tokensUsed = new ArrayList<String>();

                 for (String fTSColumnName : fTSColumns) {
                     String ftsTokenColumnName = getFreeFTSColumn(tokensUsed);
                     if (TextUtils.isEmpty(ftsTokenColumnName)) {
                         success = false;
                         break;
                     }

                     Map<String,String> columnData = new HashMap<String,String>();
                     columnData.put(SOURCE_GROUP_COLUMN_NAME, group);
                     columnData.put(SOURCE_TABLE_COLUMN_NAME, tableName);
                     // A null user is stored as "" so that loadFTSColumnMap rebuilds the same key
                     // that getFTSMapKey makes from null.
                     columnData.put(SOURCE_USER_COLUMN_NAME, (user == null ? "" : user));
                     columnData.put(SOURCE_COLUMN_COLUMN_NAME, fTSColumnName);
                     columnData.put(SEARCH_COLUMN_NAME, ftsTokenColumnName);
                     success = addRecord(FTS_MAPPING_TABLE_NAME, columnData, DB_STORAGE_MGR_GROUP, null);
                     if (!success) {
                         break;
                     } else {
                         tokensUsed.add(ftsTokenColumnName);
                     }
                 }

        if (success) {
            // The in-memory map is updated only after every mapping row has been stored. If any
            // insert fails, the map is left untouched and the enclosing transaction is ended
            // unsuccessfully by the caller.
            updateFTSColumnMapWithNewFTSTokens(fTSColumns, tokensUsed, group, tableName, user);
        }

        return success;
    }

    /**
     * Returns the fts data table column name that currently has NO mapping to another column (is free)
     * or null if no free column can be found.
     * @param tokensUsed Tokens already taken but not yet in the column map.
     * @return Token of an unmapped fts column name. Null if no free column is available.
     */
    protected String getFreeFTSColumn(ArrayList<String> tokensUsed) {
        ArrayList<Integer> tokens = new ArrayList<Integer>(MAX_FTS_MAPPINGS);
        for (int i = 0; i < MAX_FTS_MAPPINGS; i++) {
            tokens.add(0);
        }

        Set<String> keySet = mFTSColumnMap.keySet();
        for (String key : keySet) {
            String[] arrayKey = mFTSColumnMap.get(key);
            // [1] is the fts token name. All token names are prefixed with 't'.
            String tokenString = arrayKey[1];
            // Token names are "t" followed by a 1-based number, so "t7" marks slot 6 as taken.
            // Slots run from t1 to t20 (MAX_FTS_MAPPINGS). The free-column search reads only the
            // in-memory map, so the map must already hold every mapping stored in the FTSMapping
            // table.
            int tokenNumber = Integer.valueOf(tokenString.substring(1));
            tokens.set(tokenNumber - 1, 1);
        }
        for (String tokenString : tokensUsed) {
            tokens.set(Integer.valueOf(tokenString.substring(1)) - 1, 1);
        }

        String freeFTSColumnName = null;
        // The lowest free slot wins. With t1, t2 and t4 in use, "t3" is returned. When all 20
        // slots are taken, null is returned and assignFTSColumns reports failure.
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i).equals(0)) {
                freeFTSColumnName = String.format("t%d", (i + 1));
                break;
            }
        }

        return freeFTSColumnName;
    }

    /**
     * Takes the new tokens generated and adds them to the columnMap as well as existing fts mappings.
     * @param fTSColumnsAdded Columns added to be mapped (e.g. first_name).
     * @param fTSTokensUsed Tokens used by the fTSColumnsAdded (e.g. t15).
     * @param group Group for the columns added.
     * @param tablename Table name for the columns added.
     * @param user User for the columns added.
     */
    protected void updateFTSColumnMapWithNewFTSTokens(ArrayList<String> fTSColumnsAdded,
                                                       ArrayList<String> fTSTokensUsed,
                                                       String group, String tablename, String user) {
        if (fTSColumnsAdded.size() != fTSTokensUsed.size()) {
            LFLog.assertFail(TAG_DATABASE, "ftsColumns does not equal tokensUsed!");
        } else {
            for (int i=0; i<fTSColumnsAdded.size(); i++) {
                String mapKey = getFTSMapKey(group, tablename, user, fTSColumnsAdded.get(i));
                // columnName, ftsInternalName, tableName
                String[] mapValue = getFTSMapping(tablename, fTSColumnsAdded.get(i),
                        fTSTokensUsed.get(i));
                mFTSColumnMap.put(mapKey, mapValue);
            }
        }
    }

    /**
     * Removes all entries of a deleted table from the fts column map.
     * Data table based information is not removed here.
     * @param tableToDelete Table to delete from the column map.
     * @param group Group that owns the table.
     * @param user User of the table. If no user is present then null should be passed.
     */
    protected void updateFTSColumnMapWithDeletedTable(String tableToDelete, String group, String user) {
        Set<String> keys = mFTSColumnMap.keySet();
        String tableKey = String.format("%s_%s_%s_", group, tableToDelete, (null == user ? "" : user));
        ArrayList<String> tempKeys = new ArrayList<String>();

        for (String key : keys) {
            if (key.startsWith(tableKey)) {
                tempKeys.add(key);
            }
        }

        // The matching keys are removed after the scan. Removing them from the HashMap while
        // iterating its key set would throw ConcurrentModificationException.
        for (String key : tempKeys) {
            mFTSColumnMap.remove(key);
        }
    }

    /**
     * Moves the fts column map entries of a renamed table to the new table name.
     * @param oldTableName Table that is being renamed.
     * @param newTableName Table that will replace the old table.
     * @param group Group that owns the table.
     * @param user User that owns the table. If no user is present then null should be specified.
     */
    protected void updateFTSColumnMapWithRenamedTable(String oldTableName, String newTableName, String group, String user) {
        Set<String> keys = mFTSColumnMap.keySet();
        String oldTableKey = String.format("%s_%s_%s_", group, oldTableName, (null == user ? "" : user));
        ArrayList<String> tempKeys = new ArrayList<String>();

        for (String key : keys) {
            if (key.startsWith(oldTableKey)) {
                // key of value to rename (old key)
                tempKeys.add(key);
            }
        }

        for (String key : tempKeys) {
            String[] oldColValue = mFTSColumnMap.remove(key);
            String newKey = getFTSMapKey(group, newTableName, user, oldColValue[0]);
            // Construct new value (change tablename)
            String[] newColValue = getFTSMapping(newTableName, oldColValue[0], oldColValue[1]);
            mFTSColumnMap.put(newKey, newColValue);
        }
    }

    /**
     * Takes the tablename specified and updates the ftsmapped to reflect the new table name passed in.
     * @param oldTableName Name of the table being renamed.
     * @param newTableName Table name to replace the old one with.
     * @param group Group for the table.
     * @param user User for the table. Pass in null if no user is required.
     * @return True if the table was successfully updated / exists in the fts mapping table, false otherwise.
     */
    protected boolean updateFTSSourceTableName(String oldTableName, String newTableName,
                                                String group, String user) {
        Map<String,String> columnData = new HashMap<String,String>();
        columnData.put(SOURCE_TABLE_COLUMN_NAME, newTableName);

        // Without a user, the filter matches the empty user name that assignFTSColumns stores for
        // a null user, so the mapping rows of a user's table with the same name are left alone.
        String where = String.format("%s=? AND %s=? AND %s=?", SOURCE_TABLE_COLUMN_NAME,
                SOURCE_GROUP_COLUMN_NAME, SOURCE_USER_COLUMN_NAME);
        String[] whereArgs = new String[]{oldTableName,group,(TextUtils.isEmpty(user) ? "" : user)};

        boolean success = false;

        // The rename counts as a success when the mapping update runs without error, even if it
        // changes no rows. Only then is the in-memory map moved to the new table name.
        int recordsUpdated = updateRecords(columnData, FTS_MAPPING_TABLE_NAME, where, whereArgs,
                DB_STORAGE_MGR_GROUP, null);
        if (recordsUpdated >= 0) {
            updateFTSColumnMapWithRenamedTable(oldTableName, newTableName, group, user);
            success = true;
        }

        return success;
    }

    /**
     * Updates the fts data table rows under a given where clause.
     * If columnData contains no fts mapped columns nothing will be updated.
     * @param columnData Keys are column names in the table being updated, and values are data for that column.
     * @param tableName Name of the table to be updated.
     * @param whereClause Filter applied to the query to update records. May be null. If null all records are updated.
     * @param whereArgs Where clause arguments as String array. May be null if where does not have any arguments.
     * @param group Group that owns the table.
     * @param user User that owns the table.
     * @return True if success, false otherwise.
     */
    protected boolean updateFTSDataTable(Map<String, String> columnData, String tableName, String whereClause,
                                          String[] whereArgs, String group, String user) {
        ContentValues ftsContent = new ContentValues();
        Set<String> keySet = columnData.keySet();

        for (String key : keySet) {
            String ftsMappedColumn = getFTSMappedColumn(tableName, group, user, key);
            if (null == ftsMappedColumn) {
                continue;
            }

            ftsContent.put(ftsMappedColumn, columnData.get(key));
        }

        boolean isSuccess = true;

        if (ftsContent.size() > 0) {
            String fullTableName = getFullTableName(tableName, group, user);
            String updateWhereClause;
            if (TextUtils.isEmpty(whereClause)) {
                // The source table's where clause is moved into a subquery on fts_docid, so only
                // FTS rows linked to matching source rows change. whereArgs can be reused
                // unchanged because the placeholders keep their order. If no FTS row is updated,
                // the call counts as a failure.
                updateWhereClause = String.format("%s IN (SELECT %s FROM %s)", DOCID, FTS_DOCID_COLUMN_NAME, fullTableName);
            } else {
                updateWhereClause = String.format("%s IN (SELECT %s FROM %s WHERE %s)", DOCID, FTS_DOCID_COLUMN_NAME,
                        fullTableName, whereClause);
            }
            int rowsUpdated = executeSQLUpdate(mDatabase, FTS_DATA_TABLE_NAME, ftsContent, updateWhereClause, whereArgs);
            // Zero updated FTS rows is reported as false, and updateRecords then skips the source
            // table update.
            isSuccess = rowsUpdated > 0;
        }

        return isSuccess;
    }

    /**
     * Deletes the fts records and mappings associated with the table specified. This does NOT start a
     * transaction of its own.
     * @param tableName Table Name to delete all records from.
     * @param group Group the table belongs to.
     * @param user User the table belongs to.
     * @return True if the records were successfully deleted or the user was successfully disassociated with the records,
     * false otherwise.
     */
    protected boolean deleteFTSDataAndMappingsForTable(String tableName, String group, String user) {
        // The steps run in order and stop at the first failure: FTS rows, then user-map rows, then
        // mapping rows, then the in-memory map. The map is cleared only after the stored mappings
        // are gone.
        boolean success = deleteFTSRecordsWithWhereClause(tableName, group, user, null, null);
        if (success) {
            success = deleteFTSRowsForUser(tableName, group, user);
        }

        if (success) {
            success = deleteFTSMappingsForTable(tableName, group, user);
        }

        if (success) {
            updateFTSColumnMapWithDeletedTable(tableName, group, user);
        }

        return success;
    }

    /**
     * Deletes the fts data table row(s) linked to the source table rows matching the where clause.
     * @param tableName Table to delete records from.
     * @param group Group that owns the table.
     * @param userName Name of the user that owns the table, if owner has no name then an empty string should be passed.
     * @param whereClause Filter on the source table. If empty, all linked rows are deleted.
     * @param whereClauseArgs Arguments for the where clause.
     * @return True if success, false otherwise.
     */
    protected boolean deleteFTSRecordsWithWhereClause(String tableName, String group, String userName,
                                                       String whereClause, String[] whereClauseArgs) {
        String groupTableName = getFullTableName(tableName, group, userName);

        String whereString;
        if (TextUtils.isEmpty(whereClause)) {
            whereString = String.format("%s IN (SELECT %s FROM %s)", DOCID, FTS_DOCID_COLUMN_NAME, groupTableName);
        } else {
            whereString = String.format("%s IN (SELECT %s FROM %s WHERE %s)", DOCID, FTS_DOCID_COLUMN_NAME,
                    groupTableName, whereClause);
        }

        int success = executeSQLDelete(mDatabase, FTS_DATA_TABLE_NAME, whereString, whereClauseArgs);
        boolean validUpdateCount = false;

        if (success >= 0) {

            // Without a user, any non-negative count counts as success, including zero. With a
            // user, the user-map delete must also succeed, though it may remove no rows.
            if (TextUtils.isEmpty(userName)) {
                validUpdateCount = true;
            } else {
                String fTSMapUserTableName =
                        getFullTableName(FTS_USER_MAP_TABLE_NAME, DB_STORAGE_MGR_GROUP, null);

                if (TextUtils.isEmpty(whereClause)) {
                    whereClause = "";
                } else {
                    whereClause = " WHERE " + whereClause;
                }

                whereString = String.format("%s IN (SELECT %s FROM %s%s)", FTS_DOCID_COLUMN_NAME, FTS_DOCID_COLUMN_NAME,
                        groupTableName, whereClause);

                success = executeSQLDelete(mDatabase, fTSMapUserTableName, whereString, whereClauseArgs);
                validUpdateCount = (success >= 0);
            }
        } else {
            validUpdateCount = false;
        }

        return validUpdateCount;
    }

    /**
     * Deletes all the mappings associated with the specified table, group, and user.
     * @param tableName The table to delete all mappings for.
     * @param groupName The group name associated with the table.
     * @param userName The user name, if no name is required, an empty string can be used.
     * @return True if successful, false otherwise.
     */
    protected boolean deleteFTSMappingsForTable(String tableName, String groupName, String userName) {
        String whereString = String.format("%s=? AND %s=? AND %s=?", SOURCE_GROUP_COLUMN_NAME,
                SOURCE_TABLE_COLUMN_NAME, SOURCE_USER_COLUMN_NAME);
        // A null user is stored as "", so a user's table with the same name keeps its mappings.
        String[] whereArgs = new String[]{groupName, tableName, (TextUtils.isEmpty(userName) ? "" : userName)};

        int success = removeRecords(FTS_MAPPING_TABLE_NAME, whereString, whereArgs,
                DB_STORAGE_MGR_GROUP, null);

        // This returns true only if at least one mapping row was removed. A table with no stored
        // mappings therefore makes this step fail.
        return success > 0;
    }

    /**
     * Deletes the user map row(s) for the table.
     * @param tableName Table to delete records from.
     * @param group Group that owns the table.
     * @param userName Name of the user that owns the table, if owner has no name then an empty string should be passed.
     * @return True if success, false otherwise.
     */
    private boolean deleteFTSRowsForUser(String tableName, String group, String userName) {
        String groupTableName = getFullTableName(tableName, group, userName);
        String sql = String.format("DELETE FROM %s WHERE %s IN (SELECT %s FROM %s)",
                getFullTableName(FTS_USER_MAP_TABLE_NAME, DB_STORAGE_MGR_GROUP, null), FTS_DOCID_COLUMN_NAME,
                FTS_DOCID_COLUMN_NAME, groupTableName);

        return executeSQLCommand(mDatabase, sql);
    }

    /**
     * Adds the record for the fts mapped columns on the fts data table.
     * @param db Database to perform db commands with. Must not be null.
     * @param tableName Name of the source table that contains the row being mapped to.
     * @param columns Columns being mapped to the fts data table.
     * @param groupName Group that owns the source table.
     * @param userName User that assigned the fts mapping to the source table.
     * @return Row id of the newly inserted fts row if successful, 0 otherwise.
     */
    protected long addRecordToFTSTables(SQLiteDatabase db, String tableName, Map<String,String> columns,
                                         String groupName, String userName) {
        ArrayList<String> fTSColumns = new ArrayList<String>();
        ArrayList<String> fTSValues = new ArrayList<String>();
        ArrayList<String> fTSPlaceholders = new ArrayList<String>();

        Set<String> keys = columns.keySet();
        boolean success;
        for (String key : keys) {
            String fTSMapColumn = getFTSMappedColumn(tableName, groupName, userName, key);
            if (TextUtils.isEmpty(fTSMapColumn)) {
                continue;
            } else {
                fTSColumns.add(fTSMapColumn);
                String ftsRecordValue = columns.get(key);
                // Values are bound, not inlined into the SQL
                fTSValues.add(ftsRecordValue);
                fTSPlaceholders.add("?");
            }
        }

        String fTSDataInsertSQL;
        if (fTSColumns.size() > 0) {
            String fTSColumnString = TextUtils.join(", ", fTSColumns);
            String fTSValueString = TextUtils.join(", ", fTSPlaceholders);
            fTSDataInsertSQL = String.format("INSERT INTO %s (%s) VALUES (%s)",
                    FTS_DATA_TABLE_NAME, fTSColumnString, fTSValueString);
        } else {
            // With no mapped values, an empty FTS row is still inserted so that the source row
            // gets a docid to link to.
            fTSDataInsertSQL = String.format("INSERT INTO %s DEFAULT VALUES", FTS_DATA_TABLE_NAME);
        }

        long rowId = 0;
        // FTS values are passed as bound arguments rather than formatted into the SQL text.
        success = executeSQLCommand(db, fTSDataInsertSQL, fTSValues.toArray());

        if (success) {
            // The new docid is taken as the highest ROWID in the FTS data table, not from SQLite's
            // last-insert value.
            rowId = getLastInsertedRowId(mDatabase, FTS_DATA_TABLE_NAME);
        }

        // Only rows added with a non-empty user get a user-map entry. The searchRecords(match,
        // limit, user) filter relies on that table.
        if (rowId > 0 && !TextUtils.isEmpty(userName)) {
            String fTSUserMapTableName = getFullTableName(FTS_USER_MAP_TABLE_NAME, DB_STORAGE_MGR_GROUP, null);
            String insertSql = String.format("INSERT INTO %s (%s, %s) VALUES (%s, ?)",
                    fTSUserMapTableName, FTS_DOCID_COLUMN_NAME, FTS_USER_NAME_COLUMN_NAME, String.valueOf(rowId));

            success = executeSQLCommand(mDatabase, insertSql, new Object[]{userName});
            if (!success) {
                // If the user-map insert fails, 0 is returned so that addRecord treats the whole
                // add as failed.
                rowId = 0;
            }
        }

        return rowId;
    }

    /**
     * Checks to see if the resultColumns reference any fts mapped fields in the base table.
     * @param resultColumns Columns being referenced in the table.
     * @param tableName Table name of the base table.
     * @param group Group the base table currently exists in.
     * @param user the User the base table belongs to.
     * @return True is yes to fts mapped columns, false otherwise.
     */
    protected boolean resultColumnsHasFTSMappings(String[] resultColumns, String tableName,
                                                   String group, String user) {
        boolean hasFTSMappings = false;
        for (String columnName : resultColumns) {
            if (isFTSMappedToTableAndColumnName(tableName, group, user, columnName)) {
                hasFTSMappings = true;
                break;
            }
        }

        return hasFTSMappings;
    }

    /**
     * Returns table name, prefixed with group and user that has an inner join on the data table.
     * @param tableName Table name for the table being joined.
     * @param groupName Group that owns the table.
     * @param userName User that owns the table.
     * @return String of the combined table names.
     */
    protected String getTablesForFTSMappedResultColumns(String tableName, String groupName, String userName) {
        String groupTableName = getFullTableName(tableName, groupName, userName);

        // Example: "Shop_Items JOIN LMDatabaseStorageManager_FTS ON Shop_Items.fts_docid =
        // LMDatabaseStorageManager_FTS.docid". This is an inner join, so source rows without a
        // matching FTS row are left out.
        return String.format("%s JOIN %s ON %s.%s = %s.%s",
                groupTableName, FTS_DATA_TABLE_NAME,
                groupTableName, FTS_DOCID_COLUMN_NAME,
                FTS_DATA_TABLE_NAME, DOCID);
    }

    /**
     * Builds a projection string to be used in a query so that columns are properly aliased and prefixed
     * with the fts table name.
     * @param resultColumns Result columns to extract / generate projection for.
     * @param tableName Table name that owns the result columns.
     * @param group Group that the table is housed under.
     * @param user User that the table was setup for. If no user, null is used.
     * @return Projection String suitable for an SQL string. Important to note that all columns are aliased along
     * with being prefixed.
     */
    protected String getProjectionForFTSMappedResultColumns(String[] resultColumns,
                                                             String tableName, String group, String user) {
        ArrayList<String> projection = new ArrayList<String>(resultColumns.length);
        for (String columnName : resultColumns) {
            String fTSColumn = getFTSMappedColumn(tableName, group, user, columnName);
            if (null == fTSColumn) {
                String groupTableName = getFullTableName(tableName, group, user);
                // Each column is aliased back to its own name, so result keys stay the same
                // whichever table holds the value. Example: "Shop_Items.price AS price,
                // LMDatabaseStorageManager_FTS.t2 AS name".
                columnName = String.format("%s.%s AS %s", groupTableName, columnName, columnName);
            } else {
                columnName = String.format("%s.%s AS %s", FTS_DATA_TABLE_NAME, fTSColumn, columnName);
            }

            projection.add(columnName);
        }

        return TextUtils.join(", ", projection);
    }

    /**
     * Searches rows in the database. Works as searchRecords() but columnSearch to limit search only to specific
     * column can be null.
     */
    private LMDatabaseResultSet baseSearchRecords(String where, String[] whereArgs, String columnSearch,
                                             String[] projection, LMDatabaseColumn[] sortColumns, int limit,
                                             String table, String group, String user) {
        String[] projectionColumns;
        String tables;
        String searchColumn;
        // Without a table or group, the search covers the whole FTS data table. The table name is
        // used as the MATCH target, so every FTS column is searched and all mapped columns are
        // projected.
        if (TextUtils.isEmpty(table) || TextUtils.isEmpty(group)) {
            projectionColumns = getAllFTSMappedResultColumns();
            tables = FTS_DATA_TABLE_NAME;
            searchColumn = FTS_DATA_TABLE_NAME;
        } else {
            projectionColumns = getFTSMappedResultColumns(projection, table, group, user);
            tables = getTablesForFTSMappedResultColumns(table, group, user);
            if (TextUtils.isEmpty(columnSearch)) {
                searchColumn = FTS_DATA_TABLE_NAME;
            } else {
                String mappedColumn = getFTSMappedColumn(table, group, user, columnSearch);
                // A single-column search matches against the mapped token column, for example
                // "LMDatabaseStorageManager_FTS.t2". The caller has already checked that the
                // column is mapped.
                searchColumn = String.format("%s.%s", FTS_DATA_TABLE_NAME, mappedColumn);
            }
        }

        String projectionClause = TextUtils.join(", ", projectionColumns);

        StringBuilder sqlSearch = new StringBuilder();
        sqlSearch.append(String.format("SELECT %s FROM %s", projectionClause, tables));
        sqlSearch.append(String.format(" WHERE"));
        if (!TextUtils.isEmpty(where)) {
            // A caller where clause is joined to the MATCH condition with AND, so it must not end
            // in a dangling operator.
            sqlSearch.append(String.format(" %s AND", where));
        }

        sqlSearch.append(String.format(" %s MATCH ?", searchColumn));

        // Setup sort if provided.
        if (!ArrayUtils.isEmpty(sortColumns)) {
            ArrayList<String> sortColumnString = new ArrayList<String>(sortColumns.length);
            for (LMDatabaseColumn column : sortColumns) {
                sortColumnString.add(column.getSortString());
            }
            sqlSearch.append(" ORDER BY ").append(TextUtils.join(", ", sortColumnString));
        }

        if (limit > 0) {
            sqlSearch.append(String.format(" LIMIT %s", String.valueOf(limit)));
        }

        return executeSQLQuery(mDatabase, sqlSearch.toString(), whereArgs);
    }

    /**
     * Prepares a search string for the search routines including removing non-alphanumeric
     * characters (with the exception of dashes and underscores), removing duplicate and stop words,
     * and dropping words shorter than the minimum length.
     * @param originalString Original search string to cleanup.
     * @param minimumLength The minimum length for a term in the original string.
     * @param stopWords Set of stop words to filter from the query. May be null or empty.
     * @return Result string after applying a set of filters for easy fts use.
     */
    protected String cleanupSearchString(String originalString, int minimumLength,
                                          Set<String> stopWords) {
        ArrayList<String> foundWords = new ArrayList<String>();

        String validSearchCharacters = "[\\w-]+";
        Pattern pattern = Pattern.compile(validSearchCharacters);
        // The string is lowercased before splitting, which is why stop words must be lowercase.
        // The length test uses the raw term before punctuation is stripped. For example, "x!" of
        // length 2 passes a minimum of 2 and then becomes "x".
        String[] terms = originalString.toLowerCase().split(" ");
        for (String term : terms) {
            if (term.length() >= minimumLength) {
                StringBuilder builder = new StringBuilder(term.length());

                Matcher matcher = pattern.matcher(term);
                while (matcher.find()) {
                    String nextPart = matcher.group();
                    builder.append(nextPart);
                }

                term = builder.toString();
                // Duplicates are checked after stripping, so "apple's" and "apples" both reduce to
                // "apples" and are kept once. A term made only of punctuation becomes "" and is
                // dropped later by prepareFTSSearchString.
                if (foundWords.contains(term)) {
                    // Do nothing
                } else if ((null == stopWords) || (stopWords.size() <= 0) ||
                        (!stopWords.contains(term))) {
                    foundWords.add(builder.toString());
                }
            }
        }

        return TextUtils.join(" ", foundWords);
    }

    /**
     * Returns table name with group name and user if provided included in it.
     * @param tableName The table name that is being prefixed with the group and user.
     * @param groupName Group the table belongs to.
     * @param userName User the table belongs to, if empty or null no user will be used.
     * @return Full table name with group and user included.
     */
    protected String getFullTableName(String tableName, String groupName, String userName) {
        String fullTableName;
        // An empty user is treated the same as null. For example, ("Items", "Shop", null) gives
        // "Shop_Items" and ("Items", "Shop", "bob") gives "Shop_Items_bob".
        if (TextUtils.isEmpty(userName)) {
            // Do not use userName portion.
            fullTableName = String.format("%s_%s", groupName, tableName);
        } else {
            fullTableName = String.format("%s_%s_%s", groupName, tableName, userName);
        }

        return fullTableName;
    }

    /**
     * Returns index name with group name and user if provided included in it.
     * @param indexName Index name being prefixed with group name and user.
     * @param groupName Group the index belongs to.
     * @param userName User the index belongs to, if empty no user will be used.
     * @return Full index name with group and user included.
     */
    protected String getFullIndexName(String indexName, String groupName, String userName) {
        String fullIndexName;
        if (TextUtils.isEmpty(userName)) {
            // Do not use userName portion.
            fullIndexName = String.format("%s_%s_idx", groupName, indexName);
        } else {
            fullIndexName = String.format("%s_%s_%s_idx", groupName, indexName, userName);
        }

        return fullIndexName;
    }

    /**
     * Executes a single SQL command.
     * @param SQLCommand String SQL Command to execute. MUST not be null.
     * @return True if the SQLCommand executed successfully, false otherwise.
     */
    protected boolean executeSQLCommand(SQLiteDatabase db, String SQLCommand) {
        boolean success;
        try {
            db.execSQL(SQLCommand);
            success = true;
        } catch (SQLiteException e) {
            LFLog.e(TAG_DATABASE, "Exception occurred while trying to execute sql command.", e);
            success = false;
        }

        return success;
    }

    /**
     * Executes a single SQL command with bound arguments.
     * @param SQLCommand String SQL Command to execute. MUST not be null.
     * @param bindArgs Values for the placeholders ("?") in the command. MUST not be null.
     * @return True if the SQLCommand executed successfully, false otherwise.
     */
    private boolean executeSQLCommand(SQLiteDatabase db, String SQLCommand, Object[] bindArgs) {
        boolean success;
        try {
            db.execSQL(SQLCommand, bindArgs);
            success = true;
        } catch (SQLiteException e) {
            LFLog.e(TAG_DATABASE, "Exception occurred while trying to execute sql command.", e);
            success = false;
        }

        return success;
    }

    /**
     * Queries the database and returns a cursor with the results.
     * @param db SQLite Database to execute query against. Must not be null.
     * @param query Query to execute. MUST not be null.
     * @param queryArgs Query arguments if needed.
     * @return Result set returned from operation. Null is returned on error.
     */
    protected LMDatabaseResultSet executeSQLQuery(SQLiteDatabase db, String query, String[] queryArgs) {
        LMDatabaseResultSet resultSet;

        try {
            Cursor cursor = db.rawQuery(query, queryArgs);
            resultSet = new LMDatabaseResultSet(cursor);
        } catch (SQLiteException e) {
            LFLog.e(TAG_DATABASE, "Exception occurred while trying to execute sql query.", e);
            resultSet = null;
        }



        return resultSet;
    }

    /**
     * Inserts a row into the database.
     * @param db SQLiteDatabase to perform insert with. Must not be null.
     * @param tableName Name of the table to insert to.
     * @param nullColumnHack In some cases a value for a this column must be provided when performing an insert
     * (If specifying the default data is acceptable this column can be null).
     * @param values Column related data to add to the database.
     * @return True if the insert execute successfully, false if not or an exception was thrown.
     */
    protected boolean executeSQLInsert(SQLiteDatabase db, String tableName, String nullColumnHack, ContentValues values) {
        boolean success = false;
        try {
            // insertOrThrow reports errors by throwing, so a -1 row id is not expected here.
            // Failures are caught and reported as false.
            long rowId = db.insertOrThrow(tableName, nullColumnHack, values);
            if (rowId > -1) {
                success = true;
            }
        } catch (SQLException e) {
            LFLog.e(TAG_DATABASE, "Exception occurred while trying to execute sql insert.", e);
        }

        return success;
    }

    /**
     * Updates a row in the database.
     * @param db Database to perform the update on - must not be null.
     * @param tableName Name of the table to update.
     * @param values Values to update, column is the key and value to set object.
     * @param whereClause Optional argument. Used to filter rows to update.
     * @param whereClauseArgs Optional argument. Values to use for wildcards ("?") in whereClause.
     * @return Number of rows updated or -1 if an error occurred.
     */
    protected int executeSQLUpdate(SQLiteDatabase db, String tableName, ContentValues values,
                                    String whereClause, String[] whereClauseArgs) {
        int rowsUpdated = -1;

        try {
            rowsUpdated = db.update(tableName, values, whereClause, whereClauseArgs);
        } catch (SQLException e) {
            LFLog.e(TAG_DATABASE, "Exception occurred while trying to execute sql update.", e);
        }

        return rowsUpdated;
    }

    /**
     * Deletes a row in the database.
     * @param db Database to perform the delete on. Must not be null.
     * @param tableName Name of the table to delete from.
     * @param whereClause Optional argument, used to filter rows to delete. If empty, all rows in the table are deleted.
     * @param whereClauseArgs Optional argument. Values to use for wildcards ("?") in whereClause.
     * @return Number of rows deleted or -1 if an error occurred.
     */
    protected int executeSQLDelete(SQLiteDatabase db, String tableName, String whereClause, String[] whereClauseArgs) {
        int rowsDeleted = -1;
        String where = whereClause;
        // With an empty filter, "1" is passed so that a full-table delete still reports how many
        // rows it removed. Passing null would not give that count.
        if (TextUtils.isEmpty(whereClause)) {
            where = "1";
        }

        try {
            rowsDeleted = db.delete(tableName, where, whereClauseArgs);
        } catch (SQLException e) {
            LFLog.e(TAG_DATABASE, "Exception occurred while trying to execute sql delete.", e);
        }

        return rowsDeleted;
    }

    /**
     * Returns the rowId of the last inserted row for a table.
     *
     * Developers should make sure the table name provided actually exists and is valid before calling this function.
     * <br><b>WARNING</b> Calling this function with invalid table names may not produce expected behavior.
     *
     * @param db Database to perform function on.
     * @param tableName Table Name to get last insert row id from.
     * @return Row id of the last inserted item.
     */
    protected long getLastInsertedRowId(SQLiteDatabase db, String tableName) {
        // This returns the highest ROWID in the table, which is the last insert only while rows
        // are appended with growing ids. An empty table gives 0.
        String query = String.format("SELECT ROWID from %s order by ROWID DESC limit 1", tableName);

        long insertId = 0;
        Cursor c = db.rawQuery(query, null);
        if (c != null) {
            if (c.moveToFirst()) {
                insertId = c.getLong(0);
            }

            c.close();
        }

        return insertId;
    }

    /**
     * Begins an exclusive transaction on the database provided.
     * @param db DB to start a transaction on. Must not be null.
     */
    protected void executeBeginExclusiveTransaction(SQLiteDatabase db) {
        // Android's beginTransaction opens an exclusive transaction and can be nested. An
        // enclosing transaction commits only if every nested one was marked successful.
        db.beginTransaction();
    }

    /**
     * Checks to see if the database being used is currently in a transaction.
     * @return True if in a transaction, false otherwise.
     */
    protected boolean executeInTransaction() {
        return mDatabase.inTransaction();
    }

    /**
     * Ends an exclusive transaction on the database provided.
     * @param db DB to finish the transaction on. Must not be null.
     * @param transactionSuccessful True if a commit should occur, false if a rollback.
     */
    protected void executeFinishTransaction(SQLiteDatabase db, boolean transactionSuccessful) {
        // endTransaction always runs. Without setTransactionSuccessful it rolls the transaction
        // back. Every executeBeginExclusiveTransaction must be paired with exactly one call here.
        if (transactionSuccessful) {
            db.setTransactionSuccessful();
        }

        db.endTransaction();
    }

    /**
     * Validates that table name conforms to our standards.
     * @param tableName Table Name to validate. Must not be empty or null.
     */
    protected void validateTableName(String tableName) {
        Validate.notEmpty(tableName);
        // Underscores separate the group, table and user parts of full table names, index names
        // and FTS map keys, so one inside a part would make those names ambiguous. A space is
        // rejected because the name goes into SQL text without quoting.
        if (tableName.indexOf('_') != -1) {
            throw new IllegalArgumentException("Table Names can not have an underscore in them!");
        }
        if (tableName.indexOf(' ') != -1) {
            throw new IllegalArgumentException("Table Names can not have a space in them!");
        }
    }

    /**
     * Validates that group name conforms to our standards.
     * @param groupName Group name to validate. Must not be empty or null.
     */
    protected void validateGroupName(String groupName) {
        Validate.notEmpty(groupName);
        if (groupName.indexOf('_') != -1) {
            throw new IllegalArgumentException("Group Names can not have an underscore in them!");
        }
    }

    /**
     * Validates that user name conforms to our standards.
     * @param userName User name to validate. May be empty or null.
     */
    protected void validateUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            if (userName.indexOf('_') != -1) {
                throw new IllegalArgumentException("User names can not have an underscore in them!");
            }
        }
    }

    /**
     * Validates the columns for an add table operation.
     * @param columns Columns to validate.
     */
    private void validateAddTableColumns(LMDatabaseColumn[] columns) {
        Validate.notEmpty(columns);

        int primaryKeyColumnCount = 0;
        boolean isAutoIncrement = false;

        for (LMDatabaseColumn column : columns) {
            if (column == null) {
                throw new IllegalStateException("Null column found in addTable column set!");
            }

            // Two primary keys are rejected whichever comes first. The check runs after each
            // column, and an AUTOINCREMENT key seen at any point sets the flag.
            if (column.hasPrimaryKey()) {
                primaryKeyColumnCount++;

                // 14 and 15 are the AUTOINCREMENT primary key types, 3 is the integer column type
                if (column.getPrimaryKeyType() == 14 ||
                        column.getPrimaryKeyType() == 15) {
                    isAutoIncrement = true;
                    if (column.getColumnType() != 3) {
                        throw new IllegalStateException("AUTOINCREMENT Primary Keys must be on Integer type!");
                    }
                }
            }

            if (isAutoIncrement && primaryKeyColumnCount > 1) {
                throw new IllegalStateException("Only one Primary Key column allowed with AUTOINCREMENT!");
            }
        }
    }

    /**
     * Validates the resultColumns information.
     * @param resultColumns Columns array to validate.
     */
    private void validateResultColumns(String[] resultColumns) {
        Validate.notEmpty(resultColumns, "Can not have an empty projection!");
        for (String columnName : resultColumns) {
            if (columnName == null) {
                throw new IllegalArgumentException("Can not have a null column name!");
            } else if (columnName.indexOf(' ') != -1) {
                throw new IllegalArgumentException("Can not have a space in a column name!");
            }
        }
    }

    /**
     * Validates a where clause and set of whereArgs
     * @param whereClause Where clause to validate.
     * @param whereArgs WhereArgs to be used in the where clause.
     */
    private void validateWhereClause(String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(whereClause)) {
            if (!ArrayUtils.isEmpty(whereArgs)) {
                throw new IllegalStateException("whereArgs provides arguments while whereClause is empty!");
            }
        } else {
            // Every "?" in the clause is counted, including one inside a quoted literal, and the
            // count must equal whereArgs.length exactly. For example, "a = ? AND b = ?" needs two
            // arguments.
            int numberOfArgumentPlaceholders = StringUtils.countMatches(whereClause, "?");
            if (numberOfArgumentPlaceholders == 0) {
                if (!ArrayUtils.isEmpty(whereArgs)) {
                    throw new IllegalStateException("whereArgs provides arguments while whereClause has no placeholders!");
                }
            } else if (ArrayUtils.isEmpty(whereArgs)) {
                throw new IllegalStateException("whereClause has argument place holders, but whereArgs is empty!");
            } else if (numberOfArgumentPlaceholders != whereArgs.length) {
                throw new IllegalStateException("Number of argument place holders does not match number of arguments in" +
                        "whereArgs");
            }
        }
    }

    /**
     * Validates that group by and having clauses have valid data
     * @param groupBy Group by clause to validate.
     * @param having Having clause to validate.
     */
    private void validateGroupByAndHaving(String[] groupBy, String[] having) {
        // HAVING is only written inside the GROUP BY branch of retrieveRecords, so having without
        // groupBy is rejected here.
        if (!ArrayUtils.isEmpty(having) && ArrayUtils.isEmpty(groupBy)) {
            throw new IllegalStateException("Can not have having arguments set if group by is not set!");
        }
    }

    /**
     * Validates that the limit and offset have a valid relationship
     * @param limit limit to validate
     * @param offset offset to validate
     */
    private void validateLimitAndOffset(int limit, int offset) {
        if (offset > 0 && limit <= 0) {
            throw new IllegalStateException("Offset can not be used without also setting a limit!");
        }
    }

    /**
     * Checks if a given set of stop words is all lower case.
     * @param stopWords Set of stop words to check if they are all lower case.
     * @return True if all lower case, false otherwise.
     */
    private boolean isAllLowerCase(Collection<String> stopWords) {
        boolean isLowerCase = true;
        for (String word : stopWords) {
            if (!LFStringUtils.isAllLettersLowerCase(word)) {
                isLowerCase = false;
                break;
            }
        }
        return isLowerCase;
    }

    /**
     * Allows database open helper to be overridden.
     * @param openHelper New open helper to use in this storage manager.
     */
    void setDatabaseOpenHelper(LMDatabaseOpenHelper openHelper) {
        // Must be set before open(), because open() takes the database from this helper.
        mDatabaseOpenHelper = openHelper;
    }
}
