/*
 * Turns each received retailer into a submit-receipt-tapped flow event on the retailers presenter.
 */
package app.permission.disabled

import app.dashboard.events.FlowEvent
import com.obletix.ciapp.retailers.model.RetailerModel
import com.obletix.ciapp.redeem.presenter.RetailersPresenter
import io.reactivex.rxjava3.functions.Consumer

class RetailerEventConsumer <T> constructor(private val presenter: RetailersPresenter.SubmitReceipt) : Consumer<RetailerModel> {

    /**
     * Posts one event per accepted retailer, and the event carries that retailer.
     */
    override fun accept(retailer: RetailerModel) {
        presenter.retailersPresenter.postEvent(FlowEvent.SubmitReceiptTapped(retailer))
    }
}
