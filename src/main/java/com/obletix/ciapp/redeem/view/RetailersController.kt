package com.obletix.ciapp.redeem.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import app.deeplink.DeepLinkHandler
import com.obletix.ciapp.MainController
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.ProfileController
import com.obletix.ciapp.account.view.RegisterFlowController
import com.obletix.ciapp.common.browser.showWebBrowser
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import app.ui.RecyclerViewProvider
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.handleDeepLink
import com.obletix.ciapp.common.observe
import com.obletix.ciapp.common.presenter.PresenterHolder
import com.obletix.ciapp.common.push
import com.obletix.ciapp.common.pushFlow
import com.obletix.ciapp.common.showError
import com.obletix.ciapp.databinding.RedeemControllerRetailersBinding
import app.permission.disabled.RetailersContract
import com.obletix.ciapp.redeem.view.binder.BannerBinder
import com.obletix.ciapp.redeem.view.binder.ListHeaderBinder
import com.obletix.ciapp.redeem.view.binder.ListSeparatorBinder
import app.redeem.retailers.cell.RemainingStepsReminderBinder
import app.redeem.retailers.cell.RequestLocationButtonBinder
import com.obletix.ciapp.redeem.view.binder.RequestLocationButtonUIModel
import app.redeem.retailers.cell.RetailerItemBinder
import app.redeem.retailers.cell.ScreenHeaderBinder
import app.redeem.retailers.cell.SearchBarBinder
import app.redeem.retailers.cell.TutorialCellBinder
import com.obletix.ciapp.redeem.view.binder.item.BannerItem
import com.obletix.ciapp.redeem.view.binder.item.ListHeaderItem
import com.obletix.ciapp.redeem.view.binder.item.ListSeparatorItem
import com.obletix.ciapp.redeem.view.binder.item.RemainingStepsReminderItem
import com.obletix.ciapp.redeem.view.binder.item.RequestLocationButtonItem
import com.obletix.ciapp.redeem.view.binder.item.RetailerItem
import com.obletix.ciapp.redeem.view.binder.item.ScreenHeaderItem
import com.obletix.ciapp.redeem.view.binder.item.SearchBarItem
import com.obletix.ciapp.redeem.view.binder.item.TutorialItem
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.google.android.flexbox.FlexboxLayoutManager
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.parametersOf

