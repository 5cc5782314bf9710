package com.obletix.ciapp.rebates

import android.os.Looper
import app.account.repository.AccountRepository2
import app.deeplink.model.Destination
import app.offers.remote.OfferRemoteSource
import app.offers.search.ui.DetailSection
import app.offers.search.ui.SearchListItem
import app.offers.search.ui.SearchSection
import app.rebates.presenter.CouponsContainer
import app.rebates.presenter.DetailsContainer
import app.rebates.presenter.OfferDetailsContainer
import app.rebates.presenter.ScreenContract
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.location.FusedLocationProvider
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.common.network.awaitValue
import com.obletix.ciapp.common.presenters.DeepLinkablePresenter
import com.obletix.ciapp.rebates.dependency.rebatesInjectionModule
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.subscribers.TestSubscriber
import location.LocationProviderContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The offers tab's screens (N05-N09) through their presenters as the rebates module makes them,
 * against the M2 replacement.
 */
@RunWith(RobolectricTestRunner::class)
class OffersScreensJobsTest {
    @get:Rule
    val host = M2TestHost(rebatesInjectionModule, module {
        single<LocationProviderContract> { FusedLocationProvider(RuntimeEnvironment.getApplication()) }
    })
    private val koin get() = KoinContextHandler.get()

    /** Subscribes to [stream], attaches the presenter as its controller does, and waits for a value [done] accepts. */
    private fun <T : Any> attach(stream: Flowable<T>, refresh: () -> Unit, done: (T) -> Boolean): TestSubscriber<T> =
        stream.test().also { refresh(); it.awaitValue(done) }

    private fun loadOffersTab(): Pair<ScreenContract, TestSubscriber<List<SearchListItem>>> {
        val presenter = koin.get<ScreenContract>()
        return presenter to attach(presenter.streams.cells, presenter::refresh) { cells -> cells.any { it is SearchListItem.Category2 } }
    }

    @Test
    fun offersTabShowsTheServersCategoriesWithTheirOffers() {
        val cells = loadOffersTab().second.awaitValue { cells -> cells.any { it is SearchListItem.Category2 } }

        assertEquals(listOf("breakfast", "health"), cells.filterIsInstance<SearchListItem.CategoryList>().single().categories.map { it.id })
        assertEquals(listOf("breakfast" to 2, "health" to 1),
            cells.filterIsInstance<SearchListItem.Category2>().map { it.category.id to it.category.offers.size })
        assertTrue(cells.first() is SearchListItem.ScreenHeader)
    }

    @Test
    fun hidingTheTutorialRemovesItNowAndOnTheNextVisit() {
        val (presenter, cells) = loadOffersTab()
        presenter.streams.tutorialHide.test()
        assertTrue(cells.values().last().any { it is SearchListItem.Tutorial })

        presenter.actions.hideTutorialTapped()
        cells.awaitValue { list -> list.none { it is SearchListItem.Tutorial } }
        val next = loadOffersTab().second.awaitValue { cells -> cells.any { it is SearchListItem.Category2 } }
        assertFalse(next.any { it is SearchListItem.Tutorial })
    }

    @Test
    fun aCategoryLinkOpensALoadedCategoryOnly() {
        val (presenter, _) = loadOffersTab()
        val opened = presenter.streams.categoryTapped.test()

        (presenter as DeepLinkablePresenter).handleDeepLink(DeepLinkModel(emptyList(), Destination.Category("health")))
        opened.awaitValue { it == "health" }

        val other = koin.get<ScreenContract>()
        val otherOpened = other.streams.categoryTapped.test()
        attach(other.streams.cells, other::refresh) { cells -> cells.any { it is SearchListItem.Category2 } }
        (other as DeepLinkablePresenter).handleDeepLink(DeepLinkModel(emptyList(), Destination.Category("toys")))
        shadowOf(Looper.getMainLooper()).idle()
        otherOpened.assertNoValues()
    }

    @Test
    fun categoryGalleryShowsTheCategorysOffersUnderItsName() {
        loadOffersTab()
        val gallery = koin.get<OfferDetailsContainer> { parametersOf("breakfast") }
        val toolbar = gallery.getStreams().getToolbarStream().test()

        val offers = attach(gallery.getStreams().getOfferStream(), gallery::refresh) { it.isNotEmpty() }.values().last()

        assertEquals(listOf("offer-1", "offer-2"), offers.map { it.id })
        assertEquals(StringSource.String("Breakfast"), toolbar.awaitValue { true }.title)
        assertEquals(StringSource.String("2"), toolbar.values().last().complementaryTitle)
    }

    @Test
    fun offerDetailsShowTheOfferAndItsActivateButton() {
        loadOffersTab()
        val details = koin.get<CouponsContainer> { parametersOf("offer-2") }
        val button = details.getStreams().getButtonStream().test()

        val sections = attach(details.getStreams().getSectionsStream(), details::refresh) { it.isNotEmpty() }.values().last()

        assertEquals(listOf(DetailSection.Header::class, DetailSection.Description::class, DetailSection.Disclaimer::class),
            sections.map { it::class })
        assertEquals(StringSource.String("Sunny Juice"), (sections.first() as DetailSection.Header).details.brandName)
        val activate = button.awaitValue { true }
        assertTrue(activate.isEnabled)
        assertEquals(R.string.offerDetailsScreen_activate_button_text, (activate.title as StringSource.Res).value)
    }

    @Test
    fun searchFindsCachedOffersByName() {
        loadOffersTab()
        val search = koin.get<DetailsContainer>()
        val results = search.searchActions.matchingOffersStream.test()

        search.presenterActions.searchTextChanged("juice")
        val found = results.awaitValue { true }.sections
        assertEquals(listOf("offer-2"), found.filterIsInstance<SearchSection.OfferItemsSection>().single().offers.map { it.id })

        search.presenterActions.searchTextChanged("pizza")
        val none = results.awaitValue { model -> model.sections.none { it is SearchSection.OfferItemsSection } }.sections
        assertEquals(R.string.offersSearchScreen_noMatchingOffers_text,
            ((none.first() as SearchSection.InfoBoxSection).infoBox.title as StringSource.Res).value)
        assertTrue(none.last() is SearchSection.ListButtonSection)
    }

    @Test
    fun activatingAnOfferFromSearchActivatesItOnTheServer() {
        koin.get<AccountRepository2>().signUp("ada@example.com", "secret12", "10001").blockingLast()
        loadOffersTab()
        val search = koin.get<DetailsContainer>()
        val activations = search.searchActions.activateOfferStream.test()

        search.presenterActions.activateOfferTapped("offer-3")

        activations.awaitValue { it == "offer-3" }
        val end = System.currentTimeMillis() + 10_000
        var activated = emptyList<String>()
        while (activated.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            activated = koin.get<OfferRemoteSource>().getOfferModules(null).blockingGet()
                .flatMap { it.offers }.filter { it.activationDate != null }.map { it.id }
        }
        assertEquals(listOf("offer-3"), activated)
    }
}
