package com.obletix.mobile.manager.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Open helper class to manage database creation and version management.
 */
public class LMDatabaseOpenHelper extends SQLiteOpenHelper {

    private LMDatabaseStorageManager mDatabaseStorageManager;

    /**
     * Constructor.
     *
     * @param databaseStorageManager The creating database manager.
     * @param context                The Android Context the app is being created under.
     * @param databaseName           The name of the database.
     */
    public LMDatabaseOpenHelper(LMDatabaseStorageManager databaseStorageManager, Context context,
                                String databaseName) {
        // The schema version is fixed at 1, and null selects the default cursor factory. Raising
        // this number would send existing databases to onUpgrade, which always throws.
        super(context, databaseName, null, 1);
        this.mDatabaseStorageManager = databaseStorageManager;
    }

    /**
     * Callback code that is invoked when a database is first created.
     *
     * @param db The database to act on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All creation steps run inside one exclusive transaction, and the combined success flag
        // decides its outcome. After the first failure the remaining steps are skipped.
        mDatabaseStorageManager.beginExclusiveTransaction(db);
        boolean success = this.createGroupsTable(db);
        if (success) {
            success = this.createFTSMappingTable(db);
        }
        if (success) {
            success = this.createFTSDataTable(db);
        }
        if(success) {
            // The groups row is inserted only after the groups table exists, so this step must
            // stay after createGroupsTable.
            success = this.populateGroupsTable(db);
        }
        if(success) {
            success = this.createFTSUserMapTable(db);
        }
        mDatabaseStorageManager.finishTransaction(db, success);
    }

    /**
     * Callback invoked when the db version needs to be modified.
     *
     * @param db         The database to operate against.
     * @param oldVersion The old version number.
     * @param newVersion The new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change fails here, so schema changes cannot be applied to an existing
        // database through this helper.
        throw new UnsupportedOperationException("App Data db upgrades are not supported!");
    }

    /**
     * Create the groups table that contains a record for each open group in the database and its version.
     *
     * @param db    The database to act on.
     * @return  True if it was successful.
     */
    private boolean createGroupsTable(SQLiteDatabase db) {
        LMDatabaseColumn nameColumn = new LMDatabaseColumn("name", LMDatabaseColumn.COLUMN_TYPE_TEXT, LMDatabaseColumn.PRIMARY_KEY_TYPE_ASCENDING);
        LMDatabaseColumn versionColumn = new LMDatabaseColumn("version", LMDatabaseColumn.COLUMN_TYPE_INTEGER);

        LMDatabaseColumn groupTableColumns[] = {nameColumn, versionColumn};

        // The group name "LMDatabaseStorageManager" matches the name inserted by
        // populateGroupsTable.
        return mDatabaseStorageManager.addTable(db, "groups", groupTableColumns,
                "LMDatabaseStorageManager", null);
    }

    /**
     * Create the table that maps FTS table column indexes to data table columns.
     *
     * @param db    The database to use.
     * @return  True for successful creation.
     */
    private boolean createFTSMappingTable(SQLiteDatabase db) {
        // The four Source columns are all marked as ascending primary key columns, and
        // SearchColumnName is not a key column.
        LMDatabaseColumn sourceGroupName = new LMDatabaseColumn("SourceGroupName", LMDatabaseColumn.COLUMN_TYPE_TEXT, LMDatabaseColumn.PRIMARY_KEY_TYPE_ASCENDING);
        LMDatabaseColumn sourceTableName = new LMDatabaseColumn("SourceTableName", LMDatabaseColumn.COLUMN_TYPE_TEXT, LMDatabaseColumn.PRIMARY_KEY_TYPE_ASCENDING);
        LMDatabaseColumn sourceUserName = new LMDatabaseColumn("SourceUserName", LMDatabaseColumn.COLUMN_TYPE_TEXT, LMDatabaseColumn.PRIMARY_KEY_TYPE_ASCENDING);
        LMDatabaseColumn sourceColumnName = new LMDatabaseColumn("SourceColumnName", LMDatabaseColumn.COLUMN_TYPE_TEXT, LMDatabaseColumn.PRIMARY_KEY_TYPE_ASCENDING);
        LMDatabaseColumn searchColumnName = new LMDatabaseColumn("SearchColumnName", LMDatabaseColumn.COLUMN_TYPE_TEXT, LMDatabaseColumn.PRIMARY_KEY_TYPE_NONE);

        LMDatabaseColumn ftsMappingTableColumns[] = {sourceGroupName, sourceTableName, sourceUserName, sourceColumnName, searchColumnName};

        return mDatabaseStorageManager.addTable(db, "FTSMapping",
                ftsMappingTableColumns, "LMDatabaseStorageManager", null);
    }

    /**
     * Create the fts data table that contains all of the searchable data.
     *
     * @param db    The database to act on.
     * @return      True for successful creation.
     */
    private boolean createFTSDataTable(SQLiteDatabase db) {
        String createQuery = this.getCreateFTSDataTableSQL();
        return mDatabaseStorageManager.executeSQLCommand(db, createQuery);
    }

    /**
     * Create the fts user map table that contains all of the possible user names with fts docids.
     *
     * @param db    The database
     * @return      True for successful creation.
     */
    private boolean createFTSUserMapTable(SQLiteDatabase db) {
        LMDatabaseColumn userNameColumn = new LMDatabaseColumn("UserName", LMDatabaseColumn.COLUMN_TYPE_TEXT, LMDatabaseColumn.PRIMARY_KEY_TYPE_ASCENDING);
        // Declared NOT NULL because this constructor passes allowNull as false.
        LMDatabaseColumn ftsDocIdColumn = new LMDatabaseColumn("fts_docid", LMDatabaseColumn.COLUMN_TYPE_INTEGER);

        LMDatabaseColumn tableColumns[] = {userNameColumn, ftsDocIdColumn};

        return mDatabaseStorageManager.addTable(db, "FTSUserMap", tableColumns, "LMDatabaseStorageManager", null);
    }

    /**
     * Insert the record for this database's own group and its version into the groups table.
     *
     * @param db    The database to act on.
     * @return      True for successful insertion.
     */
    private boolean populateGroupsTable(SQLiteDatabase db) {

        Map<String, String> columnData = new HashMap<String, String>();
        columnData.put("name", "LMDatabaseStorageManager");
        // The version is stored as the string "1", matching the version given to super.
        columnData.put("version", "1");

        return mDatabaseStorageManager.addRecord(db, "groups", columnData, "LMDatabaseStorageManager", null);
    }

    /**
     * Create the create sql statement for the search table.
     *
     * @return The fts data table creation statement.
     */
    String getCreateFTSDataTableSQL() {

        // The search table has 20 text columns named t1 to t20.
        StringBuilder ftsColumnDefinitionBuilder = new StringBuilder();
        // Produces "t1 TEXT, " through "t20 TEXT, ". The trailing comma is needed because
        // tokenize=porter follows as the last argument, giving "(t1 TEXT, ..., t20 TEXT,
        // tokenize=porter)".
        for(int i=0; i<20; i++) {
            ftsColumnDefinitionBuilder.append(String.format("t%d TEXT, ", (i + 1)));
        }

        // Selects SQLite's Porter stemming tokenizer for full-text matching.
        ftsColumnDefinitionBuilder.append("tokenize=porter");

        return String.format("CREATE VIRTUAL TABLE %s USING fts3 (%s)", LMDatabaseStorageManager.FTS_DATA_TABLE_NAME,
                ftsColumnDefinitionBuilder.toString());
    }
}
