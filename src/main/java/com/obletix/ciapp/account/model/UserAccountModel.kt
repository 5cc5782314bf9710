/*
 * Holds a user's account data as immutable values. Nested types group phone status, savings
 * totals, the sign-in method and an optional Jackson-tagged payment method.
 */
package com.obletix.ciapp.account.model

import com.obletix.ciapp.common.model.BaseModel
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonTypeInfo

data class UserAccountModel(
    val id: String,
    val email: String,
    val authenticationToken: M2TokenModel,
    val phone: Phone,
    val velnemexJwtToken: String,
    val zipCode: String?,
    val authenticationType: AuthenticationType,
    val paymentMethod: PaymentMethod?,
    val lifetimeSavings: LifetimeSavings
) : BaseModel {

    data class Phone(
        val number: String?,
        @get:JsonProperty("isVerified")
        val isVerified: Boolean
    )

    data class LifetimeSavings(
        val pending: Double,
        val credited: Double
    ) {

        /**
         * Computed on each read and left out of equals and copy, e.g. pending 2.5 plus credited
         * 7.5 gives 10.0.
         */
        val totalSavings: Double get() = pending + credited
    }

    enum class AuthenticationType {
        FACEBOOK, APPLE, EMAIL
    }

    /**
     * The type id is a shortened class name, written in a sibling "type" property of the enclosing
     * object.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "type")
    sealed class PaymentMethod {

        data class PayPalAccount(
            val email: String
        ) : PaymentMethod()
    }
}
