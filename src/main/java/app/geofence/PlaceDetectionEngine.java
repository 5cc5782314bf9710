/*
 * Handles each incoming location fix. It records the fix in location history and runs a speed
 * strategy, restored from a cached motion state, to decide whether the device has stopped or left
 * its stop region. That decision becomes a "stop" or "exit" action, which is handed to the
 * VisitTracker. Along the way it writes region history, collects a trail while in mall mode,
 * starts or stops the foreground service as motion changes, and retries submitting a visit that
 * has no id, then prunes old rows and rebuilds regions. Calls are serialized by one lock, and
 * initialize must run first. State carried between fixes lives in mallTrail, visitId, the session
 * settings and stored preference keys.
 */
package app.geofence;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.SystemClock;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.StopRegion;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.internal.api.types.GoogleMotionReading;
import com.ixtaren.internal.api.types.LocationAuthorization;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;
import com.ixtaren.internal.data.db.DatabaseProvider;
import com.ixtaren.internal.exceptions.ForcedFailException;
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy.MotionState;
import com.ixtaren.internal.stopdetection.LocationValidity;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimCachedFileCollection;
import com.ixtaren.pilgrim.PilgrimErrorReporter;
import com.ixtaren.pilgrim.PilgrimForegroundService;
import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.ixtaren.pilgrim.Visit;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.gson.reflect.TypeToken;
import com.shared.json.util.JsonUtils;

import app.api.RequestFactory;
import app.geofence.db.ActivityService;
import app.data.local.db.EventTable;
import app.data.local.db.LocationHistoryTable;
import app.data.local.db.MaintenanceTable;
import app.data.local.db.MotionReadingTable;
import app.data.local.db.RegionHistoryTable;
import f.k.a.log.ConfigStore;
import f.k.a.log.PilgrimLogger;
import f.k.a.log.TrackingLogEntry;
import f.k.a.model.LocationHistoryPoint;
import f.k.a.model.SdkConfig;
import f.k.a.model.TransitionActivityTrailPoint;
import app.net.EventProcessor;
import app.net.context.AppContextHelper;
import app.regions.RegionCheck;
import app.regions.RegionManager;
import app.stopdetection.SpeedStrategy;
import app.util.DeviceStateUtils;
import app.util.LocationAuthorizationUtils;
import app.util.RetryUtils;
import app.util.StopDetectionUtils;
import app.util.TrailUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.EmptyList;

public final class PlaceDetectionEngine implements TransitionListener, EngineComponent {

    /**
     * Held as the interface but cast to PilgrimComponents wherever its members are needed.
     */
    public final ComponentProvider services;
    /**
     * Supplies the nearest context entry attached to history rows and trail points, and the entry
     * list fed to the speed strategy.
     */
    public final AppContextHelper visitFactory;
    /**
     * Cast to PilgrimLogger for every log call and passed to the strategy's prepare step.
     */
    public final ConfigStore logger;
    /**
     * Set by initialize, not the constructor; only maintenance cleanup and region saving use it,
     * while the rest of processLocation uses the Context argument.
     */
    public Context context;

    /**
     * Read from SdkConfig.current once at construction; its foregroundServiceEnabled flag gates
     * the foreground service.
     */
    public final SdkConfig motionConfig;
    /**
     * Writes mall-mode trails and builds the stop requests used for visit retries.
     */
    public final EventProcessor trailWriter;
    public final PreferenceStore preferences;
    public final DatabaseProvider database;

    /**
     * Read and changed here (stop region, mall mode, feature flags, context option) and saved at
     * the end of each fully processed fix.
     */
    public final SessionManager settings;
    /**
     * Set by initialize; stop and exit actions dereference it, so initialize must run before
     * locations arrive.
     */
    public VisitTracker visitChangeHandler;
    /**
     * Set by initialize; used to stop the engine when tracking is disabled.
     */
    public EngineController engine;

    public final PilgrimErrorReporter errorReporter;

    /**
     * Passed to handleExit as the name of the engine reporting the exit.
     */
    public final String engineName =  "placeDetection";

