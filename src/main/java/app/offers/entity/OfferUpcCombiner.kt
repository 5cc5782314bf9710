/*
 * Combines two optional entity lists into one list of offer models, with each id appearing once.
 */
package app.offers.entity

import app.resource.data
import app.resource.state.Optional
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.functions.BiFunction

// Merges the offers of all categories with the standalone offers, without duplicates.
class OfferUpcCombiner : BiFunction<Optional<List<CategoryEntity>>, Optional<List<OfferEntity>>, List<OfferModel>> {
    override fun apply(t1: Optional<List<CategoryEntity>>, t2: Optional<List<OfferEntity>>): List<OfferModel> {
        val offers = mutableSetOf<OfferEntity>()

        t1.data?.forEach { ca ->
            offers.addAll(ca.offers)
        }

        t2.data?.let { list ->
            offers.addAll(list)
        }

        // distinctBy keeps the first entity seen for each id, so a category's copy of an offer
        // wins over a standalone one with the same id.
        return offers.distinctBy { entity -> entity.id }.map { entity -> entity.item }
    }
}
