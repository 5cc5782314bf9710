/*
 * Error callback for the migration chain that logs the throwable to QLog with
 * MigrateDataFailureHandler.
 */
package app.migration

import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.migration.MigrateDataFailureHandler
import io.reactivex.rxjava3.functions.Consumer

object MigrationErrorLogger : Consumer<Throwable>
{
    override fun accept(e: Throwable)
    {
        QLog.logError("Migration", e, MigrateDataFailureHandler)
    }
}
