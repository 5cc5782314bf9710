package location

import io.reactivex.rxjava3.core.Single

/**
 * Describes an API for an entity capable of providing access to the device location and
 * related updates.
 */
interface LocationProviderContract {

    /**
     * True when the required location permission is granted; see NoPermission for the denied case.
     */
    fun hasPermission(): Boolean

    fun isLocationEnabled(): Boolean

    /** Returns the last known location, if any. */
    fun getLastLocation(): Single<LocationResult>

    /** Returns location updates, if any. */
    fun getLocationUpdates(): Single<LocationResult>

}
