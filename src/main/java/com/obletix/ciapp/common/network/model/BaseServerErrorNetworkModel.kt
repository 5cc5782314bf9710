/*
 * Server error models implement bind to produce a Throwable for a response HTTP status.
 */
package com.obletix.ciapp.common.network.model

interface BaseServerErrorNetworkModel<T : Throwable> {

    fun bind(responseHttpStatus: Int): T
}
