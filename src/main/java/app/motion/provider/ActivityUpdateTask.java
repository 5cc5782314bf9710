/*
 * Wraps a provider and a batch of activity records in a Runnable. When run, it inserts the whole
 * list through the provider's database table for ActivityService.
 */
package app.motion.provider;

import com.ixtaren.internal.state.providers.ActivityMotionStateProvider;

import app.geofence.db.ActivityService;

import java.util.List;

public final class ActivityUpdateTask implements Runnable {
    public final ActivityMotionStateProvider provider;
    /**
     * Raw list, passed as is to insert.
     */
    public final List activities;

    public ActivityUpdateTask(ActivityMotionStateProvider provider, List activities) {
        this.provider = provider;
        this.activities = activities;
    }

    @Override
    public final void run() {
        // store the received activities in the database
        provider.services.getDatabaseProvider().table(ActivityService.class).insert(activities);
    }
}
