/*
 * Shows the detail screen for one shopping-history submission. A presenter, built from the
 * submission id in the arguments, emits toolbar, section, dialog, offer and web-page streams, and
 * this controller renders or routes each one. onCreateView connects resubmission requests to the
 * SDK helper. onAttach attaches the adapter, subscribes to every output and only then calls
 * viewLoaded, so no emission arrives before a subscriber exists. The hasDivider field carries
 * state across the section mapping, so an offer row knows whether a separator or header came just
 * before it.
 */
package com.obletix.ciapp.account.view

import android.graphics.Typeface
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obletix.ciapp.R
import com.obletix.ciapp.account.view.binder.ShoppingHistoryDetailCellType
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.browser.showWebBrowser
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.views.DialogController
import app.ui.binding.AccountControllerShoppingHistoryDetailBinding
import com.obletix.ciapp.redeem.helpers.VelnemexSDKHelperContract
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.molecules.CenteredHeaderUIModel
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import app.ui.base.ResultListener
import com.obletix.ciapp.common.showDialog
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.rebates.view.OfferDetailsController
import com.obletix.ciapp.common.extensions.lazyInject
import app.ui.atoms.BasicCellUIModel
import app.ui.components.RedemptionOfferUIModel
import app.account.presenter.contracts.DialogBundle
import app.account.profile.ListItem
import app.account.cells.BasicCellBinder
import app.account.cells.CenteredHeaderBinder
import app.account.cells.DetailRedemptionOfferBinder
import app.account.cells.DetailRedemptionReceiptBinder
import app.account.cells.DetailSeparatorBinder
import app.account.cells.ShoppingHistoryListButtonBinder
import app.account.cells.ListHeaderBinder
import app.account.cells.ShoppingHistoryDetailItem
import org.koin.core.parameter.parametersOf

