package app.core.shared.common

import android.location.Location
import io.reactivex.rxjava3.core.Observable
import location.LocationProviderContract
import location.LocationUpdates

/**
 * The modules for the device location: [transform] runs for the last known location, then again
 * for each update that moved at least [minDistance] meters; each subscription starts anew.
 */
fun <T : Any> observeLocationModules(
    provider: LocationProviderContract,
    minDistance: Double,
    transform: (Location?) -> Observable<T>
): Observable<T> = Observable.defer(LocationUpdates(provider, minDistance, transform))