    /**
     * Held for the whole of processLocation, so concurrent updates cannot interleave changes to
     * mallTrail, visitId and the session settings.
     */
    public final Object lock = new Object();
    /**
     * The provider must be a PilgrimComponents, or the casts throw ClassCastException.
     */
    public PlaceDetectionEngine(ComponentProvider services) {
        this.services = services;
        PilgrimComponents components = (PilgrimComponents) services;
        visitFactory = components.appContextHelper;
        logger = components.getConfigStore();
        settings = ((PilgrimComponents) this.services).getSessionManager();
        preferences = ((PilgrimComponents) this.services).getPreferences();
        trailWriter = ((PilgrimComponents) this.services).getEventProcessor();
        database = ((PilgrimComponents) this.services).databaseProvider;
        motionConfig = SdkConfig.current;
        errorReporter = new EventErrorReporter();
    }

    @Override
    public boolean isEnabled() {
        // The engine reports itself disabled whenever the state-machine stop-detection flag is on.
        return !((PilgrimComponents) services).getSessionManager().isFeatureEnabled("shouldUseStateMachineAsStopDetection");
    }


    /**
     * Stores a fix with no action and the boolean argument false, whereas the main path in
     * processLocation passes true. A context entry is attached only when settings ask for context
     * data. Used for fixes that are too inaccurate or invalid.
     */
    public final void recordLocation(FoursquareLocation newLocation,
            GoogleMotionReading motionReading, BackgroundWakeupSource wakeupSource,
            LocationAuthorization auth){

        database.getTable(LocationHistoryTable.class).insert(newLocation,
                settings.includeContextData ? visitFactory.findNearest(newLocation.getTime()) : null, null,
                motionReading, false, wakeupSource, auth);

    }


    @Override
    public void onLocationUpdate(Context context, FoursquareLocation newLocation,
            BackgroundWakeupSource wakeupSource, EngineController.RestartListener needsEngineRestart) {
        PilgrimLogger pilgrimLogger = (PilgrimLogger) logger;
        // The entry uses the logger's configured level and collects notes that the visit handlers
        // receive.
        TrackingLogEntry
                logEntry = new TrackingLogEntry(pilgrimLogger.config.getLogLevel());
        // When tracking is off, the fix is dropped and the engine is stopped instead.
        if (preferences.isTrackingEnabled()) {
            // Any exception from processing is reported, not rethrown, so this callback never
            // fails outward.
            try {
                synchronized (lock) {

                    processLocation(context, newLocation, logEntry, wakeupSource, needsEngineRestart);
                }
            } catch (Exception e) {
                errorReporter.reportException(e);
            }
        } else {
            EngineController c = engine;
            c.stop(context, false);
        }
    }
    /**
     * Points gathered while mall mode is on, capped at 360; flushed and cleared on the first fix
     * after mall mode ends.
     */
    public List<LocationHistoryPoint> mallTrail = new ArrayList<>();

    /**
     * Visit id captured when the first mall point is added, sent with the trail, and reset after
     * the flush.
     */
    public String visitId;

