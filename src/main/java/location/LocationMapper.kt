package location

import app.ui.text.extract
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Maps the location of a [LocationResult] through the given [LocationUpdates]'s
 * `transform` lambda.
 */
class LocationMapper<T : Any> (
    val source: LocationUpdates<T>
) : Function<LocationResult, Observable<T>> {

    /**
     * transform takes Location?, so it must handle a null location; its Observable may emit
     * several values.
     */
    override fun apply(location: LocationResult): Observable<T> =
        source.transform(location.extract())
}
