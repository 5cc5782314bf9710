/*
 * Holds one shopping transaction, its retailer details and the rewards earned on it as an
 * immutable value object implementing BaseModel. The status flags are computed from the rewards
 * list on every read, so they always match the current rewards but rescan the list each time. The
 * nested sealed hierarchies for reward status, transaction type and offer type carry Jackson
 * annotations. These write each concrete subclass as a package-relative class name in an external
 * "type" property. The outer class and each nested class with fields override equals and hashCode
 * field by field, so instances compare by content, including inside lists.
 */
package com.obletix.ciapp.account.model

import com.obletix.ciapp.common.model.BaseModel
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Date

/**
 * The flags below are not exclusive. For example, rewards holding one Declined and one Processing
 * status give isDeclined and isProcessing both true and isApproved false.
 */
class ShoppingTransactionModel(
    val id: String,
    val partnerId: String,
    val bannerOMSPid: Int,
    val tripDate: Date,
    val transactionDate: Date? = null,
    val transactionType: TransactionType,
    val retailerLogoImageUrl: String,
    val retailerDisplayName: String,
    val rewards: List<Reward>,
    val totalRewardValue: Double
): BaseModel {
    // Credit is shown if at least one reward was accepted or declined
    val showCredit: Boolean
        get() {
            // Returns at the first Accepted or Declined reward, so later rewards are not
            // inspected; an empty rewards list gives false.
            rewards.forEach {
                if (it.rewardStatus is RewardStatus.Accepted
                    || it.rewardStatus is RewardStatus.Declined) {
                    return true
                }
            }
            return false
        }

    /**
     * Uses all(), so an empty rewards list counts as approved while every any()-based flag below
     * is false.
     */
    val isApproved: Boolean
        get() = this.rewards.all { it.rewardStatus is RewardStatus.Accepted }

    val isDeclined: Boolean
        get() = this.rewards.any { it.rewardStatus is RewardStatus.Declined }

    val isInquired: Boolean
        get() = this.rewards.any { it.rewardStatus is RewardStatus.Inquired }

    val isProcessing: Boolean
        get() = this.rewards.any { it.rewardStatus is RewardStatus.Processing }

    /**
     * Value object for one offer applied to the transaction; its equality covers every field,
     * including the nested offerType and rewardStatus.
     */
    class Reward(
        val offerId: String,
        val offerBrand: String,
        val offerSummary: String,
        val offerDescription: String,
        val offerType: OfferType,
        val offerImage: String,
        val offerPurchaseCondition: String?,
        val rewardStatus: RewardStatus
    ) {
        /**
         * Fields are compared in declaration order and the first mismatch returns false;
         * offerPurchaseCondition is nullable, so two nulls count as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Reward) return false

            if (offerId != other.offerId) return false
            if (offerBrand != other.offerBrand) return false
            if (offerSummary != other.offerSummary) return false
            if (offerDescription != other.offerDescription) return false
            if (offerType != other.offerType) return false
            if (offerImage != other.offerImage) return false
            if (offerPurchaseCondition != other.offerPurchaseCondition) return false
            if (rewardStatus != other.rewardStatus) return false

            return true
        }

        /**
         * Combines each field's hash with the 31-multiplier scheme in the same order as equals,
         * keeping equal rewards at equal hashes; a null purchase condition contributes 0.
         */
        override fun hashCode(): Int {
            var result = offerId.hashCode()
            result = 31 * result + offerBrand.hashCode()
            result = 31 * result + offerSummary.hashCode()
            result = 31 * result + offerDescription.hashCode()
            result = 31 * result + offerType.hashCode()
            result = 31 * result + offerImage.hashCode()
            result = 31 * result + (offerPurchaseCondition?.hashCode() ?: 0)
            result = 31 * result + rewardStatus.hashCode()
            return result
        }

        override fun toString(): String {
            return "Reward(offerId=$offerId, offerBrand=$offerBrand," +
                    " offerSummary=$offerSummary, offerDescription=$offerDescription," +
                    " offerType=$offerType, offerImage=$offerImage," +
                    " offerPurchaseCondition=$offerPurchaseCondition, rewardStatus=$rewardStatus)"
        }

    }

    /**
     * Jackson writes the concrete subclass name in a property called "type" on the enclosing
     * object rather than inside the status value itself.
     */
    @JsonTypeInfo(
        use = JsonTypeInfo.Id.MINIMAL_CLASS,
        include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
        property = "type"
    )
    /**
     * Processing is a singleton object, so it compares by identity; the other statuses carry data
     * and define content equality.
     */
    sealed class RewardStatus {
        @Suppress("unused")
        object Processing : RewardStatus()

        class Inquired(val reason: String) : RewardStatus() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Inquired) return false

                if (reason != other.reason) return false

                return true
            }

            override fun hashCode(): Int {
                return reason.hashCode()
            }

            override fun toString(): String {
                return "Inquired(reason=$reason"
            }
        }

        /**
         * The reward amount applies only once a reward is accepted; Declined and Inquired carry a
         * reason string instead.
         */
        class Accepted(val rewardValue: Double) : RewardStatus() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Accepted) return false

                // compareTo rather than == means NaN equals NaN and 0.0 differs from -0.0, which
                // matches Double.hashCode below.
                if (rewardValue.compareTo(other.rewardValue) != 0) return false

                return true
            }

            override fun hashCode(): Int {
                return rewardValue.hashCode()
            }

            override fun toString(): String {
                return "Accepted(rewardValue=$rewardValue)"
            }
        }

        class Declined(val reason: String) : RewardStatus() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Declined) return false

                if (reason != other.reason) return false

                return true
            }

            override fun hashCode(): Int {
                return reason.hashCode()
            }

            override fun toString(): String {
                return "Declined(reason=$reason"
            }
        }
    }

    @JsonTypeInfo(
        use = JsonTypeInfo.Id.MINIMAL_CLASS,
        include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
        property = "type"
    )
    /**
     * A transaction is either a Receipt with its submission details or the LoyaltyCard singleton,
     * which carries no data.
     */
    sealed class TransactionType {
        class Receipt(val submissionId: Int, val receipts: List<ReceiptDetails>) : TransactionType() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Receipt) return false

                if (submissionId != other.submissionId) return false
                // List equality compares the ReceiptDetails element by element in order, using
                // their overridden equals.
                if (receipts != other.receipts) return false

                return true
            }

            /**
             * For example, submissionId 5 with an empty receipts list (list hash 1) gives 31 * 5 +
             * 1 = 156.
             */
            override fun hashCode(): Int {
                var result = submissionId
                result = 31 * result + receipts.hashCode()
                return result
            }

            override fun toString(): String {
                return "Receipt(submissionId=$submissionId, receipts=$receipts"
            }

        }
        @Suppress("unused")
        object LoyaltyCard: TransactionType()
    }

    /**
     * One uploaded receipt: its upload time and the image URLs, compared in list order.
     */
    class ReceiptDetails(
        val uploadDate: Date,
        val imageUrls: List<String>
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ReceiptDetails) return false

            if (uploadDate != other.uploadDate) return false
            if (imageUrls != other.imageUrls) return false

            return true
        }

        override fun hashCode(): Int {
            var result = uploadDate.hashCode()
            result = 31 * result + imageUrls.hashCode()
            return result
        }

        override fun toString(): String {
            return "ReceiptDetails(uploadDate=$uploadDate, imageUrls=$imageUrls"
        }

    }

    @JsonTypeInfo(
        use = JsonTypeInfo.Id.MINIMAL_CLASS,
        include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
        property = "type"
    )
    /**
     * Coupon is a data-free singleton, and Continuity carries optional running balances.
     */
    sealed class OfferType {
        @Suppress("unused")
        object Coupon: OfferType()
        /**
         * All three fields are nullable, so a Continuity offer may omit its balances or its
         * DOLLAR/QUANTITY kind.
         */
        class Continuity(
            val accumulatedBalance: Double?,
            val pendingBalance: Double?,
            val type: ContinuityType?
        ): OfferType() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Continuity) return false

                if (accumulatedBalance != other.accumulatedBalance) return false
                if (pendingBalance != other.pendingBalance) return false
                if (type != other.type) return false

                return true
            }

            override fun hashCode(): Int {
                // Each null field contributes 0 to the hash, so a Continuity with all fields null
                // hashes to 0.
                var result = accumulatedBalance?.hashCode() ?: 0
                result = 31 * result + (pendingBalance?.hashCode() ?: 0)
                result = 31 * result + (type?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "Continuity(accumulatedBalance=$accumulatedBalance, " +
                        "pendingBalance=$pendingBalance, type=$type)"
            }

        }
    }

    enum class ContinuityType { DOLLAR, QUANTITY }

    /**
     * Compares every constructor field in declaration order; rewards and transactionType delegate
     * to the nested classes' own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShoppingTransactionModel) return false

        if (id != other.id) return false
        if (partnerId != other.partnerId) return false
        if (bannerOMSPid != other.bannerOMSPid) return false
        if (tripDate != other.tripDate) return false
        if (transactionDate != other.transactionDate) return false
        if (transactionType != other.transactionType) return false
        if (retailerLogoImageUrl != other.retailerLogoImageUrl) return false
        if (retailerDisplayName != other.retailerDisplayName) return false
        if (rewards != other.rewards) return false
        // Same compareTo rule as Accepted.rewardValue, keeping equals consistent with
        // Double.hashCode for NaN and signed zero.
        if (totalRewardValue.compareTo(other.totalRewardValue) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + partnerId.hashCode()
        result = 31 * result + bannerOMSPid.hashCode()
        result = 31 * result + tripDate.hashCode()
        // A null transactionDate contributes 0, matching equals treating two nulls as equal.
        result = 31 * result + (transactionDate?.hashCode() ?: 0)
        result = 31 * result + transactionType.hashCode()
        result = 31 * result + retailerLogoImageUrl.hashCode()
        result = 31 * result + retailerDisplayName.hashCode()
        result = 31 * result + rewards.hashCode()
        result = 31 * result + totalRewardValue.hashCode()
        return result
    }

    /**
     * Embeds the nested objects' own toString output, so rewards and transactionType print in
     * full.
     */
    override fun toString(): String {
        return "ShoppingTransactionModel(" +
                "id=$id, " +
                "partnerId=$partnerId, " +
                "bannerOMSPid=$bannerOMSPid, " +
                "tripDate=$tripDate, " +
                "transactionDate=$transactionDate, " +
                "transactionType=$transactionType, " +
                "retailerLogoImageUrl=$retailerLogoImageUrl, " +
                "retailerDisplayName=$retailerDisplayName, " +
                "rewards=$rewards, " +
                "totalRewardValue=$totalRewardValue" +
                ")"
    }
}
