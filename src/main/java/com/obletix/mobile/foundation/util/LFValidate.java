package com.obletix.mobile.foundation.util;

/**
 * Validate objects and conditions.
 *
 */
public class LFValidate {

    public static void isEmail(final String val) throws IllegalArgumentException {

        // The message embeds the value, so a null input reads "email \"null\" is not valid".
        isEmail(val, "email \"" + val + "\" is not valid");
    }

    public static void isEmail(final String val, final String message) throws IllegalArgumentException {

        if (!LFStringUtils.isValidEmail(val)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isZipCode(final String val) throws IllegalArgumentException {

        // Same message format as isEmail, with the raw value quoted.
        isZipCode(val, "zip code \"" + val + "\" is not valid");
    }

    public static void isZipCode(final String val, final String message) throws IllegalArgumentException {

        if (!LFStringUtils.isValidZipCode(val)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void is5DigitZipCode(final String val) throws IllegalArgumentException {

        is5DigitZipCode(val, "zip code \"" + val + "\" is not valid");
    }

    public static void is5DigitZipCode(final String val, final String message) throws IllegalArgumentException {

        if (!LFStringUtils.isValid5DigitZipCode(val)) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throws when the expression is true. It is the inverse of an isTrue check.
     */
    public static void isFalse(final boolean expression) throws IllegalArgumentException {
        isFalse(expression, "The validated expression is true");
    }

    public static void isFalse(final boolean expression, final String message) throws IllegalArgumentException {

        // Only the message parameter differs from the one-argument form.
        if (expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Ensures the current execution is on the main thread.
     */
    public static void onMainThread() {
        onMainThread("current thread is not the main thread");
    }

    /**
     * Ensures the current execution is on the main thread.
     *
     * @param message
     *            The user message to include in the exception if the current thread is not the main thread.
     */
    public static void onMainThread(final String message) {
        // Throws IllegalArgumentException, not IllegalStateException, so callers that catch it
        // must use that type.
        if (!LFThreadUtils.onMainThread()) {
            throw new IllegalArgumentException(message);
        }
    }
}
