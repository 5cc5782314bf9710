/*
 * Wraps each loaded category in ResourceState.Success; errors bypass this map step, so it never
 * builds an Error state.
 */
package app.rebates.transform

import app.resource.state.ResourceState
import com.obletix.ciapp.rebates.model.CategoryModel
import io.reactivex.rxjava3.functions.Function

object CategoryDetailsMapper : Function<CategoryModel, ResourceState<CategoryModel>> {
    override fun apply(offer: CategoryModel): ResourceState<CategoryModel> {
        return ResourceState.Success(offer)
    }
}
