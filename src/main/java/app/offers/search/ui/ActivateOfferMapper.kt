package app.offers.search.ui

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.rebates.view.ActivateOfferFlowController
import io.reactivex.rxjava3.functions.Function

class ActivateOfferMapper<T, R>(private val flow: ActivateOfferFlowController.Flow) : Function<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(offer: T): R {
        flow.controller.binders.value.post(FlowEvent.ActivateOfferCompleted(offer as OfferModel))

        return Unit as R
    }
}
