/*
 * Passes only items that, cast to a list, hold exactly the size given at construction; a non-list
 * item throws.
 */
package app.account.presenter.contracts

import io.reactivex.rxjava3.functions.Predicate

class ListSizeMatcher<T : Any> constructor(private val size: Int) : Predicate<T> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun test(it: T): Boolean {
        return (it as List<Any>).size == size
    }
}
