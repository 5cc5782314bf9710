/*
 * Implementers turn their own fields into a value of type T through build.
 */
package com.obletix.ciapp.common.network.model

interface BaseNetworkModel<T> {

    fun build(): T
}