    public final void processLocation(Context context, FoursquareLocation newLocation, PilgrimLogEntry logEntry,
            BackgroundWakeupSource wakeupSource,
            EngineController.RestartListener needsEngineRestart) throws Exception {

        // The latest reading from the sync queue is attached to every history row and trail point
        // written for this fix.
        GoogleMotionReading motionReading = ((PilgrimComponents) services).syncQueue.lastReading;

        LocationAuthorization auth = LocationAuthorizationUtils.getAuthorization(context);

        // An accuracy of 500 or more (e.g. 650) skips all detection. The fix is only recorded, and
        // no action, settings save or cleanup happens for it.
        if (newLocation.getAccuracy() >= 500) {
            ((PilgrimLogger) logger).log(LogLevel.DEBUG, "Processing location with very low accuracy, not very useful. "+ newLocation.getAccuracy() );
            recordLocation(newLocation, motionReading, wakeupSource, auth);
            return;
        }

        // Selects which restart check runs below; it is also sent with retried stop requests.
        boolean highAccuracyLocation = StopDetectionUtils.isHighAccuracyMode(context, settings,
                DeviceStateUtils.getState(context));

        RegionCheck region = RegionManager.findRegion(context, newLocation);
        if (region == null || region.matchedRegion == null) {
            LocationType locationType = LocationType.UNKNOWN;
        }

        boolean shouldUpdateLocation = highAccuracyLocation ?
                StopDetectionUtils.checkHighAccuracyRestart(settings, logEntry) :
                StopDetectionUtils.checkRestart(settings, logEntry);
        // The restart decision is handed to the listener before any detection runs.
        needsEngineRestart.setNeedsRestart(shouldUpdateLocation);

        StopDetectionAlgorithm algorithm = this.settings.stopDetectionAlgorithm;

        // Restore the persisted speed strategy, or start with a fresh one
        SpeedStrategy speedStrategy = null;
        // A missing or unparsable cached state is swallowed and leaves null, so a new strategy is
        // used.
        try {
            speedStrategy = JsonUtils.fromJson(PilgrimCachedFileCollection.Companion.loadRadarMotionState(context),
                    TypeToken.get(SpeedStrategy.class));
        } catch (Exception e) {
        }
        if (speedStrategy == null) {
            speedStrategy = new SpeedStrategy();
        }

        // Invalid fixes, or any fix without location authorization, go to the else branch and are
        // only recorded.
        LocationValidity validity = speedStrategy.validateLocation(newLocation, this.services);
        // Captured before update so the old and new states can be compared below.
        MotionState previousMotionState = speedStrategy.motionState;

        String locationAction = null;
        if (validity.isValid() && LocationAuthorizationUtils.isAuthorized(context)) {
            // A null entry list is replaced by an empty list before update.
            List list = this.visitFactory.entries;
            speedStrategy.update(newLocation, motionReading, list == null ? EmptyList.INSTANCE : list, services);
            speedStrategy.prepare(context, logger);

            FoursquareLocation strategyLocation = speedStrategy.location;
            // After prepare the strategy must hold a location; a null one aborts processing with
            // an exception.
            if(strategyLocation == null) throw new NullPointerException();

            MotionState motionState = speedStrategy.motionState;

            // In mall mode, a STOPPED-to-MOVING change is an exit on its own, and the region
            // checks are skipped.
            if( this.settings.inMallMode &&
                previousMotionState == MotionState.STOPPED && motionState == MotionState.MOVING){
                locationAction = "exit";
            }else {

                StopRegion stopRegion = this.settings.stopRegion;
                // Movement in either the previous or the current state counts.
                boolean moving = motionState.isMoving() || previousMotionState.isMoving();
                // Being outside with factor 1.0 is an exit only when moving; being outside with
                // factor 2.0 is an exit regardless of motion.
                boolean outsideRegion = StopDetectionUtils.isOutsideStopRegion(strategyLocation, 1.0,
                        stopRegion, settings);
                boolean movedOutOfRegion = moving && outsideRegion;

                boolean farOutsideRegion = StopDetectionUtils.isOutsideStopRegion(strategyLocation, 2.0, stopRegion,
                        settings);

                // Timing uses the strategy location's timestamp, not the device clock.
                long now = strategyLocation.getTime();
                boolean forceStopRegion = false;
                // Any movement resets the stopped-exit timer, where -1 means unset.
                if (motionState.isMoving()) {
                    preferences.setStoppedExitTime(-1L);
                } else {

                    long timestamp = preferences.getPreferences().getLong(
                            "pilgrimsdk_stopped_exit_time", -1L);
                    boolean hasExitTime = timestamp != -1L;
                    // The timer starts at the first STOPPED fix found outside the stop region.
                    if (outsideRegion && motionState == MotionState.STOPPED && !hasExitTime) {
                        preferences.setStoppedExitTime(now);
                    }

                    // Stopped outside the stop region for 10 minutes: report a new stop
                    if (hasExitTime && now >= TimeUnit.MINUTES.toMillis(10L) + timestamp
                            && motionState == MotionState.STOPPED) {
                        // Example: with the timer set at T, a STOPPED fix at T + 600000 ms or
                        // later clears the timer and forces a stop. hasExitTime holds the value
                        // read before this fix could set the timer, so a timer started on this fix
                        // cannot fire on it.
                        preferences.setStoppedExitTime(-1L);
                        forceStopRegion = true;
                    }
                }

                String action = null;
                // Precedence: a forced stop comes first, then an exit, then a new stop only when
                // no stop region exists; anything else gives no action.
                if (forceStopRegion) {
                    action = "stop";
                } else if (movedOutOfRegion || farOutsideRegion) {
                    // Left the current stop region
                    MotionState state = MotionState.STOPPED;
                    action = "exit";
                } else if (this.settings.stopRegion == null) {
                    if (motionState == MotionState.MOVING) {
                        logEntry.addNote("We are moving, won't ping server until we stop moving.");
                    } else if (motionState == MotionState.STOPPED && motionState != previousMotionState) {
                        // A stop is raised only on the fix where the state first becomes STOPPED,
                        // not on every stopped fix.
                        action = "stop";
                    }
                }
                locationAction = action;
            }

            // Processed fixes are stored with their action and the value true. Context is attached
            // for stops even when includeContextData is off.
            database.getTable(LocationHistoryTable.class).insert(newLocation,
                    ("stop".equals(locationAction) || this.settings.includeContextData)
                            ? this.visitFactory.findNearest(newLocation.getTime()) : null,
                    locationAction, motionReading,
                true, wakeupSource, auth);

            RegionHistoryTable regionHistoryTable = database.getTable(RegionHistoryTable.class);

            // An empty table makes longForQuery throw SQLiteDoneException, which is a
            // SQLiteException, so the value stays 0 and a region row is inserted.
            long regionCreatedAt = 0;
            try {
                regionCreatedAt = DatabaseUtils.longForQuery(
                        regionHistoryTable.getDatabase(),
                        "SELECT * FROM region_history ORDER BY timestamp DESC LIMIT 1;", null);
            }catch(SQLiteException e){}
            // Example: a last row 20 minutes old gives 20, so a row is inserted; one 10 minutes
            // old gives 10, so nothing is written.
            long regionTimeDiff = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - regionCreatedAt);
            //Do not record more than 1 region per 15 minutes
            if (regionTimeDiff >= 15) {
                regionHistoryTable.insert(newLocation);
            }

            /**
             * Collect the location trail while in mall mode and write it out once mall mode ends
             */
            if (this.settings.isFeatureEnabled("collectMallModeTrails")) {
                // Once 360 points are held, further mall-mode fixes are not added until the trail
                // is flushed.
                if (this.settings.inMallMode && mallTrail.size() < 360) {
                    // The visit id is taken only when a new trail begins, so it belongs to the
                    // visit current at the trail's first point.
                    if (mallTrail.isEmpty()) {

                        Visit current = Visit.Companion.getCurrentVisit$pilgrimsdk_library_release(context);
                        if(current != null){
                            visitId = current.getPilgrimVisitId();
                        }
                    }

                    mallTrail.add(new LocationHistoryPoint(newLocation, locationAction,
                            this.visitFactory.findNearest(newLocation.getTime()), motionReading,  true,
                            wakeupSource, auth));

                    ((PilgrimLogger) logger).logMessage(LogLevel.DEBUG, "Adding point to mall location trail list: " + mallTrail.size() + " points");

                } else if (!settings.inMallMode && !mallTrail.isEmpty()) {
                    // The trail is cleared in finally even when serializing or writing fails, so a
                    // failed trail is not kept for another attempt.
                    try {
                        String payload = TrailUtils.serialize(settings, mallTrail);
                        // The first point's location is sent as the location of the whole trail.
                        LocationHistoryPoint firstPoint = mallTrail.get(0);
                        trailWriter.writeTrail(firstPoint.location, visitId, payload);
                    } catch (Exception e) {
                        errorReporter.reportException(e);
                    } finally {
                        mallTrail.clear();
                        visitId = null;
                    }
                }
            }


            // Read after update, so it reflects this fix's state.
            MotionState currentMotionState = speedStrategy.motionState;


            /**
             * The foreground service runs only while moving
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Intent service = new Intent(context, PilgrimForegroundService.class);

                // The service is stopped whenever the config flag or the foregroundWhileMoving
                // feature is off.
                boolean isStop = !motionConfig.foregroundServiceEnabled;
                isStop = isStop || !this.settings.isFeatureEnabled("foregroundWhileMoving");

                // Otherwise the service is started on the fix that enters a moving state and
                // stopped on any later non-moving fix while it runs.
                if (isStop) {
                    if (PilgrimForegroundService.Companion
                            .isRunning$pilgrimsdk_library_release(context)) {
                        context.stopService(service);
                    }

                } else if (!previousMotionState.isMoving() && currentMotionState.isMoving()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(service);
                    } else {
                        context.startService(service);
                    }
                } else if (!currentMotionState.isMoving() && PilgrimForegroundService.Companion
                        .isRunning$pilgrimsdk_library_release(context)) {
                    context.stopService(service);
                }
            }
        } else /* Invalid location: only record it */ {
            recordLocation(newLocation, motionReading, wakeupSource, auth);
        }

        // A null action, whether from an invalid fix or from no decision, still reaches the final
        // branch. That branch reads the strategy's state even if this fix was never applied to it.
        if ("exit".equals(locationAction)) {

            // An exit without a readable current visit clears the stop region instead of calling
            // the tracker, so a later STOPPED transition can raise a new stop.
            Visit currentVisit = Visit.Companion.getCurrentVisit$pilgrimsdk_library_release(context);
            if (currentVisit == null) {
                ((PilgrimLogger) logger).writeLog(LogLevel.DEBUG, "User exited but their current visit was corrupted.", null);
                settings.stopRegion = null;
            } else {
                VisitTracker visitChangeHandler = this.visitChangeHandler;
                visitChangeHandler.handleExit(currentVisit, newLocation, engineName, logEntry);
            }


        } else if ("stop".equals(locationAction)) {

            // Stops are always handed over with EMA, whatever settings.stopDetectionAlgorithm
            // holds.
            VisitTracker visitChangeHandler = this.visitChangeHandler;
            visitChangeHandler.handleStop(newLocation, logEntry,
                    needsEngineRestart,
                    StopDetectionAlgorithm.EMA);
        } else {

            // While stopped, a current visit whose id is null or empty is resubmitted as a stop
            // request, throttled by the stored retry count and first-attempt time.
            if (speedStrategy.motionState == MotionState.STOPPED) {

                Visit visit = Visit.Companion.getCurrentVisit$pilgrimsdk_library_release(context);
                if (visit != null) {
                    CharSequence pilgrimVisitId = visit.getPilgrimVisitId();
                    boolean isEmpty = (pilgrimVisitId == null || pilgrimVisitId.length() == 0);
                    // Retry submitting a visit that has no id yet
                    if (isEmpty) {

                        FoursquareLocation visitLocation = visit.getLocation();
                        int retries = preferences.getPreferences().getInt(
                                "pilgrimsdk_failed_request_retries", 0);
                        long lastRetry = preferences.getPreferences().getLong("pilgrimsdk_failed_request_submit_time", 0l);
                        try {

                            // The first attempt (retries 0) goes ahead without consulting
                            // RetryUtils; later attempts wait until canRetry allows them.
                            if (retries <= 0 || RetryUtils.canRetry(lastRetry, retries)) {
                                LocationType visitType = visit.getType();
                                // A visit type of NONE is sent as UNKNOWN.
                                if (visitType == LocationType.NONE) {
                                    visitType = LocationType.UNKNOWN;
                                }

                                StopDetectionAlgorithm stopDetectionAlgorithm = this.settings
                                        .stopDetectionAlgorithm;

                                boolean highAccuracy = highAccuracyLocation;
                                boolean outputV1 = false;
                                StopResponse result = trailWriter.createStopRequest(visitLocation, highAccuracy, logEntry, visitType, outputV1)
                                        .execute();
                                // The submit time is written only on the first attempt, so it
                                // marks when retrying began. The count is incremented after a
                                // completed request as well.
                                if (retries == 0) {
                                    preferences.setFailedRequestSubmitTime(System.currentTimeMillis());
                                }

                                preferences.setFailedRequestRetries(retries + 1);
                            }
                        } catch (Exception e) {

                            // ForcedFailException leaves both stored values untouched; any other
                            // failure counts as an attempt.
                            if (!(e instanceof ForcedFailException)) {
                                if (retries == 0) {
                                    preferences.setFailedRequestSubmitTime(System.currentTimeMillis());
                                }
                                preferences.setFailedRequestRetries(retries + 1);
                            }
                        }
                    }
                }
            }
        }

        // Settings are saved after every fix that gets this far, including a stop region cleared
        // above.
        settings.save(context);

        // Rows older than one day are pruned from location history, motion readings and events.
        long cleanupThresholdTime =System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);

