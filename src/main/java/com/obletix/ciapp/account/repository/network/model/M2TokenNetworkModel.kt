/*
 * Turns a token response into an M2TokenModel. It rejects an empty access token, passes expiresIn
 * through unchanged and maps the token type enum.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.account.model.M2TokenModel
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.requirePropertyNotEmpty
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
class M2TokenNetworkModel(
    val accessToken: String,
    val tokenType: TokenType,
    val expiresIn: M2TokenModel.Expiration
) : BaseNetworkModel<M2TokenModel> {

    /**
     * Only the JSON string "AccessToken" maps onto this single constant.
     */
    enum class TokenType {

        @JsonProperty("AccessToken")
        ACCESS_TOKEN
    }

    override fun build(): M2TokenModel {
        requirePropertyNotEmpty(accessToken, "accessToken")

        return M2TokenModel(
            value = accessToken,
            expiration = expiresIn,
            type = when (tokenType) {
                // The when has no else branch, so adding a TokenType constant makes this fail to
                // compile until it is mapped.
                TokenType.ACCESS_TOKEN -> M2TokenModel.Type.ACCESS_TOKEN
            }
        )
    }
}
