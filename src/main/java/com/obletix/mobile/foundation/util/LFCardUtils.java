package com.obletix.mobile.foundation.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * This base class provides utility methods to extract credit card type information and verifies credit card number.
 */
public class LFCardUtils
{
    /**
     * Enum class to represent credit card types.
     */
    public enum LFCardType
    {
        /**
         * Prefix 4 and card length of 13 or 16 digits.
         */
        VISA("^(4)(\\d{12}|\\d{15})$"),

        /**
         * Prefix 51 to 55 and card length of 16 digits.
         */
        MASTERCARD("^(5[1-5]\\d{14})$"),

        /**
         * Prefix 34 or 37 and card length of 15 digits.
         */
        AMEX("^(3[47]\\d{13})$"),

        /**
         * Prefix 300 to 305, 3095, 36, 38 or 39 and card length of 14 digits.
         */
        DINERS("^(30[0-5]\\d{11}|3095\\d{10}|36\\d{12}|3[8-9]\\d{12})$"),

        /**
         * Prefix 6011, 644 to 649 or 65 and card length of 16 digits.
         */
        DISCOVER("^(6(011\\d{12}|4[4-9]\\d{13}|5\\d{14}))$"),

        /**
         * Prefix 2131 or 1800 with card length of 15 digits, or prefix 35 with card length of 16 digits.
         */
        JCB("^((2131|1800|35\\d{3})\\d{11})$");

        final Pattern pattern;

        LFCardType(String regexPattern)
        {
            pattern = Pattern.compile(regexPattern);
        }
    }

    /**
     * Check whether the card number is valid as a visa card.
     * @param creditCardNumberString Card number
     * @return true if number is valid, false otherwise.
     */
    public static boolean isVisaCard(String creditCardNumberString)
    {
        return isValidCardType(creditCardNumberString, LFCardType.VISA);
    }

    /**
     * Check whether the card number is valid as a Mastercard card.
     * @param creditCardNumberString Card number
     * @return true if number is valid, false otherwise.
     */
    public static boolean isMasterCard(String creditCardNumberString)
    {
        return isValidCardType(creditCardNumberString, LFCardType.MASTERCARD);
    }

    /**
     * Check whether the card number is valid as a Amex card.
     * @param creditCardNumberString Card number
     * @return true if number is valid, false otherwise.
     */
    public static boolean isAmexCard(String creditCardNumberString)
    {
        return isValidCardType(creditCardNumberString, LFCardType.AMEX);
    }

    /**
     * Check whether the card number is valid as a Diners card.
     * @param creditCardNumberString Card number
     * @return true if number is valid, false otherwise.
     */
    public static boolean isDinersCard(String creditCardNumberString)
    {
        return isValidCardType(creditCardNumberString, LFCardType.DINERS);
    }

    /**
     * Check whether the card number is valid as a Discover card.
     * @param creditCardNumberString Card number
     * @return true if number is valid, false otherwise.
     */
    public static boolean isDiscoverCard(String creditCardNumberString)
    {
        return isValidCardType(creditCardNumberString, LFCardType.DISCOVER);
    }

    /**
     * Check whether the card number is valid as a JCB card.
     * @param creditCardNumberString Card number
     * @return true if number is valid, false otherwise.
     */
    public static boolean isJCBCard(String creditCardNumberString)
    {
        return isValidCardType(creditCardNumberString, LFCardType.JCB);
    }

    /**
     * Check whether the card number is valid as a credit card.
     * @param creditCardNumberString Card number
     * @return true if number is valid, false otherwise.
     */
    public static boolean isCreditCard(String creditCardNumberString)
    {
        for( LFCardType cardType: LFCardType.values() )
        {
            if( isValidCardType(creditCardNumberString, cardType) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the card number is valid as a certain card types.
     * @param creditCardNumberString Card number
     * @param expectedCardType Card type to check
     * @return true if number is valid, false otherwise.
     */
    public static boolean isValidCardType(String creditCardNumberString, final LFCardType expectedCardType)
    {
        boolean isValid = false;
        if (!TextUtils.isEmpty(creditCardNumberString) && expectedCardType != null)
        {
            creditCardNumberString = removeDashAndWhitespace(creditCardNumberString);
            isValid = LFStringUtils.isValid(creditCardNumberString, expectedCardType.pattern);
            if(isValid)
            {
                isValid = LFLuhnCheckSum.isValidNumber(creditCardNumberString);
            }
        }

        return isValid;
    }

    /**
     * Extract the card type. It is the first {@link com.obletix.mobile.foundation.util.LFCardUtils.LFCardType} the number is valid for.
     * @param creditCardNumberString Card number string
     * @return card type it maps to, or null if none matches
     */
    public static LFCardType getCardType(String creditCardNumberString)
    {
        for( LFCardType cardType : LFCardType.values() )
        {
            if( isValidCardType(creditCardNumberString, cardType) )
            {
                return cardType;
            }
        }
        return null;
    }

    private static String PATTERN_STRING_DASH_OR_SPACE = "(\\s|[-])+";

    /**
     * Remove dash and whitespaces from cardReaderNumberString, which is wrong format for Luhn check and Pattern check
     * @param cardReaderNumberString Card Number that needs to be removed dash
     * @return Card number without dash and whitespace
     */
    static String removeDashAndWhitespace(String cardReaderNumberString)
    {
        return !TextUtils.isEmpty(cardReaderNumberString) ? cardReaderNumberString.replaceAll(PATTERN_STRING_DASH_OR_SPACE, "") : cardReaderNumberString;
    }

}
