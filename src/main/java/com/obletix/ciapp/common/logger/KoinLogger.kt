package com.obletix.ciapp.common.logger

import org.koin.core.logger.Level
import org.koin.core.logger.Logger

/**
 * All Koin output shares this tag, which QLog may prefix with the flavor.
 */
private const val TAG = "Koin"

/**
 * Koin [Logger] that pipes Koin logs into [QLog]. At INFO and below Koin 2.1.6 times each module
 * load through the kotlin.time classes of its day, which the Kotlin 1.9 runtime no longer has, so
 * the level is ERROR.
 */
class KoinLogger : Logger(Level.ERROR) {
    /**
     * Output still passes QLog.minPriority, so DEBUG and INFO are dropped at the default ERROR.
     */
    override fun log(level: Level, msg: String) {
        when (level) {
            Level.DEBUG -> QLog.logDebug(TAG) { msg }
            Level.INFO -> QLog.logInfo(TAG) { msg }
            Level.ERROR -> QLog.logError(TAG) { msg }
            Level.NONE -> Unit // Ignore logs from Level.NONE.
        }
    }
}
