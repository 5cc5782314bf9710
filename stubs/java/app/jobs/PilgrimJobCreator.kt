// Stand-in for the location SDK's job creator: the android-job tags the geofence module schedules.
package app.jobs

import app.geofence.ServiceContainer
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class PilgrimJobCreator(private val services: ServiceContainer) : JobCreator {
    override fun create(tag: String): Job? = when (tag) {
        "EvernoteVenueConfirmationJob" -> GeofenceVenueJob(services)
        "GeofenceEventSubmissionJob" -> GeofenceEventsJob(services)
        else -> null
    }
}
