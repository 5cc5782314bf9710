/*
 * Builds the SDK's shared services once per process and hands the same objects to every caller.
 * The companion keeps one instance, created by getOrCreateInstance; get and getInstance() only
 * return it. Most services are built on first read through double-checked locking on one private
 * lock, with @Volatile fields so other threads see a fully built object. The database provider is
 * built at construction instead. clearAllData takes the same lock to reset scanner config, stored
 * preferences and database tables together.
 */
package app.geofence

import android.annotation.SuppressLint
import android.content.Context
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.location.FusedLocationProvider
import com.ixtaren.internal.notifications.VisitsNotificationService
import com.ixtaren.internal.security.encryption.EncryptionEngine
import com.ixtaren.pilgrim.PilgrimDeviceComponents
import sdk.core.internal.data.store.DataStore
import sdk.core.internal.data.store.DatabaseDataStore
import sdk.core.internal.engine.ServiceLocator
import sdk.core.internal.engine.EventProcessor
import sdk.core.internal.engine.activity.ActivityScanner
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import sdk.core.internal.engine.util.AppContextHelper
import sdk.core.internal.storage.StorageManager
import f.k.a.log.ConfigStore
import f.k.a.log.PilgrimLogger
import f.k.a.model.SdkConfig
import f.k.a.tasks.LocationProvider

/**
 * Holds references to shared objects within the SDK such as the
 * [SessionManager], the [DatabaseProvider], the [ConfigStore], etc.
 */
