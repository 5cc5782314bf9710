/*
 * Parses a JSON configuration packed into a raw resource into a nested map and serves typed reads
 * by '|'-separated key paths. Overrides kept in preference storage win over that map. Reads use an
 * in-memory copy of the overrides, filled on the first read and dropped by every write or clear,
 * so the next read reloads it. The value store and preference storage come from the global Koin
 * context on first use, so Koin must be started before any read or write.
 */
package com.obletix.ciapp.common.configuration

import android.app.Application
import android.util.Base64
import app.config.keys.ByteRotator
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.config.keys.ConfigWriter
import app.storage.PreferenceStorage
import com.obletix.ciapp.R
import com.obletix.ciapp.common.AppException
import data.store.ValueStore
import kotlin.LazyThreadSafetyMode
import kotlin.experimental.xor
import org.koin.core.context.KoinContextHandler

class ObfuscatedConfiguration(private val application: Application) : ConfigReader, ConfigWriter
{
    companion object
    {
        // Resource layout: key length byte, shift byte, XOR-masked key, then the Base64 payload.
        private fun loadConfigJson(configuration: ObfuscatedConfiguration) : String
        {
            configuration.application.resources.openRawResource(R.raw.config).use {
                file ->
                val obsAdditive = file.read()
                val obsXor = file.read()
                val obs1bytes = ByteArray(obsAdditive)
                file.read(obs1bytes, 0, obsAdditive)
                for (i in 0 until obsAdditive)
                {
                    obs1bytes[i] = (obs1bytes[i] xor obsXor.toByte())
                }

                val obs1 = obs1bytes.toString(Charsets.UTF_8)
                // Everything after the key is read as Base64 text in the URL-safe alphabet.
                val obfuscatedData = file.bufferedReader().readText()
                val decodedObfuscatedData = Base64.decode(obfuscatedData, Base64.URL_SAFE)
                val obscured = ByteRotator.rotate(decodedObfuscatedData, -obsXor)
                val obs1List = obs1.toByteArray(Charsets.UTF_8)
                val obs2 = ByteArray(obscured.size)
                for (i in obscured.indices)
                {
                    // The key repeats cyclically over the payload, so at least one key byte is
                    // needed or the modulo throws.
                    val xored = obscured[i].toInt() xor obs1List[i % obs1List.size].toInt()
                    obs2[i] = xored.toByte()
                }
                val rot2 = ByteRotator.rotate(obs2, -obsXor)
                return rot2.toString(Charsets.UTF_8)
            }
        }
    }

    private val parser : ValueStore by lazy(LazyThreadSafetyMode.NONE){
        KoinContextHandler.get().get<ValueStore>()
    }
    private val settings: PreferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<PreferenceStorage>()
    }

    private val overridesKey = "DebugConfigOverrides"
    // Parsed once, on first access. Any failure, including a null map from the parser, is rethrown
    // as LoadAppConfigError with the cause's message. Kotlin's lazy keeps no failed result, so the
    // next access tries again.
    private val appConfig by lazy {
        try{
            parser.toMap(loadConfigJson(this))!!
        }catch (e : Throwable){
            throw AppException.LoadAppConfigError(e.message)
        }

    }
    private var cachedOverrides: Map<String, Any?>? = null

    // Walks nested maps along the '|'-separated key parts.
    @Suppress("UNCHECKED_CAST")
    private fun <T> List<String>.getNested(map: Map<*, *>): T =
        map[get(0)].let { if (it is Map<*, *>) subList(1, size).getNested(it) else it as T }

    @Suppress("UNCHECKED_CAST")
    private fun loadOverrides(): MutableMap<String, Any?> {
        return (settings.get(overridesKey, Map::class.java) as Map<String, Any?>?)?.toMutableMap() ?: LinkedHashMap()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> read(element: ConfigKey): T {
        // Only the first read after construction, a write or a clear goes to storage.
        if(cachedOverrides == null){
            cachedOverrides = loadOverrides()
        }
        // A null or absent override falls back to the config walk. That walk throws if the key
        // path runs out while it is still on a nested map.
        return cachedOverrides?.get(element.key) as? T ?: element.key.split("|").getNested(appConfig)
    }

    override fun <T> write(element: ConfigKey, value: T) {
        // Starts from the stored overrides, not the cache, so no stored key is lost. It sets this
        // key, saves the whole map and then drops the cache.
        loadOverrides().apply {
            this[element.key] = value
        }.apply {
            settings.put(overridesKey, this)
        }
        cachedOverrides = null
    }

    override fun clear()
    {
        // Removes every override at once, so reads fall back to the packaged config.
        settings.put(overridesKey, null)
        cachedOverrides = null
    }
}
