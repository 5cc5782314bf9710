package com.obletix.ciapp.rebates.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.assertMissingPropertyValue
import com.obletix.ciapp.common.network.model.reportInvalidPropertyValue
import com.obletix.ciapp.common.network.model.reportMissingPropertyValue
import com.obletix.ciapp.rebates.model.CategoryModel
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.rebates.model.OfferModel.ContinuityProgress
import com.obletix.ciapp.rebates.model.OfferModel.ContinuityType
import com.obletix.ciapp.rebates.model.OfferModel.PurchaseCondition
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
internal data class OfferModulesNetworkModel(
    @JsonDeserialize(using = RebateOfferListDeserializer::class)
    val rebateOffers: List<RebateOffer>,
    @JsonDeserialize(using = ModuleListDeserializer::class)
    val modules: List<Module>
) : BaseNetworkModel<List<CategoryModel>> {

    enum class OfferType {
        @JsonProperty("rebateOffer")
        REBATE_OFFER
    }

    enum class RebateOfferType {
        @JsonProperty("Coupon")
        COUPON,

        @JsonProperty("Continuity")
        CONTINUITY
    }

    enum class PurchaseUnit {
        @JsonProperty("Item")
        ITEM,

        @JsonProperty("Amount")
        AMOUNT
    }

    enum class OfferDeliveryType {
        @JsonProperty("Gallery")
        GALLERY
    }

    enum class AutoActivated {
        @JsonProperty("yes")
        YES,

        @JsonProperty("no")
        NO
    }

    enum class BalanceType {
        @JsonProperty("DOLLAR")
        DOLLAR,

        @JsonProperty("QUANTITY")
        QUANTITY
    }

    enum class RewardThresholdType {
        @JsonProperty("DOLLAR")
        DOLLAR,

        @JsonProperty("QUANTITY")
        QUANTITY
    }

    enum class RewardDeliveryType {
        @JsonProperty("WALLET")
        WALLET
    }

    enum class PinnedCategory {
        @JsonProperty("Seasonal")
        SEASONAL,

        @JsonProperty("Pinned")
        PINNED
    }

    enum class PurchaseType {
        @JsonProperty("Line")
        LINE,

        @JsonProperty("Basket")
        BASKET,

        @JsonProperty("")
        UNKNOWN
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class RebateOffer(
        val offerId: String,
        val rebateOfferType: RebateOfferType,
        val images: Images,
        val description: String,
        val brandName: String,
        val disclaimer: String?,
        val excludedRetailers: List<Retailer>?,
        val includedRetailers: List<Retailer>?,
        val continuity: Continuity?,
        val omsCid: Int,
        val schedule: Schedule,
        val activationDetails: ActivationDetails?,
        val rewardValue: String,
        val purchaseCondition: String?,
        val offerCode: String?,
        val offerUPC: String?,
        val summary: String?,
        val hierarchy: Hierarchy?,
        val targetType: String?,
        val activationLimit: String?,
        val sourceList: List<String>?,
        val retailerOffer: Boolean?,
        val offerDisplayCategory: String?,
        val pinnedCategory: PinnedCategory?,
        val daysLeft: Int?,
        val companyName: String?,
        val requirements: Requirements?,
        val clearingHouse: List<ClearingHouse>?,
        val offerState: String?,
        val properties: Any?,
        val offerValue: String?
    ) {
        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Images(val image1: String?, val image2: String?, val image3: String?, val image4: String?)

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class ClearingHouse(val id: String?, val name: String?)

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Purchases(
            val condition: Int,
            val unit: PurchaseUnit?,
            val value: String?,
            val amountUnit: String?,
            val type: PurchaseType?,
            val productIdRef: List<Int>?
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Discounts(
            val condition: Int?,
            val value: String?,
            val unit: String?,
            val productIdRef: List<Int>?,
            val limitValue: String?,
            val limitUnit: String?,
            val amountUnit: String?,
            val weightUnit: String?,
            val volumeUnit: String?,
            val rewardAppliesToPurchaseConditionRef: Int?
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class OfferRewards(val discounts: List<Discounts>?)

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Condition(val purchases: List<Purchases>?)

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Requirements(
            val offerType: String?,
            val discountType: String?,
            val condition: Condition?,
            val products: List<Products>?,
            val minTripCount: Int?,
            val minBasketValue: Double?,
            val minQty: Int?,
            val redemptionTransactionLimit: Int?,
            val redemptionLimitPerTransaction: Int?,
            val redemptionLimit: String?,
            val redemptionFrequency: String?,
            val offerRewards: OfferRewards?
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Retailer(val retailerName: String, val retailerId: String)

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Continuity(
            val offerDeliveryType: OfferDeliveryType,
            val rewardThresholdType: RewardThresholdType,
            val rewardThreshold: Double,
            val rewardDeliveryType: RewardDeliveryType?,
            val balanceType: BalanceType,
            val accumulatedBalance: Double?,
            val pendingBalance: Double?
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Schedule(
            val activeDate: Date,
            val shutOffDate: Date,
            val expiryDate: Date,
            val redemptionStartDate: Date?,
            val updateDate: Date?
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Hierarchy(val level1: String?, val level2: String?, val level3: String?, val level4: String?)

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Products(
            val id: String?,
            val familyCode: String?,
            val upc: List<String>?,
            val upc12: List<String>?,
            val ean: List<String>?,
            val gtin: List<String>?
        )

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class ActivationDetails(
            val visible: Boolean?,
            val autoActivated: Boolean?,
            val activationDate: Date?,
            val redemptionDate: Date?
        )
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Module(
        val moduleName: String,
        val offers: List<Offer>?,
        val moduleKey: String,
        val moduleImage: String
    ) {

        @JsonIgnoreProperties(ignoreUnknown = true)
        data class Offer(val offerId: String, val offerType: OfferType)
    }

    // Converts valid rebate offers to models, then groups them into categories by module.
    override fun build(): List<CategoryModel> {
        var cmsIndex = 0
        val offers = mutableMapOf<String, OfferModel>()
        rebateOffers.forEach { offer ->
            if (offer.offerId.isEmpty()) {
                assertMissingPropertyValue("offerId")
                return@forEach
            }
            if (offer.rewardValue.isEmpty()) {
                reportMissingPropertyValue("rewardValue", offer.omsCid.toString())
                return@forEach
            }
            val offerType: OfferModel.OfferType = when (offer.rebateOfferType) {
                RebateOfferType.COUPON -> OfferModel.OfferType.Coupon
                RebateOfferType.CONTINUITY -> {
                    if (offer.continuity == null) {
                        reportMissingPropertyValue("continuity", offer.omsCid.toString())
                        return@forEach
                    }
                    OfferModel.OfferType.Continuity(
                        progress = ContinuityProgress(
                            type = when (offer.continuity.rewardThresholdType) {
                                RewardThresholdType.DOLLAR -> ContinuityType.DOLLAR
                                RewardThresholdType.QUANTITY -> ContinuityType.QUANTITY
                            },
                            pendingBalance = offer.continuity.pendingBalance ?: offer.continuity.rewardThreshold,
                            accumulatedBalance = offer.continuity.accumulatedBalance ?: 0.0,
                            rewardThreshold = offer.continuity.rewardThreshold
                        )
                    )
                }
            }
            offer.requirements?.condition?.purchases?.getOrNull(0)?.let { purchase ->
                if (purchase.type != PurchaseType.LINE) {
                    reportInvalidPropertyValue(
                        purchase.type,
                        "requirements.condition.purchases[0].type",
                        offer.omsCid.toString()
                    )
                    return@forEach
                }
                offers[offer.offerId] = OfferModel(
                    id = offer.offerId,
                    omsCid = offer.omsCid,
                    type = offerType,
                    savingsSummary = offer.rewardValue,
                    purchaseCondition = purchase.unit!!.let { unit ->
                        when (unit) {
                            PurchaseUnit.ITEM ->
                                PurchaseCondition.Quantity(
                                    quantity = (purchase.value?.toIntOrNull()).let {
                                        if (it == null) {
                                            reportInvalidPropertyValue(
                                                purchase.value,
                                                "requirements.condition.purchases[0].value",
                                                offer.omsCid.toString()
                                            )
                                            return@forEach
                                        }
                                        it
                                    },
                                    presentation = offer.purchaseCondition
                                )
                            PurchaseUnit.AMOUNT ->
                                return@let if (offer.rebateOfferType != RebateOfferType.CONTINUITY) {
                                    reportInvalidPropertyValue(
                                        purchase.unit,
                                        "unit",
                                        offer.omsCid.toString(),
                                        "Only allowed for Continuity offers"
                                    )
                                    return@forEach
                                } else {
                                    PurchaseCondition.Amount(
                                        amount = (purchase.value?.toDoubleOrNull()).let {
                                            if (it == null) {
                                                reportInvalidPropertyValue(
                                                    purchase.value,
                                                    "requirements.condition.purchases[0].value",
                                                    offer.omsCid.toString()
                                                )
                                                return@forEach
                                            }
                                            it
                                        },
                                        presentation = offer.purchaseCondition ?: ""
                                    )
                                }
                        }
                    },
                    description = offer.description,
                    disclaimer = offer.disclaimer ?: "",
                    expiryDate = offer.schedule.expiryDate,
                    productName = offer.brandName,
                    productImageUrl = offer.images.image4 ?: offer.images.image3 ?: offer.images.image1 ?: "",
                    // Excluded retailers are dropped when included retailers are also given.
                    excludedRetailers = if (offer.includedRetailers != null && offer.excludedRetailers != null) {
                        reportInvalidPropertyValue(
                            offer.excludedRetailers.joinToString { """"${it.retailerName}"""" },
                            "excludedRetailers",
                            offer.omsCid.toString(),
                            "Not allowed when includedRetailers present"
                        )
                        emptyList()
                    } else {
                        offer.excludedRetailers?.map { OfferModel.Retailer(it.retailerName, it.retailerId) }
                            ?: emptyList()
                    },
                    includedRetailers = offer.includedRetailers?.map {
                        OfferModel.Retailer(
                            it.retailerName,
                            it.retailerId
                        )
                    }
                        ?: emptyList(),
                    activationDate = offer.activationDetails?.activationDate,
                    redemptionDate = offer.activationDetails?.redemptionDate,
                    offerRank = cmsIndex
                )
                ++cmsIndex
            } ?: reportMissingPropertyValue(
                "requirements.condition.purchases[0]",
                offer.omsCid.toString()
            )
        }
        return modules.mapNotNull { module ->
            if (module.moduleKey.isEmpty()) {
                assertMissingPropertyValue("moduleKey")
                return@mapNotNull null
            }
            val offers = module.offers?.mapNotNull { offer ->
                when (offer.offerType) {
                    OfferType.REBATE_OFFER -> offers[offer.offerId]
                }
            }
            if (offers.isNullOrEmpty()) {
                return@mapNotNull null
            }
            CategoryModel(
                id = module.moduleKey,
                name = module.moduleName,
                imageUrl = module.moduleImage,
                offers = offers
            )
        }
    }
}
