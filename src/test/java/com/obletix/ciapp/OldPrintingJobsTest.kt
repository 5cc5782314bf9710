/*
 * Drives two end-to-end jobs of the older app under Robolectric, each against the servers of the
 * OldAppHost.Process rule. The printing job borrows PrintableOffersJobsTest's helpers to clip two
 * coupons. It then goes from the settings' test-print screen to a NetworkPrinter the test starts,
 * and checks the printed job, the server's record and the emptied cart. Last, it checks that
 * secure print authorization reports its two failure events and makes no request. The analytics
 * job follows a settings visit through session start, the upload on leaving, and the opt-out,
 * after which the server count must not grow. Asynchronous results are awaited with until, and
 * idle drains pending work, before each assertion reads them.
 */
package com.obletix.ciapp

import android.database.sqlite.SQLiteDatabase
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import com.obletix.ciapp.manager.NCManagerFactory
import com.obletix.ciapp.start.until
import com.obletix.mobile.manager.LMManagerFactory
import com.obletix.mobile.manager.event.LMEventManager
import com.obletix.mobile.manager.print.LMSecurePrintAuthorizationManager.EVENT_PRINT_HARDWARE_AUTHORIZATION_FAILED
import com.obletix.mobile.manager.print.LMSecurePrintAuthorizationManager.EVENT_PRINT_HARDWARE_ID_LOAD_FAILED
import com.obletix.mobile.manager.print.LMSecurePrintAuthorizationManager.PrintHardwareIdAuthorizationStatus
import printer.NetworkPrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The older app's printing and analytics from NCActivity, on OldAppHost,
 * with the older servers' replacements running where the settings point.
 */
@RunWith(RobolectricTestRunner::class)
class OldPrintingJobsTest {
    /**
     * Used with with(host) so that OldAppHost's extension helpers such as tap, tapRow, view and
     * tree resolve on the activity.
     */
    private val host = OldAppHost
    /**
     * Only its helpers, printableOffersFor and tapIn, are called, and they act through OldAppHost,
     * not through that instance's own rule or servers.
     */
    private val printable = PrintableOffersJobsTest()
    @get:Rule
    val process = OldAppHost.Process()
    /**
     * A getter reads process.servers on each use rather than capturing it once when the test class
     * is built.
     */
    private val servers get() = process.servers

    @Test
    fun thePrinterRowFindsThePrinterAndPrintsTwoClippedCoupons() = with(host) {
        // Started before the try so that the finally block always has a printer to stop, even when
        // an assertion fails.
        val printer = NetworkPrinter().start()
        try {
            // two printable coupons clipped from the Coupons tab (the offers' replacements)
            servers.offers.sample()
            val activity = printable.printableOffersFor("60601")
            with(printable) {
                activity.tapIn("Crunchy Oats", R.string.nc_printable_offers_gallery_oldschool_static_table_cell_clip)
                activity.tapIn("Sparkle", R.string.nc_printable_offers_gallery_oldschool_static_table_cell_clip)
            }
            val favorites = NCManagerFactory.getInstance().favoriteOffersManager
            // Each tapIn clip adds one printable offer to the favorites manager, so two clips give
            // a count of 2.
            assertEquals(2, favorites.printableCount)
            activity.tap(R.string.nc_navigation_oldschool_fragment_tab_settings)
            activity.tapRow(R.string.nc_settings_fragment_test_print)
            val log = activity.view<TextView>(R.id.test_print_text_view)
            // Printer discovery writes to the on-screen log asynchronously, so the test polls the
            // log text rather than asserting at once.
            until { "Printer found: Office Printer" in log.text }

            // the Printer button lists the printers found in a popup menu, and the user taps the printer in its list
            activity.click(R.id.test_print_button)
            // getMenuListView is reached by reflection and invoked on the last popup menu that
            // Robolectric's shadow recorded, to get the list the user would see.
            val printers = PopupMenu::class.java.getMethod("getMenuListView").invoke(ShadowPopupMenu.getLatestPopupMenu()) as ListView
            val row = printers.getChildAt(0)
            // The row's first TextView in tree order carries the printer's name.
            assertEquals("Office Printer", row.tree().filterIsInstance<TextView>().first().text.toString())
            // Passing the adapter's id for position 0 makes the click go through the list's
            // item-click listener as a real tap would.
            printers.performItemClick(row, 0, printers.adapter.getItemId(0))
            until { "Print job status changed to COMPLETED" in log.text }
            // single() fails the test if the printer received no job or more than one.
            val job = printer.jobs.single()
            assertEquals("image/urf", job.format)
            assertEquals("two coupons fill one page", 1, job.pages)
            // Compared as sets, so the order in which the coupons were reported does not matter.
            assertEquals(setOf("1001", "1003"), servers.dip.printedCoupons.toSet())
            assertEquals("the printed coupons left the cart", 0, favorites.printableCount)

            // secure printing needs the print hardware id that only the Play licence check gives: it refuses
            val events = CopyOnWriteArrayList<String>()
            // A concurrent list, since events may be delivered off the test thread while until
            // polls its size.
            val listener = LMEventManager.LMEventListener { type, _ -> events += type }
            val failures = listOf(EVENT_PRINT_HARDWARE_ID_LOAD_FAILED, EVENT_PRINT_HARDWARE_AUTHORIZATION_FAILED)
            failures.forEach { LMManagerFactory.getInstance().eventManager.register(it, listener) }
            val authorization = LMManagerFactory.getInstance().securePrintAuthorizationManager
            // true here only means the load was started; its outcome arrives as the two events
            // awaited below.
            assertTrue(authorization.loadPrintHardwareAuthorizationStatus())
            until { events.size == 2 }
            // the event manager holds listeners weakly: the listener stays referenced until the wait is over
            failures.forEach { LMManagerFactory.getInstance().eventManager.unregister(it, listener) }
            // A list comparison, so the ID-load failure must arrive before the authorization
            // failure.
            assertEquals(failures, events)
            assertEquals(PrintHardwareIdAuthorizationStatus.UNKNOWN, authorization.retrievePrintHardwareAuthorizationStatus())
            assertNull(authorization.retrievePrintHardwareId())
            // No request reached the yellowstone server, so the refusal happened without
            // contacting it.
            assertTrue(servers.yellowstone.requests.isEmpty())
        } finally {
            printer.stop()
        }
    }

