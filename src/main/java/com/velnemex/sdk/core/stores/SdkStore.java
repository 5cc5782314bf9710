/*
 * Keeps the SDK's session and configuration values in the shared preferences file through
 * BaseStore, behind one lazily created instance. These are the API key, install, locale, language,
 * tokens, base URLs, standalone flag and environment. Objects are stored as strings: installs as
 * Gson JSON with nulls kept, locales as language_country, and environments by enum name. Logout
 * wipes every key outside sharedPreferencesToKeep, and saveCredentials calls it whenever a
 * different token arrives, so a token change clears all keys outside that list.
 */
package com.velnemex.sdk.core.stores;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnemex.sdk.core.model.installs.Install;
import com.velnemex.sdk.core.model.login.ShmAccessToken;
import com.velnemex.sdk.core.model.login.ShmCredentials;
import com.velnemex.sdk.core.model.login.ShmJwtToken;
import com.velnemex.sdk.core.model.sharedentities.ShmEnvironment;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SdkStore extends BaseStore {

    public static final String API_KEY = "api_key";
    public static final String INSTALL_KEY = "install_key";
    public static final String CURRENT_INSTALL = "current_install_key";
    public static final String LOCALE_KEY = "locale_key";
    public static final String LANGUAGE_KEY = "language_key";
    public static final String ACCESS_TOKEN_KEY = "shm_access_token_key";
    public static final String CDN_API_BASE_URL = "cdn_api_base_url";
    public static final String API_BASE_URL = "api_base_url";
    public static final String IS_STANDALONE_KEY = "is_standalone_key";
    public static final String ENVIRONMENT_KEY = "environment";
    public static final String JWT_TOKEN_KEY = "shm_jwt_token_key";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static SdkStore mSdkStore = null;

    /**
     * Keys that survive logout; access and JWT tokens, base URLs and the standalone flag are not
     * listed, so logout removes them.
     */
    public static List<String> sharedPreferencesToKeep = Arrays.asList(API_KEY,INSTALL_KEY, CURRENT_INSTALL, ENVIRONMENT_KEY, LANGUAGE_KEY, LOCALE_KEY);

    public static SdkStore getInstance(){
        if (mSdkStore == null) {
            mSdkStore = new SdkStore();
        }
        return mSdkStore;
    }


    /*
     * Call this method to clear different stores on logout.
     */
    public void logout(){
        clearAllPreferencesExcept(sharedPreferencesToKeep);
    }

    public void clearAllPreferences(){
        // An empty keep list makes clearAllPreferencesExcept remove every key, including those
        // logout would keep.
        clearAllPreferencesExcept(new ArrayList<String>());
    }


    /*
     * Api Key
     */
    public void saveApiKey(String apiKey){
        writeString(API_KEY, apiKey);
    }

    /*
     * Install
     */
    public void saveInstall(Install install, String id){
        GsonBuilder gson = new GsonBuilder();
        // serializeNulls writes null fields explicitly into the JSON instead of dropping them.
        gson.serializeNulls();
        writeString(CURRENT_INSTALL, gson.create().toJson(install));
        writeString(INSTALL_KEY, id);
    }

    public Install getLastSavedInstall(){
        GsonBuilder gson = new GsonBuilder();
        gson.serializeNulls();
        // Returns null when no install was saved, because Gson yields null for a null JSON string.
        return gson.create().fromJson(readString(CURRENT_INSTALL), Install.class);
    }

    /*
     * Locale
     */
    public void saveLocale(Locale locale){
        // For example, French as spoken in France is written as fr_FR; a locale without a country
        // becomes fr_ with an empty second part.
        writeString(LOCALE_KEY, String.format("%s_%s",locale.getLanguage(),locale.getCountry()));
    }

    public Locale getLocale(){
        // Requires a value saved by saveLocale; the country part may be empty. The Locale constructor
        // upper-cases the country again, so "fr_FR" round-trips.
        String[] localeInformations = readString(LOCALE_KEY).toLowerCase().split("_", -1);
        return new Locale(localeInformations[0],localeInformations[1]);
    }

    /*
     * Language
     */
    public void saveLanguageKey(String language){
        writeString(LANGUAGE_KEY, language);
    }

    public String getLanguageKey(){
        return readString(LANGUAGE_KEY);
    }

    /*
     * Access token.
     */
    public void saveAccessToken(String accessToken) {
        writeString(ACCESS_TOKEN_KEY, accessToken);
    }

    /*
     * Base url
     */
    public void saveCdnApiBaseUrl(String baseUrl) {
        writeString(CDN_API_BASE_URL, baseUrl);
    }

    public void saveApiBaseUrl(String baseUrl) {
        writeString(API_BASE_URL, baseUrl);
    }

    public String getApiBaseUrl() {
        return readString(API_BASE_URL);
    }

    public String getCdnApiBaseUrl() {
        return readString(CDN_API_BASE_URL);
    }

    /*
     * Standalone mode
     */
    public boolean getStandaloneMode() {
        Boolean isStandalone = readBoolean(IS_STANDALONE_KEY);
        // An unset flag reads as false.
        return isStandalone != null ? isStandalone : false;
    }

    public void saveStandaloneMode(boolean isStandalone) {
        writeBoolean(IS_STANDALONE_KEY, isStandalone);
    }

    public void saveEnvironment(ShmEnvironment environment) {
        writeString(ENVIRONMENT_KEY, environment.name());
    }

    public ShmEnvironment getEnvironment() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Falls back to RELEASE when nothing was saved; a stored name that matches no constant
        // makes valueOf throw.
        return ShmEnvironment.valueOf(sharedPreferences.getString(ENVIRONMENT_KEY, ShmEnvironment.RELEASE.name()));
    }

    public String getAccessToken() {
        return readString(ACCESS_TOKEN_KEY);
    }

    public String getJwtToken() {
        return readString(JWT_TOKEN_KEY);
    }

    public String  getInstallKey() {
        return readString(INSTALL_KEY);
    }

    public String  getApiKey() {
        return readString(API_KEY);
    }

    /**
     * Only ShmJwtToken and ShmAccessToken are handled, and any other credentials type is ignored.
     * A token equal to the stored one changes nothing, so repeated calls with the same token keep
     * the session.
     */
    public void saveCredentials(ShmCredentials credentials) {

        if (credentials instanceof ShmJwtToken) {
            String jwtToken = ((ShmJwtToken) credentials).getToken();
            // If we have a new token
            if (!jwtToken.equals(getJwtToken())) {
                // Logout runs before the write so the new token is not cleared itself; it also
                // removes any stored access token.
                logout();
                writeString(JWT_TOKEN_KEY, jwtToken);
            }
        }
        else if (credentials instanceof ShmAccessToken) {
            String token = ((ShmAccessToken) credentials).getToken();
            // If we have a new token
            if (!token.equals(getAccessToken())) {
                // Same order as the JWT branch: clearing first and then saving leaves the new
                // access token as the only token key.
                logout();
                saveAccessToken(token);
            }
        }
    }

}
