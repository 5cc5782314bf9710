/*
 * Writes data carried over from a legacy install: the user account goes into encrypted reactive
 * storage under a fixed key, and the installation ID goes into a file. Each operation returns a
 * Completable and logs only once it completes.
 */
package com.obletix.ciapp.migration

import android.content.Context
import app.storage.EncryptedRxStorage
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.core.Completable
import org.koin.core.context.KoinContextHandler
import java.io.File
import java.io.FileOutputStream
import kotlin.LazyThreadSafetyMode

class MigrationRepository(private val context: Context) : app.migration.MigrationRepository {

    // region Dependencies

    private val secureStorage: EncryptedRxStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<EncryptedRxStorage>()
    }

    // endregion

    // region Public functions

    override fun setMigratedUserAccount(userAccount: UserAccountModel): Completable =
        secureStorage.save("user.account", userAccount).doOnComplete {
            QLog.logDebug("Migration") { "User account migrated: email=${userAccount.email}" }
        }

    /**
     * Defer moves the file write to subscription time, so an I/O error thrown there reaches the
     * subscriber as onError and the debug log is skipped.
     */
    override fun setMigratedInstallationId(id: String): Completable =
        Completable.defer {
            // The installation ID is kept as plain UTF-8 text in the app's files directory
            FileOutputStream(File(context.filesDir, "application.client")).use {
                // The stream opens without append, so a rerun replaces any earlier ID.
                it.write(id.toByteArray())
            }
            Completable.complete()
        }.doOnComplete {
            QLog.logDebug("Migration") { "Installation ID migrated: id=$id" }
        }

    // endregion
}
