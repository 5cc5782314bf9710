/*
 * Handles each background location wakeup by screening the fix, passing a restart configuration to
 * the restart listener, running a speed strategy to classify the device as stopped, moving or
 * unknown, and handing that state to the state machine. Every path through handleWakeup saves one
 * LocationHistoryPoint to the data store, and only the path where the strategy ran marks it for
 * persistence with a state change. Alongside, it gathers a capped trail of points while in mall
 * mode and uploads it once mall mode ends. It then prunes day-old place, visit and location rows
 * and refreshes regions when they are stale. setStateMachine must be called before the first
 * wakeup that reaches the state update.
 */
package com.ixtaren.internal.state.providers

import android.content.Context
import app.geofence.db.GeofenceTable
import app.sdk.core.data.db.tables.LocationTable
import app.sdk.core.data.db.tables.PlaceTable
import app.sdk.core.data.db.tables.RegionTable
import app.sdk.core.data.db.tables.VisitTable
import app.geofence.ComponentProvider
import app.geofence.EngineController
import app.geofence.EventErrorReporter
import app.geofence.EngineController.RestartListener
import f.k.a.model.LocationHistoryPoint
import app.motion.provider.LocationWakeupCallback
import app.sdk.core.places.PlaceMatcher
import app.sdk.core.speed.SpeedStrategy
import app.sdk.core.util.DeviceInfo
import app.sdk.core.util.LocationPermissions
import app.sdk.core.util.RestartPolicy
import app.sdk.core.util.TrailSerializer
import app.ui.text.ViewUtils
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.state.MotionDetectionStateMachine
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimCachedFileCollection
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit

