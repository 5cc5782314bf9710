package com.obletix.mobile.manager.monitor.performance;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.apache.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.storage.LMDocStorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * This class is used to capture performance time records for use in performance monitoring
 * <p/>
 * To use this monitor clients simply call performanceMonitorStart() at the beginning of their method call.
 * performanceMonitorStart() returns a UUID corresponding to a LMPerformanceMonitorTimeRecord object
 * which is stored in a Map for later access and manipulation.
 * When the client is finished with the method call, a call to performanceMonitorEnd() marks the end time for the call
 * and both the start and end times are used to compute the elapsed time for that method call.
 * <p/>
 * flushTimeRecordsToFile() writes all ended cached performance time records to a file
 * and removes them from the cache once the write succeeded.
 * <p/>
 * Key/value format for performance results
 * <p/>
 * Key format: -[<Class> <Method>]
 * Value: Elapsed time in nanoseconds
 */

public class LMPerformanceMonitor {

    /**
     * Starts disabled. While disabled, start returns a null token and end and flush do nothing.
     */
    private boolean mEnabled;
    private final LMDocStorageManager mDocStorageManager;
    /**
     * Outer key is the formatted class/method name; the inner key is the token. This keeps
     * overlapping timings of the same method apart.
     */
    final Hashtable<String, Hashtable<UUID, LMPerformanceMonitorTimeRecord>> mPerfRecords;
    /**
     * Tokens whose end time has been set; only these records are written by flush.
     */
    private final Set<UUID> mEndedTokens = Collections.synchronizedSet(new HashSet<UUID>());

    public static final String LM_PERFORMANCE_MANAGER_STORAGE_GROUP = "LMPerformanceManagerStorageGroup";
    public static final String LM_PERFORMANCE_MANAGER_STORAGE_KEY = "LMPerformanceManagerStorageKey.log";
    public static final String LM_PERFORMANCE_MANAGER_ENABLE_PERFORMANCE_LOGGING_KEY = "LMPerformanceManagerEnablePerformanceLoggingKey";


    /**
     * Counted for the chain public start/end wrapper, then do...Start/End, then
     * getFormattedClassMethodName. Adding or removing a layer shifts which frame is read. Start
     * and end must go through the same depth, or end builds a different key and finds no record.
     */
    private static final int CALLING_METHOD_STACK_TRACE_INDEX = 5;
    /**
     * Shortest stack for which index 5 exists.
     */
    private static final int MIN_STACK_TRACE_LENGTH = CALLING_METHOD_STACK_TRACE_INDEX + 1;

