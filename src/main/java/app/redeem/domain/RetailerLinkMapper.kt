/*
 * Links a retailer that is not yet linked and returns this as a Completable; otherwise it
 * completes at once.
 */
package app.redeem.domain

import app.result.Resource
import com.obletix.ciapp.redeem.interactor.RedeemInteractor
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

class RetailerLinkMapper(
    private val redeemInteractor: RedeemInteractor
) : Function<RetailerModel, Completable> {
    override fun apply(t: RetailerModel): Completable {
        // Only the Unlinked state triggers a request; any other link state completes immediately
        // without calling the repository.
        return if (t.userLinkState is RetailerModel.UserLinkState.Unlinked) {
            redeemInteractor.retailerRepository.linkRetailer(t.id, "")
                .toCompletable()
        } else {
            Completable.complete()
        }
    }
}

/** Completes when the request succeeds, fails with its error; the loading state is skipped. */
private fun io.reactivex.rxjava3.core.Observable<Resource>.toCompletable(): Completable =
    filter { it !is Resource.Loading }.firstOrError().flatMapCompletable {
        // The first non-loading Resource decides the result: Error fails with its throwable and
        // anything else completes. A stream with no such value fails from firstOrError.
        if (it is Resource.Error) Completable.error(it.throwable) else Completable.complete()
    }
