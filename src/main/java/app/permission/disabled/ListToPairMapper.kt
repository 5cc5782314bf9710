/*
 * Tags any list with a fixed label, e.g. label a and list [x, y] give the pair (a, [x, y]); an
 * empty list passes through unchanged.
 */
package app.permission.disabled

import io.reactivex.rxjava3.functions.Function

class ListToPairMapper<T>(private val label: String) : Function<List<T>, Pair<String, List<T>>> {
    override fun apply(categories: List<T>): Pair<String, List<T>> {
        return label to categories
    }
}
