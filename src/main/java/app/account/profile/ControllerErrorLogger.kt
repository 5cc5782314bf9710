package app.account.profile

import com.obletix.ciapp.account.view.ShoppingHistoryDetailControllerOnCreateView
import com.obletix.ciapp.common.logger.QLog
import y.b.j0.d.g

object ControllerErrorLogger : g<Throwable> {
    override fun accept(error: Throwable) {
        QLog.logError("Controller", errorMessage = ShoppingHistoryDetailControllerOnCreateView(error))
    }
}
