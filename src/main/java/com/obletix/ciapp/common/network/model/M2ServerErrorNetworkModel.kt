/*
 * Holds a server error body and, in bind, turns its numeric code into an M2ServerErrorCode wrapped
 * in AppException.M2ServerError. bind logs the response status along with the body's fields and
 * parses errorCode into an Int. It then maps known codes through a when table and keeps any other
 * number in UnknownError. Finally it reports the exception through a reporter taken from Koin and
 * returns it rather than throwing. The reporter is resolved only when bind first runs, so creating
 * the model needs no Koin context.
 */
package com.obletix.ciapp.common.network.model

import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.network.M2ServerErrorCode
import app.dashboard.events.ActivateOfferEvents
import com.obletix.ciapp.common.reporting.ErrorEvent
import org.koin.core.context.KoinContextHandler
import kotlin.LazyThreadSafetyMode

/**
 * The fields are vars with defaults, so the model can start empty and be filled field by field.
 * Only errorCode is non-null, and its default "0" maps to UnknownError(0). bind only logs the
 * body's own httpStatus; the status placed in the error comes from the response.
 */
data class M2ServerErrorNetworkModel(
    var errorCode: String = "0",
    var errorDescription: String? = null,
    var about: String? = null,
    var developerMessage: String? = null,
    var httpStatus: Int? = null
) : BaseServerErrorNetworkModel<Throwable> {

    // Resolved from the global Koin context on first use
    private val dataReporter: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
        // Declared in the class body rather than the constructor, so it is not part of equals,
        // hashCode, toString or copy. Without a Koin context, bind throws on this first access.
        // NONE takes no lock, so concurrent first calls may each resolve the reporter.
        KoinContextHandler.get().get<ActivateOfferEvents>()
    }

    /**
     * Returns the error instead of throwing it, so the caller decides whether to throw.
     */
    override fun bind(responseHttpStatus: Int): Throwable {
        QLog.logVerbose("Network") {
            "httpStatus=$responseHttpStatus, errorCode=$errorCode, description=\"$errorDescription\", " +
                "serverHttpStatus=${httpStatus}"
        }
        // Non-numeric, blank or out-of-range codes fall back to 0; for example, "abc" becomes 0
        // and maps to UnknownError(0).
        val errorCodeInt = errorCode.toIntOrNull() ?: 0
        // From here on, the local errorCode shadows the String property, so later uses in bind
        // refer to the mapped code. Matching is on the parsed number alone, so "040061" parses to
        // 40061 and maps to EmailNotPresentError.
        val errorCode = when (errorCodeInt) {
            40061 -> M2ServerErrorCode.EmailNotPresentError
            40401 -> M2ServerErrorCode.ExternalUserNotFoundError
            6005 -> M2ServerErrorCode.ListItemNotFound
            40411 -> M2ServerErrorCode.PayPalAccountStatusUnknown
            4205 -> M2ServerErrorCode.UserNotFound

            40006 -> M2ServerErrorCode.BadRequest
            40000 -> M2ServerErrorCode.InvalidAppId
            40011 -> M2ServerErrorCode.InvalidRequest
            40405 -> M2ServerErrorCode.EmailPasswordNotAuthenticated
            4302 -> M2ServerErrorCode.AlreadyLinkedAccount
            40045 -> M2ServerErrorCode.EmailNotRegistered
            40900 -> M2ServerErrorCode.ExternalEmailAlreadyRegistered
            40901 -> M2ServerErrorCode.EmailAlreadyRegistered
            40003 -> M2ServerErrorCode.InvalidParam
            40043 -> M2ServerErrorCode.InvalidZipCode
            40044 -> M2ServerErrorCode.InvalidZipCodeStateMismatch
            40001 -> M2ServerErrorCode.RequestDataProblem
            40052 -> M2ServerErrorCode.VelnemexBadRequest
            40030 -> M2ServerErrorCode.InvalidEmail
            40028 -> M2ServerErrorCode.InvalidEmailPhone
            40016 -> M2ServerErrorCode.InvalidExternalAppName
            40022 -> M2ServerErrorCode.NoActivationForAnonymous
            40056 -> M2ServerErrorCode.HighRiskPhoneNumber
            40057 -> M2ServerErrorCode.InvalidUPCTypeOrOfferId
            4005 -> M2ServerErrorCode.InvalidZipAtRiq

            40036 -> M2ServerErrorCode.AccessTokenExpired
            40039 -> M2ServerErrorCode.AccessTokenNotForCouponsApp
            40413 -> M2ServerErrorCode.AuthenticationCodePhoneMismatch
            40037 -> M2ServerErrorCode.MalformedAccessToken
            40102 -> M2ServerErrorCode.UnauthorizedAction
            40101 -> M2ServerErrorCode.InvalidTokenPartnerKeySharedSecretM2
            4401 -> M2ServerErrorCode.InvalidTokenPartnerKeySharedSecretRiQ
            4312 -> M2ServerErrorCode.IncorrectUsernameOrPassword
            40047 -> M2ServerErrorCode.InvalidPasswordCommonWords
            40041 -> M2ServerErrorCode.InvalidPasswordLength
            40046 -> M2ServerErrorCode.InvalidPasswordUserId
            40902 -> M2ServerErrorCode.PayPalAccountAlreadyLinked

            50002 -> M2ServerErrorCode.BadGateway
            50000 -> M2ServerErrorCode.InternalServerError
            50007 -> M2ServerErrorCode.AllRetailersError
            50006 -> M2ServerErrorCode.LinkedRetailersError
            50008 -> M2ServerErrorCode.NearbyRetailersError
            50003 -> M2ServerErrorCode.ServiceUnavailable
            40450 -> M2ServerErrorCode.VelnemexNotFoundError
            50004 -> M2ServerErrorCode.VelnemexServiceError
            40053 -> M2ServerErrorCode.VelnemexUnprocessableEntityError
            40040 -> M2ServerErrorCode.UnmappedFacebookError
            50005 -> M2ServerErrorCode.UnmappedVelnemexError
            53001 -> M2ServerErrorCode.GetActivatedOffersFailed
            40050 -> M2ServerErrorCode.InvalidAppleAccessToken
            40042 -> M2ServerErrorCode.OfferActivationError
            50302 -> M2ServerErrorCode.ProblemSendingSmsOrVoiceCall
            40038 -> M2ServerErrorCode.TooManyFacebookApiCalls
            50034 -> M2ServerErrorCode.UserAlreadyAssociatedWithExternalId
            40407 -> M2ServerErrorCode.MissingPhoneNumber
            40406 -> M2ServerErrorCode.PhoneNumberAlreadyInUse
            40414 -> M2ServerErrorCode.UPCMatchNotFound
            else -> M2ServerErrorCode.UnknownError(errorCodeInt)
        }
        val error = AppException.M2ServerError(responseHttpStatus, errorCode)
        // A report is made on every call, so binding the same body twice reports it twice.
        dataReporter.report(ErrorEvent.M2ServerError(error))
        return error
    }
}
