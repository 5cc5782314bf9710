/*
 * Walks the Redeem tab's retailer list and its nearby-stores location flow under Robolectric
 * against the M2 test server. signIn creates a user with ZIP code 10001, which the nearby title is
 * formatted with. Each test starts the app through startOnTab, which records the activity in
 * started, and leave tears that activity down afterwards. Tests drive the screens by touches,
 * permission results and lifecycle calls, poll with await, and check the server's state, the order
 * of shown texts, the pushed controllers and the activity started for settings.
 */
package com.obletix.ciapp.redeem

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.widget.TextView
import app.account.repository.AccountRepository2
import app.redeem.domain.RetailerApi
import com.obletix.ciapp.R
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.start.deviceLocation
import com.obletix.ciapp.redeem.view.RetailersController
import com.obletix.ciapp.retailers.model.RetailerModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The Redeem tab's retailers (linked cards, unlink), and the location sheets its nearby
 * stores button opens, from the program's start against the M2 replacement.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class RetailersJobsTest {
    @get:Rule
    val host = M2TestHost()

    @Before
    fun signIn() {
        KoinContextHandler.get().get<AccountRepository2>().signUp("joe@example.com", "secret12", "10001").blockingLast()
    }

    @After
    fun leave() {
        // The lifecycle order pause, stop, destroy ends the activity and its screens' streams; the
        // ?. chain skips it when started is null.
        started?.pause()?.stop()?.destroy()
    }

    @Test
    fun aLinkedCardIsListedAndUnlinkingMovesItAtOnceToTheStoresNearTheUsersZip() {
        // The card is linked before the app starts, so the first list already shows it under the
        // linked-stores title.
        KoinContextHandler.get().get<RetailerApi>().linkRetailer("retailer-1", "4000123").blockingLast()
        val app = startOnTab(R.id.navigation_redeem)
        val linkedTitle = app.getString(R.string.retailers_myLinkedStoresTitle_text)
        app.awaitText(linkedTitle)
        assertTrue(app.screen is RetailersController)
        val texts = app.texts()
        // indexOf gives -1 for a missing text, so this also fails if Greenway Market is not shown.
        assertTrue(texts.indexOf(linkedTitle) < texts.indexOf("Greenway Market"))
        // Corner Pharmacy takes no card: its cell says so where the link button would be
        assertTrue((app.awaitViewBeside("Corner Pharmacy", R.id.linkUnavailable) as android.widget.TextView).text.isNotBlank())

        // outside edit mode no cell shows its delete button; the label beside the title enters it
        app.await("no delete button") { shownViews<android.view.View>(app.window.decorView).none { it.id == R.id.deleteButton }.takeIf { it } }
        touch(app.awaitViewBeside(linkedTitle, R.id.complementaryLabel))
        app.awaitText(app.getString(R.string.common_doneList_button))
        // Waits until the delete button is laid out with a width and is fully opaque, so the touch
        // lands on the button itself.
        touch(app.await("delete button shown") { app.awaitViewBeside("Greenway Market", R.id.deleteButton).takeIf { it.width > 0 && it.alpha == 1f } })
        val retailers = KoinContextHandler.get().get<app.retailers.remote.RetailerApi>()
        // Reads the server through the remote RetailerApi; takeIf returns null until retailer-1 is
        // Unlinked, so await keeps polling.
        app.await("the card unlinked on the server") { retailers.getRetailers(null).blockingGet().single { it.id == "retailer-1" }.userLinkState.takeIf { it == RetailerModel.UserLinkState.Unlinked } }

        // the list follows what is stored: the card leaves at once, and the store the retailer has in the user's ZIP code lists it nearby
        val nearby = app.getString(R.string.retailers_nearbyStoresUsingZipCodeTitle_text, "10001")
        app.await("Greenway Market nearby") {
            // Null unless the linked title is gone and the nearby title comes before Greenway
            // Market; if Greenway Market is missing, its index of -1 keeps the check false.
            app.texts().takeIf { linkedTitle !in it && nearby in it && it.indexOf(nearby) < it.indexOf("Greenway Market") }
        }
        assertTrue(app.screen is RetailersController)
    }

    @Test
    fun usingTheCurrentLocationOnceAllowedListsTheStoresNearTheDevice() {
        deviceLocation(34.0614, -118.2385)
        val app = startOnTab(R.id.navigation_redeem)
        app.awaitText(app.getString(R.string.retailers_nearbyStoresUsingZipCodeTitle_text, "10001"))

        // the user taps "Use current location" and allows it
        touch(app.awaitText(app.getString(R.string.retailersScreen_useCurrentLocation_button_text)))
        // The permission request is read from the activity's shadow once the tap has made it.
        val request = app.await("permission request") { shadowOf(app).lastRequestedPermission }
        shadowOf(app.application).grantPermissions(*request.requestedPermissions)
        // The result array matches the requested permissions one for one, each granted; the shadow
        // grant above makes the app's permission checks agree with it.
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // Los Angeles: both retailers have a store there (near the user's ZIP code 10001 only Greenway Market has one)
        val nearby = app.getString(R.string.retailers_nearbyStoresUsingLocationTitle_text)
        val all = app.getString(R.string.retailers_allStoresTitle_text)
        app.await("stores near the device") {
            // indexOf(nearby) in 0 until the pharmacy's index needs the nearby title shown and
            // above Corner Pharmacy, e.g. 0 before 3; the pharmacy must also sit above the
            // all-stores title.
            app.texts().takeIf { it.indexOf(nearby) in 0 until it.indexOf("Corner Pharmacy") && it.indexOf("Corner Pharmacy") < it.indexOf(all) }
        }
    }

    @Test
    fun withLocationOffTheNearbyStoresButtonOffersTheSystemSettings() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location is switched off in the shadowed LocationManager before the app starts, so the
        // button leads to the system-level sheet.
        shadowOf(manager).setLocationEnabled(false)
        val app = startOnTab(R.id.navigation_redeem)

        touch(app.awaitText(app.getString(R.string.retailersScreen_useCurrentLocation_button_text)))
        app.await("system location sheet") { app.screen.javaClass.simpleName.takeIf { it == "LocationSystemLevelDisabledController" } }
        // its steps read as words beside their numbers, no word glued to a digit
        val steps = app.await("its steps") { app.screen.view?.let { shownViews<TextView>(it) }?.map { it.text.toString() }?.takeIf { "2" in it } }
        // Any letter followed directly by a digit fails the check, and the message lists the texts
        // read.
        assertTrue(steps.toString(), steps.none { Regex("\\p{L}\\d").containsMatchIn(it) })
        touch(app.await("sheet button") { app.screen.view?.findViewById<android.view.View>(R.id.primaryButton) })

        app.await("back on the retailers") { app.screen as? RetailersController }
        // The sheet's button closes it and starts an activity for the device's settings.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun afterAPermanentDenialTheNearbyStoresButtonOffersTheAppsSettings() {
        val app = startOnTab(R.id.navigation_redeem)
        val button = app.getString(R.string.retailersScreen_useCurrentLocation_button_text)
        touch(app.awaitText(button))
        val request = app.await("permission request") { shadowOf(app).lastRequestedPermission }
        // A single DENIED result, answering only the first requested permission, stands for the
        // denial; the second tap below then shows the app-level sheet.
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        touch(app.awaitText(button))
        app.await("app location sheet") { app.screen.javaClass.simpleName.takeIf { it == "LocationAppLevelDisabledController" } }
        // its steps read as words beside their numbers, no word glued to a digit
        val steps = app.await("its steps") { app.screen.view?.let { shownViews<TextView>(it) }?.map { it.text.toString() }?.takeIf { "2" in it } }
        assertTrue(steps.toString(), steps.none { Regex("\\p{L}\\d").containsMatchIn(it) })
        touch(app.await("sheet button") { app.screen.view?.findViewById<android.view.View>(R.id.primaryButton) })

        app.await("back on the retailers") { app.screen as? RetailersController }
        // Here the started activity is the app's own details settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun backFromTheBackgroundATapOnTheNearbyStoresButtonOpensOneSheet() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(false)
        val app = startOnTab(R.id.navigation_redeem)
        val button = app.getString(R.string.retailersScreen_useCurrentLocation_button_text)
        app.awaitText(button)
        // the user leaves the app (Home) and comes back to it
        started!!.pause().stop().restart().resume()

        touch(app.awaitText(button))
        app.await("system location sheet") { app.screen.javaClass.simpleName.takeIf { it == "LocationSystemLevelDisabledController" } }
        // Idling runs anything still queued on the main looper, so a second sheet pushed late
        // would show in the backstack.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Exactly two controllers, the list and one sheet, must remain on the tab's router.
        assertEquals(listOf("RetailersController", "LocationSystemLevelDisabledController"),
            app.tabRouter.backstack.map { it.controller.javaClass.simpleName })
    }
}
