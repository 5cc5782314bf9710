package com.ixtaren.test

import android.app.Application
import app.geofence.EngineController
import app.geofence.PilgrimComponents
import app.geofence.PreferenceStore
import com.ixtaren.pilgrim.PilgrimSdk
import sdk.pilgrim.internal.network.config.PilgrimApi

/** Configures the SDK afresh for each test: its singletons hold the previous test's context. */
object PilgrimTestSdk {
    fun configure(app: Application): PilgrimSdk {
        for ((type, field) in listOf(PilgrimComponents::class.java to "instance", EngineController::class.java to "instance",
                PreferenceStore::class.java to "instance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        PilgrimApi.received.clear()
        PilgrimApi.geofences.clear()
        PilgrimApi.venues.clear()
        PilgrimApi.down = false
        return PilgrimSdk.with(PilgrimSdk.Builder(app).consumer("client-id", "client-secret"))
    }
}
