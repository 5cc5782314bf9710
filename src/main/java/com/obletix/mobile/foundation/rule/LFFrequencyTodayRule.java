package com.obletix.mobile.foundation.rule;

import com.obletix.mobile.foundation.LFLog;
import org.apache.commons.lang.Validate;

import java.util.Calendar;
import java.util.Date;

/**
 * LFFrequencyTodayRule specifies a rule that returns true if timestamps passed in have been
 * viewed {this.frequency} times less than today.
 */
public class LFFrequencyTodayRule extends LFRule {
    protected int mFrequency;
    protected long[] mTimestamps;

    /**
     * Constructor of the FrequencyTodayRule class.
     * @param frequency the frequency that the timestamps can be viewed today.
     */
    public LFFrequencyTodayRule(final int frequency) {
        // A frequency of 0 makes execute always return false, since the hit count can never be
        // below 0.
        Validate.isTrue(frequency >= 0);
        this.mFrequency = frequency;
    }

    /**
     * setter for timestamps.
     * @param timestamps the timestamps to be checked.
     */
    public void setTimestamps(final long[] timestamps) {
        // The array is stored as given. Later changes to it by the caller affect execute.
        this.mTimestamps = timestamps;
    }

    /**
     * getter for timestamps if set.
     * @return the timestamps that will be checked.
     */
    public long[] getTimestamps() {
        return mTimestamps;
    }

    /**
     * Method to view if a rule holds for the frequency of today.
     * @return true if the rule holds or false if not.
     */
    @Override
    public boolean execute() {
        boolean result = false;

        final long[] timestamps = getTimestamps();

        // With no timestamps the rule logs an assertion failure and fails.
        if (timestamps == null) {
            LFLog.assertFail("LFRule", "Timestamps input must be set!");
        } else {

            int hitCount = 0;
            final Calendar currentDayCalendar = getCalendarDayForTime(getCurrentTime());
            // Timestamps are milliseconds since the epoch. An empty array gives a count of 0,
            // which passes whenever frequency is above 0.
            for (long timestamp : timestamps) {
                final Calendar timestampDay = getCalendarDayForTime(new Date(timestamp));
                if (currentDayCalendar.equals(timestampDay)) {
                    hitCount++;
                }
            }

            // For example, with frequency 3, two views today pass and a third fails.
            if (hitCount < mFrequency) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Ignores hour, minute, and seconds, only pulls year and day of year to compare.
     * @param time the day to be compared.
     * @return the calendar day for the time.
     */
    protected Calendar getCalendarDayForTime(final Date time) {
        final Calendar currentTimeCalendar = Calendar.getInstance();
        currentTimeCalendar.setTime(time);

        // Get rid of hour, minutes, and seconds to only compare day.
        final int dayOfYear = currentTimeCalendar.get(Calendar.DAY_OF_YEAR);
        final int year = currentTimeCalendar.get(Calendar.YEAR);
        final Calendar dayCalendar = Calendar.getInstance();

        // clear() resets every field, including time-of-day and millis. Two calendars built for
        // the same day and year therefore compare equal under Calendar.equals.
        dayCalendar.clear();
        dayCalendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        dayCalendar.set(Calendar.YEAR, year);

        return dayCalendar;
    }

    /**
     * getter for the current time. Useful for testing.
     * @return the current time.
     */
    protected Date getCurrentTime() {
        return new Date();
    }

}
