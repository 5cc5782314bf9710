/*
 * Posts a link-card-later flow event with the received retailer, through the owner's presenter,
 * once per retailer.
 */
package app.permission.disabled

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.redeem.presenter.LinkRetailerPresenter
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.functions.Consumer

class RetailerSelectConsumer(
    private val owner: LinkRetailerPresenter.Later
) : Consumer<RetailerModel> {

    override fun accept(t: RetailerModel) {
        owner.presenter.postEvent(FlowEvent.LinkCardLater(t))
    }
}
