/*
 * Declares a contract with a continuation-taking form and a no-argument form.
 */
package c0.a.g2

import kotlin.coroutines.Continuation

interface b {
    fun a(continuation: Continuation<in Unit>): Any?

    fun a()
}
