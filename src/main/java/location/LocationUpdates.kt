package location

import android.location.Location
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * Given a [LocationProviderContract], it returns an [Observable] that defines:
 * - an initial value that is derived from the provider's [LocationProviderContract.getLastLocation],
 * - a stream of [LocationProviderContract.getLocationUpdates] which will filter any updates where the
 * **user location is equal to, or less than** [minDistance] away from, the last known location
 * (Location.distanceTo(Location) returns distance in meters).
 *
 * The final result can further be transformed through the [transform] lambda.
 */
class LocationUpdates<T : Any> (
    val provider: LocationProviderContract,
    val minDistance: Double,
    val transform: (Location?) -> Observable<T>
) : Supplier<Observable<T>> {

    override fun get(): Observable<T> {
        // Shared with the filter and null until the last-location Single succeeds.
        val lastLocation = Ref.ObjectRef<Location?>()

        // Remembers the last known location for filtering the updates.
        val initialLocation =
            provider.getLastLocation()
                .subscribeOn(Schedulers.io())
                .doOnSuccess(LocationHolderSetter<LocationResult>(lastLocation))

        // Create updates stream filtering new locations by distance
        val updateLocation =
            provider.getLocationUpdates()
                .subscribeOn(Schedulers.io())
                .toObservable()
                .flatMap(LocationDistanceFilter<T, LocationResult>(this, lastLocation))

        // startWith runs the initial Single first and subscribes to the updates only after it
        // succeeds, so the holder is set before any update is filtered. If getLastLocation fails,
        // the error ends the stream and updates are never requested.
        return updateLocation.startWith(initialLocation)
            .switchMap(
                LocationMapper(
                    this
                )
            )
    }
}
