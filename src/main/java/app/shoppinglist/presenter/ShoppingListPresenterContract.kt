package app.shoppinglist.presenter

import app.inappbrowser.BrowserConfig
import app.shoppinglist.list.ListItem
import app.ui.contracts.DeepLinkState
import com.obletix.ciapp.common.StringSource
import io.reactivex.rxjava3.core.Flowable

/**
 * The shopping list presenter as its controller and cells see it: the taps go in through
 * [inputs], the list and the navigation come out of [outputs].
 */
interface ShoppingListPresenterContract : DeepLinkState<ShoppingListView> {
    val inputs: ShoppingListView
    val outputs: ShoppingListEvents
}

interface ShoppingListView {
    fun retryTapped()
    fun addItemTapped()
    fun hideTutorialTapped()
    fun signInTapped()
    fun editItemsTapped()
    fun itemMoved(from: Int, to: Int)
    fun checkItemTapped(id: String, checked: Boolean)
    fun deleteItemTapped(id: String)
    fun itemTapped(id: String)
    fun savingsTapped()
    fun learnMoreTapped()
    fun toggleTutorialTapped()
    fun startDragging(position: Int)
}

interface ShoppingListEvents {
    val listItems: Flowable<List<ListItem>>
    val errorMessage: Flowable<StringSource>
    val tutorialToggled: Flowable<Unit>
    val tutorialHidden: Flowable<Unit>
    val startDraggingItem: Flowable<Int>
    val showOffer: Flowable<String>
    val showSignIn: Flowable<Unit>
    val showSavings: Flowable<Unit>
    val showAddItem: Flowable<Unit>
    val showWebPage: Flowable<BrowserConfig>
}
