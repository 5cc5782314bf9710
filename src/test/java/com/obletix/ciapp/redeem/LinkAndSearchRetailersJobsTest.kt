package com.obletix.ciapp.redeem

import app.account.repository.AccountRepository2
import app.permission.disabled.LinkRetailerContract
import app.permission.disabled.SystemLocationDisabledView
import app.redeem.domain.RetailerApi
import app.resource.state.ResourceState
import app.retailers.ui.RetailersSearchSection
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.common.network.awaitValue
import com.obletix.ciapp.rebates.dependency.rebatesInjectionModule
import com.obletix.ciapp.redeem.dependency.redeemInjectionModule
import com.obletix.ciapp.retailers.dependency.retailersInjectionModule
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.subscribers.TestSubscriber
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner

/**
 * N12 (search retailers) and N13 (link a retailer's card) through their presenters as the
 * retailers module makes them, against the M2 replacement.
 */
@RunWith(RobolectricTestRunner::class)
class LinkAndSearchRetailersJobsTest {
    @get:Rule
    val host = M2TestHost(redeemInjectionModule, retailersInjectionModule, rebatesInjectionModule, redeemTestHostModule())
    private val koin get() = KoinContextHandler.get()

    @Before
    fun signInAndLoadRetailers() {
        koin.get<AccountRepository2>().signUp("kim@example.com", "secret12", "10001").blockingLast()
        koin.get<RetailerApi>().getRetailers().filter { it is ResourceState.Success }.blockingFirst()
    }

    @Test
    fun searchingFindsTheRetailerAndItsLinkButtonOpensTheLinkFlow() {
        val presenter = koin.get<SystemLocationDisabledView>()
        val results = presenter.state.navigation.test()
        val linkRetailer = presenter.state.subtitle.test()
        presenter.refresh()
        presenter.actions.onEmailClicked("green")

        val found = results.awaitValue { it.sections.any { s -> s is RetailersSearchSection.RetailerItems } }
        assertEquals(listOf("retailer-1"),
            found.sections.filterIsInstance<RetailersSearchSection.RetailerItems>().flatMap { it.retailers }.map { it.id })

        presenter.actions.onPhoneClicked("retailer-1")
        assertEquals("retailer-1", linkRetailer.awaitValue { true })
    }

    @Test
    fun aCardNumberIsLinkedAndTheScreenCloses() {
        val presenter = koin.get<LinkRetailerContract> { parametersOf("retailer-1") }
        val screen = presenter.linkEvents.retailerUpdates.test()
        val enabled = presenter.linkEvents.loadingChanges.test()
        val closed = presenter.linkEvents.closeEvents.test()
        presenter.refresh()
        screen.awaitValue { true }

        presenter.linkView.showRetailer("4000123")
        assertEquals(true, enabled.awaitValue { true })
        presenter.linkView.dismiss()
        closed.awaitValue { true }

        val retailer = koin.get<RetailerApi>().getRetailer("retailer-1").filter { it is ResourceState.Success }.blockingFirst()
        assertEquals(RetailerModel.UserLinkState.LoyaltyCard("4000123", RetailerModel.IdentifierType.LOYALTY_NUMBER),
            (retailer as ResourceState.Success).value.userLinkState)
    }
}
