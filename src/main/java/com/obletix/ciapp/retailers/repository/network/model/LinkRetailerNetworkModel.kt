/*
 * Turns the response to a link request into the user's new link state. Jackson fills the two
 * nullable identifier fields. build() then picks either a loyalty-card state, with the identifier
 * type mapped to the app's enum, or a receipt state when both fields are absent.
 */
package com.obletix.ciapp.retailers.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.requirePropertyNotNull
import com.obletix.ciapp.retailers.model.RetailerModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
internal class LinkRetailerNetworkModel(
    val identifier: String?,
    val identifierType: IdentifierType?
) : BaseNetworkModel<RetailerModel.UserLinkState> {

    // Any identifier data means a loyalty card link, which then needs both fields; none means a receipt link.
    override fun build(): RetailerModel.UserLinkState {
        return if (identifier != null || identifierType != null) {
            // When only one field is present, e.g. identifier "abc" with identifierType null, the
            // check for the missing field is reached instead of a card being built.
            val verifiedIdentifier = requirePropertyNotNull(identifier, "identifier")
            val verifiedIdentifierType = requirePropertyNotNull(identifierType, "identifierType")
            RetailerModel.UserLinkState.LoyaltyCard(
                identifier = verifiedIdentifier,
                identifierType = when (verifiedIdentifierType) {
                    IdentifierType.LOYALTY_NUMBER ->
                        RetailerModel.IdentifierType.LOYALTY_NUMBER
                    IdentifierType.PHONE_NUMBER ->
                        RetailerModel.IdentifierType.PHONE_NUMBER
                    IdentifierType.EMAIL ->
                        RetailerModel.IdentifierType.EMAIL
                }
            )
        } else {
            RetailerModel.UserLinkState.Receipt
        }
    }

    /**
     * Uses the same JSON names as the retailer list's identifier type, so "Phone" reads as
     * PHONE_NUMBER here too.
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
}
