// Stand-ins for the location SDK's logger (f.k.a.log, its own classes, not in the tree):
// ConfigStore, the logging interface, and PilgrimLogger, which passes the lines at or above
// the configured level to android.util.Log.
package f.k.a.log

import android.util.Log
import app.geofence.ComponentProvider
import app.geofence.SdkLifecycle
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry
import f.k.a.model.SdkConfig

interface ConfigStore {
    fun log(level: LogLevel, message: String?, throwable: Throwable? = null)
    fun logThrowable(level: LogLevel, message: String?, throwable: Throwable?) = log(level, message, throwable)
    fun write(level: LogLevel, message: String?) = log(level, message, null)
    fun writeLog(level: LogLevel, message: String?, throwable: Throwable?) = log(level, message, throwable)
}

class PilgrimLogger(private val services: ComponentProvider, private val lifecycle: SdkLifecycle) : ConfigStore {

    @JvmField
    val config = SdkConfig.options

    override fun log(level: LogLevel, message: String?, throwable: Throwable?) {
        if (level.ordinal >= config.logLevel.ordinal) {
            Log.println(if (level == LogLevel.ERROR) Log.ERROR else Log.DEBUG, "Pilgrim", message + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        }
    }
}

class TrackingLogEntry(level: LogLevel) : PilgrimLogEntry(level)
