package app.geofence

import android.Manifest
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.LatLng
import com.ixtaren.api.types.Venue
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.Visit
import com.ixtaren.test.PilgrimTestSdk
import f.k.a.model.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.pilgrim.internal.network.config.PilgrimApi

/** The visits the engine's stops and departures make through VisitTracker and the API. */
@RunWith(RobolectricTestRunner::class)
class VisitTrackerTest {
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

    private fun north(metres: Double) = 40.0 + metres / 111_195.0

    /** One fix a minute, [metres] north of the first. */
    private fun fixAt(metres: Double) = EngineController.get().process(listOf(
        FoursquareLocation(north(metres), -74.0, 10.0, start + 60_000L * minute++)), BackgroundWakeupSource.FUSED_CONTINUOUS)

    private fun driveAndStopAt(from: Double, to: Double) {
        for (i in 0..3) fixAt(from + i * (to - from) / 4)
        repeat(6) { fixAt(to) }
    }

    private fun failedVisits() = PilgrimComponents.get().databaseProvider.readableDatabase
        .rawQuery("SELECT arrival_timestamp, departure_timestamp FROM failed_visits", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) to c.getLong(1) else null }.toList() }

    @Test
    fun aStopAtAKnownVenueIsThatVenueAndADepartureTheServerRefusedIsSentOnceItAnswers() {
        PilgrimApi.venues.add(LatLng(north(1800.0), -74.0) to Venue("v1", "Corner shop"))
        driveAndStopAt(0.0, 1800.0)
        val arrival = visits.single()
        assertEquals("v1" to Confidence.HIGH, arrival.getVenue()?.id to arrival.confidence)

        PilgrimApi.down = true
        driveAndStopAt(1800.0, 3600.0)
        assertTrue(visits[1].hasDeparted())
        assertEquals(listOf(arrival.arrival to arrival.departure), failedVisits())
        // the second stop, with the server down, is a local visit with no venue
        assertEquals(LocationType.NONE to Confidence.NONE, visits[2].getType() to visits[2].confidence)

        PilgrimApi.down = false
        driveAndStopAt(3600.0, 5400.0)
        assertTrue(PilgrimApi.received.any { it.path == "visits/departure" && it.params["arrival"] == arrival.arrival.toString() })
        assertEquals(emptyList<Pair<Long, Long>>(), failedVisits())
    }
}
