/*
 * Checks a string of digits with the Luhn mod 10 sum.
 */
package com.obletix.mobile.foundation.util;

/**
 * The Luhn (mod 10) check digit test of card numbers.
 */
public class LFLuhnCheckSum {

    public static boolean isValidNumber(final String number) {
        if (number == null || number.isEmpty()) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            final char c = number.charAt(i);
            // Any non-digit, or an empty or null string, makes the number invalid.
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            // Every second digit from the right is doubled, less 9 when over 9; for 79927398713
            // the sum is 70, so it is valid.
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
