package app.offers.activation

import app.result.TaskState
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

class CategoryListStateMapper(private val categories: List<CategoryModel>) :
    Function<HashMap<String, TaskState>, List<CategoryModel>> {

    override fun apply(map: HashMap<String, TaskState>): List<CategoryModel> {
        // Categories and offers keep their order and count; only each offer's loading and error
        // flags are recomputed.
        return categories.map { category ->
            category.copy(offers = category.offers.map { offer ->
                offer.copy(
                    isLoading = map[offer.id] is TaskState.Loading,
                    hasError = map[offer.id] is TaskState.Error
                )
            })
        }
    }
}
