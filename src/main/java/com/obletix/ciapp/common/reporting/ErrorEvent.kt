/*
 * Defines a closed set of error events that all expose a Throwable. Most variants wrap a specific
 * AppException subtype and return it as that throwable, some accept any Throwable directly, and
 * one builds an exception from a Play Services ConnectionResult.
 */
package com.obletix.ciapp.common.reporting

import app.dashboard.events.Event
import com.obletix.ciapp.common.AppException
import com.google.android.gms.common.ConnectionResult

sealed class ErrorEvent : Event() {
    /**
     * Every variant must supply this, so consumers can treat all events as Throwables without
     * matching on the subtype.
     */
    abstract val throwable: Throwable

    data class NetworkCallError(val error: AppException.NetworkCallError) : ErrorEvent() {
        override val throwable = error
    }

    data class BrowserError(val error: AppException.BrowserError) : ErrorEvent() {
        override val throwable = error
    }

    data class GoogleAdClientError(override val throwable: Throwable) : ErrorEvent()

    data class GooglePlayServicesApiCheckFailed(val result: ConnectionResult) : ErrorEvent() {
        /**
         * No exception exists for a failed check, so one is built at construction, with the
         * result's string form in its message.
         */
        override val throwable = IllegalStateException("Google Play Services API check failed: result=$result")
    }

    data class UnhandledDatabaseError(override val throwable: Throwable) : ErrorEvent()

    data class UnhandledRxError(override val throwable: Throwable) : ErrorEvent()

    data class MigrationError(override val throwable: Throwable) : ErrorEvent()

    data class M2ServerError(val error: AppException.M2ServerError) : ErrorEvent() {
        override val throwable = error
    }

    data class ActivationError(val error: AppException.ActivationError) : ErrorEvent() {
        override val throwable = error
    }

    data class DeserializationError(val error: AppException.DeserializationError) : ErrorEvent() {
        override val throwable = error
    }
}
