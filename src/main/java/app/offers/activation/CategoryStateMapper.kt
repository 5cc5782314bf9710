/*
 * Copies one fixed category for each activation-state map, marking each of its offers pending when
 * its id maps to Loading and failed when it maps to Error.
 */
package app.offers.activation

import app.result.Resource
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

class CategoryStateMapper(private val category: CategoryModel) :
    Function<HashMap<String, Resource>, CategoryModel> {

    override fun apply(map: HashMap<String, Resource>): CategoryModel {
        return category.copy(offers = category.offers.map { offer ->
            offer.copy(
                isActivationPending = map[offer.id] is Resource.Loading,
                isActivationFailed = map[offer.id] is Resource.Error
            )
        })
    }
}
