/*
 * Sets up process-wide services when the app starts, then reports process lifecycle changes to an
 * offer-event tracker. onCreate works in a fixed order: a global RxJava error handler,
 * activity-result and Joda-Time registration, Koin with seven injection modules, Realm,
 * notification channels on Oreo and later, the tracker's analytics observers, and last,
 * registration with the process lifecycle. The tracker is resolved from Koin on first read, so
 * nothing may read it before startKoin has run. Registering with the lifecycle last means
 * lifecycle events reach a tracker whose observers are already attached.
 */
package com.obletix.ciapp

import android.app.Application
import android.app.NotificationChannel
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.PushEvent
import app.resource.ResourceDescriptor
import com.obletix.ciapp.account.dependency.accountInjectionModule
import com.obletix.ciapp.common.dependency.commonInjectionModule
import com.obletix.ciapp.common.facebook.FacebookDataObserver
import com.obletix.ciapp.common.firebase.FirebaseDataObserver
import com.obletix.ciapp.common.logger.KoinLogger
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.obletix.ciapp.common.reporting.observers.AmplitudeDataObserver
import com.obletix.ciapp.common.reporting.observers.BrazeDataObserver
import com.obletix.ciapp.common.reporting.observers.EmbraceDataObserver
import com.obletix.ciapp.common.reporting.observers.KochavaDataObserver
import com.obletix.ciapp.common.reporting.observers.PilgrimDataObserver
import com.obletix.ciapp.common.reporting.observers.UserProfileDataObserver
import com.obletix.ciapp.migration.migrationInjectionModule
import com.obletix.ciapp.rebates.dependency.rebatesInjectionModule
import com.obletix.ciapp.redeem.dependency.redeemInjectionModule
import com.obletix.ciapp.retailers.dependency.retailersInjectionModule
import com.obletix.ciapp.shoppinglist.dependency.shoppingListInjectionModule
import net.danlew.android.joda.JodaTimeAndroid
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.realm.Realm
import rx_activity_result2.RxActivityResult
import kotlin.LazyThreadSafetyMode

/**
 * Serves as both the Application and the observer of the whole process lifecycle, so the annotated
 * methods below are called by ProcessLifecycleOwner rather than by any single activity.
 */
class CouponsApplication : Application(), LifecycleObserver {
    /** The older screens' resumed activity (NCActivity sets it); NCAlertManager shows its dialogs there. */
    var currentActivity: android.support.v4.app.FragmentActivity? = null

    /**
     * Resolved through the global Koin context on first read and cached after that; the NONE mode
     * puts no locking around that first resolution. The first read has to come after startKoin in
     * onCreate, since that call creates the context this resolves from.
     */
    private val tracker: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ActivateOfferEvents>()
    }

    /**
     * Because the observer is only added at the end of onCreate, this runs when that registration
     * brings the observer up to the current state. ON_START and ON_RESUME then follow the first
     * activity, and ON_PAUSE and ON_STOP follow the last one leaving. Each event maps to exactly
     * one PushEvent.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onAppCreated() {
        tracker.track(PushEvent.OnApplicationCreated)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppPaused() {
        tracker.track(PushEvent.OnApplicationPaused)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResumed() {
        tracker.track(PushEvent.OnApplicationResumed)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStarted() {
        tracker.track(PushEvent.OnApplicationStarted)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStopped() {
        tracker.track(PushEvent.OnApplicationStopped)
    }

    override fun onCreate() {
        // The platform requires the superclass call before any of the setup below.
        super.onCreate()

        // System Wide Customisations
        RxJavaPlugins.setErrorHandler {
            // RxJava sends errors here that no subscriber can receive, for example errors raised
            // after disposal; with no handler set they would go to the thread's uncaught-exception
            // handler. Each one is logged and also reported through the tracker.
            QLog.logError("Application", it) { "Unhandled RxJava exception" }
            tracker.track(ErrorEvent.UnhandledRxError(it))
        }

        // Static setup bound to the application instance
        RxActivityResult.register(this)

        // Joda-Time needs the Android context to load its time-zone data before zone lookups work.
        JodaTimeAndroid.init(this)

        // Dependency Injection
        startKoin {
            logger(KoinLogger())
            androidContext(this@CouponsApplication)
            // Only the migration and common modules are built by functions that take the
            // application instance; the other five are module values used as they are. Koin loads
            // all seven together, so a definition in one can depend on a definition in another.
            modules(
                migrationInjectionModule(this@CouponsApplication),
                commonInjectionModule(this@CouponsApplication),
                retailersInjectionModule,
                accountInjectionModule,
                redeemInjectionModule,
                rebatesInjectionModule,
                shoppingListInjectionModule
            )
        }

        // Library initialization with the application context
        Realm.init(this)

        // Channel Creation for system tray notifications on oreo and above
        listOf(
            ResourceDescriptor(
                getString(R.string.notification_channel_id_general),
                getString(R.string.notification_channel_name_general),
                getString(R.string.notification_channel_description_general)
            ),
            ResourceDescriptor(
                getString(R.string.notification_channel_id_my_account),
                getString(R.string.notification_channel_name_my_account),
                getString(R.string.notification_channel_description_offers)
            ),
            ResourceDescriptor(
                getString(R.string.notification_channel_id_offers),
                getString(R.string.notification_channel_name_offers),
                getString(R.string.notification_channel_description_offers)
            ),
            ResourceDescriptor(
                getString(R.string.notification_channel_id_reminders),
                getString(R.string.notification_channel_name_reminders),
                getString(R.string.notification_channel_description_reminders)
            )
        ).apply {
            // NotificationChannel exists only from API 26. Older devices need no channel, so on
            // them this only logs a debug line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Inside apply, plain this refers to the descriptor list, so the application has
                // to be named with the labeled this. The map below also runs over that list.
                val notificationManager = NotificationManagerCompat.from(this@CouponsApplication)

                // Each descriptor's name (its first argument) becomes the channel id and its label
                // the user-visible name. Every channel gets default importance.
                val channels = map { descriptor ->
                    NotificationChannel(
                        descriptor.name,
                        descriptor.label,
                        NotificationManagerCompat.IMPORTANCE_DEFAULT
                    ).apply {
                        description = descriptor.description
                    }
                }

                // Creating a channel whose id already exists does not add a second one. Android
                // updates its name and description but keeps the importance, so calling this on
                // every launch leaves existing channels in place.
                notificationManager.createNotificationChannels(channels)
            } else {
                QLog.logDebug("Utils") {
                    "Notification channels are not supported on this API level"
                }
            }
        }

        // Analytics
        tracker.setup(
            UserProfileDataObserver(),
            BrazeDataObserver(this),
            EmbraceDataObserver(this),
            FacebookDataObserver(this),
            FirebaseDataObserver(this),
            KochavaDataObserver(this),
            AmplitudeDataObserver(this),
            PilgrimDataObserver(this)
        )

        // Listen for lifecycle changes
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
}
