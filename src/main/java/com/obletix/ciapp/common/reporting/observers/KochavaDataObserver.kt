/*
 * Forwards selected app events to the Kochava tracker. The constructor configures the Tracker only
 * when the config flag is on, then asynchronously loads the first account from the repository to
 * set the identity link. onEvent turns each FlowEvent subtype into either a string-resource event
 * name plus user properties, or a typed Tracker event sent on the spot; other events produce
 * nothing. The linked account lives in the volatile userAccount field, which is set by the init
 * subscription and by login or register events and cleared on VerifyRetry. Every send is guarded
 * by Tracker.isConfigured(), so while tracking is disabled events may be built but are never sent.
 */
package com.obletix.ciapp.common.reporting.observers

import android.app.Application
import app.resource.state.Optional
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.FlowEvent
import app.dashboard.events.PushEvent
import app.dashboard.events.RetailerLinkEvent
import app.analytics.events.UserProperty
import app.account.repository.AccountRepository2
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel.AuthenticationType as AccountAuthenticationType
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.logger.QLog
import com.kochava.base.Tracker
import org.json.JSONObject
import org.koin.core.context.KoinContextHandler
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class KochavaDataObserver(private val application: Application) : EventListener {
    /**
     * Resolved from Koin on first read without locking; it is read only inside init, on the
     * constructing thread.
     */
    private val configLazy = lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ConfigReader>() }

    private val currencyCode = "USD"
    /**
     * Multiplied by 1.00 below, so each redeem event carries a price of 1.00 in currencyCode.
     */
    private val priceMultiplier = 1.00

    /**
     * Volatile because the init subscription writes it on an io-scheduler thread while onEvent
     * reads and writes it.
     */
    @Volatile
    private var userAccount: UserAccountModel? = null

    init {
        if (configLazy.value.read(ConfigKey.KochavaKey.KochavaEnabledKey)) {
            with(Tracker.Configuration(application.applicationContext)) {
                setAppGuid(configLazy.value.read(ConfigKey.KochavaKey.KochavaAppGuidKey))
                setLogLevel(3)
                setAppLimitAdTracking(false)

                Tracker.configure(this)
            }

            // take(1L) links only the first emitted account; later account changes arrive through
            // login and register events instead.
            lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountRepository2>() }.value
                    .getUserAccountStream()
                    .take(1L)
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<Optional<UserAccountModel>> {
                        // An empty Optional returns from the lambda, leaving userAccount
                        // unchanged.
                        linkUserAccount(it.value ?: return@Consumer)
                    })
        } else {
            QLog.logWarning("Kochava") { "Kochava not initialized (disabled in configuration settings)" }
        }
    }

    override fun onEvent(event: Event) {
        val propertyList: MutableList<UserProperty> = mutableListOf()
        // Each branch yields a string resource id, which is sent below with propertyList, or null
        // when the branch sent its own event or nothing should be sent.
        val eventName: Int? = when (event) {
            is FlowEvent -> {
                when (event) {
                    is FlowEvent.LoginCompleted -> {
                        // Storing the account here is what lets later retailer-link, offer and
                        // PayPal events carry the user's id.
                        linkUserAccount(event.userAccount)
                        propertyList.add(UserProperty.UserNameProperty(event.userAccount.id))
                        propertyList.add(UserProperty.SignUpTypeProperty(
                                SignUpTypeValues.fromAuthenticationType(
                                        event.userAccount.authenticationType)))
                        // The when must cover all three authentication types to produce a value,
                        // so a new type needs a matching event name here and in the register
                        // branch.
                        when (event.userAccount.authenticationType) {
                            AccountAuthenticationType.EMAIL -> R.string.analytics_kochava_login
                            AccountAuthenticationType.FACEBOOK -> R.string.analytics_kochava_login_facebook
                            AccountAuthenticationType.APPLE -> R.string.analytics_kochava_login_apple
                        }
                    }
                    is FlowEvent.RegisterCompleted -> {
                        linkUserAccount(event.userAccount)
                        propertyList.add(UserProperty.UserNameProperty(event.userAccount.id))
                        propertyList.add(UserProperty.SignUpTypeProperty(
                                SignUpTypeValues.fromAuthenticationType(
                                        event.userAccount.authenticationType)))
                        when (event.userAccount.authenticationType) {
                            AccountAuthenticationType.EMAIL -> R.string.analytics_kochava_register_completed
                            AccountAuthenticationType.FACEBOOK -> R.string.analytics_kochava_register_facebook_completed
                            AccountAuthenticationType.APPLE -> R.string.analytics_kochava_register_apple_completed
                        }
                    }
                    is FlowEvent.VerifyRetry -> {
                        // After this, retailer-link events are skipped and PayPal events send
                        // nothing until an account is linked again.
                        userAccount = null
                        null
                    }
                    is FlowEvent.LinkRetailerCompleted -> {
                        // Retailer links are reported only when an account is known.
                        if (userAccount != null && Tracker.isConfigured()) {
                            Tracker.sendEvent(Tracker.Event(3)
                                    .setName(event.retailer.name)
                                    .setUserName(userAccount?.id))
                        }
                        null
                    }
                    is FlowEvent.ActivateOfferCompleted -> {
                        if (Tracker.isConfigured()) {
                            val redeemEvent = Tracker.Event(6)
                                    .setPrice(priceMultiplier * 1.00)
                                    .setQuantity(1.00)
                                    .setCurrency(currencyCode)
                            // The username is attached only when an account is linked; otherwise
                            // the event is sent without one.
                            userAccount?.id?.let { redeemEvent.setUserName(it) }
                            Tracker.sendEvent(redeemEvent)
                        }
                        null
                    }
                    is FlowEvent.LinkPayPalCompleted -> {
                        // With no linked account, let is skipped, eventName is null and no PayPal
                        // event is sent.
                        userAccount?.id?.let {
                            propertyList.add(UserProperty.UserNameProperty(it))
                            R.string.analytics_kochava_link_paypal_completed
                        }
                    }
                    is FlowEvent.SubmitReceiptCompleted -> {
                        propertyList.add(UserProperty.MerchantProperty(event.storeName))
                        R.string.analytics_kochava_receipt_completed
                    }
                    else -> null
                }
            }
            is RetailerLinkEvent -> null
            is PushEvent -> null
            else -> null
        }

        eventName?.let {
            val eventString = application.getString(it)
            val propertiesMap = hashMapOf<String, String>()
            propertyList.forEach {
                // Properties sharing a key overwrite each other, so the last one added wins.
                propertiesMap[it.key] = it.value
            }
            // The cast selects the Map constructor; a SubmitReceiptCompleted, for example, yields
            // a one-entry JSON object holding the merchant property.
            val jsonObject = JSONObject(propertiesMap as Map<*, *>)
            val jsonString = jsonObject.toString()

            if (Tracker.isConfigured()) {
                Tracker.sendEvent(eventString, jsonString)
            }
        }
    }

    /**
     * The account is stored even when the tracker is unconfigured, so onEvent's account checks
     * still see it.
     */
    fun linkUserAccount(userAccount: UserAccountModel) {
        this.userAccount = userAccount
        if (Tracker.isConfigured()) {
            val property = UserProperty.UserIdProperty(userAccount.id)
            Tracker.setIdentityLink(Tracker.IdentityLink()
                    .add(property.key, property.value))
        }
    }

}
