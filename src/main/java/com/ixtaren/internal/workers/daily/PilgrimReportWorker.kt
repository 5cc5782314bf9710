/*
 * Runs one background report pass. It builds a PilgrimEventManager from the component provider and
 * the shared client config, asks it to create and submit a report, and succeeds once that call
 * returns.
 */
package com.ixtaren.internal.workers.daily

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.PilgrimEventManager
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import app.geofence.ComponentProvider
import app.geofence.EngineController

class PilgrimReportWorker(
    context: Context,
    workerParameters: WorkerParameters,
    engine: EngineController,
    services: ComponentProvider
) : PilgrimWorker(context, workerParameters, engine, services) {

    override fun doWork(): Result = try {
        val eventManager = PilgrimEventManager(
            applicationContext,
            services,
            services,
            ClientConfigProvider.getInstance()
        )
        eventManager.createReportAndSubmit(true)
        Result.success()
    } catch (e: Exception) {
        // Any exception goes to the inherited retry rule, so a failing submit is retried until the
        // attempt count reaches three.
        retryOrFailure()
    }
}
