/*
 * Feeds NorthFixes to the engine and checks stop detection. Fixes at 0, 600, 1200 and 1800 m make
 * no visit. Six more at 1800 make one arrival at that latitude, and driving on to 3600 adds its
 * departure and clears the current visit. A fix stamped before the last one is stored in
 * location_history with used set to 0.
 */
package com.ixtaren.internal

import app.geofence.PilgrimComponents
import com.ixtaren.pilgrim.Visit
import com.ixtaren.test.NorthFixes
import com.ixtaren.test.PilgrimTestSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StopDetectionTest {
    private val context = RuntimeEnvironment.getApplication()
    private val visits = PilgrimTestSdk.collectVisits(context)
    private val fixes = NorthFixes()

    @Test
    fun aStopAfterDrivingIsAnArrivalAndDrivingOnIsTheDeparture() {
        for (i in 0..3) fixes.at(i * 600.0)
        assertEquals(0, visits.size)
        repeat(6) { fixes.at(1800.0) }

        val arrival = visits.single()
        assertEquals(fixes.north(1800.0), arrival.location!!.lat, 1e-6)

        for (i in 1..3) fixes.at(1800.0 + i * 600.0)
        assertEquals(2, visits.size)
        assertTrue(visits[1].hasDeparted())
        assertNull(Visit.getCurrentVisit(context))
    }

    @Test
    fun aFixOlderThanTheLastIsKeptButNotUsed() {
        fixes.at(0.0)
        // at() advances minute after each fix, so it is 1 here; minus 2 stamps the second fix at
        // minute −1, a minute before the first.
        fixes.minute -= 2
        fixes.at(100.0)
        val used = PilgrimComponents.get().databaseProvider.readableDatabase.rawQuery("SELECT used FROM location_history ORDER BY rowid", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() }
        assertEquals(listOf(1, 0), used)
    }
}