    @Test
    fun aScreensEventsReachTheAnalyticsServersUntilTheUserOptsOut() = with(host) {
        // The controller is kept so the test can pause, stop, start and resume the same activity
        // later.
        val controller = start()
        val activity = controller.get().pastFirstRun()
        activity.tap(R.string.nc_navigation_oldschool_fragment_tab_settings)
        until { "sett.Visit.index" in servers.analytics.eventKeys }
        assertTrue(servers.analytics.countly.any { it.parameters["begin_session"] == "1" })

        // leaving the app ends the session and uploads the tracked user actions
        controller.pause().stop()
        // The upload and the end-session request may arrive in either order, so both are awaited
        // together.
        until { servers.analytics.uploads.isNotEmpty() && servers.analytics.countly.any { it.parameters["end_session"] == "1" } }
        // single() also asserts that leaving the app produced exactly one upload.
        assertTrue(("ShowedView" to "Settings") in trackedActions(servers.analytics.uploads.single().database))

        // Restarting the same controller brings the activity back, so the later taps act on the
        // original instance.
        controller.start().resume()
        activity.tapRow(R.string.nc_settings_fragment_about)
        activity.click(R.id.share_usage_stats_button)
        activity.click(R.id.share_usage_stats_checkbox)
        assertTrue(LMManagerFactory.getInstance().userSettingsManager.userOptedOutOfAllTracking)
        // the opt-out screen's visit, the last event before the opt-out, has reached the server (Countly sends in order)
        until { "sett.Visit.optOut" in servers.analytics.eventKeys }
        // A snapshot after the opt-out visit arrives, so any request counted after this point came
        // after the opt-out.
        val sent = servers.analytics.countly.size
        back(activity)
        back(activity)
        activity.tapRow(R.string.nc_settings_fragment_my_location)
        controller.pause().stop()
        // The sleep and idle give delayed or queued sends time to reach the server, so the equal
        // count below is not just early.
        Thread.sleep(1000)
        idle()
        assertEquals("nothing is sent after opting out", sent, servers.analytics.countly.size)
        // Still the single upload from the first stop: stopping again after opting out uploaded
        // nothing.
        assertEquals(1, servers.analytics.uploads.size)
    }

    /** The user actions in an uploaded tracking database. */
    private fun trackedActions(database: ByteArray): List<Pair<String, String>> {
        // SQLiteDatabase opens by path, so the uploaded bytes are first written to a temporary
        // file. Both the database and the cursor are closed by use. generateSequence stops at the
        // first null, which comes when moveToNext returns false, giving each row's action and
        // info1 as a pair.
        val file = File.createTempFile("uat", ".db").apply { writeBytes(database) }
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT action, info1 FROM appsession", null).use { rows ->
                generateSequence { if (rows.moveToNext()) rows.getString(0) to rows.getString(1) else null }.toList()
            }
        }
    }
}
