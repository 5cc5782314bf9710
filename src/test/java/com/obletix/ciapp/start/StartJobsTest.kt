/*
 * Drives the app's start-up inside Robolectric and checks what the user and the rest of the
 * program see afterwards. Most tests build MainActivity with setup(), then wait with until on a
 * condition over the shell's per-tab router back stacks, the bottom bar or the welcome screen's
 * views. Shared state comes from the global Koin context: the tests read PreferenceStorage,
 * ActivateOfferEvents and AccountRepository2 from it. Tests that call welcomeSeen before building
 * the activity find MainController on top, and the migration tests, which skip it, find
 * WelcomeController instead. legacySession writes files, shared preferences and secure storage
 * before start so the migration path has data to move.
 */
package com.obletix.ciapp.start

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.account.repository.AccountRepository2
import app.account.session.SecureStorageManager
import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.PushEvent
import app.storage.PreferenceStorage
import app.ui.offers.ScreenHeaderView
import com.bluelinelabs.conductor.RouterTransaction
import com.obletix.ciapp.MainActivity
import com.obletix.ciapp.MainController
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.obletix.ciapp.rebates.view.OffersController
import com.obletix.ciapp.rebates.view.OffersSearchController
import com.obletix.ciapp.redeem.await
import com.obletix.ciapp.redeem.screen
import com.obletix.ciapp.redeem.selectTab
import com.obletix.ciapp.redeem.shownViews
import com.obletix.ciapp.redeem.startOnTab
import com.obletix.ciapp.redeem.view.RetailersController
import com.obletix.ciapp.shoppinglist.view.ShoppingListController
import com.obletix.ciapp.welcome.view.WelcomeController
import com.obletix.mobile.manager.storage.LMDocStorageManager
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import m2.M2Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.IOException

