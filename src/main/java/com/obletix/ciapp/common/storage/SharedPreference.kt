/*
 * Stores typed values as strings in one SharedPreferences instance, using an injected ValueStore
 * for the text: put writes the string that values.keyOf gives, and get turns it back into the
 * requested class with values.read.
 */
package com.obletix.ciapp.common.storage

import android.content.SharedPreferences
import app.storage.PreferenceStorage
import com.obletix.ciapp.common.extensions.lazyInject
import data.store.ValueStore

/**
 * PreferenceStorage over one SharedPreferences file; each value is kept as its JSON text.
 */
class SharedPreference(private val preferences: SharedPreferences) : PreferenceStorage {

    private val values: ValueStore by lazyInject()

    /**
     * This is an identity check, so it is true only for this very instance and not for another
     * object over the same file.
     */
    override fun appliesTo(preferences: SharedPreferences): Boolean = preferences === this.preferences

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: String, typeClass: Class<T>): T =
        preferences.getString(key, null)?.let { values.read(it, typeClass) } as T

    /**
     * A stored key whose text reads back as null also yields defaultValue.
     */
    override fun <T> getWithDefault(key: String, typeClass: Class<T>, defaultValue: T): T =
        if (preferences.contains(key)) get(key, typeClass) ?: defaultValue else defaultValue

    override fun <T> put(key: String, value: T) {
        // The Kotlin apply block fills the editor, and the trailing apply() is the editor's own:
        // memory changes at once, while the disk write happens in the background.
        preferences.edit().apply {
            // A null value deletes the key instead of being stored, so a later get returns null.
            if (value == null) remove(key) else putString(key, values.keyOf(value))
        }.apply()
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    override fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
}
