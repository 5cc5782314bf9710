package com.obletix.mobile.tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obletix.mobile.foundation.LFLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This represents the structure of the user action tracking database.
 * 
 */
public class TrackingDatabase extends SQLiteOpenHelper {

    /** name of database file */
    protected static final String NAME = "ua.db";

    /** intial version of the database */
    protected static final int VERSION = 1;

    /** name of the table for the 1-row current action table */
    protected static final String TABLE_USERACTION = "useraction";

    /** name of the field containing an int that defines the current appsessionid */
    protected static final String COLUMN_APP_SESSION = "appsessionid";

    /** name of the field containing the current app version */
    protected static final String COLUMN_APP_VERSION = "appversion";

    /** name of prefs table */
    protected static final String TABLE_PREFS = "prefs";

    /** column name of the globally unique name */
    protected static final String COLUMN_NAME = "name";

    /** column name for the value for name */
    protected static final String COLUMN_VALUE = "value";

    /** name of table session info */
    protected static final String TABLE_APP_SESSION = "appsession";

    /** name of the sessionid column */
    protected static final String COLUMN_SESSION_ID = "sessionid";

    /** name of the action column */
    protected static final String COLUMN_ACTION = "action";

    /** name of the <code>info1</code> column */
    protected static final String COLUMN_INFO1 = "info1";

    /** name of the <code>info2</code> column */
    protected static final String COLUMN_INFO2 = "info2";

    /** name of the start time column */
    protected static final String COLUMN_START_TIME = "starttime";

    /** name of the end time column */
    protected static final String COLUMN_END_TIME = "endtime";

    /** filename of the backup database */
    private static final String BACKUP_DB_NAME = "ua_backup.db";

    /**
     * Constructor
     * 
     * @param aContext
     *            the applicaton context
     */
    public TrackingDatabase(Context aContext) {
        super(aContext, NAME, null, VERSION);
    }

    /**
     * Gets the database instance
     * 
     * @param aContext
     *            the application context
     */
    protected static SQLiteDatabase getDatabase(Context aContext) {

        // Each call creates a new helper that is not kept. The caller owns the returned database
        // and must close it.
        TrackingDatabase openHelper = new TrackingDatabase(aContext);

        // On the first open this creates the file and runs onCreate. It can throw SQLiteException.
        return openHelper.getWritableDatabase();
    }

