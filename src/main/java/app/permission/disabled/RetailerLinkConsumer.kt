/*
 * Reports a failed retailer link by posting a link-failed flow event that carries the retailer,
 * through the owner's presenter.
 */
package app.permission.disabled

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.redeem.presenter.LinkRetailerPresenter
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.functions.Consumer

class RetailerLinkConsumer(
    private val owner: LinkRetailerPresenter.Failed
) : Consumer<RetailerModel> {

    override fun accept(t: RetailerModel) {
        owner.presenter.postEvent(FlowEvent.LinkRetailerFailed(t))
    }
}
