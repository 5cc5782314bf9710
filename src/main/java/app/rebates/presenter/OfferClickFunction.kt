/*
 * Posts an ActivateOfferTapped flow event for each offer through the owning presenter and maps it
 * to Unit, so it fits a map step.
 */
package app.rebates.presenter

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.Function

class OfferClickFunction(private val owner: BasePresenter) : Function<OfferModel, Unit> {

    override fun apply(offer: OfferModel) {
        owner.postEvent(FlowEvent.ActivateOfferTapped(offer))
    }
}
