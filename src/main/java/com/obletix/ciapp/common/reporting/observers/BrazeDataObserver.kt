/*
 * Forwards app activity to Braze and keeps its user profile in sync. The init block resolves a
 * ConfigReader through Koin and, only when the enable flag is set, configures the SDK and stores
 * the Appboy instance. onEvent makes two passes over each FlowEvent: the first writes user
 * attributes, and the second picks an event name resource and collects brand properties, which are
 * logged together as one custom event at the end. Offer activation is logged as a purchase
 * instead. PushEvent tokens and remote messages go to the SDK. Every instance call goes through
 * the nullable appboy field, so a disabled config turns those calls into no-ops; the static
 * remote-message handler is still called.
 */
package com.obletix.ciapp.common.reporting.observers

import android.app.Application
import android.util.Log
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.FlowEvent
import app.dashboard.events.PushEvent
import app.dashboard.events.RetailerLinkEvent
import app.analytics.events.BrandProperty
import app.analytics.events.BrandProperty.BrandCountProperty
import app.analytics.events.BrandProperty.BrandDisplayNameProperty
import app.analytics.events.BrandProperty.BrandIdProperty
import app.analytics.events.BrandProperty.CardLinkedProperty
import app.analytics.events.BrandProperty.MerchantNameProperty
import app.analytics.events.BrandProperty.SubmitReceiptActionProperty
import app.analytics.events.BrandProperty.SubmitReceiptAttemptProperty
import app.analytics.events.TypedProperty.FavoritedStoresProperty
import app.analytics.events.TypedProperty.MobileVerifiedProperty
import app.analytics.events.TypedProperty.PaypalLinkedProperty
import app.analytics.events.TypedProperty.ZipcodeProperty
import com.appboy.Appboy
import com.appboy.AppboyFirebaseMessagingService
import com.appboy.AppboyLifecycleCallbackListener
import com.appboy.configuration.AppboyConfig
import com.appboy.models.outgoing.AppboyProperties
import com.appboy.support.AppboyLogger
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.logger.QLog
import org.koin.core.context.KoinContextHandler
import kotlin.LazyThreadSafetyMode
import java.math.BigDecimal

/**
 * Forwards app events and user account data to Braze.
 */
class BrazeDataObserver(private val application: Application) : EventListener {
    /**
     * Resolved from the global Koin context on first use, which happens inside init; NONE means
     * the lazy holds no lock.
     */
    private val serviceLazy = lazy(mode = LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ConfigReader>()
    }
    /**
     * Used together with priceMultiplier only by the purchase call in onEvent.
     */
    val currency = "USD"
    val priceMultiplier = 1.0
    /**
     * Stays null unless the enable flag reads true in init.
     */
    private var appboy: Appboy? = null

    init {
        // When this is false, nothing is configured and every appboy?. call later does nothing.
        if (getService().read(ConfigKey.BrazeKey.BrazeEnabledKey)) {
            QLog.logDebug("Braze") { "Initializing Braze" }

            // The default notification channel gets its name and description from app string
            // resources.
            val notificationChannelName = application.getString(R.string.notification_channel_name_general)
            val notificationChannelDescription = application.getString(R.string.notification_channel_description_general)

            val configBuilder = AppboyConfig.Builder()
            // The builder's setters skip null or blank values and log a warning instead
            val apiKey: String? = getService().read(ConfigKey.BrazeKey.BrazeApiKey)
            configBuilder.setApiKey(apiKey)
            val pushSenderKey: String? = getService().read(ConfigKey.BrazeKey.BrazeFirebaseSenderIdKey)
            // Set the appropriate Firebase Cloud Messaging Sender ID on the Braze config builder
            configBuilder.setFirebaseCloudMessagingSenderIdKey(pushSenderKey)
            configBuilder.setHandlePushDeepLinksAutomatically(true)

            // Set the Braze default NotificationChannel name and description
            configBuilder.setDefaultNotificationChannelName(notificationChannelName)

            configBuilder.setDefaultNotificationChannelDescription(notificationChannelDescription)
            configBuilder.setIsFirebaseCloudMessagingRegistrationEnabled(true)
            // Initialize braze with the Braze configuration defined above
            Appboy.configure(application, configBuilder.build())

            // SDK logging is raised to verbose only when the app's own logger accepts debug
            // output.
            if (QLog.isLoggable(Log.DEBUG)) {
                // Verbose log only for debug mode.
                AppboyLogger.setLogLevel(Log.VERBOSE)
            }

            // Add the Appboy callback handler to the application
            appboy = Appboy.getInstance(application)
            // Registered after configure so that the SDK receives activity start and stop
            // callbacks for the app process.
            application.registerActivityLifecycleCallbacks(AppboyLifecycleCallbackListener())
        } else QLog.logInfo("Braze") { "Braze not initialized (disabled in configuration settings)" }
    }

