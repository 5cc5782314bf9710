package com.ixtaren.test

import android.Manifest
import android.app.Application
import android.content.Context
import app.geofence.EngineController
import app.geofence.PilgrimComponents
import app.geofence.PreferenceStore
import androidx.core.app.JobIntentService
import com.evernote.android.job.JobManager
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.Visit
import f.k.a.model.SdkConfig
import org.robolectric.Shadows.shadowOf
import sdk.pilgrim.internal.network.config.PilgrimApi

/** Configures the SDK afresh for each test: its singletons hold the previous test's context. */
object PilgrimTestSdk {
    fun configure(app: Application): PilgrimSdk {
        reset()
        return PilgrimSdk.with(PilgrimSdk.Builder(app).consumer("client-id", "client-secret"))
    }

    /** Drops the SDK's singletons and the API replacement's state. */
    fun reset() {
        for ((type, field) in listOf(PilgrimComponents::class.java to "instance", EngineController::class.java to "instance",
                PreferenceStore::class.java to "instance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // android-job's manager (and the job proxies it keeps) and JobIntentService's work queues (the job scheduler they
        // enqueue to) are process singletons too, made with an earlier test's application
        JobManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
            ?.let { JobManager::class.java.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(it) }
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        PilgrimApi.received.clear()
        PilgrimApi.geofences.clear()
        PilgrimApi.venues.clear()
        PilgrimApi.down = false
        PilgrimApi.reachable = true
    }

    /** Configures the SDK with location granted and its session on; the visits it reports are collected. */
    fun collectVisits(app: Application): List<Visit> {
        configure(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        PilgrimComponents.get().sessionManager.isEnabled = true
        val visits = ArrayList<Visit>()
        SdkConfig.options.notificationHandler = object : PilgrimNotificationHandler() {
            override fun handleVisit(context: Context, notification: PilgrimSdkVisitNotification) {
                visits.add(notification.visit)
            }
        }
        return visits
    }
}

/** Fixes fed to the engine one a minute from an hour ago, [at] metres north of 40, -74. */
class NorthFixes {
    private val start = System.currentTimeMillis() - 3_600_000L
    var minute = 0

    fun north(metres: Double) = 40.0 + metres / 111_195.0

    fun at(metres: Double) = EngineController.get().process(listOf(
        FoursquareLocation(north(metres), -74.0, 10.0, start + 60_000L * minute++)), BackgroundWakeupSource.FUSED_CONTINUOUS)
}
