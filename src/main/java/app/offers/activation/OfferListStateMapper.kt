package app.offers.activation

import app.result.Resource
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.Function

class OfferListStateMapper(private val offers: List<OfferModel>) :
    Function<HashMap<String, Resource>, List<OfferModel>> {
    override fun apply(map: HashMap<String, Resource>): List<OfferModel> {
        // Output has one offer per input, in order; untracked ids end with isActivationPending and isActivationFailed
        // false.
        return offers.map { offer ->
            offer.copy(
                isActivationPending = map[offer.id] is Resource.Loading,
                isActivationFailed = map[offer.id] is Resource.Error
            )
        }
    }
}