    /**
     * Fills resourceId and brandParams while matching the event, then reports them once at the
     * end; a null resourceId means no custom event is logged.
     */
    override fun onEvent(event: Event) {
        var resourceId: Int? = null
        val brandParams = mutableListOf<BrandProperty>()
        when (event) {
            is FlowEvent -> {
                // Attribute pass. LoginCompleted and RegisterCompleted also match the naming pass
                // below. The favorited-stores array joins card names then receipt names without
                // removing duplicates, so ["A"] and ["A", "B"] give ["A", "A", "B"].
                when (event) {
                    is FlowEvent.LoginCompleted -> changeUserAccount(event.userAccount)
                    is FlowEvent.RegisterCompleted -> changeUserAccount(event.userAccount)
                    is FlowEvent.VerifyRetry -> {}
                    is FlowEvent.VerifyCompleted -> appboy?.currentUser?.setCustomUserAttribute(
                        MobileVerifiedProperty(true).key,
                        MobileVerifiedProperty(true).value
                    )
                    is FlowEvent.LinkPayPalCompleted -> appboy?.currentUser?.setCustomUserAttribute(
                        PaypalLinkedProperty(true).key,
                        PaypalLinkedProperty(true).value
                    )
                    is FlowEvent.LinkedRetailersRefreshed -> appboy?.currentUser?.setCustomAttributeArray(
                        FavoritedStoresProperty(
                            (event.cardStoreNames + event.receiptStoreNames).toTypedArray()
                        ).key,
                        FavoritedStoresProperty(
                            (event.cardStoreNames + event.receiptStoreNames).toTypedArray()
                        ).value
                    )
                    else -> {}
                }
                // Naming pass, run after the attribute pass on the same event.
                when (event) {
                    is FlowEvent.LoginCompleted -> resourceId = R.string.analytics_braze_login
                    is FlowEvent.RegisterCompleted -> resourceId =
                        R.string.analytics_braze_register_completed
                    is FlowEvent.LinkRetailerCompleted -> {
                        // Success and failure share one event name and differ only by the
                        // card-linked value, "yes" or "no".
                        resourceId = R.string.analytics_braze_link_retailer_tapped
                        brandParams.add(MerchantNameProperty(event.retailer.name))
                        brandParams.add(CardLinkedProperty(CardLinkedValues.SUCCESS))
                    }
                    is FlowEvent.LinkRetailerFailed -> {
                        // Same event name as a successful link, with the failed value.
                        resourceId = R.string.analytics_braze_link_retailer_tapped
                        brandParams.add(MerchantNameProperty(event.retailer.name))
                        brandParams.add(CardLinkedProperty(CardLinkedValues.FAILED))
                    }
                    is FlowEvent.SubmitReceiptCompleted -> {
                        // All three receipt outcomes log the same event name. Only a completed
                        // submission carries the merchant name. Dismissal counts as a successful
                        // resubmit.
                        resourceId = R.string.analytics_braze_receipt_completed
                        brandParams.add(MerchantNameProperty(event.storeName))
                        brandParams.add(SubmitReceiptActionProperty(SubmitReceiptActionValues.SUCCESS))
                        brandParams.add(SubmitReceiptAttemptProperty(SubmitReceiptAttemptValues.INITIAL))
                    }
                    is FlowEvent.ReceiptDismissed -> {
                        resourceId = R.string.analytics_braze_receipt_completed
                        brandParams.add(SubmitReceiptActionProperty(SubmitReceiptActionValues.SUCCESS))
                        brandParams.add(SubmitReceiptAttemptProperty(SubmitReceiptAttemptValues.RESUBMIT))
                    }
                    is FlowEvent.ReceiptUploadFailed -> {
                        resourceId = R.string.analytics_braze_receipt_completed
                        brandParams.add(SubmitReceiptActionProperty(SubmitReceiptActionValues.FAILED))
                        brandParams.add(SubmitReceiptAttemptProperty(SubmitReceiptAttemptValues.INITIAL))
                    }
                    is FlowEvent.ActivateOfferCompleted -> {
                        // resourceId stays null here, so this event skips the custom-event step
                        // and is logged only as a purchase.
                        val name = application.getString(R.string.analytics_braze_activate_offer_completed)
                        with(event.offer) {
                            brandParams.add(BrandIdProperty(id))
                            brandParams.add(BrandCountProperty(omsCid))
                            brandParams.add(BrandDisplayNameProperty(productName))
                        }
                        // Built separately because this branch never reaches the shared properties
                        // code below.
                        val properties = AppboyProperties()
                        brandParams.forEach { properties.addProperty(it.key, it.value) }
                        // The price is BigDecimal of "1.0" (1 * 1.0) in USD, with a quantity of 1.
                        appboy?.logPurchase(
                            name,
                            currency,
                            BigDecimal((1 * priceMultiplier).toString()),
                            1,
                            properties
                        )
                    }
                    else -> {}
                }
            }
            is RetailerLinkEvent -> {}
            is PushEvent -> {
                when (event) {
                    is PushEvent.Token -> {
                        // The token is registered only when Braze was initialized.
                        appboy?.registerAppboyPushMessages(event.token)
                    }
                    is PushEvent.RemoteMessage -> {
                        // Static SDK call, made whether or not appboy was created.
                        AppboyFirebaseMessagingService.handleBrazeRemoteMessage(application, event.message)
                    }
                    else -> {}
                }
            }
        }

        // Reached only for events that chose a name resource in the naming pass.
        resourceId?.let {
            val text = application.getString(it)
            // Params are joined with ", ". An empty list logs as a pair of quotes, so an event
            // with no properties shows params="".
            QLog.logVerbose(
                "Braze",
                false,
                "event" to "\"$text\"",
                "params" to brandParams
                    .joinToString()
                    .ifEmpty { "\"\"" }
            )

            // With no collected properties, null is passed instead of an empty properties object.
            if (brandParams.size > 0) {
                val properties = AppboyProperties().apply {
                    brandParams.forEach { addProperty(it.key, it.value) }
                }
                appboy?.logCustomEvent(text, properties)
            } else appboy?.logCustomEvent(text, null)
        }
    }

