/*
 * Shows the offers screen as a RecyclerView list and sends the view model's navigation events to
 * the router. The view model's cells stream is mapped into OffersCell items, and a CellAdapter
 * renders them through the binder list. onAttach installs the adapter, subscribes to every stream
 * and only then calls refresh. onDetach clears sectionsLoaded, so the first cells emission after
 * each attach goes through updateItems instead of setCellItems. The adapter's saved cell states go
 * through the instance-state bundle under one fixed key, and handle() routes Profile and Weblink
 * deep links itself.
 */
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
import com.obletix.ciapp.common.extensions.processDeepLink
import com.obletix.ciapp.common.handleDeepLink
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.showDialog
import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.R
import com.obletix.ciapp.common.startFlow
import com.obletix.ciapp.common.subscribe
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import com.obletix.ciapp.databinding.RebatesControllerOffersBinding
import app.offers.search.ui.SearchListItem
import app.offers.search.cell.OffersButtonCollectionBarBinder
import app.offers.search.cell.CategoryTutorialBinder
import app.offers.search.cell.HorizontalOffersBinder
import app.offers.search.cell.InfoBoxBinder
import app.offers.search.cell.ListHeaderBinder
import app.offers.search.cell.ListSeparatorBinder
import app.offers.search.cell.OffersCell
import app.offers.search.cell.RemainingStepsReminderBinder
import app.offers.search.cell.ScreenHeaderBinder2
import com.obletix.ciapp.common.extensions.lazyInject
import app.offers.search.cell.SearchBarBinder
import app.rebates.presenter.ScreenContract
import com.obletix.ciapp.rebates.view.binder.OffersCellType
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel

class OffersController : BindingController<RebatesControllerOffersBinding>(inflateFunc = RebatesControllerOffersBinding::inflate), DeepLinkHandler<ScreenContract>, RecyclerViewProvider {

    val viewModel: ScreenContract by lazyInject()
    /**
     * Built on first access, which happens inside the adapter's lazy initializer;
     * RemainingStepsReminderBinder is the only binder given the controller's router.
     */
    private val bindersList: List<CellBinder<*, OffersCellType, *, *>> by lazy {
        listOf(
            ScreenHeaderBinder2(),
            CategoryTutorialBinder(),
            RemainingStepsReminderBinder(router),
            SearchBarBinder(),
            OffersButtonCollectionBarBinder(),
            ListHeaderBinder(),
            HorizontalOffersBinder(),
            ListSeparatorBinder(),
            InfoBoxBinder()
        )
    }

    /**
     * Built over the view model and the binders, starting with no cells; the cells stream fills it
     * in later.
     */
    val adapter: CellAdapter<OffersCellType, ScreenContract> by lazy {
        CellAdapter(viewModel, bindersList, emptyList())
    }

    /**
     * Records whether a cells emission has already been applied since the last attach; it picks
     * the adapter update method below.
     */
    private var sectionsLoaded = false

    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    override fun onDestroyView(view: View) {
        // The adapter is a controller field and outlives the view, so it is unhooked here so the
        // destroyed RecyclerView no longer holds it.
        recyclerView.adapter = null
        super.onDestroyView(view)
    }

    override fun onDetach(view: View) {
        // Resetting here means the first emission after the next attach takes the updateItems path
        // again.
        sectionsLoaded = false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The `!!` throws if the bundle lacks this key; the key must match the one written in
        // onSaveInstanceState.
        adapter.savedStates = savedInstanceState.getSparseParcelableArray("ADAPTER_STATE_KEY")!!
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSparseParcelableArray("ADAPTER_STATE_KEY", adapter.savedStates)
    }

    override val isToolbarEnabled = false

    override val data get() = viewModel

