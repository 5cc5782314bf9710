/*
 * Immutable four-value holder, covariant in each type, built by ResultCombiner.
 */
package app.resource

data class Quad<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D
)
