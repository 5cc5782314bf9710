/*
 * Turns detected stops and departures into visit records by sending them to a server through an
 * event processor, notifying listeners, and saving the current visit. An arrival is matched
 * against known places, requested from the server and built into a visit by
 * createVisitFromResponse; if that fails with a forced failure, a local visit is built instead. A
 * departure sets the visit's end time and skips the server call when the device still matches the
 * same home or work place. Otherwise it sends an update, and if that fails it stores the visit in
 * the failed_visits table. After each successful server response, either retryPendingVisit or
 * clearState runs, depending on whether the session is active.
 */
package app.geofence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.extensions.RequestsExtensionsKt;
import com.ixtaren.api.types.Venue;
import com.ixtaren.api.types.events.EventLevel;
import com.ixtaren.api.types.events.PilgrimEvent;
import com.ixtaren.internal.api.types.NextPing;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;
import com.ixtaren.internal.data.db.DatabaseProvider;
import com.ixtaren.internal.exceptions.ForcedFailException;
import com.ixtaren.pilgrim.Confidence;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimErrorReporter;
import com.ixtaren.pilgrim.PilgrimEventManager;
import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.Visit;

import com.ixtaren.internal.notifications.VisitsNotificationService;

import app.geofence.db.FailedVisitTable;
import app.geofence.db.base.DbUtils;
import app.sdk.core.util.LocationPermissions;
import f.k.a.log.ConfigStore;
import f.k.a.log.PilgrimLogger;
import app.ui.text.ViewUtils;
import app.util.LocationUtils;
import sdk.core.internal.engine.EventProcessor;
import sdk.pilgrim.internal.network.config.ApiResponse;
import sdk.pilgrim.internal.network.config.ClientConfigProvider;
import sdk.pilgrim.internal.network.config.VisitResponse;
import sdk.pilgrim.internal.network.config.VisitUpdateResponse;

import java.util.concurrent.TimeUnit;

/**
 * Keeps no mutable fields of its own; all shared state lives in the SessionManager and
 * PreferenceStore taken from services.
 */
public final class VisitTracker {

    public final Context context;
    public final ComponentProvider services;
    public final EventProcessor visitRequester;
    /**
     * The departure failure path casts this to PilgrimLogger, so the store supplied by services
     * must be of that type or the cast throws.
     */
    public final ConfigStore logger;
    public final DatabaseProvider databaseProvider;
    public final SessionManager settings;
    public final PreferenceStore visitStateStore;
    public final VisitsNotificationService visitsNotificationService;

    /**
     * Built here rather than taken from services, unlike the other collaborators.
     */
    public final PilgrimErrorReporter errorReporter;

    public VisitTracker(Context context, ComponentProvider services, VisitsNotificationService visitsNotificationService) {
        this.context = context;
        this.services = services;
        this.visitsNotificationService = visitsNotificationService;
        this.visitRequester = services.getEventProcessor();
        this.settings = services.getSessionManager();
        this.visitStateStore = services.getPreferences();
        this.logger = services.getConfigStore();
        this.errorReporter = new EventErrorReporter();
        this.databaseProvider = services.getDatabaseProvider();
    }

