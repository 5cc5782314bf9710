/*
 * Shows the shopping list screen as a RecyclerView driven by a presenter's output streams. On each
 * attach the controller connects the adapter and drag helper, subscribes to the presenter outputs
 * on the main thread, and then asks the presenter to refresh. Each list emission is mapped, item
 * by item, into cell models for a CellAdapter whose binders draw each kind of cell. Drag requests
 * travel the other way, from the presenter to the ItemTouchHelper. The hasSections flag chooses
 * how each list emission is applied, and it is reset on detach.
 */
package com.obletix.ciapp.shoppinglist.view

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.RecyclerViewProvider
import com.obletix.ciapp.R
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.ProfileController
import com.obletix.ciapp.account.view.RegisterFlowController
import com.obletix.ciapp.common.browser.showWebBrowser
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import app.deeplink.DeepLinkHandler
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.handleDeepLink
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.showDialog
import com.obletix.ciapp.common.startFlow
import com.obletix.ciapp.common.subscribeWithScope
import com.obletix.ciapp.common.views.DialogUIModel
import com.obletix.ciapp.databinding.ShoppinglistControllerShoppinglistBinding
import com.obletix.ciapp.rebates.view.OfferDetailsController
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import app.shoppinglist.list.ListItem
import app.shoppinglist.list.ReorderCallback
import app.shoppinglist.cell.InfoBoxBinder
import app.shoppinglist.cell.ListButtonBinder
import app.shoppinglist.cell.ListHeaderBinder
import app.shoppinglist.cell.MyListItemBinder
import app.shoppinglist.cell.RemainingStepsReminderBinder
import app.shoppinglist.cell.ScreenHeaderBinder
import app.shoppinglist.cell.SeparatorBinder
import app.shoppinglist.cell.TutorialBinder
import app.shoppinglist.cell.ShoppingListCell
import app.shoppinglist.cell.ShoppingListCell.InfoBoxCell
import app.shoppinglist.cell.ShoppingListCell.ListButtonCell
import app.shoppinglist.cell.ShoppingListCell.ListHeaderCell
import app.shoppinglist.cell.ShoppingListCell.ListSeparatorCell
import app.shoppinglist.cell.ShoppingListCell.RemainingStepsReminderCell
import app.shoppinglist.cell.ShoppingListCell.ScreenHeaderCell
import app.shoppinglist.cell.ShoppingListCell.ShoppingListItemCell
import app.shoppinglist.cell.ShoppingListCell.TutorialCell
import app.shoppinglist.presenter.ShoppingListPresenterContract
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable

/**
 * Screen controller that acts as the deep-link handler for the shopping list presenter and exposes
 * its RecyclerView through RecyclerViewProvider.
 */
