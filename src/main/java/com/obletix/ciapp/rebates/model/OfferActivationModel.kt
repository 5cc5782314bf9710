/*
 * Describes the outcome of activating an offer: Success holds the activation date, Failure holds
 * an ErrorCode, and both keep the offer id.
 */
package com.obletix.ciapp.rebates.model

import com.obletix.ciapp.common.model.BaseModel

import java.util.Date

sealed class OfferActivationModel(open val id: String) : BaseModel {

    data class Success(override val id: String, val activationDate: Date) : OfferActivationModel(id)

    data class Failure(override val id: String, val errorCode: ErrorCode) : OfferActivationModel(id)

    /**
     * Each error is a singleton carrying a fixed integer value.
     */
    sealed class ErrorCode(val value: Int) {

        object GeneralError : ErrorCode(1000)

        object AlreadyActivated : ErrorCode(1001)

        object NotModifiable : ErrorCode(1002)

        object ShutOff: ErrorCode(5018)
    }
}
