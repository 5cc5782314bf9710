/*
 * Decides whether cached data can be reused by storing, in preference storage, when and where it
 * was last refreshed, then comparing that with the current time or location. Each variant writes
 * its marker under a key built from a caller-supplied name. refresh writes the marker, isValid
 * reads it back, and the companion deletes both marker kinds for a name. Storage and location
 * services come from the Koin context, so Koin must be started before refresh or isValid is
 * called, and before a CombinedPolicy is constructed.
 */
package com.obletix.ciapp.common.cache

import android.location.Location
import app.shared.common.core.describeLocation
import location.LocationProviderContract
import app.storage.PreferenceStorage
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.core.Completable
import org.koin.core.context.KoinContextHandler
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

sealed class CachePolicy {
    object NoCachePolicy : CachePolicy()

    /**
     * The key embeds keyName, so keyName "Feed" gives "Cache.Policy.Feed.Interval".
     */
    class TimePolicy(val interval: Long, val unit: TimeUnit, keyName: String) : CachePolicy() {
        val key: String = String.format(Locale.US, "Cache.Policy.%s.Interval", keyName)
    }

    class DistancePolicy(val location: Location?, val distance: Double, keyName: String) : CachePolicy() {
        val key: String = String.format(Locale.US, "Cache.Policy.%s.Distance", keyName)
    }

    class CombinedPolicy(
        interval: Long,
        unit: TimeUnit,
        location: Location?,
        distance: Double,
        key: String
    ) : CachePolicy() {

        val timePolicy: TimePolicy = TimePolicy(interval, unit, key)

        // The distance part only applies when location access is granted and enabled
        val distancePolicy: DistancePolicy? = connectivity.run {
            // This check runs once, at construction; if permission is granted later, this instance
            // still has no distance part.
            if (hasPermission() && isLocationEnabled()) {
                DistancePolicy(location, distance, key)
            } else {
                null
            }
        }

    }

    /**
     * Initialized without synchronization, and each policy instance resolves its own reference on
     * first access.
     */
    protected val store: PreferenceStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<PreferenceStorage>()
    }

    protected val connectivity: LocationProviderContract by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<LocationProviderContract>()
    }

    fun refresh() {
        when (this) {
            is NoCachePolicy -> return

            is TimePolicy -> {
                val currentDate = Date()

                QLog.logDebug("Cache") {
                    "Cache refreshed: key=$key, time=${currentDate.time} ($currentDate)"
                }

                // Stores epoch milliseconds, which isValid reads back as a Long.
                store.put(key, currentDate.time)
            }

            is DistancePolicy -> {
                QLog.logDebug("Cache") {
                    "Cache refreshed: key=$key, location=${location.describeLocation()}"
                }

                // A null location deletes the stored pair, so a later isValid finds nothing and
                // returns false.
                location?.apply {
                    store.put(key, Pair(latitude, longitude))
                } ?: store.remove(key)
            }

            is CombinedPolicy -> {
                timePolicy.refresh()
                distancePolicy?.refresh()
            }
        }
    }

    fun isValid(): Boolean {
        when (this) {
            is NoCachePolicy -> return false

            is TimePolicy -> {
                // A missing entry defaults to 0, making delta the whole time since the epoch, so
                // the policy is invalid for any realistic interval.
                val cachedTime: Long = store.getWithDefault(key, Long::class.java, 0L)
                // convert truncates, so with a 15-minute interval a refresh 15 min 59 s ago gives
                // delta 15 and is still valid.
                val delta: Long = unit.convert(System.currentTimeMillis() - cachedTime, TimeUnit.MILLISECONDS)
                val isValid: Boolean = interval >= delta

                QLog.logDebug("Cache") {
                    "key=$key, isValid=$isValid, interval=$interval, delta=$delta, cachedTime=$cachedTime"
                }

                return isValid
            }

            is DistancePolicy -> {
                // The pair is read back as a raw Pair, which is why the cast is unchecked.
                @Suppress("UNCHECKED_CAST")
                val cachedLocation: Pair<Double, Double>? = store.get(key, Pair::class.java) as Pair<Double, Double>?
                var delta: Double? = null
                val isValid: Boolean =
                    if (connectivity.hasPermission() && connectivity.isLocationEnabled()) {
                        if (location == null || cachedLocation == null) {
                            false
                        } else {
                            val results = FloatArray(1)

                            // Writes the distance in metres into results[0]; with distance 500, a
                            // move of 320 m stays valid.
                            Location.distanceBetween(
                                location!!.latitude, location!!.longitude,
                                cachedLocation.first, cachedLocation.second, results
                            )

                            delta = results[0].toDouble()

                            distance >= delta
                        }
                    } else {
                        false
                    }

                QLog.logDebug("Cache") {
                    "key=$key, isValid=$isValid, distance=$distance, delta=$delta, " +
                            "location=${location.describeLocation()}, cachedLocation=$cachedLocation"
                }

                return isValid
            }

            is CombinedPolicy -> {
                // An absent distance part counts as valid, so only the time part decides.
                return timePolicy.isValid() && (distancePolicy?.isValid() ?: true)
            }
        }
    }

    companion object {
        /**
         * Resolved from Koin on every access, not cached.
         */
        private val sharedStore: PreferenceStorage
            get() = KoinContextHandler.get().get()

        private val settingsKeys: List<String> by lazy {
            listOf("Cache.Policy.%s.Interval", "Cache.Policy.%s.Distance")
        }

        private fun removeEntries(key: String) {
            for (it in settingsKeys) {
                // For key "Feed" this removes both the Interval and Distance entries; these
                // patterns must match the formats in TimePolicy and DistancePolicy.
                sharedStore.remove(String.format(Locale.US, it, key))
            }
        }

        fun invalidateCache(key: String): Completable =
            Completable.defer {
                removeEntries(key)

                QLog.logDebug("Cache") {
                    "Cache invalidated: key=$key"
                }

                Completable.complete()
            }

        fun clearCache(clearCacheAction: () -> Completable, key: String): Completable =
            clearCacheAction().doOnComplete {
                removeEntries(key)

                QLog.logDebug("Cache") {
                    "Cache cleared: key=$key"
                }
            }
    }
}
