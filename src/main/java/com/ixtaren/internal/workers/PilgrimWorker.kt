/*
 * Base class for these workers: it exposes the engine and component provider as public fields and
 * gives every subclass one shared rule for retry versus failure.
 */
package com.ixtaren.internal.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.geofence.ComponentProvider
import app.geofence.EngineController

abstract class PilgrimWorker(
    context: Context,
    workerParameters: WorkerParameters,
    @JvmField val engine: EngineController,
    @JvmField val services: ComponentProvider
) : Worker(context, workerParameters) {

    // Retry while fewer than three attempts have run, otherwise fail.
    fun retryOrFailure(): Result = if (runAttemptCount < 3) Result.retry() else Result.failure()

}
