/*
 * Rechecks a venue geofence by deserializing the geofence and a location from the job's extras,
 * then passing the location and the previous venue id to the engine's GeofenceHandler.
 */
package app.jobs;

import com.evernote.android.job.Job;
import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.api.types.geofence.GeofenceType;
import com.ixtaren.pilgrim.LogLevel;
import com.google.gson.reflect.TypeToken;

import app.geofence.GeofenceHandler;
import app.geofence.EngineController;
import app.geofence.PilgrimComponents;
import app.geofence.ServiceContainer;
import app.ui.text.ViewUtils;

@SuppressWarnings("NullableProblems")
public final class GeofenceVenueJob extends ServiceJob {

    public GeofenceVenueJob(ServiceContainer services) {
        super(services);
    }

    /**
     * @return Result.SUCCESS, Result.FAILURE
     */
    @Override
    public Job.Result runJob(Job.Params params) {
        try {
            GeofenceHandler geofenceHandler =
                    EngineController.Companion.get().get(GeofenceHandler.class);

            // Without a registered handler there is nothing to check, so the job fails before
            // parsing anything.
            if (geofenceHandler == null)
                return Job.Result.FAILURE;

            TypeToken<Geofence> geofenceToken = TypeToken.get(Geofence.class);
            Geofence geofence = ViewUtils.fromJson(params.getExtras().getString("geofence", ""), geofenceToken);

            // The parsed geofence only gates the check: anything other than a venue geofence with
            // a venue set fails the run.
            if (geofence.getType() != GeofenceType.VENUE || geofence.getVenue() == null)
                return Job.Result.FAILURE;

            TypeToken<FoursquareLocation> locationToken = TypeToken.get(FoursquareLocation.class);
            FoursquareLocation location = ViewUtils.fromJson(
                    params.getExtras().getString("foursquare_location", ""), locationToken);

            geofenceHandler.checkGeofence(params.getExtras().getString("old_venue_id", ""),
                    location);

        } catch (Exception ex) {
            ((PilgrimComponents) services).getConfigStore().log(LogLevel.ERROR,
                    ex.getMessage(), ex);
        }

        // Exceptions from parsing or checking are logged but still end in SUCCESS; only the two
        // explicit checks above return FAILURE.
        return Job.Result.SUCCESS;
    }

}
