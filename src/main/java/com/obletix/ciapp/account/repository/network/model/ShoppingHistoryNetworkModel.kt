/*
 * Turns a decoded shopping-history response into the app's list of shopping transactions. Jackson
 * fills the nested classes and enums from the response JSON. build() then walks each transaction
 * and its rewards and converts them to ShoppingTransactionModel values. When a required value is
 * missing, the code passes the field name, with the transaction id where one is known, to the
 * shared missing-property helpers. If a helper gives back null, the affected reward or whole
 * transaction is dropped instead of reaching the UI.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.assertMissingPropertyValue
import com.obletix.ciapp.common.network.model.reportMissingPropertyValue
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import java.util.Date

/**
 * Root of the response. build() reads only rewardTransactions, so paginationInfo is carried but
 * not used in conversion. ignoreUnknown lets the server add fields without breaking decoding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ShoppingHistoryNetworkModel(
    val paginationInfo: PaginationInfo?,
    @JsonDeserialize(using = TransactionListDeserializer::class)
    val rewardTransactions: List<Transaction>?
) : BaseNetworkModel<ShoppingTransactionModelList> {

    /**
     * Paging counters as the server sends them. Every value is nullable, and nothing in build()
     * reads them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class PaginationInfo(
        val startRecord: Int?,
        val expectedRecordsPerPage: Int?,
        val totalRecordsPerPage: Int?,
        val totalRecords: Int?
    )

    /**
     * One shopping trip or receipt submission. Non-null fields such as transactionId and
     * displayName can still arrive as empty strings, which is why build() checks them with
     * isEmpty().
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Transaction(
        val transactionId: String,
        val partnerId: String,
        val bannerOMSPid: Int,
        val transactionDate: Date?,
        val totalRewardValue: Double,
        val currency: Currency,
        val transactionType: TransactionType,
        val tripDate: Date,
        val transactionNumber: String?,
        val retailerName: String,
        val mobileLogoImage: String,
        val receiptSubmissionId: Int?,
        val displayName: String,
        @JsonDeserialize(using = RewardListDeserializer::class)
        val rewards: List<Reward>,
        val receiptDetails: List<ReceiptDetails>?
    )

    /**
     * One reward earned in a transaction. Which nullable fields matter depends on rewardStatus and
     * rebateOfferType. For example, rewardValue is needed only when ACCEPTED, and continuity only
     * when CONTINUITY.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Reward(
        val rewardStatus: RewardStatus,
        val rewardValue: Double?,
        val rebateOfferType: RebateOfferType,
        val payoutStatus: PayoutStatus?,
        val qualifiedUPCs: List<String>?,
        val rewardStatusDetails: String?,
        val continuity: Continuity?,
        val offerDetails: OfferDetails
    )

    /**
     * Offer text and images shown for a reward. Note that rewardValue here is a display string
     * that build() uses as the offer summary, not the numeric reward amount.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class OfferDetails(
        val rebateOfferId: String,
        val offerDescription: String,
        val offerSummary: String,
        val offerBrand: String,
        val rewardValue: String,
        val offerImage: OfferImage?,
        val purchaseCondition: String?
    )

    /**
     * Upload date and image links for one paper receipt. It is used only for PaperReceipt
     * transactions.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ReceiptDetails(
        val receiptUrls: List<String>?,
        val receiptUploadDate: Date
    )

    /**
     * Progress toward a continuity offer. balanceType says whether the balances count dollars or
     * items.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Continuity(
        val accumulatedBalance: Double,
        val pendingBalance: Double,
        val balanceType: BalanceType
    )

    /**
     * Alternative image links for an offer. build() picks one of them by a fixed preference order.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class OfferImage(
        val image1: String?,
        val image2: String?,
        val image3: String?,
        val image4: String?
    )

    enum class Currency {
        @JsonProperty("USD")
        USD
    }

    /**
     * Wire values are capitalised words, so "Declined" decodes to DECLINED.
     */
    enum class RewardStatus {
        @JsonProperty("Accepted")
        ACCEPTED,
        @JsonProperty("Declined")
        DECLINED,
        @JsonProperty("Processing")
        PROCESSING,
        @JsonProperty("Inquired")
        INQUIRED
    }

    enum class RebateOfferType {
        @JsonProperty("Coupon")
        COUPON,
        @JsonProperty("Continuity")
        CONTINUITY
    }

    /**
     * Unlike the other enums, payout statuses are lower-case on the wire, for example "pending".
     */
    enum class PayoutStatus {
        @JsonProperty("credited")
        CREDITED,
        @JsonProperty("pending")
        PENDING
    }

    enum class BalanceType {
        @JsonProperty("Dollar")
        DOLLAR,
        @JsonProperty("Quantity")
        QUANTITY
    }

    /**
     * Decides which branch build() takes. SalesTransaction becomes a loyalty-card trip, and
     * PaperReceipt requires receipt details and a submission id.
     */
    enum class TransactionType {
        @JsonProperty("PaperReceipt")
        PAPER_RECEIPT,
        @JsonProperty("SalesTransaction")
        SALES_TRANSACTION
    }

    /**
     * Builds one model per transaction, in input order. A transaction is skipped whenever a
     * required value resolves to null. A reward is skipped on its own when only its status data is
     * missing.
     */
    override fun build(): ShoppingTransactionModelList {
        // A null rewardTransactions list yields an empty result rather than failing.
        return rewardTransactions.orEmpty().mapNotNull { transaction ->
            val rewardTransactionId = when {
                // An empty id goes to assertMissingPropertyValue. If that returns null, this
                // transaction is dropped before anything else is read.
                transaction.transactionId.isEmpty() -> assertMissingPropertyValue(
                    "transactionId"
                )
                else -> transaction.transactionId
            } ?: return@mapNotNull null

            // The display name, not retailerName, is what the UI shows as the retailer. An empty
            // one is reported against this transaction's id.
            val retailerName = when {
                transaction.displayName.isEmpty() -> reportMissingPropertyValue(
                    "displayName",
                    "$rewardTransactionId (transactionId)"
                )
                else -> transaction.displayName
            } ?: return@mapNotNull null

            // An empty reward list is handed to the assert helper, and a null result drops the
            // transaction. Inside the reward mapper below, return@mapNotNull targets the inner
            // lambda, so it removes only that reward. The transaction stays even if every reward
            // is filtered out.
            val rewards = when {
                transaction.rewards.isEmpty() ->
                    assertMissingPropertyValue(
                        "no rewards"
                    )
                else -> transaction.rewards.mapNotNull { reward ->

                    val offerType = when (reward.rebateOfferType) {
                        ShoppingHistoryNetworkModel.RebateOfferType.COUPON ->
                            ShoppingTransactionModel.OfferType.Coupon
                        // If continuity is absent, all three values become null, giving
                        // Continuity(null, null, null) rather than skipping the reward.
                        ShoppingHistoryNetworkModel.RebateOfferType.CONTINUITY -> {
                            val accumulatedBalance = reward.continuity?.accumulatedBalance
                            val pendingBalance = reward.continuity?.pendingBalance
                            val balanceType = when (reward.continuity?.balanceType) {
                                ShoppingHistoryNetworkModel.BalanceType.DOLLAR ->
                                    ShoppingTransactionModel.ContinuityType.DOLLAR
                                ShoppingHistoryNetworkModel.BalanceType.QUANTITY ->
                                    ShoppingTransactionModel.ContinuityType.QUANTITY
                                else -> null
                            }
                            ShoppingTransactionModel.OfferType.Continuity(
                                accumulatedBalance,
                                pendingBalance,
                                balanceType
                            )
                        }
                    }

                    // Each status needs different data. ACCEPTED needs rewardValue, DECLINED and
                    // INQUIRED need rewardStatusDetails, and PROCESSING needs nothing.
                    val rewardStatus: ShoppingTransactionModel.RewardStatus = when (reward.rewardStatus) {
                        ShoppingHistoryNetworkModel.RewardStatus.ACCEPTED -> {
                            val rewardValue = when {
                                // A missing amount skips only this reward, because the return
                                // below exits the inner mapNotNull.
                                reward.rewardValue == null -> reportMissingPropertyValue(
                                    "rewardValue",
                                    "$rewardTransactionId (transactionId)"
                                )
                                else -> reward.rewardValue
                            } ?: return@mapNotNull null
                            ShoppingTransactionModel.RewardStatus.Accepted(rewardValue)
                        }
                        // rewardStatusDetails is reported under the name
                        // "rewardStatusFailureReason" and becomes the decline reason.
                        ShoppingHistoryNetworkModel.RewardStatus.DECLINED -> {
                            val failureReason = when {
                                reward.rewardStatusDetails == null -> reportMissingPropertyValue(
                                    "rewardStatusFailureReason",
                                    "$rewardTransactionId (transactionId)"
                                )
                                else -> reward.rewardStatusDetails
                            } ?: return@mapNotNull null
                            ShoppingTransactionModel.RewardStatus.Declined(failureReason)
                        }
                        ShoppingHistoryNetworkModel.RewardStatus.PROCESSING -> ShoppingTransactionModel.RewardStatus.Processing
                        // Same rule as DECLINED. An inquiry without details drops just this
                        // reward.
                        ShoppingHistoryNetworkModel.RewardStatus.INQUIRED -> {
                            val failureReason = when {
                                reward.rewardStatusDetails == null -> reportMissingPropertyValue(
                                    "rewardStatusFailureReason",
                                    "$rewardTransactionId (transactionId)"
                                )
                                else -> reward.rewardStatusDetails
                            } ?: return@mapNotNull null
                            ShoppingTransactionModel.RewardStatus.Inquired(failureReason)
                        }
                    }

                    val rebateOfferId = reward.offerDetails.rebateOfferId
                    val rewardBrand = reward.offerDetails.offerBrand
                    val rewardName = reward.offerDetails.rewardValue
                    val rewardDescription = reward.offerDetails.offerDescription
                    // Prefers image4, then image3, then image1. For example, {image1 = "a", image3
                    // = null, image4 = null} gives "a". A missing offerImage, or all three being
                    // null, gives an empty string.
                    val imageUrl = reward.offerDetails.offerImage?.let { it.image4 ?: it.image3 ?: it.image1 } ?: ""
                    val purchaseCondition = reward.offerDetails.purchaseCondition

                    // The offer's rewardValue string is passed in as offerSummary.
                    ShoppingTransactionModel.Reward(
                        offerId = rebateOfferId,
                        offerBrand = rewardBrand,
                        offerSummary = rewardName,
                        offerDescription = rewardDescription,
                        offerType = offerType,
                        offerImage = imageUrl,
                        offerPurchaseCondition = purchaseCondition,
                        rewardStatus = rewardStatus
                    )
                }
            } ?: return@mapNotNull null

            // Unlike reward-level checks, a failure in this block exits the outer lambda and drops
            // the whole transaction.
            val transactionType: ShoppingTransactionModel.TransactionType = when (transaction.transactionType) {
                ShoppingHistoryNetworkModel.TransactionType.SALES_TRANSACTION ->
                    ShoppingTransactionModel.TransactionType.LoyaltyCard
                ShoppingHistoryNetworkModel.TransactionType.PAPER_RECEIPT -> {
                    // Each receipt keeps its upload date, and a null URL list becomes an empty
                    // list. An empty receiptDetails list is accepted and yields a Receipt with no
                    // receipts.
                    val receiptDetails = when {
                        transaction.receiptDetails == null -> reportMissingPropertyValue(
                            "receiptDetails",
                            "$rewardTransactionId (transactionId)"
                        )
                        else -> transaction.receiptDetails.map { detail ->
                            ShoppingTransactionModel.ReceiptDetails(
                                uploadDate = detail.receiptUploadDate,
                                imageUrls = detail.receiptUrls ?: listOf()
                            )
                        }
                    } ?: return@mapNotNull null
                    // Reached only when receipt details resolved. A missing submission id still
                    // discards the transaction.
                    val receiptSubmissionId = when {
                        transaction.receiptSubmissionId == null -> reportMissingPropertyValue(
                            "receiptSubmissionId",
                            "$rewardTransactionId (transactionId)"
                        )
                        else -> transaction.receiptSubmissionId
                    } ?: return@mapNotNull null

                    ShoppingTransactionModel.TransactionType.Receipt(
                        submissionId = receiptSubmissionId,
                        receipts = receiptDetails
                    )
                }
            }

            // Assembled only after the id, name, rewards and type have all resolved.
            // totalRewardValue comes straight from the server and is not recomputed from the
            // rewards kept above.
            ShoppingTransactionModel(
                id = rewardTransactionId,
                bannerOMSPid = transaction.bannerOMSPid,
                partnerId = transaction.partnerId,
                tripDate = transaction.tripDate,
                transactionDate = transaction.transactionDate,
                transactionType = transactionType,
                retailerLogoImageUrl = transaction.mobileLogoImage,
                retailerDisplayName = retailerName,
                rewards = rewards,
                totalRewardValue = transaction.totalRewardValue
            )
        }
    }
}

/**
 * The type that build() returns, as declared by the BaseNetworkModel type argument.
 */
typealias ShoppingTransactionModelList = List<ShoppingTransactionModel>
