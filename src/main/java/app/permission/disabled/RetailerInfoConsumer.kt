/*
 * Posts a LinkRetailerTapped event carrying each received RetailerModel through the owner
 * presenter; RetailerOpenConsumer posts the same event type.
 */
package app.permission.disabled

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.functions.Consumer

class RetailerInfoConsumer(private val owner: BasePresenter) : Consumer<RetailerModel> {
    override fun accept(model: RetailerModel) {
        owner.postEvent(
            FlowEvent.LinkRetailerTapped(model)
        )
    }
}
