/*
 * Implements an RxJava Consumer that passes each received Throwable to QLog.logError with the
 * label "Controller", wrapped in ShoppingHistoryDetailControllerOnCreateView.
 */
package app.account.profile

import com.obletix.ciapp.account.view.ShoppingHistoryDetailControllerOnCreateView
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.functions.Consumer

object ControllerErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        QLog.logError("Controller", errorMessage = ShoppingHistoryDetailControllerOnCreateView(error))
    }
}
