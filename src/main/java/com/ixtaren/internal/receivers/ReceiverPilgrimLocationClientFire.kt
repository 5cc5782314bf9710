/*
 * Handles location broadcasts from Google Play services location updates and routes them by intent
 * action and session state. The "BatchLocation" action bypasses the session check, and its fixes
 * go straight into the location_history table in one database transaction. For other actions, when
 * authorization is not forced and the session manager is disabled, the intent's extras are
 * forwarded to PilgrimLocationClientFireService; otherwise the fixes go through
 * LocationJobs.storeLocations. Any exception other than ForcedFailException or
 * IllegalAccessException is reported as an ERROR event, and the broadcast is then dropped.
 */
package com.ixtaren.internal.receivers

import android.content.Context
import android.content.Intent
import androidx.legacy.content.WakefulBroadcastReceiver
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.events.EventLevel
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.internal.exceptions.ForcedFailException
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimEventManager
import com.ixtaren.pilgrim.PilgrimLocationClientFireService
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.startWakefulService
import com.google.android.gms.location.LocationResult
import sdk.core.internal.auth.AuthorizationHelper
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import sdk.core.internal.data.db.tables.LocationHistoryDao
import sdk.core.internal.jobs.LocationJobs
import f.k.a.log.ConfigStore
import f.k.a.model.LocationHistoryPoint
import app.geofence.PilgrimComponents

internal class ReceiverPilgrimLocationClientFire : WakefulBroadcastReceiver() {

    /**
     * Returns an empty list when the intent carries no LocationResult. Otherwise it wraps each fix
     * in a FoursquareLocation and keeps the fixes in their original order.
     */
    fun extractLocations(intent: Intent, configStore: ConfigStore): List<FoursquareLocation> {
        if (!LocationResult.hasResult(intent)) {
            return emptyList()
        }
        val result = LocationResult.extractResult(intent)
        return result.locations.mapNotNull {
            // Fixes without a positive timestamp are dropped, so a fix with time 0 never reaches
            // storage.
            if (it.time <= 0) {
                null
            } else {
                FoursquareLocation(it)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val components = PilgrimComponents.getInstance(context)
        try {
            val currentAuthorization = AuthorizationHelper.getAuthorization(context)
            if (intent.action == "BatchLocation") {
                storeBatchLocations(intent, currentAuthorization, components)
                return
            } else if (!AuthorizationHelper.isForced && !components.sessionManager.isEnabled) {
                // the fire service takes over the intent
                val foregroundOnlyIntent = Intent(context, PilgrimLocationClientFireService::class.java)
                // The location result travels in the extras, so copying them lets the service
                // extract the same fixes from the new intent.
                foregroundOnlyIntent.putExtras(intent)
                foregroundOnlyIntent.startWakefulService(context)
            } else {
                val locations = extractLocations(intent, components.configStore)
                // When every fix was dropped or there was no result, nothing is stored and no job
                // runs.
                if (locations.isEmpty()) {
                    return
                }
                LocationJobs.instance.storeLocations(locations, false).execute()
            }
        } catch (t: Exception) {
            // The two excluded exception types end the broadcast silently. Any other exception
            // becomes an ERROR event that carries its message.
            if (t !is ForcedFailException && t !is IllegalAccessException) {
                PilgrimComponents.get().also {
                    val eventManager = PilgrimEventManager(PilgrimSdk.get().context, it, it, ClientConfigProvider.getInstance())
                    PilgrimEvent.Builder()
                        .timestamp(System.currentTimeMillis())
                        .level(EventLevel.ERROR)
                        .message(t.message)
                        .reportException(t, eventManager)
                }
            }
        }
    }

    /**
     * Stores every valid fix from a batch intent as a history row and skips the location jobs
     * path.
     */
    fun storeBatchLocations(intent: Intent, currentAuthorization: LocationAuthorization, components: PilgrimComponents) {
        val locations = extractLocations(intent, components.configStore)
        if (locations.isEmpty()) {
            return
        }
        val locationDao = components.databaseProvider.get(LocationHistoryDao::class.java)
        // Every row in one batch shares the motion reading currently held on the sync queue, is
        // marked unused, and is tagged with the FUSED_CONTINUOUS wakeup source and the
        // authorization read at receive time.
        val historyPoints = locations.map {
            LocationHistoryPoint(
                location = it,
                wifi = null,
                trigger = emptyList(),
                motionReading = components.syncQueue.motionReading,
                used = false,
                wakeupSource = BackgroundWakeupSource.FUSED_CONTINUOUS,
                locationAuth = currentAuthorization
            )
        }
        val database = locationDao.database
        try {
            database.beginTransaction()

            // One compiled INSERT is reused for all rows. bindLocation must fill the 15
            // placeholders in this column order before each execute.
            database.compileStatement("INSERT INTO location_history (lat, lng, hacc, timestamp, trigger, wifi, motionTimestamp, motionType, used, wakeupSource, speed, heading, vacc, locationAuth, altitude) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").use { bindableStatement ->
                for (point in historyPoints) {
                    locationDao.bindLocation(
                        stmt = bindableStatement,
                        location = point.location,
                        wifi = point.wifi,
                        trigger = point.trigger,
                        motionReading = point.motionReading,
                        used = point.used,
                        wakeupSource = point.wakeupSource,
                        locationAuth = point.locationAuth
                    )
                    bindableStatement.execute()
                }
            }

            // This line is reached only after every insert succeeds. If any insert throws,
            // endTransaction rolls back the whole batch, so no partial batch is kept.
            database.setTransactionSuccessful()
        } catch (t: Exception) {
            // A failure is logged and swallowed, so the batch is lost and not retried here.
            PilgrimSdk.get().log(LogLevel.ERROR, "Issue adding location to history", t)
        } finally {
            // endTransaction runs on both the success path and the failure path, which keeps begin
            // and end paired.
            database.endTransaction()
        }
    }
}
