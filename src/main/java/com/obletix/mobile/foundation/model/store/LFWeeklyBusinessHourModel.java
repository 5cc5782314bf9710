package com.obletix.mobile.foundation.model.store;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import org.apache.commons.collections.CollectionUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Weekly business hour model holds business hours for a StoreModel for each day.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFWeeklyBusinessHourModel extends LFModel {

    /**
     * Day indices run Monday = 0 to Sunday = 6. They index directly into the outer list, so they
     * must stay 0..6 and in this order.
     */
    public static final int NUM_DAYS_IN_WEEK = 7;

    public static final int DAY_OF_WEEK_MONDAY = 0;
    public static final int DAY_OF_WEEK_TUESDAY = 1;
    public static final int DAY_OF_WEEK_WEDNESDAY = 2;
    public static final int DAY_OF_WEEK_THURSDAY = 3;
    public static final int DAY_OF_WEEK_FRIDAY = 4;
    public static final int DAY_OF_WEEK_SATURDAY = 5;
    public static final int DAY_OF_WEEK_SUNDAY = 6;

    /**
     * The capacity argument only reserves space. The constructor must still add the seven inner
     * lists before get(0..6) is usable.
     */
    @JsonProperty("week_hours")
    private ArrayList<List<LFBusinessHourModel>> mHoursForEachDayOfWeek =
            new ArrayList<List<LFBusinessHourModel>>(NUM_DAYS_IN_WEEK);

    /**
     * Default constructor.  Initializes list of <code>LFBusinessHourModel</code> for each day of
     * week.
     */
    public LFWeeklyBusinessHourModel () {
        // Without these seven entries, getHoursForDayOfWeek would throw IndexOutOfBoundsException
        // instead of returning a day's list.
        for (int i = 0; i < NUM_DAYS_IN_WEEK; ++i) {
            // Initialize an array list for every day of the week.
            mHoursForEachDayOfWeek.add(new ArrayList<LFBusinessHourModel>());
        }
    }

    /**
     * Returns a list of <code>LFBusinessHourModel</code> for the input <code>dayOfWeek</code>.
     * @param dayOfWeek A value on the range [0-6].  With Monday = 0, ..., Sunday = 6.
     * @return The ArrayList of <code>LFBusinessHourModel</code> for the input day of week, null if
     * the input day of week is invalid.
     */
    public List<LFBusinessHourModel> getHoursForDayOfWeek(final int dayOfWeek) {
        // An out-of-range day logs an assertion failure and returns null rather than throwing.
        if (!validateDayOfWeek(dayOfWeek)) {
            return null;
        }

        return mHoursForEachDayOfWeek.get(dayOfWeek);
    }

    /**
     * Adds the input <code>LFBusinessHourModel</code> to the <code>List</code> of business hours for
     * the input <code>dayOfWeek</code>.
     * @param dayOfWeek A value on the range [0-6].  With Monday = 0, ..., Sunday = 6.
     * @param hours The <code>LFBusinessHourModel</code> that will be added for the input day.
     */
    public void addBusinessHourToDayOfWeek(final int dayOfWeek,
                                           final LFBusinessHourModel hours) {
        // This check also guarantees the following getHoursForDayOfWeek call does not return null.
        if (!validateDayOfWeek(dayOfWeek)) {
            return;
        }

        final List<LFBusinessHourModel> hoursForDay = getHoursForDayOfWeek(dayOfWeek);
        hoursForDay.add(hours);
    }

    /**
     * Clears all of the business hours for the input <code>dayOfWeek</code>.
     * @param dayOfWeek A value on the range [0-6].  With Monday = 0, ..., Sunday = 6.
     */
    public void clearHoursForDayOfWeek(final int dayOfWeek) {
        if (!validateDayOfWeek(dayOfWeek)) {
            return;
        }

        final List<LFBusinessHourModel> hoursForDay = getHoursForDayOfWeek(dayOfWeek);
        hoursForDay.clear();
    }

    /**
     * Clears all of the business hours for the week.
     */
    public void clearAllHours() {
        // Only empties each day's list. The seven entries stay, so day indices remain valid
        // afterwards.
        for (final List<LFBusinessHourModel> hoursForDay : mHoursForEachDayOfWeek) {
            hoursForDay.clear();
        }
    }

    /**
     * Returns a boolean indicating whether or not the store is open at the input date.
     * @param date Date on which to query whether the store is open or not.
     * @return True if the store is open, false otherwise.
     */
    public boolean isOpen(final Date date) {
        // getDayOfWeekIndex always yields 0..6, so this check passes for any date.
        final int dayOfWeek = getDayOfWeekIndex(date);
        if (!validateDayOfWeek(dayOfWeek)) {
            return false;
        }

        final List<LFBusinessHourModel> hours = getHoursForDayOfWeek(dayOfWeek);

        return isOpen(date, hours);
    }

    /**
     * Returns a json-style day of week index.
     * @param date Day for which to get the day of week.
     * @return An index on the the range [0-6], with 0 being Monday and 6 being Sunday.
     * @note Since Java has Sunday = 1, ..., Saturday = 7, we have to convert the index to conform
     * to json/backend representation.
     */
    public int getDayOfWeekIndex(final Date date) {
        // Uses the default time zone, so the weekday follows the device zone, not the store's.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar has Sunday = 1, Monday = 2 and Saturday = 7. Sunday gives (1 - 2 + 7) % 7 = 6,
        // Monday gives 0 and Saturday gives 12 % 7 = 5. Adding 7 keeps Sunday from going negative.
        return (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + NUM_DAYS_IN_WEEK)
                % NUM_DAYS_IN_WEEK;
    }

    /**
     * Returns a boolean indicating whether or not the input <param>dayOfWeek</param> is valid.
     * @param dayOfWeek Day of week that needs to be sanity checked.
     * @return True if the input <param>dayOfWeek</param> is valid, false otherwise.
     */
    protected boolean validateDayOfWeek(final int dayOfWeek) {
        if (dayOfWeek < DAY_OF_WEEK_MONDAY || dayOfWeek > DAY_OF_WEEK_SUNDAY) {
            LFLog.assertFail("LFModel",
                    "LFWeeklyBusinessHourModel invalid dayOfWeek " + dayOfWeek);
            return false;
        }
        return true;
    }

    /**
     * Returns a boolean indicating whether or not the store is open at the input date and
     * with the list of input <code>hours</code>.
     * @param date Date on which to query whether the store is open or not.
     * @param hours The business hours to be querying against at the input time/date.
     * @return True if the store is open at the input time/date, false otherwise.
     */
    protected boolean isOpen(final Date date, final List<LFBusinessHourModel> hours) {
        // A null or empty list for the day means closed.
        if (CollectionUtils.isEmpty(hours)) {
            return false;
        }

        // Calculate time in seconds since start of day.
        final Calendar calendarFromDate = Calendar.getInstance();
        calendarFromDate.setTime(date);
        // Seconds and milliseconds of the input are dropped; only hour and minute are compared.
        final int hour = calendarFromDate.get(Calendar.HOUR_OF_DAY);
        final int minute = calendarFromDate.get(Calendar.MINUTE);

        final Calendar epochHourMinutes = Calendar.getInstance();

        // Set year/day to 0 so we can get seconds since start of day.
        epochHourMinutes.clear();
        epochHourMinutes.set(Calendar.HOUR_OF_DAY, hour);
        epochHourMinutes.set(Calendar.MINUTE, minute);

        // In a UTC default zone, 09:30 gives 9 * 3600 + 30 * 60 = 34200. In other zones the value
        // is shifted by that zone's offset on 1 January 1970.
        final long timeSeconds = epochHourMinutes.getTime().getTime() / 1000L;

        boolean isOpen = false;
        for (final LFBusinessHourModel hour1 : hours) {
            // The time has to fall within at least one business hour entry of the day.
            if (timeSeconds >= hour1.getStartTimeSeconds() &&
                    timeSeconds <= hour1.getEndTimeSeconds() ) {
                isOpen = true;
                break;
            }
        }
        return isOpen;
    }

    /**
     * Determines whether an object is equal to this object
     * @param obj The object to be inspected
     * @return If the object is equal to this object
     */

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final LFWeeklyBusinessHourModel that = (LFWeeklyBusinessHourModel) obj;

        // Compares all seven days in order, including the order of entries within each day.
        return !(mHoursForEachDayOfWeek != null
                ? !mHoursForEachDayOfWeek.equals(that.mHoursForEachDayOfWeek)
                : that.mHoursForEachDayOfWeek != null);

    }

    /**
     * Returns a hash code value for the object
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        return mHoursForEachDayOfWeek != null ? mHoursForEachDayOfWeek.hashCode() : 0;
    }

    /**
     * Gets the string representation of the object
     * @return The string representation of the object
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LFWeeklyBusinessHourModel");
        sb.append("{mHoursForEachDayOfWeek=").append(mHoursForEachDayOfWeek);
        sb.append("} ").append(super.toString());
        return sb.toString();
    }
}
