package app.resource

import io.embrace.android.embracesdk.Embrace
import io.reactivex.rxjava3.functions.Consumer

/**
 * Consumes errors from RxJava Observables and logs them to Embrace.
 *
 * Version of ErrorLogConsumer that allows to execute a callback when logging the error.
 */
class ErrorLogCallbackConsumer<T : Any>(
    private val callback: (Throwable) -> Unit,
    private val viewName: String
) : Consumer<T> {
    override fun accept(t: T) {
        val error = t as Throwable
        error.printStackTrace()
        callback(error)

        Embrace.getInstance().logError(
                error,
                "Error returned to a view! $viewName",
                mapOf("msg" to error.localizedMessage),
                false
            )
    }
}
