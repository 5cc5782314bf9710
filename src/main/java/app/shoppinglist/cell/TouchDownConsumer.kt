package app.shoppinglist.cell

import f.a.a.m.presenter.ShoppingListPresenter2
import io.reactivex.rxjava3.functions.Consumer

class TouchDownConsumer<T : Any>(
    private val holder: MyListItemBinder.ViewHolder,
    private val presenter: ShoppingListPresenter2
) : Consumer<T> {

    override fun accept(t: T) {
        t as String
        presenter.view().onHandleTouchDown(holder.adapterPosition)
    }
}
