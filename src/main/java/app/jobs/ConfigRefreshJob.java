/*
 * Runs a one-off job that loads recent events and feeds them to the event processor along with the
 * stored stop-detect settings. It closes the database provider when processing reports changes.
 * Any exception ends the run with FAILURE, and all but forced failures and access errors are also
 * reported as an ERROR event.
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
import app.ui.text.ViewUtils;
import app.events.EventProcessor;
import app.events.config.ClientConfigProvider;
import app.util.EventHelper;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("NullableProblems")
public final class ConfigRefreshJob extends ServiceJob {

    public ConfigRefreshJob(ServiceContainer services) {
        super(services);
    }

    /**
     * Six hours in milliseconds: 6 × 3,600,000 = 21,600,000.
     */
    public static final long sixHoursMillis = TimeUnit.HOURS.toMillis(6L);

    /**
     * @return Result.SUCCESS, Result.FAILURE
     */
    @Override
    public Job.Result runJob(Job.Params params) {

        try {
            String events = EventHelper.loadEvents(services, 1440);

            // Nothing to process counts as a completed run, so a null or empty load returns
            // SUCCESS without touching the processor or the database.
            if (events == null || events.length() == 0) {
                return Job.Result.SUCCESS;
            }

            EventProcessor eventProcessor = ((PilgrimComponents) services)
                    .getEventProcessor();

            if (eventProcessor.process(events,
                    ((PilgrimComponents) services).getDataStore().getStopDetect()).hasChanges()) {
                // Closing happens only when hasChanges() is true; an unchanged result leaves the
                // database provider open.
                ViewUtils.close(((PilgrimComponents) services).databaseProvider);
            }

        } catch (Exception ex) {
            // Forced failures and access errors are not reported
            if (!(ex instanceof ForcedFailException) && !(ex instanceof IllegalAccessException)) {
                PilgrimComponents components = PilgrimComponents.Companion.get();
                PilgrimEventManager manager = new PilgrimEventManager(PilgrimSdk.Companion.get()
                        .getContext$pilgrimsdk_library_release(), components, components, ClientConfigProvider.get());
                PilgrimEvent.Builder builder = new PilgrimEvent.Builder().timestamp(System.currentTimeMillis())
                        .level(EventLevel.ERROR).message(ex.getMessage());
                manager.report(builder.pilgrimExceptions(PilgrimEventManager.Companion.extractExceptions(ex)).build());
            }
            // FAILURE is returned for every caught exception, including the unreported ones, while
            // the other refresh jobs here return SUCCESS after reporting.
            return Job.Result.FAILURE;
        }

        return Job.Result.SUCCESS;
    }

}
