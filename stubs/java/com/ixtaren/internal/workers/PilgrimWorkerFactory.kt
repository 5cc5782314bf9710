// Stand-in for the location SDK's worker factory: builds its workers with the engine and the components.
package com.ixtaren.internal.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.geofence.ComponentProvider
import app.geofence.EngineController

class PilgrimWorkerFactory(private val services: ComponentProvider) : WorkerFactory() {
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? {
        val type = Class.forName(workerClassName)
        if (!PilgrimWorker::class.java.isAssignableFrom(type)) return null
        return type.getConstructor(Context::class.java, WorkerParameters::class.java, EngineController::class.java, ComponentProvider::class.java)
            .newInstance(appContext, workerParameters, EngineController.get(), services) as ListenableWorker
    }
}
