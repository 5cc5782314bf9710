/*
 * Declares access to shopping list data. Items stream as ResourceState and the user account as
 * Optional. Each edit (checking, removing or changing an item's quantity) returns an Observable of
 * Resource that reports the outcome.
 */
package app.shoppinglist.transform

import app.resource.state.Optional
import app.result.Resource
import app.resource.state.ResourceState
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.shoppinglist.model.ShoppingListItemModel
import io.reactivex.rxjava3.core.Observable

interface ShoppingListRepository {

    fun getItems(): Observable<ResourceState<List<ShoppingListItemModel>>>
    fun getUserAccount(): Observable<Optional<UserAccountModel>>
    fun setItemChecked(itemId: String, checked: Boolean): Observable<Resource>
    fun removeItem(id: String): Observable<Resource>
    fun updateQuantity(itemId: String, quantity: Int): Observable<Resource>

}
