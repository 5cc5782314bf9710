package com.obletix.mobile.foundation.util;

/**
 * Helpers for working with numbers.
 *
 */
public class LFNumberUtils {

    /**
     * Attempts to parse the string as an integer. If the string cannot be parsed, null is returned.
     *
     * @param str
     *            The string to parse.
     * @return The parsed integer, or null if the string cannot be parsed.
     * @see Integer#parseInt(String)
     */
    public static Integer tryParseInt(final String str) {
        Integer value = null;

        // Every exception becomes null: a null string, surrounding whitespace, a decimal such as
        // "1.5", or an out-of-range value such as "2147483648".
        try {
            value = Integer.parseInt(str);
        } catch (final Exception e) {
            // nop
        }

        return value;
    }

    /**
     * Attempts to parse the string as an integer. If the string cannot be parsed, the default value is returned.
     *
     * @param str
     *            The string to parse.
     * @param defaultValue
     *            The default value to return if the string cannot be parsed.
     * @return The parsed integer, or the default value if the string cannot be parsed.
     * @see Integer#parseInt(String)
     */
    public static int tryParseInt(final String str, final int defaultValue) {
        int value = defaultValue;
        // A parsed value equal to defaultValue can't be told apart from a failed parse. Use the
        // single-argument overload when that matters.
        final Integer tryVal = tryParseInt(str);
        if (tryVal != null) {
            value = tryVal.intValue();
        }

        return value;
    }

    /**
     * Attempts to parse the string as a long. If the string cannot be parsed, null is returned.
     *
     * @param str
     *            The string to parse.
     * @return The parsed long, or null if the string cannot be parsed.
     * @see Long#parseLong(String)
     */
    public static Long tryParseLong(final String str) {
        Long value = null;

        // Same rules as the int version, with long range; "9223372036854775808" yields null.
        try {
            value = Long.parseLong(str);
        } catch (final Exception e) {
            // nop
        }

        return value;
    }

    /**
     * Attempts to parse the string as a long. If the string cannot be parsed, the default value is returned.
     *
     * @param str
     *            The string to parse.
     * @param defaultValue
     *            The default value to return if the string cannot be parsed.
     * @return The parsed long, or the default value if the string cannot be parsed.
     * @see Long#parseLong(String)
     */
    public static long tryParseLong(final String str, final long defaultValue) {
        long value = defaultValue;
        final Long tryVal = tryParseLong(str);
        if (tryVal != null) {
            value = tryVal.longValue();
        }

        return value;
    }
}
