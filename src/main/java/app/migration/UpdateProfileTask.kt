/*
 * Supplies the profile-update Completable. TaskStateMapper reduces refreshAccount's states:
 * Loading emits nothing, Success emits one Unit and Error fails the stream. Each Unit then becomes
 * an already completed Completable.
 */
package app.migration

import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.migration.MigrationInteractor
import com.obletix.ciapp.migration.UpdateProfileCompletedAction
import com.obletix.ciapp.migration.UpdateProfileStartMessage
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Supplier

class UpdateProfileTask(private val interactor: MigrationInteractor) : Supplier<Completable>
{
    /**
     * Повертає потік оновлення профілю користувача.
     */
    override fun get(): Completable
    {
        QLog.logDebug("Migration", UpdateProfileStartMessage)
        // Completion is logged only if no Error state arrived. An Error fails the Completable and
        // is logged by ProfileErrorLogger.
        return interactor.preferences.refreshAccount()
                .flatMap(TaskStateMapper)
                .flatMapCompletable(EmptyResultMapper)
                .doOnComplete(UpdateProfileCompletedAction.LOG_UPDATE_COMPLETED_ACTION)
                .doOnError(ProfileErrorLogger)
    }
}
