/*
 * Sealed exception types that build their messages from their own fields, so a logged error shows
 * its values. The nested sealed groups for deserialization, Facebook, Apple and browser failures
 * let a when over each group be exhaustive.
 */
package com.obletix.ciapp.common

import com.obletix.ciapp.common.network.M2ServerErrorCode
import com.obletix.ciapp.rebates.model.OfferActivationModel
import java.util.Date
import kotlin.reflect.KClass

/**
 * The app's own errors, each case with the data its callers read.
 */
sealed class AppException(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {

    /**
     * As a data class, two errors with the same status and code are equal.
     */
    data class M2ServerError(val httpStatus: Int, val errorCode: M2ServerErrorCode) :
        AppException("M2 server error: httpStatus=$httpStatus, errorCode=$errorCode")

    /**
     * The message embeds the nested Error's toString, which lists all its fields because each case
     * is a data class.
     */
    data class DeserializationError(val error: Error) : AppException("Deserialization error: $error") {
        sealed class Error {
            /**
             * className and propertyName say where the value was missing; uniqueId may be null.
             */
            data class MissingValue(val className: String, val propertyName: String, val uniqueId: String?) : Error()
            data class UnknownValue(val className: String, val propertyName: String, val value: Any?, val uniqueId: String?) : Error()
            data class InvalidValue(
                val className: String,
                val propertyName: String,
                val value: Any?,
                val uniqueId: String?,
                val reason: String?
            ) : Error()
            /**
             * Any other failure, kept whole as its throwable.
             */
            data class General(val throwable: Throwable) : Error()
        }
    }

    class SerializationError(val value: Any?, cause: Throwable? = null) : AppException("Serialization error: $value", cause)
    /**
     * The message is the cause's own, so it is null when the cause has none.
     */
    class NetworkCallError(cause: Throwable) : AppException(cause.message, cause)
    class ActivationError(val activation: OfferActivationModel.Failure) : AppException("Activation error: $activation")
    class AccessTokenExpired(val date: Date) : AppException("Access token expired on $date")
    /**
     * simpleName is null for an anonymous class, and the message then starts with null.
     */
    class ObjectNotFound(val type: KClass<*>, val id: Any?) : AppException("${type.simpleName} not found: id=$id")
    class LoadAppConfigError(message: String?) : AppException(message)
    class UnknownPermissionResult(val result: Int) : AppException("Unknown permission result: $result")
    /**
     * customMessage does not change the message, which stays fixed.
     */
    class NetworkUnreachable(val customMessage: StringSource? = null) : AppException("Network unreachable")
    /**
     * Singletons with fixed messages, matched with is or ==.
     */
    object UserNotLoggedIn : AppException("User not logged in")
    object InvalidUserAccount : AppException("Invalid user account")
    object OfferNotRedeemableAtThisRetailer : AppException("Offer not redeemable at this retailer")

    sealed class FacebookError(message: String? = null) : AppException(message) {
        object GenericError : FacebookError()
        object InvalidAccessToken : FacebookError()
        object AccountNotVerified : FacebookError()
        /**
         * The description is also the exception's message.
         */
        class GenericErrorWithMessage(val description: String) : FacebookError(description)
    }

    sealed class AppleError(message: String? = null) : AppException(message) {
        object GenericError : AppleError()
        object AppleAuthenticationFailed : AppleError()
        class GenericErrorWithMessage(message: String) : AppleError(message)
    }

    sealed class BrowserError : AppException() {
        object ActivityNotPresent : BrowserError()
        object IntentNotRegistered : BrowserError()
    }
}