    public LMPerformanceMonitor(LMDocStorageManager docStorageManager) {
        Validate.notNull(docStorageManager);
        mPerfRecords = new Hashtable<String, Hashtable<UUID, LMPerformanceMonitorTimeRecord>>();
        mDocStorageManager = docStorageManager;
        mEnabled = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * The returned token must be passed to performanceMonitorEnd; it is null when monitoring is
     * disabled.
     */
    public UUID performanceMonitorStart() {
        return doPerformanceMonitorStart(null);
    }

    public UUID performanceMonitorStart(String tag) {
        return doPerformanceMonitorStart(tag);
    }

    //  tag (optional) - pass this in to append a string to the record key
    protected UUID doPerformanceMonitorStart(String tag) {
        UUID result = null;
        if (!isEnabled()) {
            return result;
        }

        // Holds the lock across get-or-create-and-put of the inner table so flush never sees it
        // half built.
        synchronized (this) {
            final String methodName = getFormattedClassMethodName(tag);
            final LMPerformanceMonitorTimeRecord timeRecord = new LMPerformanceMonitorTimeRecord();
            result = UUID.randomUUID();

            Hashtable<UUID, LMPerformanceMonitorTimeRecord> uuidTimeRecordHashTable = mPerfRecords.get(methodName);
            if (uuidTimeRecordHashTable == null) {
                uuidTimeRecordHashTable = new Hashtable<UUID, LMPerformanceMonitorTimeRecord>();
            }

            // Taken after the stack walk, so the name lookup is not counted in the elapsed time.
            timeRecord.setStartTime(LMPerformanceMonitorTimeRecord.now());
            uuidTimeRecordHashTable.put(result, timeRecord);
            mPerfRecords.put(methodName, uuidTimeRecordHashTable);
        }

        // Return that key and we're finished in this method.
        return result;
    }

    public void performanceMonitorEnd(UUID token) {
        doPerformanceMonitorEnd(token, null);
    }

    public void performanceMonitorEnd(UUID token, String tag) {
        doPerformanceMonitorEnd(token, tag);
    }

    public void doPerformanceMonitorEnd(UUID token, String tag) {
        if (!isEnabled()) {
            return;
        }
        // This stack walk runs before the end time is taken, so its cost falls inside the measured
        // interval.
        final String methodName = getFormattedClassMethodName(tag);

        Hashtable<UUID, LMPerformanceMonitorTimeRecord> uuidTimeRecordHashTable = mPerfRecords.get(methodName);
        // An unknown name or token only asserts; no record is changed.
        if (uuidTimeRecordHashTable == null) {
            LFLog.assertFail("LFPerformance", "performanceMonitorEnd did not find time record hashtable for method " + methodName);
        } else if (uuidTimeRecordHashTable != null) {
            LMPerformanceMonitorTimeRecord timeRecord = uuidTimeRecordHashTable.get(token);
            if (timeRecord == null) {
                LFLog.assertFail("LFPerformance", "performanceMonitorEnd did not find time record for UUID " + token);
            } else if (timeRecord != null) {
                timeRecord.setEndTime(LMPerformanceMonitorTimeRecord.now());
                mEndedTokens.add(token);
            }
        }
    }

    /**
     * Writes one line per ended record; records not yet ended stay cached. Written records are
     * removed only after a successful save; a failed save keeps them for the next flush.
     */
    public void flushTimeRecordsToFile() {
        if (!isEnabled()) {
            return;
        }

        synchronized (this) {
            if (!MapUtils.isEmpty(mPerfRecords)) {
                 StringBuilder dataString = new StringBuilder();
                final List<UUID> writtenTokens = new ArrayList<UUID>();

                for (String key : mPerfRecords.keySet()) {
                    final Hashtable<UUID, LMPerformanceMonitorTimeRecord> timeRecordHashtable = mPerfRecords.get(key);

                    for (UUID uuidKey : timeRecordHashtable.keySet()) {
                        if (!mEndedTokens.contains(uuidKey)) {
                            continue;
                        }
                        writtenTokens.add(uuidKey);
                        final LMPerformanceMonitorTimeRecord timeRecord = timeRecordHashtable.get(uuidKey);
                        final String recordString = getPerformanceRecordString(key, timeRecord);
                        if (recordString != null) {
                            dataString.append(recordString);
                        }
                    }
                }
                if (!writtenTokens.isEmpty()) {
                    final boolean success = mDocStorageManager.saveLocalString(dataString.toString(),
                            LM_PERFORMANCE_MANAGER_STORAGE_KEY, LM_PERFORMANCE_MANAGER_STORAGE_GROUP);
                    if (success) {
                        final Iterator<Hashtable<UUID, LMPerformanceMonitorTimeRecord>> tables = mPerfRecords.values().iterator();
                        while (tables.hasNext()) {
                            final Hashtable<UUID, LMPerformanceMonitorTimeRecord> table = tables.next();
                            table.keySet().removeAll(writtenTokens);
                            if (table.isEmpty()) {
                                tables.remove();
                            }
                        }
                        mEndedTokens.removeAll(writtenTokens);
                    }
                }
            }
        }
    }

    protected String getPerformanceRecordString(String key, LMPerformanceMonitorTimeRecord timeRecord) {
        String result = null;

        if (key == null) {
            LFLog.assertFail("LFPerformance", "getPerformanceRecordString called with no methodName");
        } else if (timeRecord == null) {
            LFLog.assertFail("LFPerformance", "getPerformanceRecordString called with no timeRecord");
        } else if (key != null && timeRecord != null) {
            // Line format is "key: nanos\n", e.g. "-[com.x.Foo bar]: 1500000\n".
            result = key + ": " + timeRecord.getElapsedTimeInNanoSeconds() + "\n";
        }

        return result;
    }

    protected String getFormattedClassMethodName(String tag) {

        // Stays null if the stack is too shallow or the frame lacks a class or method name.
        String result = null;
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null
                || stackTrace.length < MIN_STACK_TRACE_LENGTH) {
            LFLog.assertFail("LFPerformance", "trying to get calling method name but stack trace isn't deep enough");
        } else {
            final StackTraceElement stackTraceElement = stackTrace[CALLING_METHOD_STACK_TRACE_INDEX];
            if (StringUtils.isBlank(stackTraceElement.getClassName())) {
                LFLog.assertFail("LFPerformance", "StackTraceElement had an empty class name");
            } else if (StringUtils.isBlank(stackTraceElement.getMethodName())) {
                LFLog.assertFail("LFPerformance", "StackTraceElement had an empty method name");
            } else {
                // A null or empty tag adds nothing to the key.
                final String tagString = TextUtils.isEmpty(tag) ? "" : "(" + tag + ")";
                result = "-[" + stackTraceElement.getClassName() + " " + stackTraceElement.getMethodName() + tagString + "]";
            }
        }

        return result;
    }
}
