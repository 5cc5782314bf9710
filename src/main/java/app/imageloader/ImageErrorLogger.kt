/*
 * An RxJava error consumer for a URL image load: each failure is logged under the "ImageLoader"
 * tag, with a message built from this logger.
 */
package app.imageloader

import com.obletix.ciapp.common.imageloader.ImageErrorMessage
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.functions.Consumer

/** Logs a failed URL load. */
class ImageErrorLogger(val imageUrl: String) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        QLog.logError("ImageLoader", throwable, message = ImageErrorMessage(this))
    }
}
