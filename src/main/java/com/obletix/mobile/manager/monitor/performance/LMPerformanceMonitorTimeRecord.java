/*
 * Holds a start and an end timestamp taken from System.nanoTime and reports their difference as
 * elapsed nanoseconds. Callers set the start, later set the end, and then read the elapsed time.
 */
package com.obletix.mobile.manager.monitor.performance;

/**
 * A convenience class for tracking and storing performance records
 */
public class LMPerformanceMonitorTimeRecord {

    /**
     * Both times stay 0 until set, so a record whose end was never set reports 0 minus its start
     * time.
     */
    private long mStartTime;
    private long mEndTime;

    public LMPerformanceMonitorTimeRecord() {
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long sTime) {
        mStartTime = sTime;
    }

    public void setEndTime(long eTime) {
        mEndTime = eTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getElapsedTimeInNanoSeconds() {
        return (mEndTime - mStartTime);
    }

    /**
     * System.nanoTime is meaningful only as a difference within one process, not as a wall-clock
     * time.
     */
    public static long now() {
        return System.nanoTime();
    }

    /**
     * Two records are equal when both timestamps match, which keeps equals consistent with
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (this != o) {
            if (!(o instanceof LMPerformanceMonitorTimeRecord)) {
                result = false;
            } else {
                LMPerformanceMonitorTimeRecord lhs = (LMPerformanceMonitorTimeRecord) o;
                result = mStartTime == lhs.getStartTime()
                        && mEndTime == lhs.getEndTime();
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Each long is folded into an int by XORing its upper 32 bits onto the lower ones before
        // mixing with the prime 31.
        result = 31 * result + (int) (mStartTime ^ (mStartTime >>> 32));
        result = 31 * result + (int) (mEndTime ^ (mEndTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "LMPerformanceMonitorTimeRecord {" +
                "  mStartTime = " + mStartTime +
                " mEndTime = " + mEndTime +
                "}";
    }
}
