/*
 * Forwards each checkbox tap to the presenter's checkItemTapped input; every emitted value must be
 * a Pair of String and Boolean.
 */
package app.shoppinglist.cell

import app.shoppinglist.presenter.ShoppingListPresenterContract
import io.reactivex.rxjava3.functions.Consumer

class CheckboxTappedConsumer<T : Any>(private val presenter: ShoppingListPresenterContract) : Consumer<T> {

    override fun accept(t: T) {
        val pair = t as Pair<String, Boolean>
        presenter.inputs.checkItemTapped(pair.first, pair.second)
    }
}
