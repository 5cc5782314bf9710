package app.offers.search.ui

import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.FlowEvent
import app.resource.state.ResourceState
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.Consumer

/** Tells the event bus that the activation flow's offer, once read back, is activated. */
class ActivateOfferMapper(private val events: ActivateOfferEvents) : Consumer<ResourceState<OfferModel>> {
    override fun accept(offer: ResourceState<OfferModel>) {
        if (offer is ResourceState.Success) events.post(FlowEvent.ActivateOfferCompleted(offer.value))
    }
}
