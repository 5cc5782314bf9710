/*
 * Runs under Robolectric with the test SDK configured before each test, then reads the events
 * table directly to see what the error reporter stored.
 */
package app.geofence

import app.geofence.db.EventTable
import com.ixtaren.internal.exceptions.ForcedFailException
import com.ixtaren.test.PilgrimTestSdk
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventErrorReporterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PilgrimTestSdk.configure(app)
    }

    /**
     * Each row is returned as level, message and exceptions. use closes the cursor, and
     * generateSequence stops at the first null, after the last row.
     */
    private fun storedEvents() = PilgrimComponents.get().databaseProvider.get(EventTable::class.java).readableDatabase
        .rawQuery("SELECT level, message, exceptions FROM events", null).use { c ->
            generateSequence { if (c.moveToNext()) Triple(c.getString(0), c.getString(1), c.getString(2)) else null }.toList()
        }

    @Test
    fun forcedFailuresAndAccessErrorsAreNotReported() {
        EventErrorReporter().reportException(ForcedFailException())
        EventErrorReporter().reportException(IllegalAccessException())
        // Neither exception type may leave a row.
        assertEquals(0, storedEvents().size)
    }
}
