package com.obletix.mobile.foundation.util;

import android.util.Patterns;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for strings: validation, hashing and case.
 */
public class LFStringUtils {

    private static final Pattern ZIP_CODE = Pattern.compile("\\d{5}(-\\d{4})?");

    private static final Pattern ZIP_CODE_5_DIGITS = Pattern.compile("\\d{5}");

    /** True when the whole string matches the regular expression. */
    public static boolean isValid(final String str, final String regex) {
        return str != null && Pattern.matches(regex, str);
    }

    /** True when the whole string matches the pattern. */
    public static boolean isValid(final String str, final Pattern pattern) {
        return str != null && pattern.matcher(str).matches();
    }

    public static boolean isValidEmail(final String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidEmail(final String email, final String regex) {
        return isValid(email, regex);
    }

    /** A US ZIP code: 5 digits, optionally followed by -4 digits. */
    public static boolean isValidZipCode(final String zipCode) {
        return zipCode != null && ZIP_CODE.matcher(zipCode).matches();
    }

    public static boolean isValid5DigitZipCode(final String zipCode) {
        return zipCode != null && ZIP_CODE_5_DIGITS.matcher(zipCode).matches();
    }

    /** HMAC-SHA1 of the UTF-8 data under the UTF-8 key, in lower-case hex. */
    public static String hmacSHA1(final String data, final String key) throws InvalidKeyException {
        if (key == null || key.isEmpty()) {
            throw new InvalidKeyException("empty key");
        }
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return new String(Hex.encodeHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8))));
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the UTF-8 string, in lower-case hex. */
    public static String md5Hash(final String str) {
        return DigestUtils.md5Hex(str);
    }

    /** True when no letter in the string is upper case. */
    public static boolean isAllLettersLowerCase(final String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isUpperCase(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String capitalizeFirstCharacter(final String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
}
