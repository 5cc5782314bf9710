package com.velnemex.sdk.helpers;

import java.util.Locale;

public class LocaleHelper {

    /**
     * A key such as "fr_FR" or "fr-FR" gives the language and the country; "fr" gives the
     * language alone.
     */
    public static Locale getLocaleForLanguageKey(String languageKey) {
        String[] parts = languageKey.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
