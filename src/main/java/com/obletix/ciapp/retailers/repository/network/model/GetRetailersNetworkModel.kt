/*
 * Turns a parsed retailer-list response into the app's retailer models. Jackson fills the
 * constructor, reading the two list fields through their own list deserializers and mapping wire
 * strings to the nested types and enums. build() then walks the retailers in order, joins each one
 * to its linked-retailer entry by id, and works out its link state, store type and nearby flag
 * before emitting a RetailerModel. A retailer with a missing or empty required value is reported
 * and left out instead of failing the whole list, so the result can be shorter than retailers but
 * keeps their order.
 */
package com.obletix.ciapp.retailers.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.reportMissingPropertyValue
import com.obletix.ciapp.common.network.model.requirePropertyNotEmpty
import com.obletix.ciapp.retailers.model.RetailerModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonIgnoreProperties(ignoreUnknown = true)
internal class GetRetailersNetworkModel(
    @JsonDeserialize(using = RetailerBindingListDeserializer::class)
    val retailers: List<Retailer>,
    @JsonDeserialize(using = LinkedRetailerBindingListDeserializer::class)
    val linkedRetailerList: List<LinkedRetailer>?,
    val zipCode: String?,
    val nearByRetailerIdList: List<String>?
) : BaseNetworkModel<List<RetailerModel>> {

    override fun build(): List<RetailerModel> {
        // Indexes links by id so each retailer needs one lookup; with duplicate ids the last entry
        // wins, and a null list gives an empty map so every retailer starts unlinked.
        val linkMap = linkedRetailerList?.associateBy {
            it.id
        } ?: emptyMap()
        val result = ArrayList<RetailerModel>()
        for (retailer in retailers) {
            // Each check below ends with continue, so if the report call returns, this retailer is
            // dropped and the loop moves on to the next one.
            if (retailer.id.isEmpty()) {
                requirePropertyNotEmpty(retailer.id, "id")
                continue
            }
            if (retailer.storeNameAlias.isEmpty()) {
                reportMissingPropertyValue("storeNameAlias", retailer.displayName)
                continue
            }
            // Stays null when there is no link entry, and the model turns that null into Unlinked.
            var userLinkState: RetailerModel.UserLinkState? = null
            val link: LinkedRetailer? = linkMap[retailer.id]
            if (link != null) {
                if (link.id.isEmpty()) {
                    reportMissingPropertyValue("id", retailer.displayName)
                    continue
                }
                // A receipt-scanning link needs nothing more; a loyalty-card link needs a card
                // with a non-empty identifier, e.g. identifier "abc" with type "Phone" gives
                // LoyaltyCard("abc", PHONE_NUMBER).
                when (link.linkType) {
                    LinkType.RECEIPT_SCANNING -> userLinkState = RetailerModel.UserLinkState.Receipt
                    LinkType.LOYALTY_CARD -> {
                        val loyaltyCard = link.loyaltyCard
                        if (loyaltyCard == null) {
                            reportMissingPropertyValue("loyaltyCard", retailer.displayName)
                            continue
                        }
                        if (loyaltyCard.identifier.isEmpty()) {
                            reportMissingPropertyValue("loyaltyCard.identifier", retailer.displayName)
                            continue
                        }
                        userLinkState = RetailerModel.UserLinkState.LoyaltyCard(
                            loyaltyCard.identifier,
                            when (loyaltyCard.identifierType) {
                                IdentifierType.LOYALTY_NUMBER -> RetailerModel.IdentifierType.LOYALTY_NUMBER
                                IdentifierType.PHONE_NUMBER -> RetailerModel.IdentifierType.PHONE_NUMBER
                                IdentifierType.EMAIL -> RetailerModel.IdentifierType.EMAIL
                            }
                        )
                    }
                }
            }
            // Card stores need both loyaltyType and storeLoyaltyUrl or the retailer is skipped;
            // every other retailer becomes a receipt store.
            val storeType: RetailerModel.StoreType = if (retailer.isCardStore) {
                val loyaltyType = retailer.loyaltyType
                if (loyaltyType == null) {
                    reportMissingPropertyValue("loyaltyType", retailer.displayName)
                    continue
                }
                val loyaltyCardUrl = retailer.storeLoyaltyUrl
                if (loyaltyCardUrl == null) {
                    reportMissingPropertyValue("storeLoyaltyUrl", retailer.displayName)
                    continue
                }
                val type = when (loyaltyType) {
                    LoyaltyType.CARD -> RetailerModel.LoyaltyType.CARD
                    LoyaltyType.PHONE ->RetailerModel.LoyaltyType.PHONE
                    LoyaltyType.CARD_OR_PHONE -> RetailerModel.LoyaltyType.CARD_OR_PHONE
                    LoyaltyType.KEY_TAG -> RetailerModel.LoyaltyType.KEY_TAG
                }
                RetailerModel.StoreType.LoyaltyCard(type, loyaltyCardUrl, retailer.userNotFoundErrorMessage)
            } else {
                RetailerModel.StoreType.Receipt
            }
            // Null when the response has no nearby list, and the model turns that into false;
            // otherwise it is true only for ids listed exactly.
            val isNearbyRetailer = nearByRetailerIdList?.contains(retailer.id)
            val model = RetailerModel(
                id = retailer.id,
                name = retailer.displayName,
                imageUrl = retailer.mobileLogoImage,
                userLinkState = userLinkState ?: RetailerModel.UserLinkState.Unlinked,
                isNearby = isNearbyRetailer ?: false,
                isUnlistedStore = retailer.isUnlistedStore,
                storeType = storeType,
                storeNameAlias = retailer.storeNameAlias,
                familiarName = retailer.storeCommonName
            )
            result += model
        }
        return result
    }

    /**
     * Wire shape of one retailer entry as read from the response; build() reads only some of these
     * fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Retailer(
        val id: String,
        val appId: String,
        val proxyType: ProxyType,
        val displayName: String,
        val anonymousAccessToken: String?,
        val retailerType: String?,
        @get:JsonProperty("isCardStore")
        val isCardStore: Boolean,
        @get:JsonProperty("isReceiptStore")
        val isReceiptStore: Boolean,
        val geoLocationStoreName: String,
        val mobileLogoImage: String,
        val storeNameAlias: String,
        val bannerCode: String,
        val name: String,
        val loyaltyType: LoyaltyType?,
        val storeCommonName: String,
        val storeLoyaltyUrl: String?,
        val userNotFoundErrorMessage: String?,
        val universalLinkPath: String?,
        @get:JsonProperty("isUnlistedStore")
        val isUnlistedStore: Boolean,
    )

    /**
     * One entry of the user's linked retailers, matched to a Retailer through an equal id value.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class LinkedRetailer(
        val id: String,
        val linkType: LinkType,
        val loyaltyCard: LoyaltyCard?
    )

    /**
     * JSON names map to constants, so "receiptScanning" reads as RECEIPT_SCANNING and
     * "loyaltyCard" as LOYALTY_CARD.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    enum class LinkType {
        @JsonProperty("receiptScanning")
        RECEIPT_SCANNING,
        @JsonProperty("loyaltyCard")
        LOYALTY_CARD
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class LoyaltyCard(
        val identifier: String,
        val identifierType: IdentifierType
    )

    /**
     * build() converts each value one to one into RetailerModel.IdentifierType.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    enum class IdentifierType {
        @JsonProperty("LoyaltyNumber")
        LOYALTY_NUMBER,
        @JsonProperty("Phone")
        PHONE_NUMBER,
        @JsonProperty("Email")
        EMAIL
    }

    /**
     * Read from strings that contain spaces, e.g. "Card or Phone Number" becomes CARD_OR_PHONE,
     * which build() then maps to RetailerModel.LoyaltyType.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    enum class LoyaltyType {
        @JsonProperty("Card")
        CARD,
        @JsonProperty("Phone Number")
        PHONE,
        @JsonProperty("Card or Phone Number")
        CARD_OR_PHONE,
        @JsonProperty("Keytag")
        KEY_TAG,
    }
    /**
     * Maps proxy type strings such as "UserCode" to constants for Retailer.proxyType.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    enum class ProxyType {
        @JsonProperty("Email")
        EMAIL,
        @JsonProperty("LoyaltyNumber")
        LOYALTY_NUMBER,
        @JsonProperty("Phone")
        PHONE_NUMBER,
        @JsonProperty("UserCode")
        USER_CODE,
    }
}
