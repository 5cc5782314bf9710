/*
 * Takes geofence events serialized into the job's extras, parses them through the client config
 * provider and submits them to the activity scanner; parse or submit errors are logged and fail
 * the run.
 */
package app.jobs;

import com.evernote.android.job.Job;
import com.ixtaren.pilgrim.LogLevel;

import app.geofence.PilgrimComponents;
import app.geofence.ServiceContainer;
import sdk.pilgrim.internal.network.config.ClientConfigProvider;

@SuppressWarnings("NullableProblems")
public final class GeofenceEventsJob extends ServiceJob {

    public GeofenceEventsJob(ServiceContainer services) {
        super(services);
    }

    /**
     * @return Result.SUCCESS, Result.FAILURE
     */
    @Override
    public Job.Result runJob(Job.Params params) {
        String eventsString = params.getExtras().getString("geofence_events", "");

        // A missing extra defaults to the empty string, so both cases end here as SUCCESS with
        // nothing submitted.
        if (eventsString == null || eventsString.length() == 0) {
            return Job.Result.SUCCESS;
        }

        try {
            ((PilgrimComponents) services).getActivityScanner()
                    .submitEvents(ClientConfigProvider.get().parseEvents(eventsString));
        } catch (Exception ex) {
            ((PilgrimComponents) services).getConfigStore().log(LogLevel.ERROR,
                    ex.getMessage(), ex);
            return Job.Result.FAILURE;
        }

        return Job.Result.SUCCESS;
    }

}
