/*
 * Turns a payout history response into a list of payout transactions. The payouts list is read
 * through PayoutListDeserializer, and pagination info is parsed but not used by build. Each payout
 * with an id has its status mapped and is copied; entries with an empty id are reported and left
 * out.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.assertMissingPropertyValue
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
class PayoutHistoryNetworkModel(
    val paginationInfo: PaginationInfo?,

    @JsonDeserialize(using = PayoutListDeserializer::class)
    val payouts: List<Payout>?
) : BaseNetworkModel<List<PayoutTransactionModel>> {

    enum class PaymentMode {
        @JsonProperty("paypal")
        PAYPAL
    }

    enum class Currency {
        @JsonProperty("USD")
        USD
    }

    enum class Status {
        @JsonProperty("PENDING")
        PENDING,

        @JsonProperty("SUCCESS")
        SUCCESS,

        @JsonProperty("FAILED")
        FAILED
    }

    /**
     * Every field is nullable, so a partial pagination block still parses.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PaginationInfo(
        val startRecord: Int?,
        val expectedRecordsPerPage: Int?,
        val totalRecordsPerPage: Int?,
        val totalRecords: Int?
    )

    /**
     * build reads only id, amount, status and tripDate; currency, paymentMode and error are parsed
     * but not copied.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Payout(
        val payoutId: String,
        val amount: Double,
        val currency: Currency,
        val paymentMode: PaymentMode,
        val status: Status,
        val tripDate: Date,
        val error: String?
    )

    /**
     * The output keeps the input order minus skipped entries; for example, ids "a", "", "b" give
     * two transactions, "a" then "b".
     */
    override fun build(): List<PayoutTransactionModel> {
        val models: MutableList<PayoutTransactionModel> = mutableListOf()

        /**
         * A null payouts list skips the loop and returns an empty list.
         */
        payouts?.forEach { payout ->
            // Payouts without an id are reported and skipped
            if (payout.payoutId.isEmpty()) {
                assertMissingPropertyValue("payoutId")
                // Returning from the lambda skips only this payout, and the loop goes on with the
                // next one.
                return@forEach
            }

            val status = when (payout.status) {
                Status.PENDING -> PayoutTransactionModel.Status.PENDING
                Status.SUCCESS -> PayoutTransactionModel.Status.SUCCESS
                Status.FAILED -> PayoutTransactionModel.Status.FAILED
            }

            val model = PayoutTransactionModel(
                id = payout.payoutId,
                amount = payout.amount,
                status = status,
                tripDate = payout.tripDate
            )
            models.add(model)
        }

        return models
    }
}
