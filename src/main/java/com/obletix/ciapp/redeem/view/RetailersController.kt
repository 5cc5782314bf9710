/*
 * Shows the redeem screen's retailer list and routes the user to flows, sheets and system
 * settings. The injected contract supplies event streams; each one is subscribed in onAttach, and
 * screen sections are mapped to cell items for a lazily built adapter. Taps open flows, pushed
 * controllers or fade-in sheets, and sheets report back through onResult. The adapter and binders
 * live as long as the controller, while the RecyclerView is rebuilt with each view. A flag decides
 * which adapter call takes the section list.
 */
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
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import app.deeplink.DeepLinkHandler
import com.obletix.ciapp.MainController
import com.obletix.ciapp.R
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.ProfileController
import com.obletix.ciapp.account.view.RegisterFlowController
import com.obletix.ciapp.common.browser.showWebBrowser
import app.ui.base.BindingListenerController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import app.ui.RecyclerViewProvider
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.handleDeepLink
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.showDialog
import com.obletix.ciapp.common.startFlow
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.databinding.RedeemControllerRetailersBinding
import app.permission.disabled.RetailersContract
import com.obletix.ciapp.redeem.view.binder.BannerBinder
import com.obletix.ciapp.redeem.view.binder.ListHeaderBinder
import com.obletix.ciapp.redeem.view.binder.ListSeparatorBinder
import com.obletix.ciapp.redeem.view.binder.RetailersCellType
import app.redeem.retailers.cell.RemainingStepsReminderBinder
import app.redeem.retailers.cell.RequestLocationButtonBinder
import com.obletix.ciapp.redeem.view.binder.RequestLocationButtonUIModel
import app.redeem.retailers.cell.RetailerItemBinder
import app.redeem.retailers.cell.RetailersCellItem
import app.redeem.retailers.cell.ScreenHeaderBinder
import app.redeem.retailers.cell.SearchBarBinder
import app.redeem.retailers.cell.TutorialCellBinder
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.FlexDirection
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable

