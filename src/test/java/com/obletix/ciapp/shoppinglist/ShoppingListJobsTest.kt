package com.obletix.ciapp.shoppinglist

import app.account.repository.AccountRepository2
import app.rebates.data.RebatesService
import app.shoppinglist.list.ListItem
import app.shoppinglist.presenter.ShoppingListPresenterContract
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.common.network.awaitValue
import com.obletix.ciapp.rebates.dependency.rebatesInjectionModule
import com.obletix.ciapp.redeem.redeemTestHostModule
import com.obletix.ciapp.shoppinglist.dependency.shoppingListInjectionModule
import io.reactivex.rxjava3.subscribers.TestSubscriber
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner

/**
 * N10, the shopping list, through its presenter as the shopping list module makes it, against the
 * M2 replacement: the signed-in user's activated offers, checked and unchecked.
 */
@RunWith(RobolectricTestRunner::class)
class ShoppingListJobsTest {
    @get:Rule
    val host = M2TestHost(rebatesInjectionModule, shoppingListInjectionModule, redeemTestHostModule())
    private val koin get() = KoinContextHandler.get()

    @Before
    fun signInAndActivateTwoOffers() {
        koin.get<AccountRepository2>().signUp("ivy@example.com", "secret12", "10001").blockingLast()
        koin.get<RebatesService>().activateOffer("offer-1").blockingLast()
        koin.get<RebatesService>().activateOffer("offer-2").blockingLast()
    }

    /** A presenter attached as the controller attaches it, with its list once the offers are in. */
    private fun open(): Pair<ShoppingListPresenterContract, TestSubscriber<List<ListItem>>> {
        val presenter = koin.get<ShoppingListPresenterContract>()
        val items = presenter.outputs.listItems.test()
        presenter.refresh()
        items.awaitValue { list -> list.any { it is ListItem.Offer } }
        return presenter to items
    }

    private fun List<ListItem>.offers() = filterIsInstance<ListItem.Offer>().map { it.model.id to it.model.isChecked }

    private fun List<ListItem>.remainingTitle() = filterIsInstance<ListItem.Header>().single().model.title

    @Test
    fun activatedOffersAreListedAndACheckedOneMovesBelowTheOthers() {
        val (presenter, items) = open()
        val listed = items.values().last()
        assertEquals(setOf("offer-1" to false, "offer-2" to false), listed.offers().toSet())
        assertEquals(2, (listed.remainingTitle() as StringSource.ResPlurals).quantity)

        val first = listed.offers().first().first
        presenter.inputs.checkItemTapped(first, true)
        val checked = items.awaitValue { list -> list.offers().any { it.second } }
        assertEquals(first to true, checked.offers().last())
        assertEquals(1, (checked.remainingTitle() as StringSource.ResPlurals).quantity)

        presenter.inputs.checkItemTapped(first, false)
        val unchecked = items.awaitValue { list -> list.offers().none { it.second } }
        assertEquals(2, unchecked.offers().size)
    }

    @Test
    fun checkedItemsStayCheckedForTheNextListAndAllCheckedShowsZeroRemaining() {
        val (presenter, items) = open()
        presenter.inputs.checkItemTapped("offer-1", true)
        presenter.inputs.checkItemTapped("offer-2", true)
        items.awaitValue { l -> l.offers().all { it.second } } // both checks stored before the next list reads them

        val (_, again) = open()
        val list = again.awaitValue { l -> l.offers().all { it.second } }
        assertEquals(StringSource.Res(R.string.myList_zeroRemainingHeaderTitle_text), list.remainingTitle())
    }
}