    /**
     * Copies the database file to a backup location.
     * 
     * @param aContext
     *            the application context
     */
    protected static void backupDatabase(Context aContext) {
        // get database file
        File from = getTrackingDatabaseFile(aContext);

        // The file exists only after the database has been opened once, so there is nothing to
        // back up before that.
        if (!from.exists()) {
            LFLog.w("LFUAT", "UAT Backup: Database file not found.");
            return;
        }

        // recreate bakup file
        File backupFile = aContext.getFileStreamPath(BACKUP_DB_NAME);
        if (backupFile.exists()) {
            backupFile.delete();
        }

        try {

            // open input and output streams
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(from));
            BufferedOutputStream out = null;
            try {
                // MODE_PRIVATE makes the backup readable only by this app and replaces any earlier
                // contents.
                out = new BufferedOutputStream(aContext.openFileOutput(BACKUP_DB_NAME, Context.MODE_PRIVATE));

                // copy bytes
                byte[] b = new byte[1024];
                int length = 0;
                // read returns -1 at the end of the file, which ends the loop. A 2500-byte file is
                // copied as 1024 + 1024 + 452 bytes.
                while ((length = in.read(b, 0, 1024)) > 0) {

                    out.write(b, 0, length);
                }
            } finally {
                // close streams
                try {
                    in.close();
                } finally {
                    // Closing the output flushes its buffer, so the backup is complete only after
                    // this line.
                    if (out != null) {
                        out.close();
                    }
                }
            }

            LFLog.i("LFUAT", "UAT Backup: Completed.");

        } catch (FileNotFoundException e) {
            // Failing to open either the source or the backup lands here. This catch must stay
            // before IOException, which is its superclass.
            LFLog.e("LFUAT", "Could not open backup db file for writing",
                    e);
        } catch (IOException e) {
            LFLog.e("LFUAT", "Could not read or write bytes from file", e);
        }
    }

    /**
     * Removes session data with a session id up to and including the given one.
     * 
     * @param aSessionId
     *            the session id
     * @param aContext
     *            the current application context
     */
    public static void deleteOldSessionData(int aSessionId, Context aContext) {
        try {
            SQLiteDatabase db = TrackingDatabase.getDatabase(aContext);
            try {
                // For example, 5 removes every session row with sessionid 1 through 5. The bound
                // string is compared as a number because the column has INTEGER affinity. The
                // useraction and prefs tables are not touched.
                db.delete(TABLE_APP_SESSION, COLUMN_SESSION_ID + " <= ?",
                        new String[] {Integer.toString(aSessionId)});
            } finally {
                // Closing in finally releases the handle even if the delete throws. A failure to
                // open is caught by the outer try instead.
                db.close();
            }
        } catch (SQLiteException e) {
            LFLog.e("LFUAT", "deleteOldSessionData/database error: ", e);
        }
    }

    /**
     * Gets the tracking database file.
     * 
     * @param aContext
     *            the current context
     * @return File the file
     */
    protected static File getTrackingDatabaseFile(Context aContext) {
        String dbName = TrackingDatabase.NAME;

        // The backup is not stored next to this file; getFileStreamPath places it in the app's
        // files directory.
        return aContext.getDatabasePath(dbName);
    }

    /**
     * Gets the file used as the tracking database backup.
     * 
     * @param aContext
     *            the current context
     * @return the backup file
     */
    public static File getBackupTrackingDatabaseFile(Context aContext) {
        return aContext.getFileStreamPath(BACKUP_DB_NAME);
    }

    // SQLiteOpenHelper methods

    @Override
    public void onCreate(SQLiteDatabase aDatabase) {

        // SQLiteOpenHelper runs this once, inside a transaction, when the file is first created.
        // useraction is seeded with a single row whose appsessionid is 0 and whose appversion is
        // NULL; every table is created here.
        LFLog.d("LFUAT", "onCreate called for Tracking database");

        // store the current version
        aDatabase.execSQL("PRAGMA user_version = " + VERSION + ";");

        // Create user action
        aDatabase
                .execSQL("CREATE TABLE "
                        + TABLE_USERACTION
                        + " ("
                        + "'"
                        + COLUMN_APP_SESSION
                        + "' INTEGER NOT NULL,"
                        + "'" + COLUMN_APP_VERSION + "' TEXT" + // text representation of app version.
                        ");");
        // add the current action id
        aDatabase.execSQL("INSERT INTO " + TABLE_USERACTION + " (" + COLUMN_APP_SESSION + ")"
                + " VALUES (0);");

        // create app session table
        aDatabase.execSQL("CREATE TABLE " + TABLE_APP_SESSION + " (" + "'id' INTEGER PRIMARY KEY NOT NULL,"
                + // auto-inc primary key
                "'" + COLUMN_SESSION_ID + "' INTEGER NOT NULL," + "'" + COLUMN_ACTION + "' TEXT NOT NULL,"
                + "'" + COLUMN_INFO1 + "' TEXT DEFAULT NULL," + "'" + COLUMN_INFO2 + "' TEXT DEFAULT NULL," + "'"
                + COLUMN_START_TIME + "' REAL NOT NULL," + "'" + COLUMN_END_TIME + "' REAL DEFAULT NULL" + ");");

        // create preference table
        aDatabase.execSQL("CREATE TABLE " + TABLE_PREFS + " (" + "'" + COLUMN_NAME + "' TEXT NOT NULL,"
                + "'" + COLUMN_VALUE + "' TEXT DEFAULT NULL" + ");");

    }

    /**
     * Raising VERSION on an installed database calls this method, which leaves the existing schema
     * and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        // no-op
    }

}
