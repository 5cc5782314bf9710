package com.obletix.ciapp.common.extensions

import org.koin.core.context.KoinContextHandler
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves a dependency from the global Koin context.
 */
inline fun <reified T> lazyInject(
	qualifier: Qualifier? = null,
	noinline parameters: ParametersDefinition? = null
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
	// Runs on first access without locking, so concurrent first reads may resolve twice.
	KoinContextHandler.get().get<T>(qualifier, parameters)
}

/**
 * Lazily resolves a dependency from the global Koin context, yielding null when it cannot be resolved.
 */
inline fun <reified T> lazyInjectOrNull(
	qualifier: Qualifier? = null,
	noinline parameters: ParametersDefinition? = null
): Lazy<T?> = lazy(LazyThreadSafetyMode.NONE) {
	// Any Throwable from resolution becomes null, so a missing binding never throws here.
	try {
		KoinContextHandler.get().get<T>(qualifier, parameters)
	} catch (throwable: Throwable) {
		null
	}
}
