// Stand-ins for the location SDK's engine (its own classes, not in the tree): the component
// interfaces PilgrimComponents implements, the session settings, the engine that hands each fix
// to its modules, and the small helpers the geofence module calls.
package app.geofence

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.net.wifi.WifiManager
import app.sdk.core.util.RestartPolicy
import app.motion.provider.WifiMotionStateProvider
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.ixtaren.internal.receivers.ReceiverPilgrimActivityRecognitionFire
import com.ixtaren.internal.state.providers.ActivityMotionStateProvider
import f.k.a.model.ConnectedWifiInfo
import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.gson.reflect.TypeToken
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.StopRegion
import com.ixtaren.api.types.UserStateList
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.NextPing
import com.ixtaren.internal.api.types.StopDetect
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.state.StateMachineFeature
import com.ixtaren.internal.state.providers.LocationAwareStateProviderImpl
import com.ixtaren.internal.workers.daily.PilgrimReportWorker
import com.ixtaren.internal.workers.daily.StillSailingWorker
import com.ixtaren.internal.workers.periodic.LocationRefreshWorker
import com.ixtaren.internal.workers.periodic.TrailsWorker
import app.ui.text.ViewUtils
import f.k.a.log.ConfigStore
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import sdk.pilgrim.internal.network.config.GeofenceResponse
import f.k.a.log.TrackingLogEntry
import f.k.a.model.SdkConfig
import sdk.core.internal.data.store.DataStore
import sdk.core.internal.engine.EventProcessor
import sdk.core.internal.engine.activity.ActivityScanner
import sdk.core.internal.engine.util.AppContextHelper
import java.util.concurrent.TimeUnit

interface DatabaseAccess {
    val databaseProvider: DatabaseProvider
}

interface SdkLifecycle {
    val config: SdkConfig
}

/** The components as the jobs take them. */
interface ServiceContainer

interface ComponentProvider : DatabaseAccess, SdkLifecycle, ServiceContainer {
    val sessionManager: SessionManager
    val activityScanner: ActivityScanner
    val preferences: PreferenceStore
    val configStore: ConfigStore
    val eventProcessor: EventProcessor
    val dataStore: DataStore
    val appContextHelper: AppContextHelper
    val syncQueue: MotionReadings
    val networkClient: NetworkClient
    fun reportException(e: Exception)
}

/** The last motion reading, from activity recognition. */
class MotionReadings {
    @Volatile
    var motionReading: GoogleMotionReading? = null
    val lastMotionReading: GoogleMotionReading?
        get() = motionReading
}

/** Listeners told about each API response. */
class NetworkClient {
    val listeners = ArrayList<Any>()
}

/** The session: on or off, the stop detection settings and the current stop region. */
class SessionManager(private val services: ComponentProvider) {
    private var prefs: android.content.SharedPreferences? = null

    @JvmField internal var stopDetectionAlgorithm: StopDetectionAlgorithm? = null
    @JvmField var stopRegion: StopRegion? = null
    @JvmField var inMallMode = false
    internal var stopDetect: StopDetect? = null
    /** When the next visit request is due, and the region whose exit triggers it. */
    @JvmField var nextPing: NextPing? = null
    @JvmField var nextPingTrigger: StopRegion? = null
    /** Until when the last visit answer holds, in ms. */
    @JvmField var expiryTime = 0L
    val settings get() = this

    fun initialize(context: Context) {
        prefs = context.getSharedPreferences("pilgrimsdk_session", Context.MODE_PRIVATE)
    }

    var isEnabled: Boolean
        get() = prefs?.getBoolean("enabled", false) ?: false
        set(value) { prefs?.edit()?.putBoolean("enabled", value)?.apply() }

    val isTrackingEnabled: Boolean
        get() = isEnabled

    /** A tracking session runs while the SDK is enabled. */
    val isActive: Boolean
        get() = isEnabled

    val sessionId: String?
        get() = prefs?.let { p -> p.getString("session_id", null) ?: java.util.UUID.randomUUID().toString().also { p.edit().putString("session_id", it).apply() } }

    fun isFeatureEnabled(name: String) = prefs?.getBoolean("feature_$name", false) ?: false

    fun persist(context: Context) = save(context)

