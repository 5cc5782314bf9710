/*
 * Maps a stream of category ResourceStates into a flat list of activated offers while keeping the
 * same Loading, Success, Obsolete or Error state. On Success, it also trims the stored map of
 * checked dates to the offer ids still present and writes that map back to storage.
 */
package app.shoppinglist.transform

import app.resource.state.ResourceState
import app.storage.PreferenceStorage
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.shoppinglist.interactor.ShoppingListInteractor
import io.reactivex.rxjava3.functions.Function

class ShoppingListOfferTransformer(private val interactor: ShoppingListInteractor) : Function<ResourceState<List<CategoryModel>>, ResourceState<List<OfferModel>>> {

    override fun apply(newOffersState: ResourceState<List<CategoryModel>>): ResourceState<List<OfferModel>> =
            (newOffersState as ResourceState<*>).run {
                when (this) {
                    is ResourceState.Loading<*> -> ResourceState.Loading<List<OfferModel>>()
                    is ResourceState.Success<*> ->
                            // Activated offers, one per id; stored checked dates are trimmed to these offers
                            (value as Iterable<CategoryModel>).flatMap { it.offers }.filter { it.activationDate != null }.distinctBy { it.id }.run {
                                val checkedDateSubject = interactor.checkedDateSubject
                                // If the subject holds no value yet, nothing is written. For
                                // example, stored keys a, b and c with offers a and c leave a map
                                // holding only a and c.
                                val checkedDateList = checkedDateSubject.value
                                if (checkedDateList != null) {
                                    val offerIds = map { offer -> offer.id }

                                    interactor.storage.put(
                                            "MyList.Checked.Item.Dates.List",
                                            checkedDateList.filterKeys { s -> offerIds.contains(s) }
                                    )
                                }
                                ResourceState.Success<List<OfferModel>>(this)
                            }
                    is ResourceState.Obsolete<*> -> ResourceState.Obsolete<List<OfferModel>>((value as Iterable<CategoryModel>).flatMap { it.offers }.filter { it.activationDate != null }.distinctBy { it.id })
                    is ResourceState.Error<*> -> ResourceState.Error<List<OfferModel>>(throwable)
                }
            }

}
