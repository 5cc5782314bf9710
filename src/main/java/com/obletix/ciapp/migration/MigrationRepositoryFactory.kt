/*
 * Koin definition that builds this package's MigrationRepository from the Application of the
 * owning MigrationModuleDefinition. The scope and parameters are not used, and each call makes a
 * new instance.
 */
package com.obletix.ciapp.migration

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class MigrationRepositoryFactory(
        private val definition: MigrationModuleDefinition
) : (Scope, DefinitionParameters) -> MigrationRepository {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): MigrationRepository {
        return MigrationRepository(this.definition.application)
    }

}
