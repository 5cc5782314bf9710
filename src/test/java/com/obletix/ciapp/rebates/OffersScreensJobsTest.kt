/*
 * Drives MainActivity with Robolectric from launch against the M2 server the rule starts, and
 * checks the Offers tab by what it shows: categories, the tutorial, the category gallery, deep
 * links, offer details, search and activation. Helpers from the redeem and start packages wait for
 * a screen or text, tap, and read the on-screen texts. Activations are confirmed by asking
 * OfferRemoteSource which offers the server now reports activated. Every test runs on a 400 by
 * 1600 dp screen.
 */
package com.obletix.ciapp.rebates

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import app.ui.offers.OfferCarousel
import app.account.repository.AccountRepository2
import app.offers.remote.OfferRemoteSource
import com.bumptech.glide.request.Request
import com.google.android.material.button.MaterialButton
import com.obletix.ciapp.MainActivity
import com.obletix.ciapp.R
import com.obletix.ciapp.account.view.RegisterController
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.rebates.view.CategoryGalleryController
import com.obletix.ciapp.rebates.view.OfferDetailsController
import com.obletix.ciapp.rebates.view.OffersController
import com.obletix.ciapp.rebates.view.OffersSearchController
import com.obletix.ciapp.redeem.assertWordReads
import com.obletix.ciapp.redeem.await
import com.obletix.ciapp.redeem.awaitText
import com.obletix.ciapp.redeem.awaitViewBeside
import com.obletix.ciapp.redeem.findIn
import com.obletix.ciapp.redeem.screen
import com.obletix.ciapp.redeem.selectTab
import com.obletix.ciapp.redeem.shownViews
import com.obletix.ciapp.redeem.startOnTab
import com.obletix.ciapp.redeem.tabRouter
import com.obletix.ciapp.redeem.tap
import com.obletix.ciapp.redeem.texts
import com.obletix.ciapp.redeem.touch
import com.obletix.ciapp.start.pressBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The Offers tab's jobs from the program's start: MainActivity, its Offers tab, and the
 * screens its taps open, against the M2 replacement.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class OffersScreensJobsTest {
    @get:Rule
    val host = M2TestHost()

    /**
     * Blocks on the last emission, so the user is signed up before the activity starts.
     */
    private fun signUp() = KoinContextHandler.get().get<AccountRepository2>().signUp("ada@example.com", "secret12", "10001").blockingLast()

    @Test
    fun offersTabShowsTheServersCategoriesWithTheirOffers() {
        val app = startOnTab()
        app.awaitText("Health")

        assertTrue(app.screen is OffersController)
        val texts = app.texts()
        assertTrue(texts.indexOf("Breakfast") < texts.indexOf("Health"))
        assertTrue(texts.containsAll(listOf("Crunchy Oats", "Sunny Juice", "Fresh Mint", "See all (2)")))
        // Accepts any expiry text of the form Expires n/n/n, with any number of digits in each
        // part.
        assertTrue(texts.any { it.matches(Regex("Expires \\d+/\\d+/\\d+")) })
        // the header's Join reads on its button; a category's offer cells stand apart, not text against text
        assertWordReads(app.findViewById(R.id.joinButton)!!)
        // Climbs from the expiration view beside Crunchy Oats to the OfferCarousel's direct child,
        // which is that offer's whole cell.
        val cells = app.awaitViewBeside("Crunchy Oats", R.id.expiration).let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.parent is OfferCarousel } }
        // The following cell must start strictly right of this one's right edge: right 180 with
        // next left 188 passes, while next left 180 fails.
        val next = (cells.parent as OfferCarousel).run { getChildAt(indexOfChild(cells) + 1) }
        assertTrue("cells apart: ${cells.right} .. ${next.left}", next.left > cells.right)

        // a category chip with no image keeps its button under its (white) words once the image load has failed
        val chip = shownViews<MaterialButton>(app.window.decorView).first { it.text.toString() == "Breakfast" }
        // Waits until the Glide request kept in the chip's view-target tag is no longer running,
        // meaning the image load has finished or failed.
        app.await("the chip's image") { (chip.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as? Request)?.takeUnless { it.isRunning } }
        assertNotNull(chip.background)
    }

    @Test
    fun hidingTheTutorialRemovesItNowAndOnTheNextStart() {
        val app = startOnTab()
        // Taps the tutorial's primary button; the wait below needs Health shown as well, so it
        // cannot pass on a blank screen.
        app.awaitViewBeside(app.getString(R.string.offers_tutorialViewTitle_text), R.id.primaryButton).performClick()
        app.await("tutorial hidden") { app.texts().takeIf { "Health" in it && app.getString(R.string.offers_tutorialViewTitle_text) !in it } }

        // A second activity in the same test: the tutorial's hidden state must come from storage,
        // not from the first activity's views.
        val next = startOnTab()
        next.awaitText("Health")
        assertFalse(app.getString(R.string.offers_tutorialViewTitle_text) in next.texts())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn, so a narrow cell breaks a name into lines
    fun seeAllOpensTheCategoryGalleryUnderItsName() {
        val app = startOnTab()
        app.awaitViewBeside("Breakfast", R.id.complementaryLabel).performClick()

        app.await("category gallery") { app.screen as? CategoryGalleryController }
        assertEquals(1, app.awaitText("Crunchy Oats").lineCount) // a cell as wide as its offer's name
        assertTrue(app.texts().containsAll(listOf("Breakfast", "Sunny Juice")))
        // Fresh Mint belongs to Health (see the link test), so the Breakfast gallery must not list
        // it.
        assertFalse("Fresh Mint" in app.texts())
    }

    @Test
    fun aCategoryLinkOpensALoadedCategoryOnly() {
        // Stored before the activity is built, since the link is handled while it starts.
        KoinContextHandler.get().get<app.storage.PreferenceStorage>().put("Welcome.Screen.Displayed.Bool", true)
        val link = { id: String -> Intent(Intent.ACTION_VIEW, Uri.parse("ciapp://offers?categoryId=$id")) }
        val launch = Robolectric.buildActivity(MainActivity::class.java, link("health")).setup()
        val app = launch.get()
        app.await("gallery of health") { app.screen as? CategoryGalleryController }
        app.awaitText("Fresh Mint")

        // Back from the gallery must restore the offers list before the next link arrives.
        app.onBackPressed()
        app.await("offers") { app.screen as? OffersController }
        // newIntent hands a second link to the running activity; toys names no loaded category, so
        // the offers list stays.
        launch.newIntent(link("toys"))
        app.awaitText("Health")
        assertTrue(app.screen is OffersController)
    }

    @Test
    fun tappingAnOfferShowsItsDetailsAndActivateButton() {
        val app = startOnTab()
        tap(app.awaitText("Sunny Juice"))

        app.await("offer details") { app.screen as? OfferDetailsController }
        val activate = app.awaitText(app.getString(R.string.offerDetailsScreen_activate_button_text))
        assertTrue(activate.isEnabled)
        assertWordReads(activate as MaterialButton)
        assertTrue("Sunny Juice" in app.texts())

        // to another tab and back: the details alone, not attached again over the list under them; Back shows the list
        app.selectTab(R.id.navigation_redeem)
        app.selectTab(R.id.navigation_rebates)
        assertEquals(listOf(false, true), app.tabRouter.backstack.map { it.controller.isAttached })
        pressBack(app)
        app.awaitText("Crunchy Oats")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn, so a narrow cell breaks a name into lines
    fun searchFindsOffersByName() {
        val app = startOnTab()
        val field = openSearch(app)

        field.setText("juice")
        assertEquals(1, app.awaitText("Sunny Juice").lineCount) // a cell as wide as its offer's name
        assertFalse("Crunchy Oats" in app.texts())

        // A query matching nothing shows the no-matching-offers text.
        field.setText("pizza")
        app.awaitText(app.getString(R.string.offersSearchScreen_noMatchingOffers_text))
    }

    @Test
    fun tappingAFoundOfferShowsItsDetails() {
        val app = startOnTab()
        openSearch(app).setText("juice")

        tap(app.awaitText("Sunny Juice"))
        app.await("offer details") { app.screen as? OfferDetailsController }
    }

    @Test
    fun aSignedInUserActivatesAnOfferFromSearch() {
        signUp()
        val app = startOnTab()
        openSearch(app).setText("mint")

        // The activation button beside Fresh Mint in the search results; the server should then
        // report offer-3 activated.
        app.awaitViewBeside("Fresh Mint", R.id.activationButton).performClick()

        // await retries activatedOnServer until it gives a non-empty list, since the click's
        // request reaches the server later.
        assertEquals(listOf("offer-3"), app.await("offer-3 activated on the server") { activatedOnServer() })
    }

    @Test
    fun aSignedInUserActivatesAnOfferFromTheOffersTab() {
        signUp()
        val app = startOnTab()
        app.awaitViewBeside("Crunchy Oats", R.id.activationButton).performClick()

        assertEquals(listOf("offer-1"), app.await("offer-1 activated on the server") { activatedOnServer() })
        assertTrue(app.screen is OffersController)
    }

    @Test
    fun aSignedInUserActivatesAnOfferFromItsDetailsWhichThenReadActivated() {
        signUp()
        val app = startOnTab()
        touch(app.awaitText("Sunny Juice"))
        app.await("offer details") { app.screen as? OfferDetailsController }
        touch(app.awaitText(app.getString(R.string.offerDetailsScreen_activate_button_text)))

        // The button switching to the success label shows the details now read as activated.
        app.awaitText(app.getString(R.string.offerDetailsScreen_activationSuccess_button_text))
        assertEquals(listOf("offer-2"), activatedOnServer())
    }

    /** Taps the offers tab's search bar; returns the search screen's field. */
    private fun openSearch(app: MainActivity): EditText {
        app.await("search bar") { app.findViewById<View>(R.id.searchBarClickButton)?.takeIf { it.isShown } }.performClick()
        val search = app.await("search") { app.screen as? OffersSearchController }
        return app.await("search field") { search.view?.let { shownViews<EditText>(it).firstOrNull() } }
    }

    /**
     * Returns null instead of an empty list when nothing is activated, so await keeps polling; a
     * result such as [offer-2] ends the wait.
     */
    private fun activatedOnServer() = KoinContextHandler.get().get<OfferRemoteSource>().getOfferModules(null).blockingGet()
        .flatMap { it.offers }.filter { it.activationDate != null }.map { it.id }.takeIf { it.isNotEmpty() }

    @Test
    fun aSignedOutUserWhoTapsActivateIsAskedToRegister() {
        val app = startOnTab()
        app.awaitViewBeside("Crunchy Oats", R.id.activationButton).performClick()

        // Matched by simple class name; the flow must then contain a RegisterController, showing
        // that a signed-out user is sent to register.
        val flow = app.await("activation flow") { app.screen.takeIf { it.javaClass.simpleName == "ActivateOfferFlowController" } }
        app.await("register screen") { findIn(flow) { it is RegisterController } }
    }
}
