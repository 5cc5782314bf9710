/*
 * Registers the migration bindings into a Koin module, one current pair and one legacy pair. Each
 * binding is registered under an interface type with a factory object, so every lookup runs that
 * factory and yields a new instance.
 */
package com.obletix.ciapp.migration

import android.app.Application
import app.account.session.AccountSession
import app.account.session.LegacyAccountSession
import app.migration.MigrationRepository as MigrationStorage
import app.migration.TaskStateSource
import org.koin.core.module.Module

class MigrationModuleDefinition(
        val application: Application
): (Module) -> Unit {

    override fun invoke(module: Module) {

        // Migration
        module.factory<TaskStateSource>(definition = MigrationInteractorFactory())
        // MigrationStorage is the aliased app.migration.MigrationRepository, which is a different
        // type from this package's MigrationRepository that the factory builds.
        module.factory<MigrationStorage>(definition = MigrationRepositoryFactory(this))

        //Legacy migration
        module.factory<AccountSession>(definition = LegacyMigrationInteractorFactory())
        // Passing this lets both repository factories read application at the moment they run.
        module.factory<LegacyAccountSession>(definition = LegacyMigrationRepositoryFactory(this))

    }

}

/**
 * The migration bindings as a module, as CouponsApplication starts them.
 */
fun migrationInjectionModule(application: Application): Module =
    org.koin.dsl.module { MigrationModuleDefinition(application)(this) }
