/*
 * On each touch-down, starts a drag in the presenter for the holder's current adapter position; a
 * value that is not a String throws ClassCastException.
 */
package app.shoppinglist.cell

import app.shoppinglist.presenter.ShoppingListPresenterContract
import io.reactivex.rxjava3.functions.Consumer

class TouchDownConsumer<T : Any>(
    private val holder: MyListItemBinder.ViewHolder,
    private val presenter: ShoppingListPresenterContract
) : Consumer<T> {

    override fun accept(t: T) {
        t as String
        presenter.inputs.startDragging(holder.adapterPosition)
    }
}