    /**
     * Returns null when the request or response handling throws anything other than
     * ForcedFailException; in that case nothing is notified or saved, and the previously saved
     * current visit is left as it is.
     */
    public Visit handleArrival(FoursquareLocation foursquareLocation, PilgrimLogEntry pilgrimLogEntry, EngineController.RestartListener needEngineRestart, StopDetectionAlgorithm stopDetectionAlgorithm) {
        Visit visit = null;
        Context context = this.context;
        SessionManager settings = this.settings;
        boolean isAllowed = LocationPermissions.isBackgroundAllowed(context);
        // A null match and a match with a null type both end up as UNKNOWN below, so the request
        // always receives a non-null location type.
        LocationMatch match = LocationMatcher.match(context, foursquareLocation);
        LocationType locationType = match != null ? match.locationType : null;
        if (locationType == null) {
            locationType = LocationType.UNKNOWN;
        }
        this.logger.writeLog(LogLevel.DEBUG, "User stopped. Getting the visit.", null);
        // Recorded before the request, so settings hold the algorithm even when the request fails.
        settings.stopDetectionAlgorithm = stopDetectionAlgorithm;
        // Remains null if request throws, and notifyArrival then receives null; if request
        // succeeds but the response check throws, the non-null response is still passed on.
        ApiResponse<VisitResponse> apiResult = null;
        try {
            ApiResponse<VisitResponse> request = this.visitRequester.request(foursquareLocation, isAllowed, pilgrimLogEntry, locationType, false, stopDetectionAlgorithm);
            apiResult = request;
            visit = createVisitFromResponse(this.context, request, foursquareLocation, pilgrimLogEntry, stopDetectionAlgorithm, needEngineRestart);
        } catch (Exception e) {
            // A forced failure still yields a local visit; only home and work keep their type
            if (e instanceof ForcedFailException) {
                this.errorReporter.reportException(e);
                if (!locationType.isHomeOrWork()) {
                    locationType = LocationType.NONE;
                }
                // Worked case: HOME stays HOME with Confidence.HIGH, while UNKNOWN becomes NONE
                // with Confidence.NONE; the venue is null because there is no server response.
                visit = new Visit(null, locationType, foursquareLocation.getTime(), locationType.isHomeOrWork() ? Confidence.HIGH : Confidence.NONE, foursquareLocation, -1L, null);
                visit.setStateProvider(this.services.getAppContextHelper().getName());
                visit.setStopDetectionAlgorithm$pilgrimsdk_library_release(stopDetectionAlgorithm);
                // There is no server response to set the next ping, so it is computed locally from
                // the stop location.
                NextPing computeNextPing = LocationUtils.computeNextPing(this.settings, foursquareLocation);
                this.settings.nextPing = computeNextPing;
                this.settings.nextPingTrigger = computeNextPing.trigger;
            }
        }
        if (visit != null) {
            // The notification service's return value is stored on the visit as its sent arrival
            // trigger before the visit is saved.
            visit.setSentArrivalTrigger(this.visitsNotificationService.notifyArrival(this.context, visit, foursquareLocation, pilgrimLogEntry, apiResult));
            Visit.saveCurrentVisit(this.context, visit);
        }
        return visit;
    }

    /**
     * getResponseOrThrow throws on an unusable response, so the expiry update, the visit and the
     * retry-or-clear step below all happen only after a valid response.
     */
    public final Visit createVisitFromResponse(Context context, ApiResponse<VisitResponse> apiCall, FoursquareLocation foursquareLocation, PilgrimLogEntry pilgrimLogEntry, StopDetectionAlgorithm stopDetectionAlgorithm, EngineController.RestartListener restartListener) throws ForcedFailException, IllegalAccessException {
        VisitResponse responseOrThrow = RequestsExtensionsKt.getResponseOrThrow(apiCall, this.settings, pilgrimLogEntry);
        long expiry = responseOrThrow.getExpiry();
        // Expiry is in seconds; 3600 gives now plus 3,600,000 ms, while zero or a negative value
        // leaves expiryTime unchanged.
        if (expiry > 0) {
            this.settings.expiryTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(expiry);
        }
        Venue venue = responseOrThrow.getVenue();
        Visit visit = new Visit(venue, responseOrThrow.getType(), foursquareLocation.getTime(), responseOrThrow.getConfidence(), foursquareLocation, -1L, null);
        visit.setStateProvider(this.services.getAppContextHelper().getName());
        visit.setStopDetectionAlgorithm$pilgrimsdk_library_release(stopDetectionAlgorithm);
        // Reads the session manager from services again rather than using the settings field.
        if (this.services.getSessionManager().isActive()) {
            retryPendingVisit();
        } else {
            clearState();
        }
        return visit;
    }

