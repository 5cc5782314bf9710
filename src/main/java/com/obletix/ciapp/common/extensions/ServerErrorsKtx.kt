/*
 * Turns failures into user-facing StringSource messages and lets Rx streams react to chosen server
 * error codes. Throwable.presentableErrorMessage maps known AppException types and socket
 * exceptions to string resources, and hands M2ServerError to the M2ServerErrorCode mapping, which
 * falls back to a generic message carrying the raw code. Connection-level exceptions go through
 * generalErrorMessage, which asks the injected NetworkChecker which of two wordings to use.
 * doOnServerError looks at both emitted Resource/ResourceState errors and terminal stream errors.
 */
package com.obletix.ciapp.common.extensions

import com.obletix.ciapp.R
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.network.M2ServerErrorCode
import com.obletix.ciapp.common.network.NetworkChecker
import app.result.Resource
import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Shared by every generalErrorMessage call and queried on each one, so the wording reflects
 * connectivity at that moment.
 */
private val networkStatus by lazyInject<NetworkChecker>()

/**
 * Both branches pass errorCode as the only format argument, and only the resource differs. For
 * example, a ConnectException while offline yields the no-internet variant with 90001.
 */
private fun generalErrorMessage(errorCode: Int): StringSource =
    if (networkStatus.isConnected())
        StringSource.Res(R.string.server_error_general_error_with_code, arrayOf(errorCode))
    else
        StringSource.Res(R.string.server_error_general_error_no_internet_with_code, arrayOf(errorCode))

/**
 * Branches are tried in order and the first matching type wins. Any throwable not listed gets the
 * generic message without a code.
 */
fun Throwable.presentableErrorMessage(): StringSource = when (this) {
    is AppException.OfferNotRedeemableAtThisRetailer -> StringSource.Res(R.string.app_exception_store_restriction_error)
    is AppException.M2ServerError -> errorCode.presentableErrorMessage()
    is AppException.ActivationError -> StringSource.Res(
        R.string.app_exception_activation_error,
        arrayOf(activation.errorCode.value)
    )
    is AppException.FacebookError.AccountNotVerified -> StringSource.Res(R.string.app_exception_facebook_account_not_verified)
    is AppException.FacebookError.InvalidAccessToken -> StringSource.Res(R.string.app_exception_facebook_generic_error, arrayOf(""))
    is AppException.FacebookError.GenericError -> StringSource.Res(R.string.app_exception_facebook_generic_error, arrayOf(""))
    is AppException.FacebookError.GenericErrorWithMessage -> StringSource.Res(
        R.string.app_exception_facebook_generic_error,
        arrayOf(description)
    )
    is AppException.NetworkUnreachable -> customMessage
        ?: StringSource.Res(R.string.app_exception_network_unreachable)
    is ConnectException -> generalErrorMessage(90001)
    is UnknownHostException -> generalErrorMessage(90002)
    is SocketTimeoutException -> generalErrorMessage(90003)
    else -> StringSource.Res(R.string.server_error_general_error)
}

/**
 * Listed codes map to fixed resources with no format arguments, and ExternalEmailAlreadyRegistered
 * shares EmailAlreadyRegistered's resource. Any other code falls to
 * server_error_general_error_with_code, with the code as its only format argument.
 */
