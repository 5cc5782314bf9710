package com.obletix.mobile.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.LFAsyncTask;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.application.LMApplicationManager;

import java.util.Hashtable;

/**
 *  SQLite-based user analytics tracking.
 */
public class UserActionTracking {

    private static UserActionTracking mInstance;

    private Context mContext;
    private int mSessionId;

    private static final String TAG = "UAT";

    public static final String INFO1_KEY = "info1";
    public static final String INFO2_KEY = "info2";

    /**
     * @param context The application's Context object.
     * @return Returns the "singleton" Instance of UserActionTracking
     */
    public static synchronized UserActionTracking getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserActionTracking(context);
        }
        return mInstance;
    }

    /**
     *  This is only here to prevent non-singleton
     *
     * @param context The application's Context object.
     */
    private UserActionTracking(Context context) {
        mContext = context;
        mSessionId = -1;
    }

    /**
     * Backs up the tracking data.
     */
    public void backupData() {
        TrackingDatabase.backupDatabase(mContext);
    }

    /**
     * This is called to get the new sessionId and continue tracking under a new user session
     */
    public int startNewSession() {
        String[] columns = new String[1];
        columns[0] = "appsessionid";

        try {
            // Obtain database connection
            SQLiteDatabase writeDatabase = null;

            writeDatabase = TrackingDatabase.getDatabase(mContext);
            try {
                // Read the stored sessionId
                Cursor cursor = writeDatabase.query("useraction", columns, null, null, null, null, null);
                int sessionId;
                try {
                    cursor.moveToFirst();
                    sessionId = cursor.getInt(0);
                } finally {
                    cursor.close();
                }
                sessionId++;

                // Store incremented sessionId in database
                ContentValues values;
                values = new ContentValues();
                values.put("appsessionid", sessionId);
                values.put("appversion", getAppVersion());
                writeDatabase.update("useraction", values, null, null);
                mSessionId = sessionId;
            } finally {
                writeDatabase.close();
            }
        } catch (SQLiteException e) {
            LFLog.e(TAG, "startNewSession/database error: ", e);
        }

        return mSessionId;
    }

    /**
     * @param eventName name of the event to track
     */
    public void trackEvent(String eventName) {
        this.trackEvent(eventName, getSessionId(), null, null, System.currentTimeMillis(), null);
    }

    /**
     * @param eventName name of the event to track
     * @param info1 specific event information
     */
    public void trackEvent(String eventName, String info1) {
        this.trackEvent(eventName, getSessionId(), info1, null, System.currentTimeMillis(), null);
    }

    /**
     * @param eventName name of the event to track
     * @param info1 specific event information
     * @param info2 specific event information
     */
    public void trackEvent(String eventName, String info1, String info2) {
        this.trackEvent(eventName, getSessionId(), info1, info2, System.currentTimeMillis(), null);
    }

    /**
     * @param eventName name of the event to track
     * @param data Hashtable of data to pass to the tracking
     */
    public void trackEvent(String eventName, Hashtable<String, String> data) {
        this.trackEvent(eventName, data, System.currentTimeMillis(), null);
    }

    /**
     *
     * @param eventName Name of the event being tracked
     * @param startTime start time in milliseconds
     * @param endTime end time in milliseconds
     * @param data Optional Info1, Info2 tags
     */
    public void trackEvent(String eventName, Long startTime, Long endTime, String... data) {
        String info1 = null;
        if (data != null && data.length >= 1) {
            info1 = data[0];
        }

        String info2 = null;
        if (data != null && data.length >= 2) {
            info2 = data[1];
        }

        this.trackEvent(eventName, getSessionId(), info1, info2, startTime, endTime);
    }

    /**
     * @param eventName Name of the event being tracked
     * @param data Hashtable containing optional info1, info2 entries.
     * @param startTime start time in milliseconds
     * @param endTime end time in milliseconds
     */
    public void trackEvent(String eventName, Hashtable<String, String> data, Long startTime, Long endTime) {
        String info1 = null;
        if (data != null) {
            info1 = data.get(INFO1_KEY);
        }

        String info2 = null;
        if (data != null) {
            info2 = data.get(INFO2_KEY);
        }

        this.trackEvent(eventName, getSessionId(), info1, info2, startTime, endTime);
    }

    /**
     * @param eventName name of the event to track
     * @param sessionId integer id of the session
     * @param startTime start time of the track event in milliseconds
     * @param endTime end time of the track event in milliseconds OR NULL
     */
    public void trackEvent(String eventName, int sessionId, String info1, String info2, long startTime, Long endTime) {
        // Do the database work on another thread
        TrackEventTaskData data = new TrackEventTaskData(eventName, sessionId, info1, info2, startTime, endTime);
        LFAsyncTask<TrackEventTaskData> asyncTask = new LFAsyncTask<>(new TrackEventTask());
        asyncTask.execute(data);
    }

    /**
     * Used to track User Preferences in UAT.
     *
     * @param name  Setting name
     * @param value Setting choice, as a boolean.
     */
    public void trackPreference(String name, boolean value) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("name", name);
        updateValues.put("value", value ? "1" : "0");
        trackPreference(name, updateValues);
    }

    /**
     * Used to track User Preferences in UAT.
     *
     * @param name  Setting name
     * @param value Setting choice, as a String.
     */
    public void trackPreference(String name, String value) {
        ContentValues updateValues;
        updateValues = new ContentValues();
        updateValues.put("name", name);
        updateValues.put("value", value);
        trackPreference(name, updateValues);
    }

    /**
     * Performs the database work for trackPreference.
     *
     * @param name         Setting name
     * @param updateValues Content values containing the setting choice
     */
    private void trackPreference(String name, ContentValues updateValues) {
        try {
            String[] columns = new String[1];
            columns[0] = "name";

            String whereClause = "name = ?";
            String whereValues[] = new String[1];
            whereValues[0] = name;

            // Perform database operation
            SQLiteDatabase writeDatabase = null;

            // Obtain database connection
            writeDatabase = TrackingDatabase.getDatabase(mContext);
            try {
                // Check for existence of user preference
                Cursor cursor = writeDatabase.query("prefs", columns, whereClause, whereValues, null, null, null);
                try {
                    if (cursor.getCount() > 0) {
                        writeDatabase.update("prefs", updateValues, whereClause, whereValues);
                    } else {
                        writeDatabase.insert("prefs", null, updateValues);
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                writeDatabase.close();
            }
        } catch (SQLiteException e) {
            LFLog.e(TAG, "trackPreference/database error: ", e);
        }
    }

    /**
     *  Returns the current SessionID
     *
     * @return the current SessionId or calls startNewSession
     */
    public int getSessionId() {
        if (mSessionId == -1) {
            return startNewSession();
        }
        return mSessionId;
    }

    /**
     *
     * @return the current version of the host application as a string
     */
    private String getAppVersion() {
        LMApplicationManager applicationManager = LMManagerFactory.getInstance().getApplicationManager();
        return applicationManager.getApplicationVersionName();
    }

    /**
     * TrackEvent data transfer object class.
     * Used with AsyncTask.execute().
     */
    private class TrackEventTaskData {
        public final String eventName;
        public final int sessionId;
        public final String info1;
        public final String info2;
        public final long startTime;
        public final Long endTime;

        public TrackEventTaskData(String eventName, int sessionId, String info1, String info2, long startTime, Long endTime) {
            this.eventName = eventName;
            this.sessionId = sessionId;
            this.info1 = info1;
            this.info2 = info2;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Background task that writes a tracked event to the database.
     */
    private class TrackEventTask extends AsyncTask<TrackEventTaskData, Void, Void> {
        @Override
        protected Void doInBackground(TrackEventTaskData... data) {
            try {
                if (data == null || data.length < 1) {
                    return null;
                }

                TrackEventTaskData trackEventTaskData = data[0];

                // Perform database operation
                SQLiteDatabase writeDatabase = null;

                // Obtain database connection
                writeDatabase = TrackingDatabase.getDatabase(mContext);
                try {
                    // Write to database
                    ContentValues values = new ContentValues();
                    values.put("sessionid", trackEventTaskData.sessionId);
                    values.put("action", trackEventTaskData.eventName);
                    values.put("info1", trackEventTaskData.info1);
                    values.put("info2", trackEventTaskData.info2);
                    values.put("starttime", trackEventTaskData.startTime);
                    if (trackEventTaskData.endTime != null) {
                        values.put("endtime", trackEventTaskData.endTime);
                    }

                    LFLog.v(TAG, "SessionID=\"" + trackEventTaskData.sessionId + "\", EventName=\"" +
                            trackEventTaskData.eventName + "\", Info1=\"" +
                            trackEventTaskData.info1 + "\", Info2=\"" +
                            trackEventTaskData.info2 + "\", StartTime=\"" +
                            trackEventTaskData.startTime + "\", EndTime=\"" +
                            trackEventTaskData.endTime + "\"");
                    writeDatabase.insert("appsession", null, values);
                } finally {
                    writeDatabase.close();
                }
            } catch (SQLiteException e) {
                LFLog.e(TAG, "trackEvent/database error: ", e);
            }
            return null;
        }
    }
}
