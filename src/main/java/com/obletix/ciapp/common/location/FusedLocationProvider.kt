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
import com.obletix.ciapp.common.formatLocation
import com.obletix.ciapp.common.hasLocationPermission
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.obletix.ciapp.common.reporting.EventTracker
import com.obletix.ciapp.common.reporting.InfoEvent
import app.rx.bridge.ObservableSink
import app.rx.bridge.SingleSink
import app.rx.bridge.Sink
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource

import kotlin.LazyThreadSafetyMode

import org.koin.core.context.KoinContextHandler

import java.util.concurrent.TimeUnit

/**
 * Provides user's last known / current location from Google Play Services Fused Location API.
 */
class FusedLocationProvider(
        private val application: Application
) : LocationProviderContract {
    private val timeoutConfig: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ConfigReader>()
    }

    private val fusedLocationProvider by lazy { LocationServices.getFusedLocationProviderClient(application) }

    private val eventTracker: EventTracker by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<EventTracker>()
    }

    /**
     * This block must stay below the eventTracker declaration, or the delegate would not be
     * initialized yet and reporting would fail.
     */
    init {
        reportGooglePlayServicesApiAvailability()
    }

    /**
     * Runs once per instance, during construction, and only reports; it never blocks later
     * requests.
     */
    private fun reportGooglePlayServicesApiAvailability() {
        val result = ConnectionResult(GoogleApiAvailability.getInstance().a(application))
        eventTracker.track(
                when (result.I()) {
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
     * Only the first emitted state is used. Taking one disposes the upstream, which triggers
     * doFinally and removes the update listener. If the stream completes before emitting,
     * singleOrError turns that into an error.
     */
    override fun getLocationUpdates(): Single<LocationState> =
            observeLocation(
                    getTimeoutMillis(ConfigKey.LocationConfig.UpdateInterval),
                    getTimeoutMillis(ConfigKey.LocationConfig.RequestTimeout)
            )
                    .take(1)
                    .singleOrError()

    /**
     * API 28+ has a single switch; older versions count location as enabled if either the network
     * or the GPS provider is on.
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
     * succeeds with LocationTimeout instead of erroring.
     */
    @SuppressLint("MissingPermission")
    override fun getLastKnownLocation(): Single<LocationState> =
            Single.defer<LocationState> {
                when {
                    !isLocationEnabled() ->
                        Single.just(LocationDisabled)

                    !hasLocationPermission(this) ->
                        Single.just(NoLocationPermission)

                    else -> Single.create<LocationState> { emitter ->
                        val sink = SingleSink(emitter)
                        // Used only to match log lines; hash codes are not guaranteed unique.
                        val requestId = sink.hashCode()

                        QLog.logDebug("Location") { "Requesting last known location: request=#$requestId" }

                        // All three listeners share one sink, and each emits and then completes
                        // it.
                        fusedLocationProvider.lastLocation.apply {
                            addOnSuccessListener(LocationSuccessListener(sink, requestId))
                            addOnFailureListener(LocationFailureListener(sink, requestId))
                            addOnCanceledListener(LocationCanceledListener(sink, requestId))
                        }
                    }
                }
            }.timeout(
                    getTimeoutMillis(ConfigKey.LocationConfig.LastLocationTimeout),
                    TimeUnit.MILLISECONDS,
                    SingleSource<LocationState> { observer -> observer.onSuccess(LocationTimeout) }
            )

    /**
     * A null interval or timeout leaves that field of the request at its default.
     */
    private fun observeLocation(updateIntervalMillis: Long?, requestTimeoutMillis: Long?): Observable<LocationState> =
            Observable.defer {
                // Declared inside defer so each subscription tracks its own listener for removal
                // in doFinally.
                var requestId = 0
                var listener: LocationRequestListener? = null

                Observable.create<LocationState> { emitter ->
                    val request = LocationRequest().apply {
                        d(100)

                        updateIntervalMillis?.let { j(it) }

                        requestTimeoutMillis?.let { i(it) }
                    }

                    val sink = ObservableSink(emitter)

                    requestId = sink.hashCode()

                    listener = LocationRequestListener(sink, requestId)

                    QLog.logDebug("Location") { "Requesting current location: request=#$requestId" }

                    // Callbacks arrive on the main thread. The task only reports failure or
                    // cancellation; results come through the listener.
                    fusedLocationProvider
                            .requestLocationUpdates(request, listener, Looper.getMainLooper())
                            .apply {
                                addOnFailureListener(LocationFailureListener(sink, requestId))
                                addOnCanceledListener(LocationCanceledListener(sink, requestId))
                            }
                }.doFinally { removeLocationRequest(listener, requestId) }
            }

    /**
     * Does nothing when subscription ended before a listener was created.
     */
    private fun removeLocationRequest(listener: LocationRequestListener?, requestId: Int) {
        listener?.run {
            QLog.logDebug("Location") { "Removing location listener: request=#$requestId" }

            fusedLocationProvider.removeLocationUpdates(this)
        }
    }

    class LocationSuccessListener(
            private val emitter: Sink<LocationState>,
            private val requestId: Int
    ) : OnSuccessListener<Location> {
        /**
         * A null location is still emitted as Found, not as a failure.
         */
        override fun onSuccess(p0: Location?) {
            QLog.logDebug("Location") { "Location request succeeded: request=#$requestId, location=${formatLocation(p0)}" }
            emitter.emit(LocationState.Found(p0))
            emitter.complete()
        }
    }

    class LocationFailureListener(
            private val emitter: Sink<LocationState>,
            private val requestId: Int
    ) : OnFailureListener {
        override fun onFailure(p0: Exception) {
            QLog.logDebug("Location") { "Location request failed: request=#$requestId, error=\"${p0.message}\"" }
            emitter.emit(LocationFailed(p0))
            emitter.complete()
        }
    }

    class LocationCanceledListener(
            private val emitter: Sink<LocationState>,
            private val requestId: Int
    ) : OnCanceledListener {
        override fun onCanceled() {
            QLog.logDebug("Location") { "Location request canceled: request=#$requestId" }
            emitter.emit(LocationCanceled)
            emitter.complete()
        }
    }

    class LocationRequestListener(
            private val emitter: Sink<LocationState>,
            private val requestId: Int
    ) : LocationCallback() {
        override fun onLocationAvailability(p0: LocationAvailability?) {
            QLog.logDebug("Location") {
                "Location availability received: request=#$requestId, isLocationAvailable=${p0?.isLocationAvailable}"
            }
            // Null or unavailable is terminal: completing triggers listener removal through
            // doFinally.
            if (p0 == null || !p0.isLocationAvailable) {
                emitter.emit(LocationUnavailable)
                emitter.complete()
            }
        }

        /**
         * Updates never complete the stream; a missing location emits LocationFailed(null) and
         * keeps listening.
         */
        override fun onLocationResult(p0: LocationResult?) {
            QLog.logDebug("Location") {
                "Location update received: request=#$requestId, location=${formatLocation(p0?.lastLocation)}"
            }
            p0?.lastLocation?.let {
                emitter.emit(LocationState.Found(it))
                return
            }
            emitter.emit(LocationFailed(null))
        }
    }
}