        database.getTable(LocationHistoryTable.class).deleteOlderThan(cleanupThresholdTime);
        database.getTable(MotionReadingTable.class).deleteOlderThan(cleanupThresholdTime);

        database.getTable(EventTable.class).deleteOlderThan(cleanupThresholdTime);

        // Uses the context field set by initialize, not the method argument.
        database.getTable(MaintenanceTable.class).cleanup(this.context, preferences);

        RegionHistoryTable regionHistoryTable = database.getTable(RegionHistoryTable.class);
        long millisecondsSinceRegionsFetched = System.currentTimeMillis() - preferences.getPreferences().getLong("last_regions_update", 0);
        // toDays truncates, so regions are rebuilt only after two full days: 47 hours gives 1 and
        // is skipped, while 48 hours gives 2. With no stored time (0), the rebuild runs at once.
        boolean shouldFetchRegions =  TimeUnit.MILLISECONDS.toDays(millisecondsSinceRegionsFetched) > 1;
        if (shouldFetchRegions) {
            // Regions are rebuilt from every history row and saved, the update time is stamped,
            // and the history is cleared so the next rebuild sees only new rows.
            List stopRegionList = RegionManager.toRegionList(regionHistoryTable.getAll(),null, 2);
            RegionManager.saveRegions(this.context, stopRegionList);
            preferences.setLastRegionsUpdate(System.currentTimeMillis());
            regionHistoryTable.clear();
        }

    }

    /**
     * No work is done at startup or shutdown; all setup happens in initialize.
     */
    @Override
    public void onStartup(Context context) {
    }

    @Override
    public void onShutdown() {
    }

    /**
     * Must run before any location or transition callback, because it supplies the engine used to
     * stop tracking and the VisitTracker used for stops and exits.
     */
    @Override public void initialize(Context context, EngineController engine, ComponentProvider services) {
        this.context = context;
        this.engine = engine;
        RequestFactory requestFactory = ((PilgrimComponents) services).uploadServices.getValue();
        this.visitChangeHandler =
                new VisitTracker(context, services, requestFactory);
    }


    @Override
    public void onActivityTransition(Context context,
            ActivityRecognitionResult activityRecognitionResult,
            ActivityTransitionResult activityTransitionResult,
            BackgroundWakeupSource wakeupSource, EngineController.RestartListener needsEngineRestart) {
        List<ActivityTransitionEvent> elements = activityTransitionResult.getTransitionEvents();
        ArrayList events = f.c.b.a.a.a(elements,
                "activityTransition.transitionEvents");
        // The list is inserted in one call after the loop, including when no event qualified.
        for (ActivityTransitionEvent event : elements) {
            TransitionActivityTrailPoint transitionActivity;
            // Keep only transitions that enter an activity
            if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                GoogleMotionReading.MotionType motionType =
                        GoogleMotionReading.MotionType.fromActivityType(event.getActivityType());
                // Convert the event's elapsed realtime to wall-clock time
                long timestamp = System.currentTimeMillis() -
                        (SystemClock.elapsedRealtime() -
                                TimeUnit.NANOSECONDS.toMillis(event.getElapsedRealTimeNanos()));
                // Example: with wall time 1000000 ms, elapsedRealtime 50000 ms and an event at
                // 45000 ms elapsed, the timestamp is 995000 ms. The motion type's enum name is
                // stored as the label.
                transitionActivity = new TransitionActivityTrailPoint(timestamp,
                        motionType.name());
            } else {
                transitionActivity = null;
            }
            if (transitionActivity != null) {
                events.add(transitionActivity);
            }
        }
        ((PilgrimComponents) services).databaseProvider.getTable(ActivityService.class).insert(events);

    }
}
