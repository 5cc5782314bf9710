/*
 * Recovers from a failed UPC offer search by turning the error into a ResourceState value. The
 * stream then emits one state and completes instead of failing.
 */
package app.rebates.transform

import app.resource.state.ResourceState
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.network.M2ServerErrorCode
import com.obletix.ciapp.rebates.model.OfferModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * A missing UPC match yields an empty result instead of an error.
 */
object NotFoundErrorMapper : Function<Throwable, Observable<ResourceState<List<OfferModel>>>> {

    override fun apply(throwable: Throwable): Observable<ResourceState<List<OfferModel>>> {
        return when {
            // Any other throwable becomes a single Error state carrying that throwable. This
            // includes an M2ServerError with a different code.
            throwable is AppException.M2ServerError && throwable.errorCode == M2ServerErrorCode.UPCMatchNotFound.instance -> Observable.just(ResourceState.Success(listOf()))
            else -> Observable.just(ResourceState.Error<List<OfferModel>>(throwable))
        }
    }
}
