package com.obletix.mobile.foundation.util;

import android.content.Context;

import com.obletix.mobile.foundation.LFLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LFDateUtils
{
    public static final String FORMAT_MM_DD_YYYY_HH_MM_SS = "MM/dd/yyyy HH:mm:ss";
    public static final String FORMAT_YYYY_MM_DD_HH_MM_SS_S = "yyyy-MM-dd HH:mm:ss.S";
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String FORMAT_MM_DD_YYYY = "MM/dd/yyyy";
    public static final String FORMAT_MMM_DD_YYYY = "MMM dd, yyyy";

    public static final String TWO_DIGIT_YEAR_DEFAULT_FORMAT = "MM/dd/yy";

    public static final String FOUR_DIGIT_YEAR_DEFAULT_FORMAT = "MM/dd/yyyy";

    protected static DateFormat sTwoDigitYearDateFormat;
    protected static DateFormat sFourDigitYearDateFormat;

    /**
     * This is the primary method for parsing date strings from textual formats. It takes in a date
     * string and a format pattern supported by {@link SimpleDateFormat}.
     *
     * @param dateString The date string to be parsed into a java.util.Date object
     * @param dateFormat The date format pattern to be used by SimpleDateFormat when parsing format string
     * @return The Date generated from the date string passed in.
     * @throws LFDateFormatException when parsing the date string passed in fails
     */
    public static Date parse(String dateString, String dateFormat)
    {
        SimpleDateFormat dateFormatObject = new SimpleDateFormat(dateFormat);
        try
        {
            return dateFormatObject.parse(dateString);
        }
        catch(ParseException e)
        {
            logException(dateString, dateFormat, e);
            throw new LFDateFormatException(e.getMessage());
        }
    }

    /**
     * Try to parse a String which represents a date and time in a predefined format to create a Date object of that instance in time, local time zone.
     *
     * @param dateString Date and Time in a String
     * @param dateFormat Format of Date in dateString, support format from {@link SimpleDateFormat}
     * @return a java.util.Date type which represents a particular instance in time, or null if parsing fails.
     */
    public static Date tryParse(String dateString, String dateFormat)
    {
        Date date = null;
        try
        {
            date = parse(dateString, dateFormat);
        }
        catch (Exception e)
        {
            //The exception is logged in parse(...), since we don't care about the exception in the try path, we don't
            //log anything
        }
        return date;
    }

    /**
     * Try to parse a String which represents a date and time in a predefined format to create a Date object of that instance in time, local time zone.
     *
     * @param dateString Date and Time in a String
     * @param dateFormat Format of Date in dateString, support format from {@link SimpleDateFormat}
     * @param defaultDate The value returned if parsing fails
     * @return a java.util.Date type which represents a particular instance in time.
     */
    public static Date tryParse(String dateString, String dateFormat, Date defaultDate)
    {
        Date date = defaultDate;
        try
        {
            date = parse(dateString, dateFormat);
        }
        catch(Exception e)
        {
            //The exception is logged in parse(...), since we don't care about the exception in the try path, we don't
            //log anything
        }
        return date;
    }

    public static DateFormat getTwoDigitYearDateFormat(Context context)
    {
        // 05/31/13, or 13.05.31, etc.
        if (sTwoDigitYearDateFormat != null)
        {
            return sTwoDigitYearDateFormat;
        }
        else if (context == null)
        {
            sTwoDigitYearDateFormat = new SimpleDateFormat(TWO_DIGIT_YEAR_DEFAULT_FORMAT);
        }
        else
        {
            DateFormat localeTwoDigitYearDateFormatBase = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());

            if (localeTwoDigitYearDateFormatBase instanceof SimpleDateFormat)
            {
                SimpleDateFormat dateFormat = (SimpleDateFormat) localeTwoDigitYearDateFormatBase;
                String datePattern = dateFormat.toPattern();
                if (datePattern != null)
                {
                    char[] dateFormatCharOrder = android.text.format.DateFormat.getDateFormatOrder(context);
                    if(dateFormatCharOrder != null && dateFormatCharOrder.length == 3)
                    {
                        String separatorString = datePattern.replace(String.valueOf(dateFormatCharOrder[0]), "");
                        if(separatorString != null && separatorString.length() > 0)
                        {
                            char separatorChar = separatorString.charAt(0);
                            sTwoDigitYearDateFormat = new SimpleDateFormat(
                                    String.valueOf(dateFormatCharOrder[0])
                                            + String.valueOf(dateFormatCharOrder[0]) + separatorChar
                                            + String.valueOf(dateFormatCharOrder[1])
                                            + String.valueOf(dateFormatCharOrder[1]) + separatorChar
                                            + String.valueOf(dateFormatCharOrder[2])
                                            + String.valueOf(dateFormatCharOrder[2])
                            );
                        }
                    }
                }
            }

            if(sTwoDigitYearDateFormat == null)
            {
                // If all else fails default to the default format
                sTwoDigitYearDateFormat = new SimpleDateFormat(TWO_DIGIT_YEAR_DEFAULT_FORMAT);
            }
        }

        return sTwoDigitYearDateFormat;
    }

    public static DateFormat getFourDigitYearDateFormat(Context context)
    {
        // 05/31/2013, or 2013.05.31, etc.
        if (sFourDigitYearDateFormat != null)
        {
            return sFourDigitYearDateFormat;
        }
        else if (context == null)
        {
            sFourDigitYearDateFormat = new SimpleDateFormat(FOUR_DIGIT_YEAR_DEFAULT_FORMAT);
        }
        else
        {
            DateFormat localeFourDigitYearDateFormatBase = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());

            if (localeFourDigitYearDateFormatBase instanceof SimpleDateFormat)
            {
                SimpleDateFormat dateFormat = (SimpleDateFormat) localeFourDigitYearDateFormatBase;
                String datePattern = dateFormat.toPattern();
                if (datePattern != null)
                {
                    char[] dateFormatCharOrder = android.text.format.DateFormat.getDateFormatOrder(context);
                    if(dateFormatCharOrder != null && dateFormatCharOrder.length == 3)
                    {
                        String separatorString = datePattern.replace(String.valueOf(dateFormatCharOrder[0]), "");
                        if(separatorString != null && separatorString.length() > 0)
                        {
                            char separatorChar = separatorString.charAt(0);
                            sFourDigitYearDateFormat = new SimpleDateFormat(
                                    String.valueOf(dateFormatCharOrder[0])
                                            + String.valueOf(dateFormatCharOrder[0]) + separatorChar
                                            + String.valueOf(dateFormatCharOrder[1])
                                            + String.valueOf(dateFormatCharOrder[1]) + separatorChar
                                            + String.valueOf(dateFormatCharOrder[2])
                                            + String.valueOf(dateFormatCharOrder[2])
                                            + String.valueOf(dateFormatCharOrder[2])
                                            + String.valueOf(dateFormatCharOrder[2])
                            );
                        }
                    }
                }
            }

            if(sFourDigitYearDateFormat == null)
            {
                // If all else fails default to the default format
                sFourDigitYearDateFormat = new SimpleDateFormat(FOUR_DIGIT_YEAR_DEFAULT_FORMAT);
            }
        }

        return sFourDigitYearDateFormat;
    }

    private static void logException(final String dateString, final String dateFormat, final ParseException e)
    {
        LFLog.e("LFUtils", "LFDateUtils parse date String failed, dateString: " + dateString + " dateFormat: " + dateFormat, e);
    }

    //Defines the exceptions thrown when this class fails to parse a date string
    public static class LFDateFormatException extends IllegalArgumentException
    {
        public LFDateFormatException() {}
        public LFDateFormatException(String detailMessage) {super(detailMessage);}
    }
}