public class PilgrimComponents
private constructor(appContext: Context) :
    ComponentProvider, DatabaseAccess, SdkLifecycle {

  // Keeping only the application context means an Activity passed to getOrCreateInstance is not
  // retained by this long-lived object.
  private val appContext: Context = appContext.applicationContext

  // One monitor guards every lazy getter and clearAllData. JVM monitors are reentrant, so getters
  // that read other getters while holding it do not deadlock.
  private val lock = Object()

  // The getter returns this field without locking.
  @Volatile
  private var _databaseProvider = DatabaseProvider(this.appContext, null)

  private val dataDeletedReceiver = DataDeletedReceiver()
  internal val encryptionEngine: EncryptionEngine by lazy { EncryptionEngine(appContext) }
  override val appContextHelper = AppContextHelper(this.appContext.applicationContext)
  val visitsNotificationService: VisitsNotificationService by lazy {
      VisitsNotificationService(appContext) }

  @Volatile private var _configStore: ConfigStore? = null
  @Volatile private var _eventProcessor: EventProcessor? = null
  @Volatile private var _activityScanner: ActivityScanner? = null
  @Volatile private var _locationProvider: LocationProvider? = null
  @Volatile private var _storageManager: StorageManager? = null
  @Volatile private var _deviceComponents: PilgrimDeviceComponents? = null
  @Volatile private var _sessionManager: SessionManager? = null

  @Volatile private var _dataStore: DataStore? = null

  override val syncQueue = MotionReadings()
  override val networkClient = NetworkClient()

  // Each call builds a fresh EventErrorReporter.
  override fun reportException(e: Exception) = EventErrorReporter().reportException(e)

  override val config: SdkConfig
    get() = SdkConfig.DEFAULT

  override val sessionManager: SessionManager
    get() {
      if (_sessionManager == null) {
        synchronized(lock) {
          if (_sessionManager == null) {
            val sessionManager = SessionManager(this)
            // initialize runs before the object is written to the volatile field, so threads that
            // skip the lock never see an uninitialized session manager.
            sessionManager.initialize(appContext)
            this._sessionManager = sessionManager
          }
        }
      }
      // The !! holds because the branch above either found a value or stored one, and nothing in
      // this class resets the field to null.
      return _sessionManager!!
    }

  override val activityScanner: ActivityScanner
    get() {
      if (_activityScanner == null) {
        synchronized(lock) {
          if (_activityScanner == null) {
            _activityScanner = ActivityScanner()
          }
        }
      }
      return _activityScanner!!
    }

  override val databaseProvider: DatabaseProvider
    get() = _databaseProvider

  // Looked up on every read, not cached here.
  override val preferences: PreferenceStore
    get() = PreferenceStore.getInstance()

  override val eventProcessor: EventProcessor
    get() {
      if (_eventProcessor == null) {
        synchronized(lock) {
          if (_eventProcessor == null) {
            _eventProcessor = EventProcessor(appContext, this)
          }
        }
      }
      return _eventProcessor!!
    }

  val deviceComponents: PilgrimDeviceComponents
    get() {
      if (_deviceComponents == null) {
        synchronized(lock) {
          if (_deviceComponents == null) {
            // Reads configStore through its getter while holding lock, creating the config store
            // first if needed.
            _deviceComponents = PilgrimDeviceComponents(configStore)
          }
        }
      }
      return _deviceComponents!!
    }

  val serviceLocator: ServiceLocator
    get() = ServiceLocator.getInstance()

  override val dataStore: DataStore
    get() {
      if (_dataStore == null) {
        synchronized(lock) {
          if (_dataStore == null) {
            // Wraps the eagerly built provider. clearAllData recreates tables on that same
            // provider object rather than replacing it, so this cached store keeps pointing at it.
            _dataStore = DatabaseDataStore(_databaseProvider)
          }
        }
      }
      return _dataStore!!
    }

  val locationProvider: LocationProvider
    get() {
      if (_locationProvider == null) {
        synchronized(lock) {
          // The provider is cached with the session manager it was given on first read.
          if (_locationProvider == null) {
            // Reads the session manager through its getter, creating it if needed
            _locationProvider = FusedLocationProvider(
                appContext, sessionManager, configStore)
          }
        }
      }
      return _locationProvider!!
    }

  override val configStore: ConfigStore
    get() {
      if (_configStore == null) {
        synchronized(lock) {
          if (_configStore == null) {
            _configStore = PilgrimLogger(this, this)
          }
        }
      }
      return _configStore!!
    }

  fun clearAllData() {
    // Holding lock stops a lazy getter from creating a service midway through the reset.
    synchronized(lock) {
      // Reading activityScanner here creates the scanner if it was never read.
      this.activityScanner.updateConfig(ClientConfigProvider.getInstance().currentConfig())
      with(preferences) {
        // Returns stored values to first-run defaults: id and data cleared, counters and
        // timestamps zero, disabled, and last event id -1.
        setStoredId(null)
        setStoredData(null)
        setFirstRun(true)
        setFailureCount(0)
        setLastRunTime(0L)
        setEnabled(false)
        setLastSyncTime(0L)
        setLastEventId(-1L)
      }
      _databaseProvider.recreateAll()
    }
  }

  val storageManager: StorageManager
    get() {
      if (_storageManager == null) {
        synchronized(lock) {
          if (_storageManager == null) {
            _storageManager = StorageManager(appContext)
          }
        }
      }
      return _storageManager!!
    }

  companion object {
    @Volatile
    @SuppressLint("StaticFieldLeak")
    @get:JvmName("getCurrentInstance")
    var instance: PilgrimComponents? = null
      /**
       * Only getOrCreateInstance writes it. From Java it reads as getCurrentInstance(), which
       * returns null before creation instead of throwing.
       */
      private set

    @JvmStatic
    fun get(): PilgrimComponents = getInstance()

    @JvmStatic
    fun getInstance(context: Context): PilgrimComponents = getOrCreateInstance(context)

    /**
     * Returns the instance created by [getOrCreateInstance].
     */
    @JvmStatic
    fun getInstance(): PilgrimComponents {
      // Throws NullPointerException if called before getOrCreateInstance.
      return instance!!
    }

    /**
     * Initialize the `PilgrimComponents` object if it has not already been
     * initialized.
     */
    @JvmStatic
    fun getOrCreateInstance(context: Context): PilgrimComponents {
      if (instance == null) {
        // Locks the companion object, since no instance lock exists yet.
        synchronized(this) {
          if (instance == null) {
            // Only the first caller's context is used; later calls return the existing instance
            // and ignore their argument.
            instance = PilgrimComponents(context)
          }
        }
      }
      return instance!!
    }
  }
}
