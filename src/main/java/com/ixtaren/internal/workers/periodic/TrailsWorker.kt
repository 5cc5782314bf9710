/*
 * Computes a trail identifier from the components and, when there is one, evaluates it against the
 * session settings. The database is cleared only if the resulting status says to submit. Caught
 * exceptions always end the run as a failure, and all but two exception types are first reported
 * as error events.
 */
package com.ixtaren.internal.workers.periodic

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.api.types.events.EventLevel
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.exceptions.ForcedFailException
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimEventManager
import com.ixtaren.pilgrim.PilgrimSdk
import app.ui.text.ViewUtils
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import app.geofence.ComponentProvider
import app.geofence.EngineController
import app.geofence.PilgrimComponents
import sdk.pilgrim.internal.util.TrailUtils

class TrailsWorker(
    context: Context,
    workerParameters: WorkerParameters,
    engine: EngineController,
    services: ComponentProvider
) : PilgrimWorker(context, workerParameters, engine, services) {

    override fun doWork(): Result {
        try {
            val identifier =
                TrailUtils.getTrailIdentifier(services, 1440)
            // A null or empty identifier is not an error. The run simply succeeds with nothing
            // evaluated or cleared.
            if (identifier != null && identifier.isNotEmpty()) {
                services.configStore.log(
                    LogLevel.DEBUG,
                    "Trails identifier: $identifier"
                )
                val status = services.eventProcessor.evaluate(
                    identifier, services.sessionManager.settings
                )
                // The database is cleared only when the evaluation says to submit. In every other
                // case it is left untouched.
                if (status.shouldSubmit()) {
                    ViewUtils.clearDatabase(services.databaseProvider)
                }
            }
        } catch (e: Exception) {
            // ForcedFailException and IllegalAccessException skip the error report but still fail
            // the run.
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
            // Caught exceptions return failure directly instead of using the inherited retry rule.
            return Result.failure()
        }
        return Result.success()
    }
}
