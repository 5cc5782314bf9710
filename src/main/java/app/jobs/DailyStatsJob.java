package app.jobs;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;

import app.geofence.PilgrimComponents;
import app.geofence.ServiceContainer;
import app.events.config.ClientConfigProvider;
import app.events.model.EventBatch;

import java.util.concurrent.TimeUnit;

import android.util.Log;

@SuppressWarnings("NullableProblems")
public final class DailyStatsJob extends DailyServiceJob {

    public DailyStatsJob(ServiceContainer services) {
        super(services);
    }

    public static final long threeHoursMillis = TimeUnit.HOURS.toMillis(3L);
    /**
     * 4 h = 14,400,000 ms, well inside int range, so the cast keeps the value.
     */
    public static final int fourHoursMillis = (int) TimeUnit.HOURS.toMillis(4L);

    @Override
    public DailyJob.DailyJobResult onRunDailyJob(Job.Params params) {
        // The refresh time is stamped only after the scan completes.
        // A failed scan is logged, and SUCCESS keeps the job scheduled for its next daily run.
        try {
            EventBatch eventBatch = ((PilgrimComponents) services).getActivityScanner()
                    .scan(ClientConfigProvider.get().getClientConfig()).getResult();
            ((PilgrimComponents) services).getPreferences().setLastRefresh(System.currentTimeMillis());

        } catch (Exception e) {
            Log.e("DailyStatsJob", "Daily stats run failed", e);
        }

        return DailyJob.DailyJobResult.SUCCESS;
    }

}
