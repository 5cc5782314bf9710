/*
 * Forwards app-wide events to the Embrace SDK. Error events become logged errors with a per-type
 * property map and a shortened class-name title. Flow events set or clear the user identifier,
 * drive a registration flow or open and close timed "favoriteRetailer" events. Push events start
 * the SDK and subscribe to the account stream. The registration flow object is the one piece of
 * state carried between calls: RegisterStarted creates it, and RegisterCompleted or
 * AccountDismissed finishes it and clears it.
 */
package com.obletix.ciapp.common.reporting.observers

import android.app.Application
import app.account.repository.AccountRepository2
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.FlowEvent
import app.dashboard.events.PushEvent
import app.dashboard.events.RetailerLinkEvent
import app.analytics.events.UserIdentifierSubscriber
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.DataReporterLoginRegisterType
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.obletix.ciapp.retailers.model.RetailerModel
import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.RegistrationFlow
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class EmbraceDataObserver(
    private val application: Application
): EventListener
{
    internal val embrace = Embrace.getInstance()
    // The repository is fetched from Koin only when first read, which happens in
    // AppStartupStarted. NONE mode puts no locking around that first initialization.
    private val lazyEventTracker = lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountRepository2>() }
    // Holds the registration begun by RegisterStarted. While it is null, the safe calls in the
    // flow branches do nothing.
    private var registrationFlow: RegistrationFlow? = null

    // A tap starts the event, and a failure or completion ends it. Both use the same name and
    // empty identifier, so an end call closes the timed event opened by the matching start.
    private fun trackFavoriteRetailer(retailer: RetailerModel, isStart: Boolean)
     {
         val eventName = "favoriteRetailer"
         val props = mapOf(
             "retailerId" to retailer.id,
         )

         if (isStart) {
             embrace.startEvent(eventName, "", false, props)
         } else {
             embrace.endEvent(eventName, "", props)
         }
     }

    override fun onEvent(event: Event)
    {
        // RetailerLinkEvent and any event type not listed are ignored, because this when is used
        // as a statement.
        when (event) {
            is RetailerLinkEvent -> {}
            is ErrorEvent -> {
                // Any of these left null falls back later: the title to the event's class name,
                // and the logged exception to event.throwable.
                var properties: Map<String, Any?>? = null
                var errorTitle: String? = null
                var exceptionToLog: Throwable? = null

                when (event) {
                    is ErrorEvent.DeserializationError -> {
                        // The fields recorded depend on the deserialization error kind. General
                        // has no field details, so it records the event's throwable class and
                        // message instead.
                        properties = when (val error = event.error.error) {
                            is AppException.DeserializationError.Error.MissingValue -> {
                                mapOf(
                                    "className" to error.className,
                                    "propertyName" to error.propertyName,
                                    "uniqueId" to error.uniqueId
                                )
                            }
                            is AppException.DeserializationError.Error.UnknownValue -> {
                                mapOf(
                                    "className" to error.className,
                                    "propertyName" to error.propertyName,
                                    "value" to error.value,
                                    "uniqueId" to error.uniqueId
                                )
                            }
                            is AppException.DeserializationError.Error.InvalidValue -> {
                                mapOf(
                                    "className" to error.className,
                                    "propertyName" to error.propertyName,
                                    "value" to error.value,
                                    "uniqueId" to error.uniqueId,
                                    "reason" to error.reason
                                )
                            }
                            is AppException.DeserializationError.Error.General -> {
                                mapOf(
                                    "exception" to event.throwable::class.qualifiedName,
                                    "message" to event.throwable.localizedMessage
                                )
                            }
                        }

                        // Titling by the inner error's class names the specific failure kind, such
                        // as MissingValue, rather than the event class. Only this branch sets
                        // errorTitle.
                        errorTitle = event.error.error::class.qualifiedName
                    }
                    is ErrorEvent.ActivationError -> {
                        properties = mapOf(
                            "id" to event.error.activation.id,
                            "errorCode" to event.error.activation.errorCode.value
                        )
                    }
                    is ErrorEvent.M2ServerError -> {
                        val error = event.error
                        properties = mapOf(
                            "httpStatus" to error.httpStatus,
                            "errorCode" to error.errorCode.code,
                            "errorCodeName" to "${error.errorCode::class.simpleName} (${error.errorCode.code})"
                        )
                    }
                    is ErrorEvent.GooglePlayServicesApiCheckFailed -> {
                        properties = mapOf(
                            "result" to event.result.toString()
                        )
                    }
                    is ErrorEvent.MigrationError -> {
                        properties = mapOf(
                            "exception" to event.throwable::class.qualifiedName,
                            "message" to event.throwable.localizedMessage
                        )
                    }
                    is ErrorEvent.UnhandledRxError -> {
                        // Both the Rx wrapper and its cause are recorded. Cause entries are null
                        // when there is no cause.
                        properties = mapOf(
                            "causeException" to event.throwable.cause?.let { it::class.qualifiedName },
                            "causeMessage" to event.throwable.cause?.localizedMessage,
                            "rxException" to event.throwable::class.qualifiedName,
                            "rxExceptionMessage" to event.throwable.localizedMessage,
                        )
                        // The cause is logged in place of the wrapper. If the cause is null, the
                        // call at the end falls back to event.throwable.
                        exceptionToLog = event.throwable.cause
                    }
                    is ErrorEvent.GoogleAdClientError -> {
                        properties = mapOf(
                            "exception" to event.throwable::class.qualifiedName,
                            "message" to event.throwable.localizedMessage
                        )
                    }
                    is ErrorEvent.UnhandledDatabaseError -> {
                        properties = mapOf(
                            "exception" to event.throwable::class.qualifiedName,
                            "message" to event.throwable.localizedMessage
                        )
                    }
                    is ErrorEvent.BrowserError -> {
                        properties = mapOf(
                            "exception" to event.throwable::class.qualifiedName,
                            "message" to event.throwable.localizedMessage
                        )
                    }
                    is ErrorEvent.NetworkCallError -> {
                        // The wrapped error itself is not recorded. When it has no cause, both
                        // values are null.
                        properties = mapOf(
                            "exception" to event.error.cause?.let { it::class.qualifiedName },
                            "message" to event.error.cause?.localizedMessage
                        )
                    }
                }

                // Drop the app package and keep only the tail of long class names
                var message = errorTitle ?: event::class.qualifiedName
                // qualifiedName is null for local or anonymous classes. In that case no trimming
                // happens and a null message is passed on.
                if (message != null) {
                    message = message.removePrefix("com.obletix.ciapp.")
                    val maxLength = 62
                    if (message.length > maxLength) {
                        // A 70-character name becomes "..." plus its last 59 characters, so the
                        // result is 62 characters long. Names of 62 characters or fewer are left
                        // as they are.
                        message = "..." + message.takeLast(maxLength-3)
                    }
                }

                QLog.logDebug("Embrace") {
                    "Logging error to Embrace: error=${event.throwable::class.simpleName}, message=${message}, properties=$properties"
                }

                // Sends the chosen exception, the trimmed title and the properties. Properties
                // stay null for ErrorEvent subtypes without a branch above.
                embrace.logError(exceptionToLog ?: event.throwable, message, properties, false)
            }
            is FlowEvent -> {
                when (event) {
                    is FlowEvent.AccountDismissed -> {
                        // The identifier is cleared and any registration in progress is reported
                        // as failed with no reason. Dropping the flow afterwards makes a later
                        // RegisterCompleted skip registrationComplete.
                        embrace.clearUserIdentifier()
                        registrationFlow?.registrationFail(null)
                        registrationFlow = null
                    }
                    is FlowEvent.LinkRetailerFailed     -> { trackFavoriteRetailer(event.retailer, false) }
                    is FlowEvent.LinkRetailerTapped     -> { trackFavoriteRetailer(event.retailer, true) }
                    is FlowEvent.LinkRetailerCompleted  -> { trackFavoriteRetailer(event.retailer, false) }
                    is FlowEvent.LoginCompleted -> {
                        // Later Embrace data carries the logged-in account id.
                        embrace.setUserIdentifier(event.userAccount.id)
                    }
                    is FlowEvent.RegisterStarted -> {
                        // Each start creates a fresh flow object and replaces whatever was stored
                        // before.
                        registrationFlow = RegistrationFlow()
                        // The when is exhaustive over the enum, so adding a login type will not
                        // compile until it is mapped to a method label here.
                        val registerMethod = when (event.loginRegisterType) {
                            DataReporterLoginRegisterType.EMAIL -> "quotient"
                            DataReporterLoginRegisterType.FACEBOOK -> "facebook"
                            DataReporterLoginRegisterType.APPLE -> "apple"
                        }
                        // The registration begins with an empty property map.
                        registrationFlow?.registrationStart(registerMethod, HashMap())
                    }
                    is FlowEvent.RegisterCompleted -> {
                        embrace.setUserIdentifier(event.userAccount.id)
                        // The flow is completed and then cleared, so a second RegisterCompleted
                        // only sets the identifier again.
                        registrationFlow?.registrationComplete()
                        registrationFlow = null
                    }
                    is FlowEvent.VerifyRetry -> {
                        // Only the identifier is cleared here. Any registration flow in progress
                        // stays open.
                        embrace.clearUserIdentifier()
                    }
                    else -> {}
                }
            }
            is PushEvent -> {
                when (event) {
                    is PushEvent.AppStartupStarted -> {
                        // The SDK is started with the application, and only then is the repository
                        // first read. The account stream is subscribed with a
                        // UserIdentifierSubscriber that receives this observer, and the returned
                        // subscription is not kept.
                        embrace.start(application)
                        lazyEventTracker.value.getUserAccountStream()
                            .subscribe(UserIdentifierSubscriber(this))
                    }
                    is PushEvent.AppStartupEnded -> { embrace.endAppStartup() }
                    else -> {}
                }
            }
        }
    }
}
