/*
 * Sends fused-location broadcasts to ReceiverPilgrimLocationClientFire by its class name and
 * checks where the fixes go. A BatchLocation broadcast is written to location_history. An update
 * while the session is enabled is written there and reaches the app context helper's locations.
 * With the session off, nothing is stored and PilgrimLocationClientFireService is started instead.
 */
package com.ixtaren.internal.receivers

import android.content.Intent
import android.database.DatabaseUtils
import android.location.Location
import android.os.Looper
import app.geofence.PilgrimComponents
import com.google.android.gms.location.LocationResult
import com.ixtaren.pilgrim.PilgrimLocationClientFireService
import com.ixtaren.test.PilgrimTestSdk
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiverPilgrimLocationClientFireTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PilgrimTestSdk.configure(context)
    }

    /**
     * Gives each location accuracy 15 and a time one millisecond after the one before it, so a
     * batch arrives in order; single updates pass a null action.
     */
    private fun fixes(action: String?, vararg latLng: Pair<Double, Double>) = Intent(action).putExtra(
        "com.google.android.gms.location.EXTRA_LOCATION_RESULT",
        LocationResult.create(latLng.mapIndexed { i, (lat, lng) ->
            Location("fused").apply { latitude = lat; longitude = lng; accuracy = 15f; time = System.currentTimeMillis() + i }
        }))

    /** Sent as the fused provider sends it, to the receiver the manifest registers. */
    private fun deliver(intent: Intent) {
        context.sendBroadcast(intent.setClassName(context, "com.ixtaren.internal.receivers.ReceiverPilgrimLocationClientFire"))
        // Idling the main looper runs the receiver's onReceive before the assertions read the
        // database.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun history() = DatabaseUtils.queryNumEntries(PilgrimComponents.get().databaseProvider.readableDatabase, "location_history")

    @Test
    fun aBatchIsStoredInLocationHistory() {
        deliver(fixes("BatchLocation", 40.0 to -74.0, 40.1 to -74.1))
        assertEquals(2L, history())
    }

    @Test
    fun updatesInASessionAreStoredAndHandedToTheEngine() {
        PilgrimComponents.get().sessionManager.isEnabled = true
        deliver(fixes(null, 40.0 to -74.0))
        assertEquals(1L, history())
        assertEquals(listOf(40.0), PilgrimComponents.get().appContextHelper.getLocationsSince(System.currentTimeMillis() + 1000).map { it.lat })
    }

    @Test
    fun withTheSessionOffTheFireServiceTakesTheUpdate() {
        deliver(fixes(null, 40.0 to -74.0))
        assertEquals(0L, history())
        assertEquals(PilgrimLocationClientFireService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
    }
}
