/*
 * Optional filter list; each filter pairs one type with its values.
 */
package com.obletix.ciapp.account.repository.network.retrofit

class PayoutHistoryRequestBody(
    val filters: List<Filter>?
) {
    class Filter(
        val filterType: String,
        val filterValues: List<String>
    )
}
