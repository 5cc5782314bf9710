/*
 * Wraps the Play Services fused location client in RxJava Singles behind LocationProviderContract.
 * Construction at once reports Play Services availability through an event tracker that is
 * resolved lazily from Koin. getLastLocation checks the location setting and then permission on
 * each subscription, asks the client for its last known location, and uses three task listeners to
 * turn the outcome into one LocationResult. getLocationUpdates starts high-accuracy updates whose
 * callback feeds an Observable, keeps the first result, and removes the callback in doFinally.
 * Timeouts come from config in seconds and are converted to milliseconds.
 */
package com.obletix.ciapp.common.location

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper

import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import androidx.core.content.ContextCompat
import com.obletix.ciapp.common.formatLocation
import com.obletix.ciapp.common.reporting.InfoEvent
import android.Manifest
import android.content.pm.PackageManager
import app.dashboard.events.ActivateOfferEvents
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import app.rx.bridge.ObservableSink
import app.rx.bridge.SingleSink
import app.rx.bridge.Sink
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import location.Disabled
import location.LocationProviderContract
import location.LocationResult
import location.NoPermission
import location.Ready
import location.UnknownError

import kotlin.LazyThreadSafetyMode

import org.koin.core.context.KoinContextHandler

import java.util.concurrent.TimeUnit

/**
 * Provides user's last known / current location from Google Play Services Fused Location API.
 */
