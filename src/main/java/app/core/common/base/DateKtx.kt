package app.core.common.base

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Whole days from this date until [other]; negative when [other] lies before it.
 */
fun Date.daysUntil(other: Date): Int = TimeUnit.MILLISECONDS.toDays(other.time - time).toInt()
