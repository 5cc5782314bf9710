/*
 * Wraps the app-private SharedPreferences file named by SHARED_PREFERENCES_KEY. Subclasses get
 * string and boolean reads and writes, plus a bulk clear that spares a list of keys. Each method
 * reopens the same file by name, so instance methods and static methods see the same data. Writes
 * are committed synchronously.
 */
package com.velnemex.sdk.core.stores;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnemex.sdk.SharedApplication;

import java.util.List;
import java.util.Set;

/**
 * A store used to store and retrieve any data
 */
public abstract class BaseStore {

    public static final String SHARED_PREFERENCES_KEY = "sdk";

    /**
     * Resolved when a store instance is constructed, so SharedApplication must already be
     * available at that point.
     */
    public final Context mContext = SharedApplication.getInstance().getApplicationContext();

    public void clearAllPreferencesExcept(List<String> keep){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Keys come from the current snapshot and removals only go to the editor, so nothing
        // changes until the commit below; an empty keep list deletes every key.
        Set<String> keysToDelete = sharedPreferences.getAll().keySet();
        for (String keyToDelete: keysToDelete) {
            if (!keep.contains(keyToDelete)){
                editor.remove(keyToDelete);
            }
        }
        editor.commit();
    }



    /*
     * Read and write
     */
    public String readString(String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return sharedPreferences.getString(key, null);
    }

    public void writeString(String key, String value){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value).commit();
        editor.commit();
    }


    /*
     * Read and Write Boolean
     */
    public static Boolean readBoolean(String key) {
        final SharedPreferences sharedPreferences = SharedApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);

        // Checking contains first lets callers tell a missing key (null) from a stored false.
        if (!sharedPreferences.contains(key)) {
            return null;
        }

        return sharedPreferences.getBoolean(key, false);
    }

    public static void writeBoolean(String key, boolean value) {
        final SharedPreferences sharedPreferences = SharedApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

}
