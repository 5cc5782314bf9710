/*
 * Gives each known server error a named singleton holding its integer code, and wraps any other
 * integer in UnknownError. Because the class is sealed, a `when` over an M2ServerErrorCode can
 * cover every case the compiler knows of. The objects carry no state beyond their fixed code.
 */
package com.obletix.ciapp.common.network

/**
 * Every object passes one fixed constant here. The property is open only so that UnknownError can
 * override it.
 */
sealed class M2ServerErrorCode(open val code: Int) {
    object InvalidAppId : M2ServerErrorCode(40000)
    object RequestDataProblem : M2ServerErrorCode(40001)
    object InvalidParam : M2ServerErrorCode(40003)
    object BadRequest : M2ServerErrorCode(40006)
    object InvalidRequest : M2ServerErrorCode(40011)
    object InvalidExternalAppName : M2ServerErrorCode(40016)
    object NoActivationForAnonymous : M2ServerErrorCode(40022)
    object InvalidTokenPartnerKeySharedSecretM2 : M2ServerErrorCode(40101)
    object UnauthorizedAction : M2ServerErrorCode(40102)
    object InternalServerError : M2ServerErrorCode(50000)
    object BadGateway : M2ServerErrorCode(50002)
    object ServiceUnavailable : M2ServerErrorCode(50003)
    /**
     * The entries are not sorted by code. For example, 40028 appears after the 50000-series codes,
     * so do not assume that list order matches numeric order.
     */
    object InvalidEmailPhone : M2ServerErrorCode(40028)
    object InvalidEmail : M2ServerErrorCode(40030)
    object InvalidPasswordLength : M2ServerErrorCode(40041)
    object InvalidZipCode : M2ServerErrorCode(40043)
    object InvalidZipCodeStateMismatch : M2ServerErrorCode(40044)
    object EmailNotRegistered : M2ServerErrorCode(40045)
    object InvalidPasswordUserId : M2ServerErrorCode(40046)
    object InvalidPasswordCommonWords : M2ServerErrorCode(40047)
    object EmailAlreadyRegistered : M2ServerErrorCode(40901)

    // Facebook errors
    object AccessTokenExpired : M2ServerErrorCode(40036)
    object MalformedAccessToken : M2ServerErrorCode(40037)
    object TooManyFacebookApiCalls : M2ServerErrorCode(40038)
    object AccessTokenNotForCouponsApp : M2ServerErrorCode(40039)
    object UnmappedFacebookError : M2ServerErrorCode(40040)
    object EmailNotPresentError : M2ServerErrorCode(40061)

    /**
     * This code differs from EmailAlreadyRegistered (40901) only in its last digit, so check the
     * exact number when mapping responses.
     */
    object ExternalEmailAlreadyRegistered : M2ServerErrorCode(40900)
    object UserAlreadyAssociatedWithExternalId : M2ServerErrorCode(50034)

    // Apple
    object InvalidAppleAccessToken : M2ServerErrorCode(40050)

    object OfferActivationError : M2ServerErrorCode(40042)

    object LinkedRetailersError : M2ServerErrorCode(50006)
    object AllRetailersError : M2ServerErrorCode(50007)
    object NearbyRetailersError : M2ServerErrorCode(50008)
    object GetActivatedOffersFailed : M2ServerErrorCode(53001)
    object InvalidUPCTypeOrOfferId : M2ServerErrorCode(40057)
    object UPCMatchNotFound : M2ServerErrorCode(40414)
    object HighRiskPhoneNumber : M2ServerErrorCode(40056)
    object PhoneNumberAlreadyInUse : M2ServerErrorCode(40406)
    object MissingPhoneNumber : M2ServerErrorCode(40407)
    object AuthenticationCodePhoneMismatch : M2ServerErrorCode(40413)
    object ProblemSendingSmsOrVoiceCall : M2ServerErrorCode(50302)

    /**
     * The codes from here through ListItemNotFound have four digits, not five like the rest. Each
     * is still distinct from every other code in the class.
     */
    object InvalidZipAtRiq : M2ServerErrorCode(4005)
    object UserNotFound : M2ServerErrorCode(4205)
    object AlreadyLinkedAccount : M2ServerErrorCode(4302)
    object IncorrectUsernameOrPassword : M2ServerErrorCode(4312)
    object InvalidTokenPartnerKeySharedSecretRiQ : M2ServerErrorCode(4401)
    object ListItemNotFound : M2ServerErrorCode(6005)

    object ExternalUserNotFoundError : M2ServerErrorCode(40401)
    object EmailPasswordNotAuthenticated : M2ServerErrorCode(40405)
    object PayPalAccountStatusUnknown : M2ServerErrorCode(40411)
    object PayPalAccountAlreadyLinked : M2ServerErrorCode(40902)
    object VelnemexBadRequest : M2ServerErrorCode(40052)
    object VelnemexUnprocessableEntityError : M2ServerErrorCode(40053)
    object VelnemexNotFoundError : M2ServerErrorCode(40450)
    object VelnemexServiceError : M2ServerErrorCode(50004)
    object UnmappedVelnemexError : M2ServerErrorCode(50005)

    /**
     * Being a data class, two UnknownError(12345) instances compare equal by value. The objects
     * above compare by identity. The override returns value, so UnknownError(12345).code gives
     * 12345, the same number passed to the base constructor.
     */
    data class UnknownError(val value: Int) : M2ServerErrorCode(value) {
        override val code: Int
            get() = value
    }
}