class ShoppingListController :
    BindingController<ShoppinglistControllerShoppinglistBinding>(inflateFunc = ShoppinglistControllerShoppinglistBinding::inflate),
    DeepLinkHandler<ShoppingListPresenterContract>, RecyclerViewProvider {

    /**
     * The presenter is resolved on first access. Binders, adapter and touch helper all read it, so
     * it is created the first time any of them is used.
     */
    override val data: ShoppingListPresenterContract by lazyInject()
    /**
     * Reads the binding on each access, so it is only valid while the view exists.
     */
    override val recyclerView: RecyclerView get() = binding.recyclerView
    /**
     * One binder per cell kind that the list mapping below can produce. Only the reminder binder
     * gets the router, presumably to navigate from that cell.
     */
    private val binders by lazy {
        listOf<CellBinder<*, ShoppingListCellType, *, *>>(
            ScreenHeaderBinder(),
            TutorialBinder(),
            RemainingStepsReminderBinder(router),
            InfoBoxBinder(),
            SeparatorBinder(),
            ListHeaderBinder(),
            MyListItemBinder(),
            ListButtonBinder()
        )
    }
    /**
     * Created once for the controller's lifetime with no cells; content arrives only through the
     * listItems observer.
     */
    private val adapter by lazy { CellAdapter(data, binders, emptyList()) }
    /**
     * Reorder gestures are reported to the presenter's inputs. The same helper also performs drags
     * that the presenter requests through startDraggingItem.
     */
    private val itemTouchHelper by lazy { ItemTouchHelper(ReorderCallback(adapter, data.inputs, 3, 0)) }
    /**
     * False until the first list emission after an attach. That first emission goes through
     * updateItems; every later one goes through setCellItems.
     */
    private var hasSections: Boolean = false

    override val isToolbarEnabled = false

    override fun onDestroyView(view: View) {
        // The adapter outlives the view because it is a lazy controller field. Clearing it here
        // drops the destroyed RecyclerView's reference to it.
        binding.recyclerView.adapter = null
        super.onDestroyView(view)
    }

    override fun onDetach(view: View) {
        // After a re-attach, the first emission is again applied with updateItems rather than
        // setCellItems.
        hasSections = false
    }

    override fun handle(deepLinkModel: DeepLinkModel) = handleDeepLink(deepLinkModel)

    override fun onAttach(view: View) {
        updateBottomNav()

        with(binding.recyclerView) {
            adapter = this@ShoppingListController.adapter
        }
        // Runs on every attach, so drag handling is tied to the RecyclerView currently bound.
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)

        // Each emission replaces the whole cell list and keeps the presenter's order: exactly one
        // cell is made per ListItem.
        data.outputs.listItems.observe { sections ->
            val cellItems = ArrayList<ShoppingListCell>()
            for (section in sections) {
                // A Banner carries no data into its cell, while a Separator always uses the PLAIN
                // style and passes its id as the cell title.
                when (section) {
                    is ListItem.ScreenHeader -> cellItems.add(ScreenHeaderCell(section.screenHeader))
                    is ListItem.Tutorial -> cellItems.add(TutorialCell(section.tutorial))
                    is ListItem.Banner -> cellItems.add(RemainingStepsReminderCell)
                    is ListItem.InfoBox -> cellItems.add(InfoBoxCell(section.model))
                    is ListItem.Separator -> cellItems.add(
                        ListSeparatorCell(
                            listSeparatorModel = ListSeparatorUIModel(
                                style = ListSeparatorUIModel.Style.PLAIN,
                                size = section.size,
                                hasBottomSpace = section.hasBottomSpace
                            ),
                            title = section.id
                        )
                    )
                    is ListItem.Header -> cellItems.add(ListHeaderCell(section.model))
                    is ListItem.Offer -> cellItems.add(ShoppingListItemCell(section.model))
                    is ListItem.Button -> {
                        cellItems.add(ListButtonCell(ListButtonUIModel(
                            title = section.title,
                            style = ListButtonUIModel.Style.PLAIN,
                            buttonTapped = section.buttonTapped
                        )))
                    }
                }
            }
            // For example, the first emission after attach sees false and calls updateItems, then
            // sets the flag. A second emission sees true and calls setCellItems.
            if (hasSections)
                adapter.setCellItems(cellItems)
            else
                adapter.updateItems(cellItems)
            hasSections = true
        }

        // The position is an adapter position. If no view holder is bound there, for example
        // because the row is scrolled off-screen, the drag does not start and only a debug line is
        // logged.
        data.outputs.startDraggingItem.observe { position ->
            binding.recyclerView.findViewHolderForAdapterPosition(position)?.let { viewHolder ->
                itemTouchHelper.startDrag(viewHolder)
            } ?: run {
                QLog.logDebug("Controller") { "unable to start drag at position $position, view holder not found" }
            }
        }
        data.outputs.tutorialToggled.observe {
        }
        data.outputs.tutorialHidden.observe {
        }
        // Each error emission opens its own dialog with a fixed title, using the presenter's text
        // as the description.
        data.outputs.errorMessage.observe { error ->
            showDialog(DialogUIModel(title = StringSource.Res(R.string.app_error_title), description = error))
        }
        data.outputs.showOffer.observe { offerId ->
            router.pushController(OfferDetailsController(offerId))
        }
        data.outputs.showSavings.observe {
            // Savings are shown on the profile controller at its HOME screen.
            router.pushController(ProfileController(ProfilePresenterContract.Screen.HOME))
        }
        data.outputs.showSignIn.observe {
            router.startFlow(RegisterFlowController())
        }
        data.outputs.showAddItem.observe {
        }
        data.outputs.showWebPage.observe { webPage ->
            router.showWebBrowser(webPage, activity!!)
        }

        // Called after every subscription is in place, so any output the refresh produces reaches
        // the observers above.
        data.refresh()
    }

    /** The presenter's streams come from background threads; the views take them on the main thread. */
    private fun <T : Any> Flowable<T>.observe(onNext: (T) -> Unit) =
        observeOn(AndroidSchedulers.mainThread()).subscribeWithScope(scopeProvider, onNext)
}