class RetailersController :
    BindingListenerController<RedeemControllerRetailersBinding>(inflateFunc = RedeemControllerRetailersBinding::inflate),
    RecyclerViewProvider,
    DeepLinkHandler<RetailersContract> {

    /**
     * Reads through the binding on each access, so it is usable only while the view exists.
     */
    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    /**
     * Injected on first access, which happens at the latest in onCreateView when the adapter is
     * built.
     */
    override val data: RetailersContract by lazyInject()

    override val isToolbarEnabled = false

    /**
     * Hands the link to the shared handleDeepLink extension.
     */
    override fun handle(deepLinkModel: DeepLinkModel) = handleDeepLink(deepLinkModel)

    override fun onDestroyView(view: View) {
        // Setting the adapter to null unregisters it from the RecyclerView, so the long-lived
        // adapter holds no reference to a destroyed view.
        binding.recyclerView.adapter = null
        super.onDestroyView(view)
    }

    override fun onDetach(view: View) {
        // Forget that sections were loaded so the next emission is handled as the first one
        sectionsLoaded = false
    }

    override fun onAttach(view: View) {
        // Each subscription below is tied to scopeProvider through the observe helper.
        updateBottomNav()

        data.events.toggleTutorialTapped.observe { }
        data.events.hideTutorialTapped.observe { }
        data.events.sectionsChanges.observe { sections ->
            val items = mutableListOf<RetailersCellItem>()
            // The section's position in the list is used in the cell keys built below.
            sections.forEachIndexed { index, section ->
                when (section) {
                    is RetailersSectionUIModel.InfoBox -> items.add(RetailersCellItem.InfoBoxCellItem(section.model))
                    is RetailersSectionUIModel.Separator -> items.add(
                        RetailersCellItem.SeparatorCellItem(
                            ListSeparatorUIModel(ListSeparatorUIModel.Style.PLAIN, section.size),
                            "${section.id}.$index"
                        )
                    )
                    is RetailersSectionUIModel.Spacer -> items.add(RetailersCellItem.RemainingStepsReminderCellItem)
                    is RetailersSectionUIModel.RequestLocationButton -> {
                        // Needs the controller to be attached to an activity, otherwise the !!
                        // throws.
                        val model = RequestLocationButtonUIModel(section.title, activity!!, section.size)
                        items.add(RetailersCellItem.RetailerCellItem(model))
                    }
                    is RetailersSectionUIModel.Header -> {
                        items.add(RetailersCellItem.ListHeaderCellItem(section.header))
                        // Every retailer under one header gets the same key, that header section's
                        // index as text.
                        items.addAll(section.retailers.map { RetailersCellItem.RetailerItemCellItem(it, "$index") })
                    }
                    is RetailersSectionUIModel.AccountHeader -> items.add(RetailersCellItem.ScreenHeaderCellItem(section.header))
                    is RetailersSectionUIModel.Search -> items.add(RetailersCellItem.SearchBarCellItem(section.searchBar))
                    is RetailersSectionUIModel.Tutorial -> items.add(RetailersCellItem.TutorialCellItem(section.tutorial))
                }
            }

            // The first emission after each attach goes through updateItems and every later one
            // through setCellItems.
            if (sectionsLoaded) {
                adapter.setCellItems(items)
            } else {
                adapter.updateItems(items)
            }

            // Set only after the adapter call, so the branch above sees false on the first
            // emission.
            sectionsLoaded = true
        }
        // Each error string is shown in a dialog with the fixed app error title.
        data.events.errorMessages.observe { error ->
            showDialog(DialogUIModel(title = StringSource.Res(R.string.app_error_title), description = error))
        }

        // The retailer id from the tapped card starts the link flow.
        data.events.linkCardTapped
            .observe { retailerId -> router.startFlow(LinkRetailerFlowController(retailerId)) }

        // The submit flow opens as a sheet, so its outcome comes back through onResult.
        data.events.submitReceiptTapped
            .observe { initialRetailerId -> showSheet(SubmitReceiptFlowController(initialRetailerId)) }

        data.events.settingsTapped.observe { router.pushController(ProfileController(ProfilePresenterContract.Screen.HOME)) }

        data.events.accountTapped.observe { router.startFlow(RegisterFlowController()) }

        data.events.infoTapped.observe { }

        data.events.retailersSearch.observe { router.pushController(RetailersSearchController()) }

        // Opens the given page in a web browser using this controller's router and activity.
        data.events.learnMoreTapped.observe { webPage -> router.showWebBrowser(webPage, activity!!) }

        // Both location sheets have a Retry action, and onResult handles it.
        data.events.locationSystemLevelDisabled.observe { showSheet(LocationSystemLevelDisabledController()) }
        data.events.locationAppLevelDisabled.observe { showSheet(LocationAppLevelDisabledController()) }

        // Called after every stream above is subscribed, so emissions caused by attaching already
        // have an observer.
        data.retailersView.attach(activity!!)
    }

    /** Shows a bottom sheet over this screen, which gets the sheet's result. */
    private fun showSheet(controller: BindingListenerController<*>) {
        // Makes this controller the target, which is how SubmitEffect and the Retry actions reach
        // onResult.
        controller.targetController = this
        // FadeChangeHandler(false) keeps this screen's view in place under the pushed sheet, and
        // the pop handler fades the sheet away.
        router.pushController(
            RouterTransaction.with(controller)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    /** The presenter's streams come from background threads; the views take them on the main thread. */
    private fun <T : Any> Flowable<T>.observe(onNext: (T) -> Unit) =
        observeOn(AndroidSchedulers.mainThread()).subscribeWithScope(scopeProvider, onNext)

    /**
     * Holds one binder for each kind of cell the section mapping produces; it is built once and
     * shared by every view this controller creates.
     */
    private val bindersList: List<CellBinder<*, RetailersCellType, *, *>> by lazy {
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

    /**
     * Built on first use in onCreateView and kept across views, so the cell items outlive a view
     * rebuild.
     */
    private val adapter by lazy { CellAdapter(data, bindersList, emptyList()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = super.onCreateView(inflater, container, savedViewState)
        // Lays out cells in rows that wrap, so cells narrower than the list can sit side by side.
        binding.recyclerView.layoutManager = FlexboxLayoutManager(activity).apply { flexDirection = FlexDirection.ROW }
        binding.recyclerView.adapter = adapter
        return rootView
    }

    /**
     * Cleared in onDetach and set after each emission, so it tells the first list of an attach
     * apart from later ones.
     */
    private var sectionsLoaded = false

    /**
     * Any result type not matched below is ignored.
     */
    override fun onResult(result: Any) {
        // A dismissed submit flow switches to the rebates tab only when the parent is a
        // MainController; a completed one passes the chain alias and offer count to the contract.
        when (result) {
            is SubmitReceiptFlowController.SubmitEffect.Dismissed -> (parentController as? MainController)?.selectRebatesTab()
            is SubmitReceiptFlowController.SubmitEffect.SubmissionCompleted -> data.retailersView.submissionCompleted(
                chainAlias = result.chainAlias,
                offerCount = result.offerCount
            )
            is LocationSystemLevelDisabledController.Action.Retry -> {
                // The system-level case opens the general settings screen, since location is
                // turned off for the whole device.
                val intent = Intent(Settings.ACTION_SETTINGS)
                startActivity(intent)
            }
            is LocationAppLevelDisabledController.Action.Retry -> {
                // Opens this app's details page in the system settings
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Builds a "package:" URI with this app's package name, which the details settings
                // action needs to know which app to show.
                val uri = Uri.fromParts("package", activity!!.packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        }
    }
}