    override fun onAttach(view: View) {
        updateBottomNav()

        recyclerView.adapter = adapter

        // Each emission rebuilds the whole cell list from scratch, in the order of the incoming
        // sections.
        viewModel.streams.cells.subscribe(helper, "offerController.sections") { sections ->
            val items = mutableListOf<OffersCell>()
            sections.forEach { sectionItem ->
                when (sectionItem) {
                    is SearchListItem.ScreenHeader -> items.add(OffersCell.ScreenHeader(sectionItem.screenHeader))
                    is SearchListItem.Tutorial -> items.add(OffersCell.Tutorial(sectionItem.tutorial))
                    is SearchListItem.Empty -> items.add(OffersCell.RemainingStepsReminder)
                    is SearchListItem.SearchBar -> items.add(OffersCell.SearchBar(sectionItem.searchBar))
                    is SearchListItem.CategoryList -> items.add(OffersCell.ButtonCollectionBar(sectionItem.categories))
                    is SearchListItem.Category2 -> items.apply {
                        add(OffersCell.ListHeader(sectionItem.header))
                        add(OffersCell.HorizontalOffers(sectionItem.category.id, sectionItem.category.offers))
                    }
                    is SearchListItem.ListSeparator -> items.add(OffersCell.ListSeparator(
                        ListSeparatorUIModel(ListSeparatorUIModel.Style.PLAIN, sectionItem.size, sectionItem.hasBottomSpace),
                        sectionItem.label
                        ))
                    is SearchListItem.InfoBox -> items.add(OffersCell.InfoBox(sectionItem.model))
                }
            }
            // The first emission since attach goes through updateItems and every later one through
            // setCellItems, then the flag is set.
            if (sectionsLoaded) adapter.setCellItems(items) else adapter.updateItems(items)
            sectionsLoaded = true
        }
        // Each error message is shown in a dialog with the fixed app error title.
        viewModel.streams.errorMessage.subscribe(helper) { showDialog(DialogUIModel(StringSource.Res(R.string.app_error_title), it)) }
        // Toggle, hide and hideMap are subscribed with empty handlers, so their events are
        // received and ignored.
        viewModel.streams.tutorialToggle.subscribe(helper) { }
        viewModel.streams.tutorialHide.subscribe(helper) { }
        viewModel.streams.activateOfferTapped.subscribe(helper) { router.startFlow(ActivateOfferFlowController(offerId = it), null) }
        viewModel.streams.offerDetailsTapped.subscribe(helper) { router.pushController(OfferDetailsController(it)) }
        viewModel.streams.categoryTapped.subscribe(helper) { router.pushController(CategoryGalleryController(tabName = it)) }
        // showMap opens the profile screen on its HOME page.
        viewModel.streams.showMap.subscribe(helper) { router.pushController(ProfileController(ProfilePresenterContract.Screen.HOME)) }
        viewModel.streams.signIn.subscribe(helper) { router.startFlow(RegisterFlowController(), null) }
        viewModel.streams.hideMap.subscribe(helper) { }
        viewModel.streams.search.subscribe(helper) { router.pushController(OffersSearchController()) }
        // `activity!!` throws if the controller is not attached to an activity when the event
        // arrives.
        viewModel.streams.learnMore.subscribe(helper) { router.showWebBrowser(it, activity!!) }

        // Called only after every subscription is registered, so the handlers above are in place
        // for anything the refresh emits.
        viewModel.refresh()
    }

    override fun handle(deepLink: DeepLinkModel) {
        // popSegment consumes the first segment, so later handlers see only the rest of the link.
        val data = deepLink.popSegment()

        when (data) {
            is Section.Profile -> {
                val controller = ProfileController(ProfilePresenterContract.Screen.HOME)
                router.pushController(controller)
                // The controller is pushed first, then given the remaining segments to go on
                // routing.
                controller.processDeepLink(deepLink)
            }
            is Section.Weblink -> {

                val query = deepLink.query
                // A weblink needs a Url query; any other query only logs a warning and nothing
                // opens.
                if (query !is Destination.Url) {
                    QLog.logWarning("Controller") { "Deep link url parameter missing" }
                } else {
                    val config = BrowserConfig.CustomUrl(url = query.url)
                    router.showWebBrowser(config, activity!!)
                }
            }
            else -> handleDeepLink(deepLink)
        }
    }
}
