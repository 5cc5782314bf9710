/*
 * Checks fields of network models while they are turned into values, logging and reporting missing
 * or invalid ones through a reporter taken from the Koin context. Required checks end in
 * assertMissingPropertyValue, which logs, reports and then throws a DeserializationError. The
 * report helpers go through reportError, which only logs and reports, so the caller carries on.
 * Each path wraps its error in AppException.DeserializationError before sending it as
 * ErrorEvent.DeserializationError.
 */
@file:JvmName("BaseNetworkModelKt")

package com.obletix.ciapp.common.network.model

import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.logger.QLog
import app.dashboard.events.ActivateOfferEvents
import com.obletix.ciapp.common.reporting.ErrorEvent
import org.koin.core.context.KoinContextHandler
import kotlin.LazyThreadSafetyMode

// Resolved from the global Koin context on first use
internal val errorReporterLazy: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
    // If no context exists, first access throws; the lazy value stays unset, so a later access
    // tries again. NONE takes no lock, so threads racing on first access may each resolve the
    // reporter.
    KoinContextHandler.get().get<ActivateOfferEvents>()
}

/**
 * Returns the value when it is non-null; a null is reported and thrown, so this call never yields
 * null.
 */
fun <T, V : Any> BaseNetworkModel<T>.requirePropertyNotNull(property: V?, name: String, mappedName: String? = null): V =
    property ?: assertMissingPropertyValue(name, mappedName)

/**
 * Each check fires only for its own type, so null and other types pass; for example, an empty list
 * throws but a null list does not.
 */
fun BaseNetworkModel<*>.requirePropertyNotEmpty(property: Any?, name: String, mappedName: String? = null) {
    if (property is CharSequence && property.isEmpty())
        assertMissingPropertyValue(name, mappedName)
    if (property is Collection<*> && property.isEmpty())
        assertMissingPropertyValue(name, mappedName)
    if (property is Map<*, *> && property.isEmpty())
        assertMissingPropertyValue(name, mappedName)
}

/**
 * Returns null after reporting, so a missing optional value is recorded without aborting the
 * build.
 */
fun <T> BaseNetworkModel<T>.reportMissingPropertyValue(name: String, mappedName: String? = null): Nothing? {
    reportError(AppException.DeserializationError.Error.MissingValue(javaClass.simpleName, name, mappedName))
    return null
}

/**
 * The report call comes before the throw, so it runs even when the caller catches the exception.
 */
fun <T> BaseNetworkModel<T>.assertMissingPropertyValue(name: String, mappedName: String? = null): Nothing {
    val error = AppException.DeserializationError.Error.MissingValue(javaClass.simpleName, name, mappedName)
    QLog.logVerbose("Network") { "Fatal binding error reported: error=$error" }
    val exception = AppException.DeserializationError(error)
    errorReporterLazy.report(ErrorEvent.DeserializationError(exception))
    throw exception
}

fun <T, V> BaseNetworkModel<T>.reportInvalidPropertyValue(value: V, name: String, mappedName: String? = null, mappedValue: String? = null) =
    reportError(AppException.DeserializationError.Error.InvalidValue(javaClass.simpleName, name, value, mappedName, mappedValue))

internal fun reportError(error: AppException.DeserializationError.Error) {
    QLog.logVerbose("Network") { "Binding error reported: error=$error" }
    val exception = AppException.DeserializationError(error)
    errorReporterLazy.report(ErrorEvent.DeserializationError(exception))
}
