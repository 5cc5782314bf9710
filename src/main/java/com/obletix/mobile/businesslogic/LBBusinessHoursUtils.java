/*
 * Turns a week of opening periods into display text with one line per day.
 * formatWeeklyBusinessHours walks day indices 0 to 6 and fetches each day's periods from the
 * weekly model. It hands them to formatDailyBusinessHoursString, which puts a localized day label
 * first and joins the periods as start and end clock times from getTimeOfDayString. No state is
 * kept between calls, and each time string gets its own formatter.
 */
package com.obletix.mobile.businesslogic;

import com.obletix.mobile.ui.R;
import android.content.Context;
import android.text.format.DateUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.store.LFBusinessHourModel;
import com.obletix.mobile.foundation.model.store.LFWeeklyBusinessHourModel;
import org.apache.commons.collections.CollectionUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LBBusinessHoursUtils {
    /**
     * Gives a 12-hour hour without padding, two-digit minutes and an AM/PM marker with no space,
     * e.g. 9:00AM; the marker text follows the default locale.
     */
    public static final String FORMAT_TIME_STRING = "h:mma";

    /**
     * Formats the hours of every day of the week, Monday first, one day per line.
     */
    public static String formatWeeklyBusinessHours(Context context, LFWeeklyBusinessHourModel weeklyBusinessHourModel) {

        // Every day's text, including the last, is followed by '\n', so the result is seven lines
        // that end with a newline.
        StringBuilder storeHoursBuilder = new StringBuilder();

        // Monday (0) through Sunday (6)
        int daysOfWeek[] = new int[] {0, 1, 2, 3, 4, 5, 6};

        for (int day : daysOfWeek) {
            // Index 0 is Monday, and this numbering must match the switch in
            // formatDailyBusinessHoursString.
            List<LFBusinessHourModel> businessHours = weeklyBusinessHourModel.getHoursForDayOfWeek(day);
            String businessHoursString = formatDailyBusinessHoursString(context, businessHours, day);
            storeHoursBuilder.append(businessHoursString).append('\n');
        }
        return storeHoursBuilder.toString();
    }

    /**
     * Builds "<day label>: <closed text>" or "<day label>: start - end, start - end". A day
     * outside 0 to 6 trips an assertion and returns only the closed text, with no day label.
     */
    public static String formatDailyBusinessHoursString(Context context, List<LFBusinessHourModel> businessHourModel, int dayOfWeek) {
        String displayString;

        switch (dayOfWeek) {
            case 0:
                displayString = context.getString(R.string.lb_business_hours_monday);
                break;
            case 1:
                displayString = context.getString(R.string.lb_business_hours_tuesday);
                break;
            case 2:
                displayString = context.getString(R.string.lb_business_hours_wednesday);
                break;
            case 3:
                displayString = context.getString(R.string.lb_business_hours_thursday);
                break;
            case 4:
                displayString = context.getString(R.string.lb_business_hours_friday);
                break;
            case 5:
                displayString = context.getString(R.string.lb_business_hours_saturday);
                break;
            case 6:
                displayString = context.getString(R.string.lb_business_hours_sunday);
                break;
            default:
                LFLog.assertFail("LBUtils", "Invalid day of week");
                return context.getString(R.string.lb_business_hours_closed);
        }

        displayString += ": ";

        // Closed
        if (CollectionUtils.isEmpty(businessHourModel)) {
            displayString += context.getString(R.string.lb_business_hours_closed);
        } else {
            StringBuilder hoursStringBuilder = new StringBuilder();
            hoursStringBuilder.append(displayString);

            // The counter only decides when ", " goes before a period, which is for every period
            // after the first. For two periods, 9:00AM to 12:00PM and 1:00PM to 5:00PM, the result
            // is "<label>: 9:00AM - 12:00PM, 1:00PM - 5:00PM".
            int hourModelsCount = 0;
            for (LFBusinessHourModel hourModel : businessHourModel) {
                hourModelsCount++;
                long startTimeSeconds = hourModel.getStartTimeSeconds();
                long endTimeSeconds = hourModel.getEndTimeSeconds();

                String startTimeOfDayString = getTimeOfDayString(startTimeSeconds);
                String endTimeOfDayString = getTimeOfDayString(endTimeSeconds);
                if (hourModelsCount > 1) {
                    hoursStringBuilder.append(", ");
                }
                hoursStringBuilder.append(startTimeOfDayString).append(" - ").append(endTimeOfDayString);
            }
            displayString = hoursStringBuilder.toString();
        }
        return displayString;
    }

    protected static String getTimeOfDayString(long startTimeSeconds) {
        // The Date is formatted in the default time zone, so the printed clock time is the local
        // time of that instant; e.g. 32400 seconds prints 9:00AM only where the offset is zero.
        DateFormat timeFormat = new SimpleDateFormat(FORMAT_TIME_STRING);
        //NOTE: Seconds must be converted to milliseconds to be used with DateFormat
        return timeFormat.format(new Date(startTimeSeconds * DateUtils.SECOND_IN_MILLIS));
    }
}
