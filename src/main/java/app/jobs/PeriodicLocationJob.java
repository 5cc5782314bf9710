/*
 * Takes a single fresh location fix on a periodic job and hands it to the engine controller as a
 * periodic wakeup. It skips the work when the location table is empty and flushes batched
 * fused-provider locations. It then builds a one-shot request whose priority comes from the stored
 * stop-detect settings and waits for the result on a dedicated handler thread, which a finally
 * block quits on every path once it has started. Unexpected exceptions are reported as ERROR
 * events unless they are forced failures or access errors.
 */
package app.jobs;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.ixtaren.api.types.LocationPriority;
import com.ixtaren.api.types.events.EventLevel;
import com.ixtaren.api.types.events.PilgrimEvent;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.internal.api.types.StopDetect;
import com.ixtaren.internal.exceptions.ForcedFailException;
import com.ixtaren.pilgrim.PilgrimEventManager;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.Result;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import app.geofence.EngineController;
import app.geofence.PilgrimComponents;
import app.geofence.ServiceContainer;
import app.ui.text.ViewUtils;
import app.data.db.tables.LocationDao;
import app.events.config.ClientConfigProvider;
import app.util.LocationHelper;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("NullableProblems")
public final class PeriodicLocationJob extends ServiceJob {

    public PeriodicLocationJob(ServiceContainer services) {
        super(services);
    }

    /**
     * @return Result.SUCCESS, Result.FAILURE
     */
    @Override
    public Job.Result runJob(Job.Params params) {
        LocationDao dao = ((PilgrimComponents) services).databaseProvider.getDao(LocationDao.class);
        // An empty table ends the run as SUCCESS before any client or thread is created, so there
        // is nothing to clean up.
        if (ViewUtils.isEmpty(dao.getAll())) {
            return Job.Result.SUCCESS;
        }

        FusedLocationProviderClient fusedClient = LocationServices.getFusedLocationProviderClient(getContext());
        HandlerThread fusedHandlerThread =
                new HandlerThread("EvernotePeriodicLocationRefreshJob- fused location handler thread");
        // The thread must be running before getLooper() is called below, because an unstarted
        // HandlerThread has no looper to hand to the request helper.
        fusedHandlerThread.start();

        try {

            Task<Void> task = fusedClient.flushLocations();
            Result<Void, Exception> flushResult = ViewUtils.awaitResult(task);
            // A failed flush does not stop the job; the return value is not acted on and the
            // request goes ahead.
            flushResult.isErr();

            StopDetect stopDetect = ((PilgrimComponents) services).getDataStore().stopDetect;
            LocationPriority priority = stopDetect != null ? stopDetect.locationPriority : null;

            // BALANCED is the fallback when no stop-detect settings are stored or they carry no
            // priority.
            if (priority == null) {
                priority = LocationPriority.BALANCED;
            }

            Context context = getContext();
            Looper looper = fusedHandlerThread.getLooper();
            LocationRequest request = new LocationRequest();
            request.setPriority(priority.getSystemValue());
            request.setNumUpdates(1);
            // At most one update, and the request expires after 15 seconds, that is 15,000 ms.
            request.setExpirationDuration(TimeUnit.SECONDS.toMillis(15));

            Result<LocationResult, Exception> result =
                    LocationHelper.requestLocation(context, fusedClient, looper, request,
                            ((PilgrimComponents) services).getConfigStore());

            Exception err = result.getErr();

            if (err != null) {
                // Returning from inside try still runs the finally block, so the handler thread is
                // quit on this path too.
                return Job.Result.FAILURE;
            }

            LocationResult retrievedLocation = result.getOrThrow(new NullPointerException());

            if (retrievedLocation != null) {
                EngineController.Companion.get().onLocationUpdate(retrievedLocation.getLocations(),
                        BackgroundWakeupSource.PERIODIC_JOB_ONE_OFF);
            } else {
                return Job.Result.FAILURE;
            }
        } catch (Exception ex) {
            // Forced failures and access errors are not reported
            if (!(ex instanceof ForcedFailException) && !(ex instanceof IllegalAccessException)) {
                PilgrimComponents components = PilgrimComponents.Companion.get();
                new PilgrimEventManager(PilgrimSdk.Companion.get().getContext$pilgrimsdk_library_release(),
                        components, components, ClientConfigProvider.get())
                        .report(new PilgrimEvent.Builder().timestamp(System.currentTimeMillis())
                                .level(EventLevel.ERROR).message(ex.getMessage())
                                .pilgrimExceptions(PilgrimEventManager.Companion.extractExceptions(ex)).build());
            }
        } finally {
            LocationHelper.quitThread(fusedHandlerThread);
        }

        // Reached both after success and after a caught exception, so an exception still yields
        // SUCCESS here, unlike the explicit FAILURE returns above.
        return Job.Result.SUCCESS;
    }

}
