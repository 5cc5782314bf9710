package com.obletix.ciapp.rebates.view

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.ui.RecyclerViewProvider
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.ProfileController
import com.obletix.ciapp.account.view.RegisterFlowController
import app.inappbrowser.BrowserConfig
import com.obletix.ciapp.common.browser.showWebBrowser
import app.deeplink.DeepLinkHandler
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import app.deeplink.model.Destination
import app.deeplink.model.Section
import com.obletix.ciapp.common.extensions.forwardDeepLink
import com.obletix.ciapp.common.handleDeepLink
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.showError
import com.obletix.ciapp.common.startFlow
import com.obletix.ciapp.common.subscribe
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import com.obletix.ciapp.databinding.RebatesControllerOffersBinding
import app.offers.search.ui.SearchListItem
import app.offers.search.cell.ButtonCollectionBarBinder
import app.offers.search.cell.CategoryTutorialBinder
import app.offers.search.cell.HorizontalOffersBinder
import app.offers.search.cell.InfoBoxBinder
import app.offers.search.cell.ListHeaderBinder
import app.offers.search.cell.ListSeparatorBinder
import app.offers.search.cell.OffersCell
import app.offers.search.cell.RemainingStepsReminderBinder
import app.offers.search.cell.ScreenHeaderBinder2
import app.offers.search.cell.SearchBarBinder
import app.rebates.presenter.ScreenContract
import com.obletix.ciapp.rebates.view.binder.OffersCellType
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel

class OffersController : BindingController<RebatesControllerOffersBinding>(RebatesControllerOffersBinding::inflate), DeepLinkHandler<ScreenContract>, RecyclerViewProvider {

    override val viewModel: ScreenContract by lazyInject()
    private val bindersList: List<CellBinder<*>> by lazy {
        listOf(
            ScreenHeaderBinder2(),
            CategoryTutorialBinder(),
            RemainingStepsReminderBinder(router),
            SearchBarBinder(),
            ButtonCollectionBarBinder(),
            ListHeaderBinder(),
            HorizontalOffersBinder(),
            ListSeparatorBinder(),
            InfoBoxBinder()
        )
    }

    val adapter: CellAdapter<OffersCellType, ScreenContract> by lazy {
        CellAdapter(viewModel, bindersList, emptyList())
    }

    private var sectionsLoaded = false

    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    override fun onDestroyView(view: View) {
        // The adapter is a controller property and outlives the view, so it is detached here to
        // stop it keeping a reference to the destroyed RecyclerView.
        recyclerView.adapter = null
        super.onDestroyView(view)
    }

    override fun onDetach(view: View) {
        // Clearing the flag here makes the next attach treat its first emission as the initial
        // load again.
        sectionsLoaded = false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The !! throws if the bundle lacks this key; the key must stay equal to the one written
        // in onSaveInstanceState.
        adapter.savedStates = savedInstanceState.getSparseParcelableArray("ADAPTER_STATE_KEY")!!
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSparseParcelableArray("ADAPTER_STATE_KEY", adapter.savedStates)
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun onAttach(view: View) {
        updateBottomNav()

        // It is set again on every attach because onDestroyView clears it.
        recyclerView.adapter = adapter

        viewModel.outputs().sections().subscribe(helper, "offerController.sections") { sections ->
            val items = mutableListOf<OffersCell>()
            // Each cell is added in the order of its section, so the screen keeps the order the
            // view model emits.
            sections.forEach { sectionItem ->
                when (sectionItem) {
                    is SearchListItem.ScreenHeader -> items.add(OffersCell.ScreenHeader(sectionItem.screenHeader))
                    is SearchListItem.Tutorial -> items.add(OffersCell.Tutorial(sectionItem.tutorial))
                    is SearchListItem.Empty -> items.add(OffersCell.RemainingStepsReminder)
                    is SearchListItem.SearchBar -> items.add(OffersCell.SearchBar(sectionItem.searchBar))
                    is SearchListItem.CategoryList -> items.add(OffersCell.ButtonCollectionBar(sectionItem.categories))
                    is SearchListItem.Category2 -> items.apply {
                        // Category2 expands into two cells, a header and then its horizontal offer
                        // row, so the cell list can be longer than the section list.
                        add(OffersCell.ListHeader(sectionItem.header))
                        add(OffersCell.HorizontalOffers(sectionItem.category.id, sectionItem.category.offers))
                    }
                    is SearchListItem.ListSeparator -> items.add(OffersCell.ListSeparator(
                        lineStyle = ListSeparatorUIModel(ListSeparatorUIModel.Style.PLAIN, sectionItem.size, sectionItem.hasBottomSpace),
                        sectionLabel = sectionItem.label
                        ))
                    is SearchListItem.InfoBoxItem -> items.add(OffersCell.InfoBox(sectionItem.model))
                }
            }
            // The first emission after each attach goes through updateItems and later emissions
            // through setCellItems; the flag is set only after the first list has been handed
            // over.
            if (sectionsLoaded) adapter.setCellItems(items) else adapter.updateItems(items)
            sectionsLoaded = true
        }
        viewModel.outputs().error().subscribe(helper) { showError(error = it) }
        viewModel.outputs().ignoredEvent().subscribe(helper) { }
        viewModel.outputs().ignoredAction().subscribe(helper) { }
        viewModel.outputs().activateOffer().subscribe(helper) { router.startFlow(ActivateOfferFlowController(offerId = it), null) }
        viewModel.outputs().showOfferDetails().subscribe(helper) { handleOfferDetails(offerId = it, router = router) }
        viewModel.outputs().showCategory().subscribe(helper) { router.pushController(CategoryGalleryController(tabName = it)) }
        viewModel.outputs().showProfile().subscribe(helper) { router.pushController(ProfileController(startingPoint = ProfilePresenterContract.Screen.HOME)) }
        viewModel.outputs().showRegistration().subscribe(helper) { router.startFlow(RegisterFlowController(), null) }
        viewModel.outputs().ignoredSignal().subscribe(helper) { }
        viewModel.outputs().showSearch().subscribe(helper) { router.pushController(OffersSearchController()) }
        viewModel.outputs().showWebPage().subscribe(helper) { router.showWebBrowser(it, context!!) }

        // This is called only after every output is subscribed, so whatever it triggers reaches
        // the handlers above.
        viewModel.inputs().viewAttached()
    }

    override fun handle(deepLink: DeepLinkModel<ScreenContract>) {
        val data = deepLink.data

        // Sections other than Profile and Weblink go to the shared deep link handler.
        when (data) {
            is Section.Profile -> {
                val controller = ProfileController(startingPoint = ProfilePresenterContract.Screen.HOME)
                router.pushController(controller)
                // The link is forwarded after the push so the profile controller handles the rest
                // of it.
                controller.forwardDeepLink(deepLink)
            }
            is Section.Weblink -> {

                val query = deepLink.query
                // When the link carries no URL, only a warning is logged and nothing opens.
                if (query !is Destination.Url) {
                    QLog.w("Controller") { "Deep link url parameter missing" }
                } else {
                    val config = BrowserConfig.CustomUrl(url = query.url)
                    router.showWebBrowser(config, context!!)
                }
            }
            else -> handleDeepLink(deepLink)
        }
    }
}
