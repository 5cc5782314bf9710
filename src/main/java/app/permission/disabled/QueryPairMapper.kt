/*
 * Pairs each result with the query given at construction, returning Pair(query, result) cast to
 * the requested type R.
 */
package app.permission.disabled

import io.reactivex.rxjava3.functions.Function

class QueryPairMapper<T, R>(private val query: String) : Function<T, R> {
    override fun apply(repositoryResult: T): R {
        return Pair(query, repositoryResult) as R
    }
}
