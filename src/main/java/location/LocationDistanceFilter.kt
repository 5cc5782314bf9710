/*
 * Acts as the flatMap step that LocationUpdates applies to provider updates. Each update's
 * location is compared with the shared lastLocation holder, which LocationHolderSetter fills from
 * the initial last-known result. This class only reads that holder and never writes it. Each
 * update turns into either one emission of the unchanged result or an empty Observable.
 */
package location

import android.location.Location
import app.ui.text.extract
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.location.UpdatedAndLastKnownUnavailableMessage
import com.obletix.ciapp.common.location.UpdatedLocationWithinMessage
import com.obletix.ciapp.common.location.UpdatedLocationUnavailableMessage
import com.obletix.ciapp.common.location.UpdatedLocationDifferentMessage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref

/**
 * Drops location updates that are missing, equal to the last known location or closer
 * to it than [LocationUpdates.minDistance]; passes any other update on.
 */
class LocationDistanceFilter<T : Any, R : Any>(
    val config: LocationUpdates<T>,
    val lastLocation: Ref.ObjectRef<Location?>
) : Function<LocationResult, Observable<LocationResult>> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(value: LocationResult): Observable<LocationResult> {
        val newLocation = value.extract()
        val previousLocation = lastLocation.element
        return when {
            newLocation == null && previousLocation == null -> {
                QLog.logDebug("Location", message = UpdatedAndLastKnownUnavailableMessage)
                Observable.empty<LocationResult>()
            }

            // The == check goes through Location.equals, and two nulls were already handled above.
            // The distance test is a strict less-than, so with minDistance 50.0 an update 49.9
            // away is dropped but one exactly 50.0 away passes.
            newLocation == previousLocation ||
                (newLocation != null && previousLocation != null &&
                    newLocation.distanceTo(previousLocation) < config.minDistance) -> {
                QLog.logDebug("Location", message = UpdatedLocationWithinMessage(this))
                Observable.empty<LocationResult>()
            }

            // A previous location exists but the update carries none, so it is dropped.
            previousLocation != null && newLocation == null -> {
                QLog.logDebug("Location", message = UpdatedLocationUnavailableMessage)
                Observable.empty<LocationResult>()
            }

            else -> {
                QLog.logDebug("Location", message = UpdatedLocationDifferentMessage)
                // Only a non-null location reaches here, either as the first known location or at
                // least minDistance away.
                Observable.just(value)
            }
        }
    }
}
