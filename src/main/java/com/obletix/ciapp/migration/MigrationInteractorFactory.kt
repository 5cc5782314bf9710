/*
 * Koin definition that returns a fresh MigrationInteractor each time it runs. The scope and
 * parameters are ignored.
 */
package com.obletix.ciapp.migration

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class MigrationInteractorFactory : (Scope, DefinitionParameters) -> MigrationInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): MigrationInteractor {
        return MigrationInteractor()
    }

}
