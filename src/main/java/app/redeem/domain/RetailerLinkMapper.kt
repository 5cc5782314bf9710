package app.redeem.domain

import app.result.toCompletable
import com.obletix.ciapp.redeem.interactor.RedeemInteractor
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

class RetailerLinkMapper(
    private val redeemInteractor: RedeemInteractor
) : Function<RetailerModel, Completable> {
    /**
     * Only Unlinked retailers trigger a link request, and it uses an empty proxy identifier. Any
     * other state completes at once without a call.
     */
    override fun apply(t: RetailerModel): Completable {
        return if (t.userLinkState is RetailerModel.UserLinkState.Unlinked) {
            redeemInteractor.retailerRepository.linkRetailer(t.id, "")
                .toCompletable()
        } else {
            Completable.complete()
        }
    }
}
