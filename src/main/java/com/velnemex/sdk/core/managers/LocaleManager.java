package com.velnemex.sdk.core.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velnemex.sdk.core.stores.SdkStore;
import com.velnemex.sdk.helpers.LocaleHelper;

import java.util.Locale;

public class LocaleManager {
    /**
     * Copies the current configuration so the passed context's Resources keep their old locale;
     * only the returned context uses the new one.
     */
    private Context updateResources(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        configuration.setLocale(locale);

        context = context.createConfigurationContext(configuration);


        return context;
    }
    
    /**
     * When the store has no locale, this falls back to the "language_key" preference, a language
     * key such as "fr_FR" or "fr".
     */
    public Locale getLocale(Context context) {
        try {
            SdkStore store = SdkStore.getInstance();
            return store.getLocale(); //Might throw an exception if store is not filled, in this case, the saved language is used as fallback
        } catch (RuntimeException e) {
            SharedPreferences prefs = context.getSharedPreferences("sdk", Context.MODE_PRIVATE);
            String localeId = prefs.getString("language_key", null);
            if (localeId == null) {
                return Locale.getDefault();
            }
            // "fr_FR" gives fr_FR, and a value without a country, such as "fr", the language alone.
            return LocaleHelper.getLocaleForLanguageKey(localeId);
        }
    }

    /**
     * Callers must use the returned context, because the one passed in is left unchanged.
     */
    public Context setLocale(Context context) {
        Locale locale = getLocale(context);
        return updateResources(context, locale);
    }
}