    /**
     * Returns true when the departure is accepted and the current visit cleared, and false when
     * the device is still at the same home or work place, in which case the visit stays current.
     */
    public boolean handleDeparture(Visit visit, FoursquareLocation foursquareLocation, String providerName, PilgrimLogEntry pilgrimLogEntry) {
        ApiResponse<VisitUpdateResponse> apiResult;
        boolean shouldNotify;
        LocationMatch locationMatch;
        try {
            // A failed match counts as no match, so the departure goes ahead instead of being
            // treated as still at the place.
            locationMatch = LocationMatcher.match(this.context, foursquareLocation);
        } catch (Exception ignored) {
            locationMatch = null;
        }
        this.logger.writeLog(LogLevel.DEBUG, "The user has departed their current visit.", null);
        // Set before any request so that both the server update and the failed-visit row carry the
        // departure time.
        visit.setDeparture(foursquareLocation.getTime());
        // providerName is used only when the visit has no provider yet.
        if (visit.getStateProvider() == null) {
            visit.setStateProvider(providerName);
        }
        // Still at the same home or work place, so this is not a real departure
        boolean stillAtLocation = visit.getType().isHomeOrWork() && (locationMatch != null ? locationMatch.locationType : null) == visit.getType();
        // Example: a WORK visit matched again as WORK skips the request, while a HOME visit now
        // matched as WORK counts as a departure.
        if (stillAtLocation) {
            shouldNotify = false;
            apiResult = null;
        } else {
            try {
                ApiResponse<VisitUpdateResponse> request = this.visitRequester.requestDeparture(foursquareLocation, visit, null, true, this.settings.getSessionId(), providerName);
                // If the response check throws, the visit is not updated and control moves to the
                // failure path below.
                visit.updateVisitWithResponse(RequestsExtensionsKt.getResponseOrThrow(request, this.settings, pilgrimLogEntry));
                if (this.services.getSessionManager().isActive()) {
                    retryPendingVisit();
                } else {
                    clearState();
                }
                shouldNotify = true;
                apiResult = request;
            } catch (Exception e) {
                PilgrimLogger pilgrimLogger = (PilgrimLogger) this.logger;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Something went wrong during visit departure.");
                pilgrimLogger.writeLog(LogLevel.ERROR, stringBuilder.toString(), null);
                // An IllegalAccessException means the consumer is not authorized, so no
                // notification is sent and state is cleared; any other failure still notifies,
                // with a null result.
                shouldNotify = !(e instanceof IllegalAccessException);
                if (!shouldNotify) {
                    PilgrimLogger pilgrimLogger2 = (PilgrimLogger) this.logger;
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("Your consumer is not authorized to use the Pilgrim SDK");
                    pilgrimLogger2.writeLog(LogLevel.DEBUG, stringBuilder2.toString(), null);
                    clearState();
                }
                // Reported for every failure, authorized or not.
                this.errorReporter.reportException(e);
                // Keep the failed departure so it can be sent later
                SQLiteDatabase writableDatabase = this.services.getDatabaseProvider().getTable(FailedVisitTable.class).getWritableDatabase();
                SQLiteStatement compileStatement = null;
                try {
                    // The insert runs inside a transaction; arrival columns come from the visit's
                    // own location, and departure columns 7 to 9 come from the new location.
                    writableDatabase.beginTransaction();
                    compileStatement = writableDatabase.compileStatement("INSERT INTO failed_visits (arrival_timestamp , arrival_lat , arrival_lng , arrival_acc , arrival_wifi, departure_timestamp , departure_lat , departure_lng , departure_acc , arrival_stop_provenance , state_provider ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    compileStatement.bindLong(1, visit.getArrival());
                    compileStatement.bindDouble(2, visit.getLocation().getLat());
                    compileStatement.bindDouble(3, visit.getLocation().getLng());
                    compileStatement.bindDouble(4, visit.getLocation().getAccuracy());
                    DbUtils.bindString(compileStatement, 5, visit.getWifi());
                    compileStatement.bindLong(6, visit.getDeparture());
                    compileStatement.bindDouble(7, foursquareLocation.getLat());
                    compileStatement.bindDouble(8, foursquareLocation.getLng());
                    compileStatement.bindDouble(9, foursquareLocation.getAccuracy());
                    DbUtils.bindString(compileStatement, 10, visit.getStopDetectionAlgorithm$pilgrimsdk_library_release().toString());
                    compileStatement.bindString(11, visit.getStateProvider());
                    compileStatement.execute();
                    // Reached only if the insert succeeded; any error is swallowed, so the
                    // transaction rolls back and the departure is still handled as sent.
                    writableDatabase.setTransactionSuccessful();
                } catch (Exception ignored) {
                } finally {
                    if (compileStatement != null) {
                        compileStatement.close();
                    }
                    // Always runs, so the transaction is closed even when the insert fails.
                    writableDatabase.endTransaction();
                }
                apiResult = null;
            }
        }
        if (shouldNotify && !stillAtLocation) {
            this.visitsNotificationService.notifyDeparture(this.context, visit, foursquareLocation, pilgrimLogEntry, apiResult);
        }
        if (stillAtLocation) {
            this.logger.writeLog(LogLevel.DEBUG, "Still at the previous location", null);
            // Marks the departure as undone in the preference store, since the device never left.
            this.visitStateStore.setDepartureTime(-1);
            NextPing computeNextPing = LocationUtils.computeNextPing(this.settings, foursquareLocation);
            this.settings.nextPing = computeNextPing;
            this.settings.nextPingTrigger = computeNextPing.trigger;
            // The visit is saved back with the departure time set earlier, because setDeparture
            // ran before the still-at-location check.
            Visit.saveCurrentVisit(this.context, visit);
            return false;
        }
        // Clearing the saved visit and the ping trigger ends the visit, so the next stop starts a
        // new arrival.
        Visit.saveCurrentVisit(this.context, null);
        this.settings.nextPingTrigger = null;
        return true;
    }

    /**
     * Looks up a recent id and hands it to a fresh event processor; a null or empty id does
     * nothing, and state is cleared only when processing reports success.
     */
    public final void retryPendingVisit() {
        try {
            // The value 1440 is passed unchanged to getRecentId.
            String recentId = RecentLocations.getRecentId(this.services, 1440);
            if (recentId != null && recentId.length() != 0) {
                EventProcessor eventProcessor = this.services.getEventProcessor();
                if (eventProcessor.process(recentId, this.services.getSessionManager().getSessionId()).isSuccessful()) {
                    clearState();
                }
            }
        } catch (Exception e) {
            // Forced failures and authorization errors are not reported as error events
            if (!(e instanceof ForcedFailException) && !(e instanceof IllegalAccessException)) {
                PilgrimComponents serviceContainer = PilgrimComponents.get();
                // A new event manager is built for each reported error, using the SDK context and
                // shared components rather than this tracker's fields.
                PilgrimEventManager manager = new PilgrimEventManager(PilgrimSdk.Companion.get().getContext$pilgrimsdk_library_release(), serviceContainer, serviceContainer, ClientConfigProvider.get());
                PilgrimEvent.Builder builder = new PilgrimEvent.Builder().timestamp(System.currentTimeMillis()).level(EventLevel.ERROR).message(e.getMessage());
                builder.reportException(e, manager);
            }
        }
    }

    /**
     * Resets the stored time and status to zero and resets the database through the provider; it
     * runs on an inactive session, after a successful retry, and on an authorization failure.
     */
    public final void clearState() {
        this.visitStateStore.resetTime(0L);
        this.visitStateStore.resetStatus(0);
        ViewUtils.resetDatabase(this.databaseProvider);
    }
}
