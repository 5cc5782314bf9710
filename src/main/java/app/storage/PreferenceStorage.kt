/*
 * Typed access to a preference store: reads, writes, removal and change listeners. appliesTo lets
 * a listener check whether a callback's SharedPreferences belongs to this store.
 */
package app.storage

import android.content.SharedPreferences

interface PreferenceStorage {
    fun appliesTo(preferences: SharedPreferences): Boolean
    fun <T> get(key: String, typeClass: Class<T>): T
    fun <T> getWithDefault(key: String, typeClass: Class<T>, defaultValue: T): T
    fun <T> put(key: String, value: T)
    fun remove(key: String)
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)
    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)
}
