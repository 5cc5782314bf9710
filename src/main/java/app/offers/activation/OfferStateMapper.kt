package app.offers.activation

import app.result.TaskState
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.Function

class OfferStateMapper(private val offer: OfferModel) : Function<HashMap<String, TaskState>, OfferModel> {
    override fun apply(map: HashMap<String, TaskState>): OfferModel {
        // An id absent from the map reads as null, so both flags become false.
        return offer.copy(
            isLoading = map[offer.id] is TaskState.Loading,
            hasError = map[offer.id] is TaskState.Error
        )
    }
}
