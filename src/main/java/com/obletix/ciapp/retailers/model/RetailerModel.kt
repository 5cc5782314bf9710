/*
 * Describes a retailer as Jackson reads and writes it: how the store is used and how the user is
 * linked to it. Those two cases are sealed types, and Jackson tells their subtypes apart by a
 * sibling "type" property holding a minimal class name.
 */
package com.obletix.ciapp.retailers.model

import com.obletix.ciapp.common.model.BaseModel
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * The getter annotations keep the "is" prefix in the JSON names, which Jackson would otherwise
 * drop from boolean getters such as isNearby().
 */
data class RetailerModel(
    val id: String,
    val name: String,
    val imageUrl: String,
    val userLinkState: UserLinkState,

    @get:JsonProperty("isNearby")
    val isNearby: Boolean,

    @get:JsonProperty("isUnlistedStore")
    val isUnlistedStore: Boolean,

    val storeType: StoreType,
    val storeNameAlias: String,

    val familiarName: String

) : BaseModel {

/**
 * With EXTERNAL_PROPERTY, the "type" id sits beside the storeType field in the enclosing object
 * rather than inside it.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "type", use = JsonTypeInfo.Id.MINIMAL_CLASS)
sealed class StoreType {
    object Receipt : StoreType()

    data class LoyaltyCard(
        val loyaltyType: LoyaltyType,
        val loyaltyProgramUrl: String,
        val userNotFoundMessage: String?
    ) : StoreType()
}

@JsonTypeInfo(include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "type", use = JsonTypeInfo.Id.MINIMAL_CLASS)
sealed class UserLinkState {
    data class LoyaltyCard(
        val identifier: String,
        val identifierType: IdentifierType
    ) : UserLinkState()

    object Receipt : UserLinkState()
    object Unlinked : UserLinkState()
}

enum class LoyaltyType {
    CARD, PHONE, CARD_OR_PHONE, KEY_TAG
}

/**
 * Records which kind of identifier a loyalty-card link in UserLinkState.LoyaltyCard was made with.
 */
enum class IdentifierType {
    LOYALTY_NUMBER, PHONE_NUMBER, EMAIL
}
}
