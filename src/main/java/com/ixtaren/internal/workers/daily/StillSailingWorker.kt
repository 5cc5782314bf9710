/*
 * Records the current time as the last sailing time, then sends a request built from the shared
 * client config through the activity scanner and executes the call.
 */
package com.ixtaren.internal.workers.daily

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.workers.PilgrimWorker
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import app.geofence.ComponentProvider
import app.geofence.EngineController
import app.geofence.PilgrimComponents

class StillSailingWorker(
    context: Context,
    workerParameters: WorkerParameters,
    engine: EngineController,
    services: ComponentProvider
) : PilgrimWorker(context, workerParameters, engine, services) {

    override fun doWork(): Result {
        try {
            val components = services as PilgrimComponents

            // The timestamp is written before the request, so it is updated even when sending
            // fails and the work is retried.
            components.preferences.setLastSailingTime(System.currentTimeMillis())

            val request = ClientConfigProvider.getInstance().buildRequest()
            val call = services.activityScanner.sendRequest(request)
            // The call's return value is never inspected, so only a thrown exception leads to a
            // retry or failure.
            call.execute()
        } catch (e: Exception) {
            return retryOrFailure()
        }
        return Result.success()
    }
}
