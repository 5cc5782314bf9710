package app.shoppinglist.cell

import f.a.a.m.presenter.ShoppingListPresenter2
import io.reactivex.rxjava3.functions.Consumer

class CheckboxTappedConsumer<T : Any>(private val presenter: ShoppingListPresenter2) : Consumer<T> {

    override fun accept(t: T) {
        val pair = t as Pair<String, Boolean>
        presenter.view().setItemChecked(pair.first, pair.second)
    }
}
