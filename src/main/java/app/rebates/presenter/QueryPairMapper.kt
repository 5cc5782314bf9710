/*
 * Pairs each list of offers with the query fixed at construction, so later steps know which search
 * term produced them.
 */
package app.rebates.presenter

import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.Function

class QueryPairMapper(private val query: String) : Function<List<OfferModel>, Pair<String, List<OfferModel>>> {

    override fun apply(offers: List<OfferModel>): Pair<String, List<OfferModel>> {
        return Pair(query, offers)
    }
}
