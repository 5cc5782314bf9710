/*
 * Error callback for the profile update that logs the throwable to QLog with
 * UpdateProfileErrorHandler.
 */
package app.migration

import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.migration.UpdateProfileErrorHandler
import io.reactivex.rxjava3.functions.Consumer

object ProfileErrorLogger : Consumer<Throwable>
{
    override fun accept(e: Throwable)
    {
        QLog.logError("Migration", e, UpdateProfileErrorHandler)
    }
}
