/*
 * Declares a contract taking a value with a continuation or directly.
 */
package c0.a.g2

import kotlin.coroutines.Continuation

interface a {
    fun a(value: Any?, continuation: Continuation<in Unit>): Any?

    fun a(value: Any?)
}
