/*
 * Posts an ActivateOfferTapped flow event carrying each received offer through the owning
 * presenter, for use as an Rx subscriber.
 */
package app.rebates.presenter

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.Consumer

class OfferDetailsConsumer(private val owner: BasePresenter) : Consumer<OfferModel> {

    override fun accept(model: OfferModel) {
        owner.postEvent(FlowEvent.ActivateOfferTapped(model))
    }
}
