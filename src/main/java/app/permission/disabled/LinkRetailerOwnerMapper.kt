/*
 * Maps a retailer to a link-completed flow event, which it posts through the owner's presenter.
 */
package app.permission.disabled

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.redeem.presenter.LinkRetailerPresenter
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.functions.Function

class LinkRetailerOwnerMapper(
    private val owner: LinkRetailerPresenter.Completed
) : Function<RetailerModel, Unit> {
    /**
     * Returns Unit, so the posted event is the whole effect.
     */
    override fun apply(t: RetailerModel) {
        owner.presenter.postEvent(FlowEvent.LinkRetailerCompleted(t))
    }
}
