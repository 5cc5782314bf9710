/*
 * Signs a user up and activates two offers before each test, then opens the app on the Shopping
 * list tab and drives it with the shared redeem helpers: checking and unchecking items, deleting
 * one in edit mode, and hiding and showing the tutorial. Several tests start the tab a second time
 * to show that a change survives a new start.
 */
package com.obletix.ciapp.shoppinglist

import app.account.repository.AccountRepository2
import app.rebates.data.RebatesService
import com.obletix.ciapp.R
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.redeem.await
import com.obletix.ciapp.redeem.awaitText
import com.obletix.ciapp.redeem.awaitViewBeside
import com.obletix.ciapp.redeem.shownViews
import com.obletix.ciapp.redeem.startOnTab
import com.obletix.ciapp.redeem.tap
import com.obletix.ciapp.redeem.texts
import com.obletix.ciapp.redeem.touch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Shopping list tab from the program's start: the signed-in user's activated offers,
 * checked and unchecked, against the M2 replacement.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ShoppingListJobsTest {
    @get:Rule
    val host = M2TestHost()

    @Before
    fun signInAndActivateTwoOffers() {
        val koin = KoinContextHandler.get()
        koin.get<AccountRepository2>().signUp("ivy@example.com", "secret12", "10001").blockingLast()
        koin.get<RebatesService>().activateOffer("offer-1").blockingLast()
        koin.get<RebatesService>().activateOffer("offer-2").blockingLast()
    }

    @Test
    fun activatedOffersAreListedAndACheckedOneMovesBelowTheOthers() {
        val app = startOnTab(R.id.navigation_shoppinglist)
        app.awaitText("2 remaining")
        // The test does not fix the list's order, so the first item is whichever title comes
        // earlier in the screen's texts. If Sunny Juice is listed above Crunchy Oats, first is
        // Sunny Juice and second is Crunchy Oats.
        val first = listOf("Crunchy Oats", "Sunny Juice").minByOrNull { app.texts().indexOf(it) }!!
        val second = listOf("Crunchy Oats", "Sunny Juice").first { it != first }
        assertTrue(second in app.texts())

        touch(app.awaitViewBeside(first, R.id.checkbox))
        app.awaitText("1 remaining")
        // Once the first item is checked, it is listed after the unchecked one.
        assertTrue(app.texts().indexOf(second) < app.texts().indexOf(first))

        // Touching the same checkbox again unchecks the item, and the count goes back to 2.
        touch(app.awaitViewBeside(first, R.id.checkbox))
        app.awaitText("2 remaining")
    }

    @Test
    fun checkedItemsStayCheckedOnTheNextStart() {
        val app = startOnTab(R.id.navigation_shoppinglist)
        app.awaitViewBeside("Crunchy Oats", R.id.checkbox).performClick()
        app.awaitText("1 remaining")
        app.awaitViewBeside("Sunny Juice", R.id.checkbox).performClick()
        // With both items checked, the header shows the zero-remaining title in place of a count.
        app.awaitText(app.getString(R.string.myList_zeroRemainingHeaderTitle_text))

        // A new start reads the checked state back, so the zero-remaining header shows again.
        startOnTab(R.id.navigation_shoppinglist).awaitText(app.getString(R.string.myList_zeroRemainingHeaderTitle_text))
    }

    @Test
    fun theListsEditButtonShowsTheDeleteButtonsThatRemoveAnItem() {
        val app = startOnTab(R.id.navigation_shoppinglist)
        touch(app.awaitText(app.getString(R.string.common_editList_button)))
        app.awaitText(app.getString(R.string.common_doneList_button))
        // takeIf gives null until the delete button's alpha reaches 1, so await keeps waiting
        // until the button is fully shown, and only then is it touched.
        touch(app.await("delete button shown") { app.awaitViewBeside("Crunchy Oats", R.id.deleteButton).takeIf { it.alpha == 1f } })
        app.awaitText("1 remaining")
        assertTrue("Crunchy Oats" !in app.texts() && "Sunny Juice" in app.texts())

        // The deletion survives a new start.
        startOnTab(R.id.navigation_shoppinglist).awaitText("1 remaining")
    }

    @Test
    fun theTutorialsDotsKeepTheirPlaceWhenTheHelpButtonHidesAndShowsItAgain() {
        val app = startOnTab(R.id.navigation_shoppinglist)
        val title = app.getString(R.string.myList_tutorialViewTitle_text)
        // where the dots image sits once the tutorial is laid out
        val dots = { app.await("the dots laid out") { app.awaitViewBeside(title, R.id.dotsImage).takeUnless { it.isLayoutRequested }?.let { it.x to it.y } } }
        // The dots' position while the tutorial is first shown.
        val shown = dots()
        // A lambda, so each call searches the shown views again for the info image before tapping
        // it.
        val help = { tap(shownViews<android.view.View>(app.window.decorView).first { it.id == R.id.infoImage }) }

        help()
        // takeIf gives null while the title is still shown, so await waits until the tutorial is
        // gone.
        app.await("tutorial hidden") { (title !in app.texts()).takeIf { it } }
        help()
        app.awaitText(title)
        // After the tutorial is hidden and shown again, the dots sit at the same x and y as
        // before.
        assertEquals(shown, dots())
    }
}
