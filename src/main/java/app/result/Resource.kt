/*
 * Closed set of operation states: finished, failed with a cause, or in progress.
 */
package app.result

sealed class Resource {
    object Success : Resource()
    data class Error(val throwable: Throwable) : Resource()
    object Loading : Resource()
}
