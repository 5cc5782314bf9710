package app.motion.provider;

import com.ixtaren.internal.state.providers.ActivityMotionStateProvider;

import app.geofence.db.ActivityService;
import app.geofence.PilgrimComponents;

import java.util.List;

/**
 * Runnable wrapper that inserts one batch of activity records, so the insert can be posted to
 * another thread.
 */
public final class ActivityUpdateTask implements Runnable {
    public final ActivityMotionStateProvider provider;
    public final List activities;

    public ActivityUpdateTask(ActivityMotionStateProvider provider, List activities) {
        this.provider = provider;
        this.activities = activities;
    }

    /**
     * provider.services must be a PilgrimComponents, or the cast throws ClassCastException when
     * the task runs.
     */
    @Override
    public final void run() {
        // store the received activities in the database
        ((PilgrimComponents) provider.services).getDatabaseProvider().table(ActivityService.class).insert(activities);
    }
}
