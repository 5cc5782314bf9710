/*
 * Posts a link-card-number flow event for each retailer it receives, through the owner's
 * presenter.
 */
package app.permission.disabled

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.redeem.presenter.LinkRetailerPresenter
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.functions.Consumer

class RetailerDetailConsumer(
    private val owner: LinkRetailerPresenter.Number
) : Consumer<RetailerModel> {

    /**
     * Runs once per emitted retailer, with nothing filtered.
     */
    override fun accept(t: RetailerModel) {
        owner.presenter.postEvent(FlowEvent.LinkCardNumber(t))
    }
}