fun M2ServerErrorCode.presentableErrorMessage(): StringSource {
    // Stays empty for every listed code; only the fallback branch replaces it.
    var extraArgs: Array<out Any> = emptyArray()
    val stringRes = when (this) {
        is M2ServerErrorCode.InvalidEmailPhone -> R.string.server_error_invalid_email_phone
        is M2ServerErrorCode.InvalidPasswordLength -> R.string.server_error_invalid_password_length
        is M2ServerErrorCode.InvalidZipCode -> R.string.server_error_invalid_zipcode
        is M2ServerErrorCode.InvalidPasswordUserId -> R.string.server_error_invalid_password_user_id
        is M2ServerErrorCode.InvalidPasswordCommonWords -> R.string.server_error_invalid_password_common_words
        is M2ServerErrorCode.EmailAlreadyRegistered -> R.string.server_error_email_already_registered
        is M2ServerErrorCode.EmailNotPresentError -> R.string.server_error_email_not_present
        is M2ServerErrorCode.ExternalEmailAlreadyRegistered -> R.string.server_error_email_already_registered
        is M2ServerErrorCode.UserAlreadyAssociatedWithExternalId -> R.string.server_error_external_email_already_registered
        is M2ServerErrorCode.OfferActivationError -> R.string.server_error_offer_activation_error
        is M2ServerErrorCode.HighRiskPhoneNumber -> R.string.server_error_high_risk_phone_number
        is M2ServerErrorCode.PhoneNumberAlreadyInUse -> R.string.server_error_phone_number_already_in_use
        is M2ServerErrorCode.MissingPhoneNumber -> R.string.server_error_missing_phone_number
        is M2ServerErrorCode.AuthenticationCodePhoneMismatch -> R.string.server_error_authentication_code_mismatch
        is M2ServerErrorCode.ProblemSendingSmsOrVoiceCall -> R.string.server_error_problem_sending_sms_or_call
        is M2ServerErrorCode.AlreadyLinkedAccount -> R.string.server_error_already_linked_account
        is M2ServerErrorCode.IncorrectUsernameOrPassword -> R.string.server_error_incorrect_username_or_password
        is M2ServerErrorCode.ListItemNotFound -> R.string.server_error_account_not_linked
        is M2ServerErrorCode.EmailPasswordNotAuthenticated -> R.string.server_error_email_password_not_authenticated
        is M2ServerErrorCode.PayPalAccountStatusUnknown -> R.string.server_error_paypal_status_unknown
        is M2ServerErrorCode.PayPalAccountAlreadyLinked -> R.string.server_error_paypal_already_linked
        else -> {
            extraArgs = arrayOf(code)
            R.string.server_error_general_error_with_code
        }
    }

    // The spread copies extraArgs into formatArgs, so listed codes give an empty argument list.
    return StringSource.Res(stringRes, formatArgs = arrayOf(*extraArgs))
}

/**
 * Invokes [action] when a server error with one of [errorCodes] passes through the stream,
 * either wrapped in an emitted item or as the stream's error.
 */
fun <T : Any> Observable<T>.doOnServerError(
    vararg errorCodes: M2ServerErrorCode,
    action: () -> Unit
): Observable<T> {
    // Both hooks only add side effects. Items and errors pass through unchanged, and a matching
    // error still ends the stream after action runs.
    return this
        .doOnNext {
            // Only the two error wrappers are inspected. All other items are ignored, and so is
            // any wrapped throwable that is not an M2ServerError.
            when (it) {
                is Resource.Error -> {
                    (it.throwable as? AppException.M2ServerError)?.apply {
                        // Codes match by runtime class, not value, so any instance of the same
                        // subtype counts. Action runs once per item however many codes match, and
                        // never when errorCodes is empty.
                        errorCodes.filter {
                            it::class == this.errorCode::class
                        }.any().takeIf { it }?.let {
                            action.invoke()
                        }
                    }
                }
                is ResourceState.Error<*> -> {
                    (it.throwable as? AppException.M2ServerError)?.apply {
                        errorCodes.filter {
                            it::class == this.errorCode::class
                        }.any().takeIf { it }?.let {
                            action.invoke()
                        }
                    }
                }
            }
        }
        .doOnError {
            (it as? AppException.M2ServerError)?.apply {
                // Terminal errors match the same way, but here the throwable itself must be the
                // M2ServerError.
                errorCodes.filter {
                    it::class == this.errorCode::class
                }.any().takeIf { it }?.let {
                    action.invoke()
                }
            }
        }
}
