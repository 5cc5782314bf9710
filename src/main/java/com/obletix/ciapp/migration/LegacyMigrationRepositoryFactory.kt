/*
 * Koin definition that builds a LegacyMigrationRepository from the Application held by its
 * MigrationModuleDefinition. The scope and parameters go unused.
 */
package com.obletix.ciapp.migration

import com.obletix.ciapp.migration.legacy.LegacyMigrationRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class LegacyMigrationRepositoryFactory(
        private val definition: MigrationModuleDefinition
) : (Scope, DefinitionParameters) -> LegacyMigrationRepository {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): LegacyMigrationRepository {
        // The application is read from the definition at each call and is not captured when the
        // factory is constructed.
        return LegacyMigrationRepository(this.definition.application)
    }

}
