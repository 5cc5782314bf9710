/*
 * Index-wise predicate: true when item equals other's element at that index.
 */
package com.obletix.ciapp.common.extensions

class DeepEqualsFunction(private val other: List<*>) : Function2<Int, Any?, Boolean> {
    override operator fun invoke(index: Int, item: Any?) = item == other[index]
}
