/*
 * For each RetailerModel received, posts LinkRetailerTapped wrapping it via the owner's postEvent,
 * the same effect as RetailerInfoConsumer.
 */
package app.permission.disabled

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.retailers.model.RetailerModel
import io.reactivex.rxjava3.functions.Consumer

class RetailerOpenConsumer(private val owner: BasePresenter) : Consumer<RetailerModel> {
    override fun accept(model: RetailerModel) {
        owner.postEvent(
            FlowEvent.LinkRetailerTapped(model)
        )
    }
}
