package app.imageloader

import com.obletix.ciapp.common.imageloader.DrawableErrorMessage
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.functions.Consumer

/** Logs a failed drawable load; [position] is the drawable resource id. */
class RetryErrorLogger(val position: Int) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        QLog.logError("ImageLoader", throwable, message = DrawableErrorMessage(this))
    }
}