class RetailersController :
    BindingController<RedeemControllerRetailersBinding>(RedeemControllerRetailersBinding::inflate),
    RecyclerViewProvider,
    PresenterHolder<RetailersContract>,
    DeepLinkHandler {

    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    private val presenter: RetailersContract by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get().get<RetailersContract>(null) { parametersOf() }
    }
    override val data get() = presenter

    override fun isToolbarEnabled(): Boolean = false

    override fun handle(deepLink: DeepLinkModel) = handleDeepLink(deepLink)

    override fun onDestroyView(view: View) {
        binding.recyclerView.adapter = null
        super.onDestroyView(view)
    }

    override fun onDetach(view: View) {
        // Forget that sections were loaded so the next emission is handled as the first one
        sectionsLoaded = false
    }

    override fun onAttach(view: View) {
        updateBottomNav()

        data.events.toggleLocationPermission.observe(viewDisposables) { }
        data.events.toggleNotificationPermission.observe(viewDisposables) { }
        data.events.sections.observe(viewDisposables, "retailersController.sections") { sections ->
            val items = mutableListOf<Any>()
            sections.forEachIndexed { index, section ->
                when (section) {
                    is RetailersSection.Banner -> items.add(BannerItem(section.header))
                    is RetailersSection.Separator -> items.add(
                        ListSeparatorItem(
                            ListSeparatorUIModel(ListSeparatorUIModel.Style.PLAIN, section.size, section.hasInset),
                            index
                        )
                    )
                    is RetailersSection.RemainingStepsReminder -> items.add(RemainingStepsReminderItem)
                    is RetailersSection.RequestLocationButton -> {
                        val model = RequestLocationButtonUIModel(section.title, activity!!, section.size)
                        items.add(RequestLocationButtonItem(model))
                    }
                    is RetailersSection.Retailers -> {
                        items.add(ListHeaderItem(section.header))
                        items.addAll(section.retailers.map(::RetailerItem))
                    }
                    is RetailersSection.ScreenHeader -> items.add(ScreenHeaderItem(section.header))
                    is RetailersSection.SearchBar -> items.add(SearchBarItem(section.searchBar))
                    is RetailersSection.Tutorial -> items.add(TutorialItem(section.tutorial))
                }
            }

            if (sectionsLoaded) {
                adapter.setCellItems(items)
            } else {
                adapter.updateItems(items)
            }

            sectionsLoaded = true
        }
        data.events.errorMessage.observe(viewDisposables) { error -> showError(error) }

        data.events.showRetailerSearch
            .observe(viewDisposables) { retailerId -> router.pushFlow(LinkRetailerFlowController(retailerId), null) }

        data.events.showSubmitReceiptFlow
            .observe(viewDisposables) { initialRetailerId ->
                val controller = SubmitReceiptFlowController(initialRetailerId).apply {
                    targetController = this@RetailersController
                }
                router.a(
                    RouterTransaction.with(controller)
                        .b(f.e.a.m.b(false))
                        .a(f.e.a.m.b())
                )
            }

        data.events.showSRP.observe(viewDisposables) { router.push(ProfileController(ProfilePresenterContract.Screen.HOME)) }

        data.events.showRegisterFlow.observe(viewDisposables) { router.pushFlow(RegisterFlowController(), null) }

        data.events.toggleToolbar.observe(viewDisposables) { }

        data.events.showStoreSearch.observe(viewDisposables) { router.push(RetailersSearchController()) }

        data.events.openWebBrowser.observe(viewDisposables) { webPage -> showWebBrowser(router, webPage, context!!) }

        data.events.launchSystemSettingsOfLocationProvider.observe(viewDisposables) {
            val controller = LocationSystemLevelDisabledController().apply {
                targetController = this@RetailersController
            }
            router.a(
                RouterTransaction.with(controller)
                    .b(f.e.a.m.b(false))
                    .a(f.e.a.m.b())
            )
        }
        data.events.launchDeviceLevelAppSettings.observe(viewDisposables) {
            val controller =
                LocationAppLevelDisabledController().apply { targetController = this@RetailersController }
            router.a(
                RouterTransaction.with(controller)
                    .b(f.e.a.m.b(false))
                    .a(f.e.a.m.b())
            )
        }

        data.retailersView.openSubmission(activity!!)
    }

    private val bindersList: List<CellBinder<*>> by lazy {
        listOf(
            ScreenHeaderBinder(),
            TutorialCellBinder(),
            RemainingStepsReminderBinder(router),
            SearchBarBinder(),
            ListHeaderBinder(),
            RetailerItemBinder(),
            ListSeparatorBinder(),
            BannerBinder(),
            RequestLocationButtonBinder()
        )
    }

    private val adapter by lazy { CellAdapter(data, bindersList, emptyList()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = super.onCreateView(inflater, container, savedViewState)
        binding.recyclerView.layoutManager = FlexboxLayoutManager(context).apply { m(0) }
        binding.recyclerView.adapter = adapter
        return rootView
    }

    private var sectionsLoaded = false

    override fun onResult(result: Any) {
        when (result) {
            is SubmitReceiptFlowController.SubmitEffect.Dismissed -> (parentController as? MainController)?.selectRebatesTab()
            is SubmitReceiptFlowController.SubmitEffect.SubmissionCompleted -> data.retailersView.showOfferCount(
                availableOffersIndex = result.availableOffersIndex,
                recentRetailers = result.recentRetailers
            )
            is LocationSystemLevelDisabledController.Action.Retry -> {
                val intent = Intent(Settings.ACTION_SETTINGS)
                startActivity(intent)
            }
            is LocationAppLevelDisabledController.Action.Retry -> {
                // Opens this app's details page in the system settings
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", activity!!.packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        }
    }
}