/**
 * The program's start as Android runs it: Robolectric creates CouponsApplication, which the
 * manifest names, then the launcher activity MainActivity, against the M2 replacement.
 */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    /**
     * The application Robolectric created for this test; the file and shared-preference writes
     * below go into its data directory.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so every use asks for the Koin context current at that
     * moment.
     */
    private val koin get() = KoinContextHandler.get()
    /**
     * JUnit rule; its server's users map is where the migration test registers its user, keyed by
     * email.
     */
    @get:Rule
    val host = M2TestHost()

    /**
     * Sets the same key the Get started test later expects to be true, so an activity built
     * afterwards skips the welcome screen.
     */
    private fun welcomeSeen() = koin.get<PreferenceStorage>().put("Welcome.Screen.Displayed.Bool", true)

    /**
     * Takes the top of the activity's root back stack as the shell; it throws ClassCastException
     * if another controller such as the welcome screen is on top, and NoSuchElementException if
     * the stack is empty.
     */
    private val MainActivity.shell get() = router.backstack.last().controller as MainController

    /**
     * Lists one tab's controllers from the root of its router upwards; routers is indexed by the
     * tab's menu item id, such as R.id.navigation_rebates.
     */
    private fun MainController.tab(id: Int) = routers[id].backstack.map { it.controller }

    /**
     * Clicks the bar's item view as a tap would; the !! makes a missing item fail the test at
     * once.
     */
    private fun MainController.tap(id: Int) = binding.bottomNav.findViewById<android.view.View>(id)!!.performClick()

    @Test
    fun theApplicationStartsItsModulesChannelsErrorHandlerAndLifecycleEvents() {
        // Records every event posted on the bus from here on, so the assertions see only what the
        // calls below cause.
        val events = mutableListOf<Event>()
        koin.get<ActivateOfferEvents>().register(object : EventListener {
            override fun onEvent(event: Event) { events += event }
        })
        // Exactly these four channel ids, sorted, must exist once the application has started; an
        // extra or a missing channel fails the comparison.
        assertEquals(listOf("general", "my_account", "offers", "reminders"),
            NotificationManagerCompat.from(app).notificationChannels.map { it.id }.sorted())

        // Hands an error straight to RxJava's global error hook, so the application's handler must
        // turn it into exactly one UnhandledRxError on the bus.
        RxJavaPlugins.onError(IOException("lost"))
        assertTrue(events.single() is ErrorEvent.UnhandledRxError)
        // the analytics observers are fed from the same bus: Embrace reports the error's cause
        assertTrue(ShadowLog.getLogsForTag("Embrace").any { it.throwable?.message == "lost" })

        // the process goes to the background and back (Robolectric keeps one ProcessLifecycleOwner for all tests)
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Stopping first puts the shared owner into a known stopped state whatever an earlier test
        // left it in; the events this causes are then cleared.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        events.clear()
        // LifecycleRegistry walks through the steps in between: stopped to resumed dispatches
        // ON_START then ON_RESUME, and back to stopped dispatches ON_PAUSE then ON_STOP, so these
        // two calls yield the four events asserted below.
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals(listOf(PushEvent.OnApplicationStarted, PushEvent.OnApplicationResumed,
            PushEvent.OnApplicationPaused, PushEvent.OnApplicationStopped), events)
    }

    @Test
    fun theMainShellKeepsOneRouterPerTabAndHidesTheBarOnDeeperScreens() {
        welcomeSeen()
        // setup() runs create, start, post-create, resume and visible, so the shell and its views
        // exist when it returns.
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup().get().shell
        val bar = shell.binding.bottomNav
        // The rebates tab's stack must hold exactly the offers screen before any tap.
        until { shell.tab(R.id.navigation_rebates).singleOrNull() is OffersController }

        shell.tap(R.id.navigation_shoppinglist)
        until { shell.tab(R.id.navigation_shoppinglist).singleOrNull() is ShoppingListController }
        // After switching tabs the rebates stack still holds exactly one OffersController, showing
        // each tab keeps its own router.
        assertEquals(listOf(OffersController::class), shell.tab(R.id.navigation_rebates).map { it::class })

        shell.tap(R.id.navigation_rebates)
        until { shell.tab(R.id.navigation_rebates).single().isAttached }
        // Pushing a second screen on the rebates router makes that tab deeper than its first
        // screen.
        shell.routers[R.id.navigation_rebates].pushController(RouterTransaction.with(OffersSearchController()))
        // The bar must have slid away by its own height, for a 56-pixel bar a translationY of 56f;
        // height > 0 rules out a zero-height bar matching at 0f.
        until { bar.height > 0 && bar.translationY == bar.height.toFloat() }

        // tapping the shown tab again goes back to its first screen, with the bar
        shell.tap(R.id.navigation_rebates)
        // Size 1 means the search screen was popped back to the root, and translationY 0 means the
        // bar is fully shown again.
        until { shell.tab(R.id.navigation_rebates).size == 1 && bar.translationY == 0f }
    }

    @Test
    fun theShownTabComesBackWhenTheScreenIsMadeAnew() {
        welcomeSeen()
        val started = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The ?.isAttached == true form waits through both an empty stack and a controller not yet
        // attached without throwing.
        until { started.get().shell.tab(R.id.navigation_rebates).singleOrNull()?.isAttached == true }
        // the device turns: the activity is made anew, the shell keeps its tab
        started.recreate()
        // The shell is read afresh from the recreated activity; single() throws if the restored
        // rebates stack holds more or fewer than one controller.
        until { started.get().shell.tab(R.id.navigation_rebates).single().isAttached }
    }

    @Test
    fun eachTabsHeaderShowsItsPartsApartTheTitleOverItsSubtitle() {
        val activity = startOnTab()
        for (tab in listOf(R.id.navigation_rebates, R.id.navigation_shoppinglist, R.id.navigation_redeem)) {
            activity.selectTab(tab)
            // The header counts as ready only when exactly one ScreenHeaderView is shown and its
            // title already has text, so an empty header is never measured.
            val header = activity.await("header") {
                shownViews<ScreenHeaderView>(activity.screen.view!!).singleOrNull()?.takeIf { it.findViewById<TextView>(R.id.titleTextView)!!.length() > 0 }
            }
            // Each part's on-screen box comes from its location and size: a view at (16, 40) that
            // is 48 by 48 pixels gives Rect(16, 40, 64, 88).
            val parts = listOf(R.id.icon, R.id.joinButton, R.id.titleTextView, R.id.subtitleTextView).map { id ->
                header.findViewById<View>(id)!!.let { view -> IntArray(2).also { view.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) } }
            }
            // Compares every pair of boxes; a === b skips only a box against itself, so an overlap
            // between two different parts fails.
            parts.forEach { a -> parts.forEach { b -> assertTrue(a === b || !Rect.intersects(a, b)) } }
            // By the id list, index 2 is the title and 3 the subtitle; the title must end at or
            // above the subtitle's top.
            assertTrue(parts[2].bottom <= parts[3].top)
        }
    }

    @Test
    fun getStartedMovesTheLegacySessionInRefreshesTheProfileAndOpensTheMainShell() {
        // The server's copy of this user carries a PayPal email that the legacy data written below
        // does not contain.
        val user = M2Server.User("u-7", "lee@example.com", "secret12", "10001").apply { paypalEmail = "lee@pay.example.com" }
        host.server.users[user.email] = user
        // n = 7 makes the installation file read install-7 and the stored account id u-7, the same
        // id the server user has.
        legacySession(7, user.email, user.token)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With the welcome key unset, the root stack holds only the welcome screen; single() fails
        // if anything else is there.
        val welcome = activity.router.backstack.single().controller as WelcomeController
        until { welcome.binding.title.text.startsWith("Welcome!") }
        assertEquals("Get started", welcome.binding.getStartedButton.text.toString())

        welcome.binding.getStartedButton.performClick()
        until { activity.router.backstack.last().controller is MainController }
        // The Get started tap sets the same key that welcomeSeen writes directly.
        assertTrue(koin.get<PreferenceStorage>().get("Welcome.Screen.Displayed.Bool", Boolean::class.java) == true)
        // The legacy installation id is carried into application.client unchanged, and the
        // INSTALLATION file is gone.
        assertEquals("install-7", File(app.filesDir, "application.client").readText())
        assertFalse(File(app.filesDir, "INSTALLATION").exists())
        // The null-safe reads below make a missing account fail the equality rather than throw.
        val account = koin.get<AccountRepository2>().getUserAccountStream().blockingFirst().value
        assertEquals("u-7" to user.token, account?.id to account?.authenticationToken?.value)
        // the profile refresh brought what only M2 knows
        assertEquals(UserAccountModel.PaymentMethod.PayPalAccount("lee@pay.example.com"), account?.paymentMethod)
    }

    /** What the legacy app leaves behind: its installation file (install-[n]), session token and encrypted account (u-[n]). */
    private fun legacySession(n: Int, email: String, token: String) {
        // The number n gives the legacy installation id, install-n, that the migration test later
        // finds in application.client.
        File(app.filesDir, "INSTALLATION").writeText("install-$n")
        // commit() writes synchronously, so the token is on disk before the activity is built.
        app.getSharedPreferences("appsettings", 0).edit().putString("LMRetailerIQAffiliateOfferManager.setting.SessionToken",
            """{"AccessToken":"$token","TokenType":"AccessToken"}""").commit()
        // The account JSON is written through SecureStorageManager over LMDocStorageManager under
        // the legacy account-info key, with id u-n, JWT jwt-n and account type COUPONS.
        SecureStorageManager(app, LMDocStorageManager(app)).setString("""{"UserEmail":"$email","UserId":"u-$n",
            "PhoneNumberVerified":false,"JWTToken":"jwt-$n","AccountType":"COUPONS"}""", "LMAccountManagerSecureStorageKeyAccountInfo")
    }

    @Test
    fun getStartedOpensTheMainShellWhenTheProfileRefreshFails() {
        // a legacy session of a user M2 no longer has: the profile refresh after the migration fails
        legacySession(8, "kim@example.com", "token-8")

        // The user was never added to host.server.users; the test passes as long as the shell
        // still opens after the tap.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val welcome = activity.router.backstack.single().controller as WelcomeController
        until { welcome.binding.title.text.startsWith("Welcome!") }
        welcome.binding.getStartedButton.performClick()
        until { activity.router.backstack.last().controller is MainController }
    }

    @Test
    fun aLinkWithTheAppsSchemeOpensItsTabAtStartAndLater() {
        welcomeSeen()
        val started = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("ciapp://redeem"))).setup()
        val shell = started.get().shell
        until { shell.tab(R.id.navigation_redeem).singleOrNull() is RetailersController }
        assertEquals(R.id.navigation_redeem, shell.binding.bottomNav.selectedItemId)

        // newIntent delivers a second link to the running activity; the shell read before is
        // reused, so the switch must happen in that same activity.
        started.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("ciapp://shoppingList")))
        until { shell.tab(R.id.navigation_shoppinglist).singleOrNull() is ShoppingListController }
        assertEquals(R.id.navigation_shoppinglist, shell.binding.bottomNav.selectedItemId)
    }
}
