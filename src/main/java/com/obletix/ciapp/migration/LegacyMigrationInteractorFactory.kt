/*
 * Koin definition that makes a new LegacyMigrationInteractor on each call, ignoring both the scope
 * and the definition parameters.
 */
package com.obletix.ciapp.migration

import com.obletix.ciapp.migration.legacy.LegacyMigrationInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class LegacyMigrationInteractorFactory : (Scope, DefinitionParameters) -> LegacyMigrationInteractor {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): LegacyMigrationInteractor {
        return LegacyMigrationInteractor()
    }

}
