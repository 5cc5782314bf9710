package com.obletix.ciapp.migration

import android.app.Application
import org.koin.dsl.module

/**
 * The migration bindings as one Koin module; they read the Application when resolved.
 */
fun migrationInjectionModule(application: Application) =
    module(moduleDeclaration = MigrationModuleDefinition(application))