class LocationAwareStateProviderImpl(
    private val applicationContext: Context,
    engine: EngineController,
    private val services: ComponentProvider
) : LocationWakeupCallback {

    /**
     * Set through setStateMachine; because it is lateinit, reading it in handleWakeup before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var stateMachine: MotionDetectionStateMachine
    override fun setStateMachine(stateMachine: MotionDetectionStateMachine) {
        this.stateMachine = stateMachine
    }

    private val providerName = "placeDetection"
    override fun getName(): String = providerName

    /**
     * These references are read from services once, at construction, so later changes to those
     * service properties are not seen here.
     */
    private val locationHistory = services.appContextHelper
    private val logger = services.configStore
    private val settings = services.sessionManager
    private val preferences = services.preferences
    private val trailUploader = services.eventProcessor
    private val databaseProvider = services.databaseProvider

    private val errorReporter: PilgrimErrorReporter = EventErrorReporter()

    private val locationSink = services.dataStore

    /**
     * Holds the mall trail across wakeups for the life of this provider, so points from separate
     * wakeups join one trail until it is uploaded and cleared.
     */
    private val mallMode = MallMode()

    override fun handleWakeup(
        context: Context,
        location: FoursquareLocation,
        source: BackgroundWakeupSource,
        needsEngineRestart: RestartListener,
        entry: PilgrimLogEntry
    ) {
        // When tracking is off, the saved point carries no earlier locations.
        val previousLocations = if (settings.isTrackingEnabled) {
            locationHistory.getLocationsSince(location.time)
        } else {
            emptyList()
        }
        val motionReading = services.syncQueue.lastMotionReading
        val currentAuthState = LocationPermissions.getAuthorization(context)

        // A fix is useful only if it is valid and its accuracy is under 500; for example, 499
        // passes, while 500 is logged and rejected.
        val isLocationUseful: Boolean = with(location) {
            when {
                !isValid -> false
                accuracy >= 500 -> {
                    logger.log(LogLevel.DEBUG, "Processing location with very low accuracy, not very useful. Accuracy: $accuracy")
                    false
                }
                else -> true
            }
        }

        // A rejected fix is still recorded, with no state change and shouldPersist false, and the
        // return skips the restart, strategy, settings persist and database cleanup steps.
        if (!isLocationUseful) {
            locationSink.save(
                LocationHistoryPoint(
                    location = location,
                    stateChange = null,
                    previousLocations = previousLocations,
                    motionReading = motionReading,
                    shouldPersist = false,
                    source = source,
                    authorizationStatus = currentAuthState
                )
            )
            return
        }

        val powerSaving = DeviceInfo.isPowerSaving(context)
        val shouldRestart = RestartPolicy.shouldRestart(context, settings, powerSaving)

        val currentVisit = PlaceMatcher.match(context, location)
        if (currentVisit?.place == null) {
            val locationType = LocationType.UNKNOWN
        }

        val restartConfiguration = when {
            shouldRestart -> RestartPolicy.restartForMoving(settings, entry)
            else -> RestartPolicy.restartDefault(settings, entry)
        }
        // The restart listener is notified on every useful fix, before the motion state is worked
        // out.
        needsEngineRestart.onRestart(restartConfiguration)

        val strategy = settings.stopDetectionAlgorithm
        // A cached strategy is used if the cast succeeds; an exception or a null result falls back
        // to a fresh SpeedStrategy.
        var strategyImpl = try {
            ViewUtils.castTo(
                PilgrimCachedFileCollection.loadRadarMotionState(context),
                TypeToken.get(SpeedStrategy::class.java)
            )
        } catch (t: Exception) {
            null
        } ?: SpeedStrategy()

        // Motion is classified only when the strategy accepts the fix and background location is
        // allowed; otherwise the fix is saved without a state change, but the method still goes on
        // to the cleanup below.
        if (strategyImpl.validateLocation(location, services).isValid) {
            if (LocationPermissions.isBackgroundAllowed(context)) {
                // A missing points list is passed as empty.
                strategyImpl.update(location, motionReading, locationHistory.points ?: emptyList(), services)
                strategyImpl.prepare(context, logger)
                assert(strategyImpl.currentSmoothedLocation != null) {
                    "BaseSpeedStrategy.currentSmoothedLocation should never be null at this point"
                }
                // The strategy's enum maps one to one onto the state machine's, so describeState
                // later turns STOPPED into stop and MOVING into exit.
                val motionState = when (strategyImpl.motionState) {
                    BaseSpeedStrategy.MotionState.UNKNOWN -> MotionDetectionStateMachine.MotionState.UNKNOWN
                    BaseSpeedStrategy.MotionState.STOPPED -> MotionDetectionStateMachine.MotionState.STOPPED
                    BaseSpeedStrategy.MotionState.MOVING -> MotionDetectionStateMachine.MotionState.MOVING
                }
                locationSink.save(
                    LocationHistoryPoint(
                        location = location,
                        stateChange = describeState(motionState),
                        previousLocations = previousLocations,
                        motionReading = motionReading,
                        shouldPersist = true,
                        source = source,
                        authorizationStatus = currentAuthState
                    )
                )
                // The labelled run lets the missing-visit case leave only the trail block, so the
                // state update below still runs.
                run mallTrail@{
                    if (settings.isFeatureEnabled("collectMallModeTrails")) {
                        // Points are added only while in mall mode and while fewer than 360 are
                        // held; at 360, further points are dropped until the trail is uploaded.
                        if (settings.inMallMode && mallMode.size < 360) {
                            // The first point ties the trail to the current visit; with no current
                            // visit nothing is added, and the next wakeup tries again.
                            if (mallMode.isEmpty()) {
                                val currentVisit = Visit.getCurrentVisit(context)
                                if (currentVisit == null) {
                                    return@mallTrail
                                }
                                mallMode.visitId = currentVisit.pilgrimVisitId
                            }
                            mallMode.add(
                                LocationHistoryPoint(
                                    location = location,
                                    stateChange = describeState(motionState),
                                    previousLocations = previousLocations,
                                    motionReading = motionReading,
                                    shouldPersist = true,
                                    source = source,
                                    authorizationStatus = currentAuthState
                                )
                            )
                            logger.write(LogLevel.DEBUG, "Adding point to mall location trail list: ${mallMode.size} points")
                        } else if (!settings.inMallMode && mallMode.isNotEmpty()) {
                            try {
                                val path = TrailSerializer.serialize(settings, mallMode)
                                val firstPoint = mallMode.first().location
                                trailUploader.uploadTrail(firstPoint, mallMode.visitId, path)
                            } catch (e: Exception) {
                                errorReporter.reportException(e)
                            } finally {
                                // Clearing in finally empties both the points and the visit id
                                // even when serializing or uploading fails, so a failed trail is
                                // reported and then discarded, not retried.
                                mallMode.clear()
                            }
                        }
                    }
                }
                // Runs only after the point is saved and the trail is handled, and only on the
                // path where the strategy classified the fix.
                stateMachine.updateState(this, location, entry, needsEngineRestart, motionState)
            } else {
                locationSink.save(
                    LocationHistoryPoint(
                        location = location,
                        stateChange = null,
                        previousLocations = previousLocations,
                        motionReading = motionReading,
                        shouldPersist = false,
                        source = source,
                        authorizationStatus = currentAuthState
                    )
                )
            }
        } else {
            locationSink.save(
                LocationHistoryPoint(
                    location = location,
                    stateChange = null,
                    previousLocations = previousLocations,
                    motionReading = motionReading,
                    shouldPersist = false,
                    source = source,
                    authorizationStatus = currentAuthState
                )
            )
        }

        settings.persist(context)

        // Each wakeup that got past the early return removes rows older than 24 hours from the
        // place, visit and location tables.
        val oneDayAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)

        databaseProvider.getTable(PlaceTable::class.java).deleteOlderThan(oneDayAgo)
        databaseProvider.getTable(VisitTable::class.java).deleteOlderThan(oneDayAgo)
        databaseProvider.getTable(LocationTable::class.java).deleteOlderThan(oneDayAgo)

        databaseProvider.getTable(GeofenceTable::class.java).initialize(applicationContext, preferences)
        val regionTable = databaseProvider.getTable(RegionTable::class.java)
        // With no stored timestamp, the default 0 makes the elapsed time span since the epoch, so
        // regions refresh on the first run.
        val sinceLastUpdate = System.currentTimeMillis() - preferences.prefs.getLong("last_regions_update", 0)
        val daysSinceLastUpdate = TimeUnit.MILLISECONDS.toDays(sinceLastUpdate)
        // toDays truncates, so the check needs at least two whole days: 47 hours gives 1 and
        // skips, while 48 hours gives 2 and refreshes.
        if (daysSinceLastUpdate > 1) {
            val regions = PlaceMatcher.buildRegionList(regionTable.getRegions())
            PlaceMatcher.updateRegions(applicationContext, regions)
            preferences.setLastRegionsUpdate(System.currentTimeMillis())
            regionTable.refresh()
        }
    }

    /**
     * Gives the stateChange label for a saved point: stop for STOPPED, exit for MOVING, and null
     * for UNKNOWN or a null state.
     */
    fun describeState(state: MotionDetectionStateMachine.MotionState?): String? {
        when {
            state == MotionDetectionStateMachine.MotionState.UNKNOWN -> return null
            state == MotionDetectionStateMachine.MotionState.STOPPED -> return "stop"
            state == MotionDetectionStateMachine.MotionState.MOVING -> return "exit"
        }
        return null
    }

    override fun clear() {
    }

    /**
     * A trail list that also carries the visit id of its first point; clear resets both, so the
     * next trail picks up a fresh visit.
     */
    class MallMode : ArrayList<LocationHistoryPoint>() {
        var visitId: String? = null

        override fun clear() {
            super.clear()
            visitId = null
        }
    }

}
