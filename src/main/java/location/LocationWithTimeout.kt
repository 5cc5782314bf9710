/*
 * Builds a location stream that checks permission first and then whether location is enabled, each
 * failed check short-circuiting to a single result. Otherwise the stream comes from a
 * listener-driven source, and RemoveListenerTask runs on both termination and disposal. If the
 * configured request timeout passes before an emission, it switches to OnceEmitter, which emits
 * Ready and completes.
 */
package location

import app.config.keys.ConfigKey
import app.ui.text.isEnabled
import com.obletix.ciapp.common.location.FusedLocationProvider
import com.obletix.ciapp.common.location.ObserveLocationListener
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Supplier
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import unnamed.RemoveListenerTask

/**
 * Emits [NoPermission] or [Disabled] when no location can be requested; otherwise
 * observes the locations of [locationProvider], falling back to [OnceEmitter] once the
 * configured location request timeout elapses.
 */
class LocationWithTimeout<T : Any>(
    val locationProvider: FusedLocationProvider,
    val timeoutMillis: Long?,
    val fallbackTimeoutMillis: Long?
) : Supplier<Observable<LocationResult>> {

    override fun get(): Observable<LocationResult> {
        return when {
            // Permission is checked first, so a device lacking permission reports NoPermission
            // even when location is disabled.
            !locationProvider.hasPermission() -> Observable.just(NoPermission)
            !locationProvider.isEnabled() -> Observable.just(Disabled)
            else -> {
                // The counter and listener refs are shared by ObserveLocationListener and both
                // RemoveListenerTask instances, so all of them act on the same listener.
                val counter = Ref.IntRef()
                val listener = Ref.ObjectRef<Any?>()
                Observable.create(ObserveLocationListener(this, counter, listener))
                    .doOnTerminate(RemoveListenerTask(0, this, listener, counter))
                    .doOnDispose(RemoveListenerTask(1, this, listener, counter))
                    .timeout(
                        locationProvider.getTimeoutMillis(ConfigKey.LocationRequestTimeoutKey),
                        TimeUnit.MILLISECONDS,
                        OnceEmitter
                    )
            }
        }
    }

}
