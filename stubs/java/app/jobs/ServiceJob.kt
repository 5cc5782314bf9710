// Stand-in for the location SDK's android-job base: a job that runs with the SDK's components.
package app.jobs

import app.geofence.ServiceContainer
import com.evernote.android.job.Job

abstract class ServiceJob(@JvmField protected val services: ServiceContainer) : Job() {
    abstract fun runJob(params: Params): Result

    override fun onRunJob(params: Params): Result = runJob(params)
}
