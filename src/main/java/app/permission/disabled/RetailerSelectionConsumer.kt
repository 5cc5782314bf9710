/*
 * Consumes a selected item from a stream, casts it to RetailerModel and posts a
 * FlowEvent.RemoveCard for it through the presenter held by the given RetailerSelectedHandler.
 */
package app.permission.disabled

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.redeem.presenter.RetailersPresenter
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.functions.Consumer

internal class RetailerSelectionConsumer<T>(private val outer: RetailersPresenter.RetailerSelectedHandler) :
    Consumer<Any> {
    override fun accept(it: Any) {
        val presenter: BasePresenter = outer.presenter
        // An item that is not a RetailerModel throws ClassCastException here, before any event is
        // posted.
        presenter.postEvent(FlowEvent.RemoveCard(it as RetailerModel))
    }
}
