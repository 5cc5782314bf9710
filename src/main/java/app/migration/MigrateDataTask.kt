/*
 * Supplies the data-migration Completable. Installation-id migration runs first, and user-account
 * migration runs only after it completes. Each stage goes through MigrationInteractor.deferSafely
 * with three steps: read from legacyStore, save to migratedStore, then check legacyStore. An error
 * from either stage is logged by MigrationErrorLogger and still reaches the subscriber.
 */
package app.migration

import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.migration.MigrateDataStartMessage
import com.obletix.ciapp.migration.MigrateInstallationIdCheck
import com.obletix.ciapp.migration.MigrateInstallationIdFromLegacy
import com.obletix.ciapp.migration.MigrateInstallationIdSave
import com.obletix.ciapp.migration.MigrateUserAccountCheck
import com.obletix.ciapp.migration.MigrateUserAccountFromLegacy
import com.obletix.ciapp.migration.MigrateUserAccountSave
import com.obletix.ciapp.migration.MigrationInteractor
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Supplier

class MigrateDataTask(private val interactor: MigrationInteractor) : Supplier<Completable>
{
    override fun get(): Completable
    {
        // This is logged each time get() builds the chain, not when the Completable is subscribed.
        QLog.logDebug("Migration", MigrateDataStartMessage)
        // andThen subscribes the account stage only after the installation-id stage completes. If
        // the first stage fails, the second never starts.
        return MigrationInteractor.deferSafely(interactor,
                           MigrateInstallationIdFromLegacy(interactor.legacyStore),
                           MigrateInstallationIdSave(interactor.migratedStore),
                           MigrateInstallationIdCheck(interactor.legacyStore)).andThen(
                MigrationInteractor.deferSafely(interactor,
                            MigrateUserAccountFromLegacy(interactor.legacyStore),
                            MigrateUserAccountSave(interactor.migratedStore),
                            MigrateUserAccountCheck(interactor.legacyStore)))
                .doOnError(MigrationErrorLogger)
    }
}
