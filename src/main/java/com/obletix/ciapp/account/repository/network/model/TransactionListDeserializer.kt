/*
 * Configures the shared Jackson list deserializer for shopping-history transactions, passing
 * transactionId as the unique key field.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

class TransactionListDeserializer : AbstractListDeserializer<ShoppingHistoryNetworkModel.Transaction>(
    elementClass = ShoppingHistoryNetworkModel.Transaction::class.java,
    uniqueKeyField = "transactionId"
)
