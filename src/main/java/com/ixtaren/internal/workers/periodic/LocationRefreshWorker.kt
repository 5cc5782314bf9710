/*
 * Refreshes the device location once per run, but only while geofence records are stored. doWork
 * checks the geofence table and hands off to requestLocationResult. That method flushes the fused
 * provider, fetches a single fix on its own handler thread and passes the fix to the engine.
 * Unexpected errors are reported as error events and end the run as a failure, not a retry.
 */
package com.ixtaren.internal.workers.periodic

import android.content.Context
import android.os.HandlerThread
import androidx.work.WorkerParameters
import com.ixtaren.api.types.LocationPriority
import com.ixtaren.api.types.events.EventLevel
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.exceptions.ForcedFailException
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimEventManager
import com.ixtaren.pilgrim.PilgrimSdk
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import app.ui.text.ViewUtils
import sdk.pilgrim.internal.data.db.tables.GeofenceRecord
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import app.geofence.ComponentProvider
import app.geofence.EngineController
import app.geofence.PilgrimComponents
import sdk.pilgrim.internal.util.LocationFetcher
import java.util.concurrent.TimeUnit

class LocationRefreshWorker(
    context: Context,
    workerParameters: WorkerParameters,
    engine: EngineController,
    services: ComponentProvider
) :
    PilgrimWorker(context, workerParameters, engine, services) {

    override fun doWork(): Result {
        return try {
            // An empty table leaves nothing to check locations against, so the run succeeds
            // without requesting one.
            if (ViewUtils.isEmpty(
                    services.databaseProvider.query<GeofenceRecord>(GeofenceRecord::class.java).list()
                )
            ) {
                // no geofences, don't make periodic location requests
            } else {
                // make one-time location request
                return requestLocationResult()
            }
            Result.success()
        } catch (e: Exception) {
            // ForcedFailException and IllegalAccessException fail silently, while every other
            // exception is sent as an ERROR event carrying its message.
            if (e !is ForcedFailException && e !is IllegalAccessException) {
                val components = PilgrimComponents.instance
                val eventManager = PilgrimEventManager(
                    PilgrimSdk.get().context,
                    components,
                    components,
                    ClientConfigProvider.getInstance()
                )
                val builder = PilgrimEvent.Builder()
                    .timestamp(System.currentTimeMillis())
                    .level(EventLevel.ERROR)
                    .message(e.message)

                builder.reportException(e, eventManager)
            }
            Result.failure()
        }
    }

    /**
     * Returns failure when the fetch reports an error or gives no result, and success only after
     * the locations reach the engine.
     */
    @Suppress("DEPRECATION")
    fun requestLocationResult(): Result {
        val fusedClient = LocationServices.getFusedLocationProviderClient(applicationContext)
        val thread = HandlerThread("LocationRefreshWorker- fused location handler thread")
        val task = fusedClient.flushLocations()
        // The flush task goes through ViewUtils.awaitTask before any new request is built.
        ViewUtils.awaitTask(task)

        // BALANCED is used when there is no stop-detect setting or it has no priority.
        val priority =
            services.sessionManager.stopDetect?.locationPriority
                ?: LocationPriority.BALANCED

        // The thread is started only after the flush, and the finally block quits it whether the
        // fetch returns or throws.
        thread.start()
        val result = try { LocationFetcher.fetchLocation(
            applicationContext,
            fusedClient,
            thread.looper,
            LocationRequest().apply {
                setPriority(priority.systemValue)
                // A single update that expires after 15 seconds (15000 ms) limits the request to
                // one fix.
                setNumUpdates(1)
                setExpirationDuration(TimeUnit.SECONDS.toMillis(15))
            },
            services.configStore
        ) } finally {
            thread.quitSafely()
        }
        val throwable = result.err
        if (throwable != null) {
            return Result.failure()
        }
        val locationResult = result.getOrNull()
        if (locationResult != null) {
            EngineController.get().processLocations(
                locationResult.locations,
                BackgroundWakeupSource.PERIODIC_JOB_ONE_OFF
            )
        } else {
            services.configStore.log(
                LogLevel.ERROR,
                "No location result"
            )
            return Result.failure()
        }
        return Result.success()
    }
}
