/*
 * Wraps a throwable as the value of a failed outcome.
 */
package app.auth.apple

data class Failure(val throwable: Throwable)