    fun save(context: Context) {
        prefs?.edit()?.putString("stop_region", stopRegion?.let { com.google.gson.Gson().toJson(it) })?.apply()
    }
}

/** Clears the SDK's data when the host asks for it. */
class DataDeletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        PilgrimComponents.getOrCreateInstance(context).clearAllData()
    }
}

/** A part of the engine that gets every fix. */
interface EngineModule {
    fun initialize(context: Context, engine: EngineController, services: ComponentProvider)
    fun onLocationUpdate(context: Context, newLocation: FoursquareLocation, wakeupSource: BackgroundWakeupSource,
                         needsEngineRestart: EngineController.RestartListener)
    fun reset(context: Context)
    val isEnabled: Boolean
    fun stop()
}

/** Starts and stops the SDK's work and hands each fix to the engine modules. */
class EngineController(private val context: Context, private val services: ComponentProvider) {

    interface RestartListener {
        fun onRestart(configuration: Any?) {}
        fun setNeedsRestart(needsRestart: Boolean) {}
    }

    private val modules: List<EngineModule> = listOf(GeofenceHandler())
    private var initialized = false

    /** The motion state machine and the providers that feed it. */
    val stateMachine = StateMachineFeature(context, services)
    private val locationStates = LocationAwareStateProviderImpl(context, this, services).apply { setStateMachine(stateMachine) }
    private val activityStates = ActivityMotionStateProvider(services, services.preferences).apply { setStateMachine(stateMachine) }
    private val wifiStates = WifiMotionStateProvider(context, services, null).apply { setStateMachine(this@EngineController.stateMachine) }
    private var interval = TimeUnit.MINUTES.toMillis(5)

    /** Asks for fixes again when the state provider wants another interval. */
    private val restart = object : RestartListener {
        override fun onRestart(configuration: Any?) {
            val wanted = (configuration as? RestartPolicy.Configuration)?.intervalMillis ?: return
            if (wanted != interval && services.sessionManager.isEnabled) {
                interval = wanted
                (services as PilgrimComponents).locationProvider.requestLocationUpdates(context, wanted)
            }
        }
    }

    /** Tells the wifi state provider about each network the device connects to. */
    private val wifiReceiver = object : BroadcastReceiver() {
        @Suppress("DEPRECATION")
        override fun onReceive(context: Context, intent: Intent) {
            val info = intent.getParcelableExtra<android.net.NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
            if (info?.isConnected != true) return
            val wifi = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
            processWifiConnected(ConnectedWifiInfo(wifi?.ssid, wifi?.bssid))
        }
    }

    @Synchronized
    private fun initializeModules() {
        if (!initialized) {
            modules.forEach { it.initialize(context, this, services) }
            initialized = true
        }
    }

    /** Turns the session on, asks for location updates and schedules the periodic and daily work. */
    fun start(context: Context) {
        initializeModules()
        services.sessionManager.isEnabled = true
        (services as PilgrimComponents).locationProvider.requestLocationUpdates(context, interval)
        requestActivityTransitions(context)
        context.applicationContext.registerReceiver(wifiReceiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        val work = WorkManager.getInstance(context)
        fun schedule(name: String, type: Class<out androidx.work.ListenableWorker>, hours: Long) =
            work.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, PeriodicWorkRequest.Builder(type, hours, TimeUnit.HOURS).build())
        schedule("pilgrim_location_refresh", LocationRefreshWorker::class.java, 1)
        schedule("pilgrim_trails", TrailsWorker::class.java, 6)
        schedule("pilgrim_daily_report", PilgrimReportWorker::class.java, 24)
        schedule("pilgrim_still_sailing", StillSailingWorker::class.java, 24)
    }

    fun stop(context: Context, clearData: Boolean) {
        services.sessionManager.isEnabled = false
        try {
            context.applicationContext.unregisterReceiver(wifiReceiver)
        } catch (e: IllegalArgumentException) {
            // not registered
        }
        (services as PilgrimComponents).locationProvider.removeLocationUpdates(context)
        WorkManager.getInstance(context).cancelAllWork()
        modules.forEach { it.stop(); if (clearData) it.reset(context) }
    }