    private fun getService(): ConfigReader = serviceLazy.value

    /**
     * Switches the Braze user and then rewrites profile attributes from the account model.
     */
    private fun changeUserAccount(model: UserAccountModel) {
        // changeUser and the email update run only when the account id differs from the current
        // Braze user, so a repeat login for the same id keeps the email already set.
        if (model.id != appboy?.currentUser?.userId) {
            QLog.logDebug("Braze") { "Updating Braze: userId=${model.id}, email=${model.email}" }
            appboy?.changeUser(model.id)
            appboy?.currentUser?.email = model.email
        }
        // A null zip code writes nothing and leaves any earlier value in place.
        model.zipCode?.let { zipCode ->
            appboy?.currentUser?.setCustomUserAttribute(
                ZipcodeProperty(zipCode).key,
                ZipcodeProperty(zipCode).value
            )
        }
        // Unlike zip code, this attribute is always written, true for a PayPal payment method and
        // false for anything else.
        if (model.paymentMethod is UserAccountModel.PaymentMethod.PayPalAccount) {
            appboy?.currentUser?.setCustomUserAttribute(
                PaypalLinkedProperty(true).key,
                PaypalLinkedProperty(true).value
            )
        } else appboy?.currentUser?.setCustomUserAttribute(
            PaypalLinkedProperty(false).key,
            PaypalLinkedProperty(false).value
        )
        // The mobile-verified attribute follows the phone's isVerified flag on every account
        // change.
        with(model.phone) {
            appboy?.currentUser?.setCustomUserAttribute(
                MobileVerifiedProperty(isVerified).key,
                MobileVerifiedProperty(isVerified).value
            )
        }

    }
}
