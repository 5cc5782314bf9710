// Stand-in for the location SDK's entry point and its event manager (its own classes, not in the
// tree): PilgrimSdk takes the host's settings, starts the engine and holds the user info;
// PilgrimEventManager stores error events and makes the daily report.
package com.ixtaren.pilgrim

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import com.evernote.android.job.JobManager
import app.geofence.ComponentProvider
import app.geofence.DatabaseAccess
import app.geofence.EngineController
import app.geofence.PilgrimComponents
import app.jobs.PilgrimJobCreator
import app.geofence.db.LocationHistoryTable
import app.geofence.db.EventTable
import com.google.gson.Gson
import com.ixtaren.api.types.events.EventLevel
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.api.types.events.PilgrimException
import com.ixtaren.internal.api.types.PilgrimStackTraceElement
import com.ixtaren.internal.workers.PilgrimWorkerFactory
import f.k.a.model.SdkConfig
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import sdk.pilgrim.internal.network.config.PilgrimApi
import java.util.UUID

/**
 * PilgrimSdk.with rejects a builder without both a consumer key and secret, then stores the
 * builder's options globally, keeps the new instance for get(), and registers a worker factory and
 * a job creator built from the shared components; an IllegalStateException from a repeated
 * WorkManager setup is ignored. User info can be saved as JSON in private preferences, where the
 * install ID is also created once and reused. PilgrimEventManager stores each event before it
 * tries to send it, and only an IOException is swallowed, so a lost connection loses just the
 * send. The daily report counts location rows from the last 86,400,000 ms and records its time
 * only after the server accepts it, so a refused report is tried again on the next call.
 */
class PilgrimSdk private constructor(
    @get:JvmName("getContext\$pilgrimsdk_library_release") val context: Context
) {

    class Builder(context: Context) {
        internal val context: Context = context.applicationContext ?: context
        internal val options = SdkConfig.Options()

        fun consumer(key: String, secret: String) = apply { options.consumerKey = key; options.consumerSecret = secret }
        fun logLevel(level: LogLevel) = apply { options.logLevel = level }
        fun notificationHandler(handler: PilgrimNotificationHandler) = apply { options.notificationHandler = handler }
        fun enableLiveConsoleEvents() = apply { options.liveConsoleEvents = true }
    }

    private val prefs = context.getSharedPreferences("pilgrimsdk_user", Context.MODE_PRIVATE)

    var userInfo: PilgrimUserInfo? = null
        private set

    /** Sets the user info; persist keeps it across starts. */
    fun setUserInfo(userInfo: PilgrimUserInfo?, persist: Boolean) {
        this.userInfo = userInfo
        if (persist) prefs.edit().putString("user_info", userInfo?.let { Gson().toJson(HashMap(it)) }).apply()
    }

    fun log(level: LogLevel, message: String, throwable: Throwable? = null) =
        PilgrimComponents.get().configStore.log(level, message, throwable)

    companion object {
        @Volatile
        private var instance: PilgrimSdk? = null

        @JvmStatic
        fun with(builder: Builder): PilgrimSdk {
            if (builder.options.consumerKey.isNullOrEmpty() || builder.options.consumerSecret.isNullOrEmpty()) {
                throw IllegalArgumentException("A consumer key and secret are required")
            }
            SdkConfig.options = builder.options
            val sdk = PilgrimSdk(builder.context)
            instance = sdk
            val components = PilgrimComponents.getOrCreateInstance(builder.context)
            try {
                WorkManager.initialize(builder.context, Configuration.Builder()
                    .setWorkerFactory(PilgrimWorkerFactory(components)).build())
            } catch (e: IllegalStateException) {
                // WorkManager was already set up by this process
            }
            JobManager.create(builder.context).addJobCreator(PilgrimJobCreator(components))
            return sdk
        }

        @JvmStatic
        fun get(): PilgrimSdk = instance ?: throw IllegalStateException("PilgrimSdk.with must be called first")

        @JvmStatic
        fun getInstallId(): String {
            val prefs = get().prefs
            return prefs.getString("install_id", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("install_id", it).apply()
            }
        }

        @JvmStatic
        fun start(context: Context) = EngineController.get().start(context)
    }
}

class PilgrimEventManager(
    private val context: Context,
    private val services: ComponentProvider?,
    private val database: DatabaseAccess?,
    private val config: ClientConfigProvider
) {
    /** Stores the event and sends it to the API when it can be reached. */
    fun report(event: PilgrimEvent) {
        val provider = (database ?: PilgrimComponents.get()).databaseProvider
        provider.getTable(EventTable::class.java).insert(event, Gson().toJson(event.exceptions))
        try {
            PilgrimApi.execute(config.request<Any>("events", mapOf("level" to event.level.name, "message" to (event.message ?: ""))))
        } catch (noConnection: java.io.IOException) {
            // without a connection the event stays stored only
        }
        services?.configStore?.log(if (event.level == EventLevel.ERROR) LogLevel.ERROR else LogLevel.DEBUG, event.message)
    }

    /** The daily report: how many fixes were stored in the last day. Sent once a day unless forced. */
    fun createReportAndSubmit(force: Boolean) {
        val prefs = context.getSharedPreferences("pilgrimsdk_report", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        if (!force && now - prefs.getLong("last_report", 0) < 86_400_000L) return
        val history = (database ?: PilgrimComponents.get()).databaseProvider.getTable(LocationHistoryTable::class.java)
        val count = android.database.DatabaseUtils.queryNumEntries(history.readableDatabase, "location_history",
            "timestamp >= ?", arrayOf((now - 86_400_000L).toString()))
        val response = PilgrimApi.execute(config.request<Any>("report", mapOf("locations" to count.toString())))
        if (!response.isSuccessful()) throw IllegalStateException("Report not accepted")
        prefs.edit().putLong("last_report", now).apply()
    }

    companion object {
        @JvmStatic
        fun extractExceptions(e: Throwable): List<PilgrimException> =
            generateSequence(e) { it.cause }.take(5).map { t ->
                PilgrimException(t.javaClass.name, t.message, t.stackTrace.take(20).map { PilgrimStackTraceElement(it) })
            }.toList()
    }
}
