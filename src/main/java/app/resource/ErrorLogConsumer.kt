/*
 * Prints each received error's stack trace and reports it to Embrace with the view name, exception
 * class name and localized message.
 */
package app.resource

import io.embrace.android.embracesdk.Embrace
import io.reactivex.rxjava3.functions.Consumer

/**
 * Consumes errors from RxJava Observables and logs them to Embrace.
 */
class ErrorLogConsumer<T : Any>(
    private val viewName: String
) : Consumer<T> {
    override fun accept(t: T) {
        // Callers must pass a Throwable; any other value makes this cast throw ClassCastException.
        val error = t as Throwable
        error.printStackTrace()

        Embrace.getInstance().logError(
            error,
            "Error returned to a view: name=$viewName",
            mapOf(
                "exception" to error::class.simpleName,
                "message" to error.localizedMessage
            ),
            false
        )
    }
}
