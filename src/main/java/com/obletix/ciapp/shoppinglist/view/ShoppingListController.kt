package com.obletix.ciapp.shoppinglist.view

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.RecyclerViewProvider
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.ProfileController
import com.obletix.ciapp.account.view.RegisterFlowController
import com.obletix.ciapp.common.browser.showWebBrowser
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellItem
import app.deeplink.DeepLinkHandler
import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import com.obletix.ciapp.common.handleDeepLink
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.observe
import com.obletix.ciapp.common.present
import com.obletix.ciapp.common.push
import com.obletix.ciapp.common.showErrorMessage
import com.obletix.ciapp.databinding.ShoppinglistControllerShoppinglistBinding
import f.a.a.m.list.ListItem
import f.a.a.m.list.ReorderCallback
import app.shoppinglist.cell.InfoBoxBinder
import app.shoppinglist.cell.ListButtonBinder
import app.shoppinglist.cell.ListHeaderBinder
import app.shoppinglist.cell.MyListItemBinder
import app.shoppinglist.cell.RemainingStepsReminderBinder
import app.shoppinglist.cell.ScreenHeaderBinder
import app.shoppinglist.cell.SeparatorBinder
import app.shoppinglist.cell.TutorialBinder
import app.shoppinglist.cell.InfoBoxCell
import app.shoppinglist.cell.ListButtonCell
import app.shoppinglist.cell.ListHeaderCell
import app.shoppinglist.cell.ListSeparatorCell
import app.shoppinglist.cell.RemainingStepsReminderCell
import app.shoppinglist.cell.ScreenHeaderCell
import app.shoppinglist.cell.ShoppingListItemCell
import app.shoppinglist.cell.TutorialCell
import f.a.a.m.presenter.ShoppingListPresenter2
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel

class ShoppingListController :
    BindingController<ShoppinglistControllerShoppinglistBinding>(ShoppinglistControllerShoppinglistBinding::inflate),
    DeepLinkHandler<ShoppingListPresenter2>, RecyclerViewProvider {

    override val data by lazyInject<ShoppingListPresenter2>()
    override val recyclerView: RecyclerView get() = binding.recyclerView
    private val binders by lazy {
        listOf(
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
    private val adapter by lazy { CellAdapter(data, binders, emptyList()) }
    /**
     * Created once per controller. attachToRecyclerView is called on every attach, and with a new
     * RecyclerView it moves the helper off the old one.
     */
    private val itemTouchHelper by lazy { ItemTouchHelper(ReorderCallback(adapter, data.view(), 3, 0)) }
    private var hasSections: Boolean = false

    override fun isToolbarEnabled(): Boolean = false

    override fun onDestroyView(view: View) {
        // Detaching the adapter unregisters this RecyclerView from it, because the lazy adapter
        // lives as long as the controller and is reused by the next view.
        binding.recyclerView.adapter = null
        super.onDestroyView(view)
    }

    /**
     * Cleared so that the first section list after the next attach goes through updateItems again.
     */
    override fun onDetach(view: View) {
        hasSections = false
    }

    override fun handle(deepLink: DeepLinkModel) = handleDeepLink(deepLink)

    override fun onAttach(view: View) {
        updateBottomNav()

        with(binding.recyclerView) {
            // The same lazy adapter instance is rebound on each attach, so cell state set earlier
            // carries over to the new view.
            adapter = this@ShoppingListController.adapter
        }
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)

        observe(data.events().n(), disposables, tag = "shoppingListController.sections") { sections ->
            val cellItems = ArrayList<CellItem>()
            // Cells are added in the same order as the incoming sections, one cell per section.
            for (section in sections) {
                when (section) {
                    is ListItem.ScreenHeaderItem -> cellItems.add(ScreenHeaderCell(section.screenHeader))
                    is ListItem.TutorialItem -> cellItems.add(TutorialCell(section.tutorial))
                    is ListItem.RemainingStepsItem -> cellItems.add(RemainingStepsReminderCell)
                    is ListItem.InfoBoxItem -> cellItems.add(InfoBoxCell(section.model))
                    is ListItem.ListSeparatorItem -> cellItems.add(
                        ListSeparatorCell(
                            listSeparatorModel = ListSeparatorUIModel(
                                style = ListSeparatorUIModel.Style.PLAIN,
                                size = section.size,
                                hasBottomSpace = section.hasBottomSpace
                            ),
                            title = section.title
                        )
                    )
                    is ListItem.ListHeaderItem -> cellItems.add(ListHeaderCell(section.model))
                    is ListItem.ShoppingListItem -> cellItems.add(ShoppingListItemCell(section.model))
                    is ListItem.ListButtonItem -> {
                        // The button keeps the section's own tap handler and is always shown in
                        // the plain style.
                        cellItems.add(ListButtonCell(ListButtonUIModel(
                            title = section.title,
                            style = ListButtonUIModel.Style.PLAIN,
                            buttonTapped = section.buttonTapped
                        )))
                    }
                }
            }
            // Only the first section list after each attach uses updateItems. Every later emission
            // replaces the cells through setCellItems.
            if (hasSections)
                adapter.setCellItems(cellItems)
            else
                adapter.updateItems(cellItems)
            hasSections = true
        }

        observe(data.events().l0(), disposables) { position ->
            binding.recyclerView.findViewHolderForAdapterPosition(position)?.let { viewHolder ->
                itemTouchHelper.startDrag(viewHolder)
            } ?: run {
                // findViewHolderForAdapterPosition returns null for rows that are not laid out,
                // such as off-screen rows. Then no drag starts and only a log line is written.
                QLog.log("Controller") { "unable to start drag at position $position, view holder not found" }
            }
        }
        observe(data.events().B(), disposables) {
        }
        observe(data.events().s(), disposables) {
        }
        observe(data.events().m(), disposables) { error ->
            showErrorMessage(error)
        }
        observe(data.events().K0(), disposables) { offerId ->
            router.pushOfferDetailViewController(offerId = offerId)
        }
        observe(data.events().K(), disposables) {
            router.push(ProfileController(ProfilePresenterContract.Screen.HOME))
        }
        observe(data.events().k(), disposables) {
            router.present(RegisterFlowController(), null)
        }
        observe(data.events().w(), disposables) {
        }
        observe(data.events().j(), disposables) { webPage ->
            router.showWebBrowser(webPage, context!!)
        }

        // This call comes last, after every stream above is already observed.
        data.view().z()
    }
}
