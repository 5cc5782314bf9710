/*
 * Turns a decoded offer-activation response into a single OfferActivationModel. Jackson fills the
 * two nullable lists. build then prefers any success entry. Only when there is none does it map
 * the first failure's server code to the app's error code, log it and report it through the
 * injected event reporter. A response with neither list filled falls through to
 * assertMissingPropertyValue.
 */
package com.obletix.ciapp.rebates.repository.network.model

import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.assertMissingPropertyValue
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.rebates.model.OfferActivationModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import app.dashboard.events.ActivateOfferEvents
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
class ActivateOfferNetworkModel (
    val failure: List<Failure>?,
    val offers: List<Success>?
) : BaseNetworkModel<OfferActivationModel> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    class Success(
        val offerId: String,
        val offerActivationDate: Date
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    class Failure(
        val offerId: String,
        val errorCode: ErrorCode
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    enum class ErrorCode {
        /**
         * Each JSON value is matched against its annotated string, so "1001" reads as
         * OFFER_ALREADY_ACTIVATED.
         */
        @JsonProperty("1000") GENERAL_ERROR,
        @JsonProperty("1001") OFFER_ALREADY_ACTIVATED,
        @JsonProperty("1002") OFFER_NOT_MODIFIABLE,
        @JsonProperty("5018") OFFER_IS_SHUTOFF
    }

    /**
     * A delegated property that only the failure path below uses.
     */
    private val dataReporter by lazyInject<ActivateOfferEvents>()

    // The first success wins; otherwise the first failure is logged, reported and returned.
    override fun build(): OfferActivationModel {
        // The return inside forEach leaves build on the first element, so with two successes only
        // the first one's id and date are returned.
        offers?.forEach {
            return OfferActivationModel.Success(it.offerId, it.offerActivationDate)
        }
        failure?.forEach {
            // This when is exhaustive over the four constants, so any constant added to ErrorCode
            // needs a mapping here.
            val errorCode = when (it.errorCode){
                ErrorCode.OFFER_ALREADY_ACTIVATED -> OfferActivationModel.ErrorCode.AlreadyActivated
                ErrorCode.OFFER_NOT_MODIFIABLE -> OfferActivationModel.ErrorCode.NotModifiable
                ErrorCode.OFFER_IS_SHUTOFF -> OfferActivationModel.ErrorCode.ShutOff
                ErrorCode.GENERAL_ERROR -> OfferActivationModel.ErrorCode.GeneralError
            }
            QLog.logInfo("Network"){ "Offer activation failure: offerId=${it.offerId}, errorCode=${errorCode}" }
            // apply hands the reporter the same Failure instance that build returns.
            return OfferActivationModel.Failure(it.offerId, errorCode).apply {
                dataReporter.report(ErrorEvent.ActivationError(AppException.ActivationError(this)))
            }
        }
        // Reached only when both lists are null or empty. build has no other return here, so this
        // call must never return normally.
        assertMissingPropertyValue("offers/failure", null)
    }
}
