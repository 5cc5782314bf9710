package com.ixtaren.internal

import android.Manifest
import app.geofence.EngineController
import app.geofence.PilgrimComponents
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.Visit
import com.ixtaren.test.PilgrimTestSdk
import f.k.a.model.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StopDetectionTest {
    private val context = RuntimeEnvironment.getApplication()
    private val visits = ArrayList<Visit>()
    private val start = System.currentTimeMillis() - 3_600_000L
    private var minute = 0

    @Before
    fun setUp() {
        PilgrimTestSdk.configure(context)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        PilgrimComponents.get().sessionManager.isEnabled = true
        SdkConfig.options.notificationHandler = object : PilgrimNotificationHandler() {
            override fun handleVisit(context: android.content.Context, notification: PilgrimSdkVisitNotification) {
                visits.add(notification.visit)
            }
        }
    }

    /** One fix a minute, [metres] north of the first. */
    private fun fixAt(metres: Double) = EngineController.get().process(listOf(
        FoursquareLocation(40.0 + metres / 111_195.0, -74.0, 10.0, start + 60_000L * minute++)), BackgroundWakeupSource.FUSED_CONTINUOUS)

    @Test
    fun aStopAfterDrivingIsAnArrivalAndDrivingOnIsTheDeparture() {
        for (i in 0..3) fixAt(i * 600.0)
        assertEquals(0, visits.size)
        repeat(6) { fixAt(1800.0) }

        val arrival = visits.single()
        assertEquals(40.0 + 1800 / 111_195.0, arrival.location!!.lat, 1e-6)

        for (i in 1..3) fixAt(1800.0 + i * 600.0)
        assertEquals(2, visits.size)
        assertTrue(visits[1].hasDeparted())
        assertNull(Visit.getCurrentVisit(context))
    }

    @Test
    fun aFixOlderThanTheLastIsKeptButNotUsed() {
        fixAt(0.0)
        minute -= 2
        fixAt(100.0)
        val used = PilgrimComponents.get().databaseProvider.readableDatabase.rawQuery("SELECT used FROM location_history ORDER BY rowid", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() }
        assertEquals(listOf(1, 0), used)
    }
}