    @SuppressLint("MissingPermission")
    private fun requestActivityTransitions(context: Context) {
        val transitions = listOf(DetectedActivity.STILL, DetectedActivity.WALKING, DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE)
            .map { ActivityTransition.Builder().setActivityType(it).setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build() }
        val intent = PendingIntent.getBroadcast(context, 0, Intent(context, ReceiverPilgrimActivityRecognitionFire::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        try {
            ActivityRecognition.getClient(context).requestActivityTransitionUpdates(ActivityTransitionRequest(transitions), intent)
        } catch (e: Exception) {
            services.configStore.log(com.ixtaren.pilgrim.LogLevel.ERROR, "Activity transitions not available", e)
        }
    }

    fun processActivityTransition(transitions: ActivityTransitionResult, recognition: ActivityRecognitionResult?) =
        activityStates.handleTransition(context, transitions, recognition, restart, TrackingLogEntry(SdkConfig.options.logLevel))

    fun processWifiConnected(info: ConnectedWifiInfo) =
        wifiStates.handleWifiConnected(context, info, restart, TrackingLogEntry(SdkConfig.options.logLevel))

    /** The engine module of this type, if the engine has one. */
    fun <T> get(type: Class<T>): T? = modules.filterIsInstance(type).firstOrNull()

    /** With no geofence area yet, the geofences near this fix are asked for and handed to the listeners. */
    private fun fetchGeofences(location: FoursquareLocation) {
        try {
            val response = services.activityScanner.execute(ClientConfigProvider.get().geofenceRequest(location, null)).result() ?: return
            services.networkClient.listeners.filterIsInstance<GeofenceServiceListener>().forEach { it.onGeofences(response) }
        } catch (e: Exception) {
            services.reportException(e)
        }
    }

    fun processLocations(locations: List<Location>, source: BackgroundWakeupSource) {
        process(locations.map { FoursquareLocation(it) }, source)
    }

    fun process(locations: List<FoursquareLocation>, source: BackgroundWakeupSource) {
        initializeModules()
        for (location in locations) {
            if (services.preferences.sharedPreferences.getString("geofence_area", null) == null) fetchGeofences(location)
            try {
                locationStates.handleWakeup(context, location, source, restart, TrackingLogEntry(SdkConfig.options.logLevel))
            } catch (e: Exception) {
                services.reportException(e)
            }
            modules.filter { it.isEnabled }.forEach { it.onLocationUpdate(context, location, source, restart) }
            services.appContextHelper.add(location)
        }
    }

    companion object {
        @Volatile
        private var instance: EngineController? = null

        @JvmStatic
        fun get(): EngineController = instance ?: synchronized(this) {
            instance ?: EngineController(com.ixtaren.pilgrim.PilgrimSdk.get().context, PilgrimComponents.get()).also { instance = it }
        }
    }
}

/** The user's states when an event is made; this fragment tracks none. */
object UserStateProvider {
    @JvmStatic
    fun currentState(context: Context): UserStateList? = null
}

/** The home or work place a fix lies in. */
class LocationMatch(@JvmField val locationType: com.ixtaren.pilgrim.LocationType)

/** Matches fixes to the user's home and work; this fragment keeps no such places. */
object LocationMatcher {
    @JvmStatic
    fun match(context: Context, location: FoursquareLocation): LocationMatch? = null
}

/** The failed visit to send again: the newest of the last [minutes] minutes. */
object RecentLocations {
    @JvmStatic
    fun getRecentId(services: ComponentProvider, minutes: Int): String? =
        services.databaseProvider.getTable(app.geofence.db.FailedVisitTable::class.java).readableDatabase.rawQuery(
            "SELECT rowid FROM failed_visits WHERE arrival_timestamp >= ? ORDER BY arrival_timestamp DESC LIMIT 1",
            arrayOf((System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes.toLong())).toString())).use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        }
}

/** Stores the geofences an API response carries, and the area they were fetched for. */
internal class GeofenceServiceListener(private val handler: GeofenceHandler) {
    fun onGeofences(response: GeofenceResponse) {
        handler.services.preferences.saveGeofenceArea(ViewUtils.toJson(response.area, GeofenceHandler.RegionWriteType()))
        response.geofences?.let { handler.storeGeofences(it) }
    }
}

class GeofenceEventSerializer : TypeToken<List<GeofenceEvent>>()