class FusedLocationProvider(
        private val application: Application
) : LocationProviderContract {
    /**
     * Resolved from the global Koin context on first use with no synchronisation, so Koin must be
     * started before any timeout is read.
     */
    private val timeoutConfig: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ConfigReader>()
    }

    private val fusedLocationProvider by lazy { LocationServices.getFusedLocationProviderClient(application) }

    /**
     * Used from init, so Koin must already provide ActivateOfferEvents when this provider is
     * constructed.
     */
    private val eventTracker: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ActivateOfferEvents>()
    }

    init {
        reportGooglePlayServicesApiAvailability()
    }

    private fun reportGooglePlayServicesApiAvailability() {
        // The availability check returns a status code; wrapping it in ConnectionResult gives
        // isSuccess for the branch and a readable form for the error event and the log.
        val result = ConnectionResult(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application))
        eventTracker.track(
                when (result.isSuccess) {
                    true -> InfoEvent.GooglePlayServicesApiCheckSucceeded
                    false -> ErrorEvent.GooglePlayServicesApiCheckFailed(result)
                }
        )

        QLog.logDebug("Location") { "Google Play Services API availability: result=$result" }
    }

    // Config values are stored in seconds.
    fun getTimeoutMillis(key: ConfigKey): Long =
            ((timeoutConfig.read(key) as Number).toDouble() * TimeUnit.SECONDS.toMillis(1L)).toLong()

    /**
     * The first item emitted, whether Success or UnknownError, ends the Single; that disposes the
     * Observable, so doFinally removes the callback. If the source completed without an item,
     * singleOrError would fail with an error.
     */
    override fun getLocationUpdates(): Single<LocationResult> =
            observeLocation(
                    getTimeoutMillis(ConfigKey.LocationKey.LocationUpdateIntervalKey),
                    getTimeoutMillis(ConfigKey.LocationKey.LocationRequestTimeoutKey)
            )
                    .take(1)
                    .singleOrError()

    override fun hasPermission(): Boolean =
            ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED

    /**
     * On API 28 and later the system-wide location switch decides; on older versions, location
     * counts as enabled if either the network or the GPS provider is on.
     */
    override fun isLocationEnabled(): Boolean {
        val manager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            manager.isLocationEnabled
        } else {
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }

    /**
     * The checks run again on each subscription because of defer. Disabled location is reported
     * before missing permission. If no result arrives within LastLocationTimeout, the Single
     * succeeds with Ready instead of erroring.
     */
    @SuppressLint("MissingPermission")
    override fun getLastLocation(): Single<LocationResult> =
            Single.defer<LocationResult> {
                when {
                    !isLocationEnabled() ->
                        Single.just(Disabled)

                    !hasPermission() ->
                        Single.just(NoPermission)

                    else -> Single.create<LocationResult> { emitter ->
                        val sink = SingleSink(emitter)
                        // The id only links this request's log lines together; hash codes are not
                        // guaranteed to be unique.
                        val requestId = sink.hashCode()

                        QLog.logDebug("Location") { "Requesting last known location: request=#$requestId" }

                        // lastLocation is a Task. Whichever listener fires emits one item and then
                        // completes the sink, so failure and cancellation also arrive as values
                        // rather than Rx errors.
                        fusedLocationProvider.lastLocation.apply {
                            addOnSuccessListener(LocationSuccessListener(sink, requestId))
                            addOnFailureListener(LocationFailureListener(sink, requestId))
                            addOnCanceledListener(LocationCanceledListener(sink, requestId))
                        }
                    }
                }
            }.timeout(
                    getTimeoutMillis(ConfigKey.LocationKey.LastLocationTimeoutKey),
                    TimeUnit.MILLISECONDS,
                    SingleSource<LocationResult> { observer -> observer.onSuccess(Ready) }
            )

    /**
     * A null interval or timeout leaves that setting at the LocationRequest default.
     */
    private fun observeLocation(updateIntervalMillis: Long?, requestTimeoutMillis: Long?): Observable<LocationResult> =
            Observable.defer {
                // Because of defer, each subscription gets its own id and listener; doFinally
                // reads these vars, so it removes the same callback that create registered.
                var requestId = 0
                var listener: LocationRequestListener? = null

                Observable.create<LocationResult> { emitter ->
                    val request = LocationRequest().apply {
                        setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

                        updateIntervalMillis?.let { setInterval(it) }

                        // This stops updates on the client side after the given milliseconds;
                        // nothing here completes the Observable when that happens.
                        requestTimeoutMillis?.let { setExpirationDuration(it) }
                    }

                    val sink = ObservableSink(emitter)

                    requestId = sink.hashCode()

                    listener = LocationRequestListener(sink, requestId)

                    QLog.logDebug("Location") { "Requesting current location: request=#$requestId" }

                    // Updates are delivered on the main looper. Only failure and cancel listeners
                    // are attached to the registration Task, because locations arrive through the
                    // callback.
                    fusedLocationProvider
                            .requestLocationUpdates(request, listener, Looper.getMainLooper())
                            .apply {
                                addOnFailureListener(LocationFailureListener(sink, requestId))
                                addOnCanceledListener(LocationCanceledListener(sink, requestId))
                            }
                }.doFinally { removeLocationRequest(listener, requestId) }
            }

    /**
     * With no registered listener there is nothing to remove, so the call is skipped.
     */
    private fun removeLocationRequest(listener: LocationRequestListener?, requestId: Int) {
        listener?.run {
            QLog.logDebug("Location") { "Removing location listener: request=#$requestId" }

            fusedLocationProvider.removeLocationUpdates(this)
        }
    }

    class LocationSuccessListener(
            private val emitter: Sink<LocationResult>,
            private val requestId: Int
    ) : OnSuccessListener<Location> {
        /**
         * A null location is still emitted as Success, not as a failure.
         */
        override fun onSuccess(location: Location?) {
            QLog.logDebug("Location") { "Location request succeeded: request=#$requestId, location=${formatLocation(location)}" }
            emitter.onNext(LocationResult.Success(location))
            emitter.onComplete()
        }
    }

    /**
     * The exception is wrapped in UnknownError and emitted as a value, so a getLastLocation Single
     * still succeeds when the Task fails.
     */
    class LocationFailureListener(
            private val emitter: Sink<LocationResult>,
            private val requestId: Int
    ) : OnFailureListener {
        override fun onFailure(exception: Exception) {
            QLog.logDebug("Location") { "Location request failed: request=#$requestId, error=\"${exception.message}\"" }
            emitter.onNext(UnknownError(exception))
            emitter.onComplete()
        }
    }

    /**
     * A cancelled Task has no exception, so the error result carries null.
     */
    class LocationCanceledListener(
            private val emitter: Sink<LocationResult>,
            private val requestId: Int
    ) : OnCanceledListener {
        override fun onCanceled() {
            QLog.logDebug("Location") { "Location request canceled: request=#$requestId" }
            emitter.onNext(UnknownError(null))
            emitter.onComplete()
        }
    }

    /**
     * Callback for continuous updates. Each location batch and each availability change is turned
     * into a LocationResult pushed into the Observable's sink.
     */
    class LocationRequestListener(
            private val emitter: Sink<LocationResult>,
            private val requestId: Int
    ) : LocationCallback() {
        override fun onLocationAvailability(availability: LocationAvailability?) {
            QLog.logDebug("Location") {
                "Location availability received: request=#$requestId, isLocationAvailable=${availability?.isLocationAvailable}"
            }
            // A null availability, or one reporting no location, ends the stream with
            // UnknownError(null); a getLocationUpdates caller then receives that error result as
            // its single item.
            if (availability == null || !availability.isLocationAvailable) {
                emitter.onNext(UnknownError(null))
                emitter.onComplete()
            }
        }

        /**
         * Updates never complete the stream; a missing location emits UnknownError(null) and
         * keeps listening.
         */
        override fun onLocationResult(result: com.google.android.gms.location.LocationResult?) {
            QLog.logDebug("Location") {
                "Location update received: request=#$requestId, location=${formatLocation(result?.lastLocation)}"
            }
            // lastLocation is the newest location in the batch; the early return stops the
            // UnknownError from also being emitted for the same update.
            result?.lastLocation?.let {
                emitter.onNext(LocationResult.Success(it))
                return
            }
            emitter.onNext(UnknownError(null))
        }
    }
}
