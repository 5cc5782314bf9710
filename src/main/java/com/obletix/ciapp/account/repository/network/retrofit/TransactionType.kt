/*
 * Maps the JSON values receipt and card_linked to the two transaction types.
 */
package com.obletix.ciapp.account.repository.network.retrofit

import com.fasterxml.jackson.annotation.JsonProperty

enum class TransactionType {

    @JsonProperty("receipt")
    RECEIPT,

    @JsonProperty("card_linked")
    CARD_LINKED
}
