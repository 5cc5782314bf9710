package com.obletix.ciapp.debug

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.config.keys.ConfigKey.DebugKey
import app.config.keys.ConfigReader
import app.debug.cells.ValueCellFactory
import app.ui.atoms.InfoBoxView
import com.bluelinelabs.conductor.RouterTransaction
import com.obletix.ciapp.MainActivity
import com.obletix.ciapp.R
import com.obletix.ciapp.account.view.ProfileController
import com.obletix.ciapp.common.views.debug.BaseDebugController
import com.obletix.ciapp.common.views.debug.BasePlatformAPIModuleDebugController.TestUsers
import com.obletix.ciapp.debug.views.DebugAccessController
import com.obletix.ciapp.debug.views.HomeDebugController
import com.obletix.ciapp.rebates.debug.RebatesPlatformAPIDebugController
import com.obletix.ciapp.redeem.await
import com.obletix.ciapp.redeem.openLink
import com.obletix.ciapp.redeem.screen
import com.obletix.ciapp.redeem.shownViews
import com.obletix.ciapp.redeem.startOnTab
import com.obletix.ciapp.redeem.tabRouter
import com.obletix.ciapp.redeem.tap
import com.obletix.ciapp.start.reach
import com.obletix.ciapp.start.startM2
import com.obletix.ciapp.ui.debug.UIDebugController
import com.obletix.ciapp.ui.debug.UIToolbarDebugController
import m2.M2Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The debug menus the profile opens, on the Offers tab of MainActivity, from the start, against the M2 replacement. */
@RunWith(RobolectricTestRunner::class)
// drawn as the start and a device draw (a font the assets lack fails to load)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DebugMenusJobsTest {
    private lateinit var m2: M2Server
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        m2 = startM2()
        // a process-wide flag: the gate of an earlier test in this JVM is closed again
        DebugAccessController.accessGranted = false
        activity = startOnTab()
        // the offers shown, as a user sees them before going on
        activity.await("Crunchy Oats") { row("Crunchy Oats") }
    }

    @After
    fun tearDown() = m2.stop()

    /** The row showing [text], scrolled to as a user scrolls (the start's [reach]): the profile's and the menus' rows lie below the screen. */
    private fun row(text: String) = reach { shownViews<TextView>(activity.window.decorView).filter { it.text.toString() == text } }

    private fun tapText(text: String) = tap(activity.await(text) { row(text) })

    private inline fun <reified T : BaseDebugController> opens(): T =
        activity.await(T::class.java.simpleName) { (activity.screen as? T)?.takeIf { it.isAttached } }

    @Test
    fun theProfilesHiddenDebugRowOpensTheDebugHomeAndEveryPageOfTheUiKitGallery() {
        activity.openLink("ciapp://profile")
        val profile = activity.await("profile") { (activity.screen as? ProfileController)?.takeIf { it.isAttached } }
        val title = profile.toolbar.findViewById<TextView>(R.id.title)!!
        activity.await("profile title") { title.text.takeIf { it.isNotEmpty() } }
        // the configured number of taps; the profile's tap stream subscribes on io, so a user who sees nothing taps them again
        val taps = KoinContextHandler.get().get<ConfigReader>().read<Any>(DebugKey.TapsToEnableDebugKey).toString().toInt()
        activity.await("Debug row") { repeat(taps) { title.performClick() }; row("Debug") }
        tapText("Debug")
        // the gate grants access and closes; the same row now opens the debug home
        activity.await("gate passed") { profile.takeIf { activity.screen === it && it.isAttached && DebugAccessController.accessGranted } }
        // the profile's taps go through a Relay that lets one through per 200 ms, as a finger's second tap comes later
        Thread.sleep(250)
        tapText("Debug")
        opens<HomeDebugController>()
        for (menu in listOf("App config", "Test modules", "Platform APIs")) activity.await(menu) { row(menu) }

        tapText("UI")
        opens<UIDebugController>()
        for (page in listOf("Fonts", "Atoms", "Molecules", "Organisms")) {
            tapText(page)
            showEveryRow(activity.await(page) { (activity.screen as? BaseDebugController)?.takeIf { it !is UIDebugController && it.isAttached } })
            activity.tabRouter.handleBack()
            opens<UIDebugController>()
        }
        tapText("Atoms")
        // a default info box (Retry) keeps its shade once the highlighted one (See FAQ) below it is shown
        val default = infoBox("Retry")
        assertEquals(activity.getColor(R.color.color0D787573), infoBox("See FAQ").color!!.defaultColor)
        assertEquals(activity.getColor(R.color.colorFDF8F2), default.color!!.defaultColor)
        activity.tabRouter.handleBack()
        opens<UIDebugController>()
        tapText("Molecules")
        tapText("Toolbar")
        showEveryRow(opens<UIToolbarDebugController>())
    }

    private fun infoBox(text: String) =
        generateSequence<View>(activity.await(text) { row(text) }) { it.parent as? View }.first { it is InfoBoxView }.background as GradientDrawable

    /** Scrolls the page's list through, so that each row's view is made and bound. */
    private fun showEveryRow(page: BaseDebugController) {
        val list = page.binding.recyclerView
        val count = activity.await("rows") { list.adapter?.itemCount?.takeIf { it > 0 } }
        for (position in 0 until count) {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            val row = list.findViewHolderForAdapterPosition(position)
            assertTrue(row != null)
            // a value row's label reads whole on one line, beside or above its value (Fonts: a large sample beside it)
            (row as? ValueCellFactory.ValueViewHolder)?.binding?.title?.let { assertEquals("label '${it.text}'", 1, it.lineCount) }
        }
    }

    @Test
    fun aRebatesPlatformApiButtonSignsInAsTheTestUserAndActivatesAnOfferOnM2() {
        val user = M2Server.User("u-debug", TestUsers.defaultUser.email, TestUsers.defaultUser.password, "10001")
        m2.users[user.email] = user
        // with access granted, the profile's debug row pushes the debug home
        DebugAccessController.accessGranted = true
        activity.tabRouter.pushController(RouterTransaction.with(HomeDebugController()))
        tapText("Platform APIs")
        tapText("Rebates")
        opens<RebatesPlatformAPIDebugController>()
        tapText("Activate Offer - Logged In")

        val toast = activity.await("toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("ActivateOffer") } }
        assertTrue(toast, toast.startsWith("ActivateOffer: "))
        assertEquals(toast, 1, user.activations.size)
    }
}
