/*
 * Drives the location engine through stops with NorthFixes and checks the visits collected by the
 * handler that PilgrimTestSdk installs. A stop at a registered venue matches that venue with HIGH
 * confidence. A departure made while PilgrimApi.down is true is kept in failed_visits and sent on
 * a later departure once the server answers, which empties the queue. A visit's stop-detection
 * algorithm survives that queue as a lower-case name that fromString reads back.
 */
package app.geofence

import com.ixtaren.api.types.LatLng
import com.ixtaren.api.types.Venue
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.Visit
import com.ixtaren.test.NorthFixes
import com.ixtaren.test.PilgrimTestSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.pilgrim.internal.network.config.PilgrimApi

/** The visits the engine's stops and departures make through VisitTracker and the API. */
@RunWith(RobolectricTestRunner::class)
class VisitTrackerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val visits = PilgrimTestSdk.collectVisits(context)
    private val fixes = NorthFixes()

    /**
     * Makes four moving fixes a minute apart, at from plus quarter steps and never at to itself,
     * then six fixes at to: for 0 to 1800 that is 0, 450, 900 and 1350 m north, then six minutes
     * standing at 1800.
     */
    private fun driveAndStopAt(from: Double, to: Double) {
        for (i in 0..3) fixes.at(from + i * (to - from) / 4)
        repeat(6) { fixes.at(to) }
    }

    /**
     * Reads every queued failed visit as an arrival-departure pair; the sequence ends when the
     * cursor runs out, so an empty table gives an empty list, and use closes the cursor.
     */
    private fun failedVisits() = PilgrimComponents.get().databaseProvider.readableDatabase
        .rawQuery("SELECT arrival_timestamp, departure_timestamp FROM failed_visits", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) to c.getLong(1) else null }.toList() }

    @Test
    fun aStopAtAKnownVenueIsThatVenueAndADepartureTheServerRefusedIsSentOnceItAnswers() {
        PilgrimApi.venues.add(LatLng(fixes.north(1800.0), -74.0) to Venue("v1", "Corner shop"))
        driveAndStopAt(0.0, 1800.0)
        val arrival = visits.single()
        assertEquals("v1" to Confidence.HIGH, arrival.getVenue()?.id to arrival.confidence)

        PilgrimApi.down = true
        // Leaving the first stop makes visits[1], its departure, and standing at 3600 makes
        // visits[2], a new arrival; the refused departure is queued with the first visit's
        // timestamps.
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

    @Test
    fun aQueuedDepartureKeepsTheNameOfTheAlgorithmThatFoundTheStop() {
        // the algorithm's type and the visit's field are internal to the SDK: reached as its Java classes reach them
        val algorithms = Class.forName("com.ixtaren.internal.api.types.StopDetectionAlgorithm")
        val hmm = algorithms.enumConstants.single { (it as Enum<*>).name == "HMM" }
        driveAndStopAt(0.0, 1800.0)
        Visit::class.java.getMethod("setStopDetectionAlgorithm\$pilgrimsdk_library_release", algorithms).invoke(visits.single(), hmm)
        PilgrimApi.down = true
        driveAndStopAt(1800.0, 3600.0)
        val stored = PilgrimComponents.get().databaseProvider.readableDatabase
            .rawQuery("SELECT arrival_stop_provenance FROM failed_visits", null).use { c -> c.moveToFirst(); c.getString(0) }
        assertEquals("hmm", stored)
        assertEquals(hmm, algorithms.getMethod("fromString", String::class.java).invoke(null, stored))
    }
}
