package com.obletix.ciapp.redeem

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import app.account.repository.AccountRepository2
import app.permission.disabled.RetailersContract
import app.redeem.domain.RetailerApi
import app.ui.components.RetailerGridContentUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.common.network.awaitValue
import com.obletix.ciapp.rebates.dependency.rebatesInjectionModule
import com.obletix.ciapp.redeem.dependency.redeemInjectionModule
import com.obletix.ciapp.redeem.view.RetailersSectionUIModel
import com.obletix.ciapp.retailers.dependency.retailersInjectionModule
import io.reactivex.rxjava3.subscribers.TestSubscriber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * N11, the Redeem tab's retailers (linked cards, unlink), and the N15 rule that picks the location
 * sheet, through the retailers presenter as the redeem module makes it, against the M2 replacement.
 */
@RunWith(RobolectricTestRunner::class)
class RetailersJobsTest {
    @get:Rule
    val host = M2TestHost(redeemInjectionModule, retailersInjectionModule, rebatesInjectionModule, redeemTestHostModule())
    private val koin get() = KoinContextHandler.get()
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun signIn() {
        koin.get<AccountRepository2>().signUp("joe@example.com", "secret12", "10001").blockingLast()
    }

    /** The retailers in the section titled [title], as the screen shows them. */
    private fun List<RetailersSectionUIModel>.section(title: Int) = filterIsInstance<RetailersSectionUIModel.Header>()
        .firstOrNull { (it.header.title as? StringSource.Res)?.value == title }?.retailers

    @Test
    fun aLinkedCardIsListedAndUnlinkingMovesItToAllStores() {
        koin.get<RetailerApi>().linkRetailer("retailer-1", "4000123").blockingLast()
        val presenter = koin.get<RetailersContract>()
        val sections = presenter.events.sectionsChanges.test()
        presenter.retailersView.attach(activity)

        val linked = sections.awaitValue { it.section(R.string.retailers_myLinkedStoresTitle_text) != null }
            .section(R.string.retailers_myLinkedStoresTitle_text)!!.single()
        assertEquals("retailer-1", linked.id)
        assertEquals("4000123", (linked.userLinkState as RetailerGridContentUIModel.UserLinkState.Linked).identifier)

        presenter.retailersView.deleteRetailerTapped("retailer-1")
        // The list is read again when the screen attaches again, as after the delete it does.
        val unlinked: (List<RetailersSectionUIModel>) -> Boolean = {
            it.section(R.string.retailers_myLinkedStoresTitle_text) == null &&
                it.section(R.string.retailers_allStoresTitle_text)?.any { r -> r.id == "retailer-1" } == true
        }
        repeat(50) { if (sections.values().none(unlinked)) { presenter.retailersView.attach(activity); Thread.sleep(200) } }
        val after = sections.awaitValue(unlinked)
        assertTrue(after.section(R.string.retailers_allStoresTitle_text)!!.all { it.userLinkState is RetailerGridContentUIModel.UserLinkState.Unlinked })
    }

    @Test
    fun editTogglesTheDeleteButtonsOfOneLinkedSectionOnly() {
        koin.get<RetailerApi>().linkRetailer("retailer-1", "4000123").blockingLast()
        val presenter = koin.get<RetailersContract>()
        val sections = presenter.events.sectionsChanges.test()
        presenter.retailersView.attach(activity)
        val cards: (List<RetailersSectionUIModel>) -> List<RetailerGridContentUIModel>? = { it.section(R.string.retailers_myLinkedStoresTitle_text) }
        sections.awaitValue { cards(it) != null }

        presenter.retailersView.editTapped("2")
        sections.awaitValue { cards(it)?.single()?.isEditing == true }
        assertTrue(sections.values().last().section(R.string.retailers_allStoresTitle_text)!!.none { it.isEditing })

        presenter.retailersView.editTapped("2")
        sections.awaitValue { cards(it)?.single()?.isEditing == false }
    }

    @Test
    fun askingForNearbyStoresWithLocationOffOffersTheSystemSettingsSheet() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(false)
        val presenter = koin.get<RetailersContract>()
        val systemSheet = presenter.events.locationSystemLevelDisabled.test()
        val appSheet = presenter.events.locationAppLevelDisabled.test()

        presenter.retailersView.requestLocationTapped(activity)

        systemSheet.awaitValue { true }
        appSheet.assertNoValues()
    }
}