class ShoppingHistoryDetailController(arguments: Bundle) :
    BindingController<AccountControllerShoppingHistoryDetailBinding>(
        arguments,
        inflateFunc = AccountControllerShoppingHistoryDetailBinding::inflate
    ), ResultListener {

    // -----
    // MARK: Fields

    private val presenter: DialogBundle by lazyInject {
        // The submission id is read from the arguments under this key and handed to the presenter
        // as its injection parameter; a missing key gives null, which is passed on unchanged.
        parametersOf(args.getString("ShoppingHistoryDetailController_submissionId"))
    }
    private val sdkHelper: VelnemexSDKHelperContract by lazyInject()

    /**
     * The list holds one binder for each kind of ShoppingHistoryDetailItem built in onAttach,
     * seven in all; adding an item kind there needs a binder here as well.
     */
    private val cellBinders: List<CellBinder<*, ShoppingHistoryDetailCellType, *, *>> = listOf(
        CenteredHeaderBinder(),
        DetailRedemptionReceiptBinder(),
        DetailSeparatorBinder(),
        ListHeaderBinder(),
        DetailRedemptionOfferBinder(),
        BasicCellBinder(),
        ShoppingHistoryListButtonBinder()
    )

    /**
     * The adapter is lazy, so the presenter is not resolved until onAttach first uses it; it
     * starts with no items and fills when sections emit.
     */
    private val adapter by lazy { CellAdapter(presenter, cellBinders, emptyList()) }

    //region Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // Each request is a triple whose first value must be present; switchMapSingle drops a
        // resubmission still in flight when a newer request arrives.
        presenter
            .outputs
            .gotoResubmission()
            // A loyalty-card trip has no receipt submission to resubmit.
            .filter { it.first != null }
            .switchMapSingle {
                // activity!! throws if the controller is detached, and second!! throws if the
                // second value is null; because errors are swallowed here, the outer stream stays
                // subscribed after a failed resubmission.
                sdkHelper.resubmit(activity!!, it.first!!, it.second!!, it.third)
                    .doOnError { error ->
                        QLog.logDebug("Controller") { "startResubmission ${error.stackTrace.contentToString()}" }
                    }
                    // errors are only logged; the fallback emits nothing
                    .onErrorResumeWith { }
            }
            .subscribeWithScope(helper) {
                // A successful resubmission result is only logged; nothing on screen changes here.
                QLog.logDebug("Controller") { "onResubmitCompleted $it" }
            }
        // The view itself is inflated by the base class through the binding's inflate function.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onAttach(view: View) {
        updateBottomNav()

        // Setting the adapter here means every attach reuses the same lazily created adapter
        // instance.
        binding.recyclerView.adapter = adapter

        //region Bind presenter

        presenter.outputs.toolbarModel()
            .subscribeWithScope(helper) { toolbar.bind(it) }
        presenter.outputs.sections()
            .subscribeWithScope(helper) {
                // Each emission replaces the whole list, and items map in order, so hasDivider
                // depends on sequence; for example [ListHeader, RedemptionOffer, RedemptionOffer]
                // gives the first offer true and the second false.
                adapter.updateItems(it.map { item ->
                    when (item) {
                        is ListItem.TitleHeader -> ShoppingHistoryDetailItem.CenteredHeader(
                            CenteredHeaderUIModel(
                                image = item.image,
                                title = item.title,
                                subtitle = item.subtitle,
                                verticalMargin = CenteredHeaderUIModel.Size.LARGE
                            )
                        )
                        is ListItem.LoyaltyCardHeader -> ShoppingHistoryDetailItem.CenteredHeader(
                            CenteredHeaderUIModel(
                                image = item.icon,
                                subtitle = StringSource.AttributedString(AttributedString().apply {
                                    // The single-element array is spread so the colour span goes
                                    // in as the vararg span argument.
                                    append(
                                        item.title, *arrayOf(
                                            ForegroundColorSpan(
                                                activity!!.getColor(R.color.color787573)
                                            )
                                        )
                                    )
                                }),
                                verticalMargin = CenteredHeaderUIModel.Size.SMALL
                            )
                        )
                        is ListItem.RedemptionReceipt -> ShoppingHistoryDetailItem.RedemptionReceipt(
                            item.model
                        )
                        is ListItem.ListSeparator -> {
                            // Set before the separator item is built so that the next offer row
                            // draws a divider.
                            hasDivider = true
                            ShoppingHistoryDetailItem.ListSeparator(
                                ListSeparatorUIModel(
                                    ListSeparatorUIModel.Style.GROUPED,
                                    item.size
                                )
                            )
                        }
                        is ListItem.ListHeader -> {
                            // A header has the same effect as a separator on the offer that
                            // follows it.
                            hasDivider = true
                            ShoppingHistoryDetailItem.ListHeader(
                                item.model
                            )
                        }
                        is ListItem.RedemptionOffer ->
                            item.model.run {
                                // Inside run, this is the model, so the controller's field needs
                                // the labelled reference; the flag is read first and then cleared
                                // by also.
                                ShoppingHistoryDetailItem.RedemptionOffer(
                                    RedemptionOfferUIModel(title, image, savings, state, progress, this@ShoppingHistoryDetailController.hasDivider, itemTapped)
                                )
                            }.also { hasDivider = false }
                        is ListItem.TotalCredited -> ShoppingHistoryDetailItem.BasicCell(
                            BasicCellUIModel(
                                title = StringSource.AttributedString(AttributedString().apply {
                                    // The title is styled with a colour and the small text
                                    // appearance; both spans cover the whole title text.
                                    append(
                                        item.title, *arrayOf(
                                            ForegroundColorSpan(
                                                activity!!.getColor(R.color.color787573)
                                            ),
                                            TextAppearanceSpan(
                                                activity,
                                                R.style.TextAppearance_Small
                                            )
                                        )
                                    )
                                }),
                                complementaryLabel = StringSource.AttributedString(AttributedString().apply {
                                    // The amount gets a different colour and bold type, which sets
                                    // it apart from its label in the same cell.
                                    append(
                                        item.amount, *arrayOf(
                                            ForegroundColorSpan(
                                                activity!!.getColor(R.color.color494746)
                                            ),
                                            StyleSpan(Typeface.BOLD)
                                        )
                                    )
                                })
                            )
                        )
                        is ListItem.ListButton -> ShoppingHistoryDetailItem.ListButton(item.model)
                    }
                })
            }
        // Dialog models are shown directly; the user's choice returns later through onResult.
        presenter.outputs.dialogModel()
            .subscribeWithScope(helper) { showDialog(it) }
        // An emitted offer id pushes a new OfferDetailsController onto the router.
        presenter.outputs.offerId()
            .subscribeWithScope(helper) { router.pushController(OfferDetailsController(it)) }
        // activity!! throws if a page emits while the controller is detached from its activity.
        presenter.outputs.webPage()
            .subscribeWithScope(helper) { router.showWebBrowser(it, activity!!) }

        //endregion

        presenter.inputs.viewLoaded()
    }

    /**
     * Always false for this screen, whatever the previous screen used.
     */
    override val isBottomNavEnabled: Boolean get() = false

    //endregion

    //region Controller events

    override fun onResult(result: Any) {
        (result as? DialogController.Result)?.also{
            // Only DialogController.Result values reach the presenter; results of any other type
            // are ignored.
            presenter.inputs.onDialogResult(it)
        }
    }

    //endregion

    // set by a separator or header, consumed by the next offer row
    private var hasDivider: Boolean = false

}
