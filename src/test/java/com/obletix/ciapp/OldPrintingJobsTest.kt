package com.obletix.ciapp

import android.database.sqlite.SQLiteDatabase
import com.obletix.ciapp.start.until
import com.obletix.mobile.manager.LMManagerFactory
import oldservers.OldServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The older app's printing (O4) and analytics (O17) from NCActivity, on NCActivityJobsTest's host,
 * with the older servers' replacements running where the settings point.
 */
@RunWith(RobolectricTestRunner::class)
class OldPrintingJobsTest {
    private val host = NCActivityJobsTest()
    private lateinit var servers: OldServers

    @Before
    fun startServers() {
        host.newProcess()
        servers = OldServers().start()
    }

    @After
    fun stopServers() = servers.stop()

    @Test
    fun o17_aScreensEventsReachTheAnalyticsServersUntilTheUserOptsOut() = with(host) {
        val controller = start()
        val activity = controller.get().pastFirstRun()
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_settings)
        until { "sett.Visit.index" in servers.analytics.eventKeys }
        assertTrue(servers.analytics.countly.any { it.parameters["begin_session"] == "1" })

        // leaving the app ends the session and uploads the tracked user actions
        controller.pause().stop()
        until { servers.analytics.uploads.isNotEmpty() && servers.analytics.countly.any { it.parameters["end_session"] == "1" } }
        assertTrue(("ShowedView" to "Settings") in trackedActions(servers.analytics.uploads.single().database))

        controller.start().resume()
        activity.tapRow(R.string.nc_settings_fragment_about)
        activity.click(R.id.share_usage_stats_button)
        activity.click(R.id.share_usage_stats_checkbox)
        assertTrue(LMManagerFactory.getInstance().userSettingsManager.userOptedOutOfAllTracking)
        val sent = servers.analytics.countly.size
        back(activity)
        back(activity)
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        controller.pause().stop()
        Thread.sleep(1000)
        idle()
        assertEquals("nothing is sent after opting out", sent, servers.analytics.countly.size)
        assertEquals(1, servers.analytics.uploads.size)
    }

    /** The user actions in an uploaded tracking database. */
    private fun trackedActions(database: ByteArray): List<Pair<String, String>> {
        val file = File.createTempFile("uat", ".db").apply { writeBytes(database) }
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT action, info1 FROM appsession", null).use { rows ->
                generateSequence { if (rows.moveToNext()) rows.getString(0) to rows.getString(1) else null }.toList()
            }
        }
    }
}
