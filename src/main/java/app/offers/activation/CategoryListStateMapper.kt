/*
 * Copies a fixed category list for each activation-state map, setting each offer's pending flag
 * from a Loading entry and its failed flag from an Error entry.
 */
package app.offers.activation

import app.result.Resource
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

class CategoryListStateMapper(private val categories: List<CategoryModel>) :
    Function<HashMap<String, Resource>, List<CategoryModel>> {

    override fun apply(map: HashMap<String, Resource>): List<CategoryModel> {
        // Category and offer order are kept, and ids missing from the map get both flags false.
        return categories.map { category ->
            category.copy(offers = category.offers.map { offer ->
                offer.copy(
                    isActivationPending = map[offer.id] is Resource.Loading,
                    isActivationFailed = map[offer.id] is Resource.Error
                )
            })
        }
    }
}
