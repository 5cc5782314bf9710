/*
 * Runs an activity scan with the current client config and records the refresh time. Failures are
 * reported as ERROR events, except forced failures and access errors, and never change the job's
 * result.
 */
package app.jobs;

import com.evernote.android.job.Job;
import com.ixtaren.api.types.events.EventLevel;
import com.ixtaren.api.types.events.PilgrimEvent;
import com.ixtaren.internal.exceptions.ForcedFailException;
import com.ixtaren.pilgrim.PilgrimEventManager;
import com.ixtaren.pilgrim.PilgrimSdk;

import app.geofence.PilgrimComponents;
import app.geofence.ServiceContainer;
import app.events.config.ClientConfigProvider;
import app.events.model.EventBatch;

@SuppressWarnings("NullableProblems")
public final class PilgrimRefreshJob extends ServiceJob {

    public PilgrimRefreshJob(ServiceContainer services) {
        super(services);
    }

    @Override
    public Job.Result runJob(Job.Params params) {
        // The refresh time is stamped before scanning, so it is recorded even when the scan then
        // throws; the daily stats job stamps it only after a completed scan.
        try {
            ((PilgrimComponents) services).getPreferences().setLastRefresh(System.currentTimeMillis());
            EventBatch eventBatch = ((PilgrimComponents) services).getActivityScanner()
                    .scan(ClientConfigProvider.get().getClientConfig()).getResult();
        } catch (Exception ex) {
            // Forced failures and access errors are not reported
            if (!(ex instanceof ForcedFailException) && !(ex instanceof IllegalAccessException)) {
                // A new event manager is built for each report from the SDK context and the global
                // components, not from this job's services.
                PilgrimComponents components = PilgrimComponents.Companion.get();
                PilgrimEventManager manager = new PilgrimEventManager(PilgrimSdk.Companion.get()
                        .getContext$pilgrimsdk_library_release(), components, components, ClientConfigProvider.get());
                PilgrimEvent.Builder builder = new PilgrimEvent.Builder().timestamp(System.currentTimeMillis())
                        .level(EventLevel.ERROR).message(ex.getMessage());
                manager.report(builder.pilgrimExceptions(PilgrimEventManager.Companion.extractExceptions(ex)).build());
            }
        }

        // SUCCESS is returned on every path, including after a reported exception.
        return Job.Result.SUCCESS;
    }

}
