package com.obletix.ciapp.common.logger

import android.util.Log
import com.obletix.ciapp.BuildConfig
import java.util.Locale
import java.util.regex.Pattern

/**
 * Replacement for the standard Android [Log]. A message is formatted and printed to LogCat when its priority is at
 * least [minPriority]. Password values in the message are masked and messages longer than [maxLogLength] are
 * printed in numbered chunks.
 *
 * The tag is prefixed with [BuildConfig.FLAVOR] when the flavor is not blank.
 */
class QLog {
    /**
     * minPriority defaults to ERROR, so lower levels print only after it is lowered.
     */
    companion object {
        /**
         * This is the minimum priority that will be logged (any lower priority is ignored).
         */
        var minPriority = Log.ERROR

        /**
         * Maximum length for a single log entry.
         */
        val maxLogLength get() = 4000

        /**
         * App package.
         */
        val appPackage get() = "com.obletix.ciapp"

        /**
         * Check if a certain priority is loggable.
         */
        fun isLoggable(level: Int): Boolean = level >= minPriority

        /**
         * Log a message with `VERBOSE` priority.
         *
         * @param tag A tag for the log entry.
         * @param crash `true` to truncate messages longer than 100 characters, otherwise `false`.
         * @param params Each param must be an object that can be converted using `toString` to print out a readable value.
         */
        fun logVerbose(tag: String, crash: Boolean = false, vararg params: Pair<String, Any?>) {
            logInternal(Log.VERBOSE, Log.VERBOSE, tag, null, crash) {
                // Index 5 assumes a fixed call depth between this lambda and the caller. Adding a
                // wrapper shifts it to the wrong frame.
                var methodSignature = Throwable().stackTrace.let { stackTrace ->
                    if (stackTrace.size > 5) {
                        val previousMethod = stackTrace[5]
                        "${previousMethod.className}.${previousMethod.methodName}"
                    } else {
                        "Unknown calling method"
                    }
                }

                // Shortens in-app names, e.g. "com.obletix.ciapp.home.Foo.bar" becomes
                // "home.Foo.bar".
                if (methodSignature.startsWith(appPackage)) {
                    methodSignature = methodSignature.replace("$appPackage.", "")
                }

                val sb = StringBuilder()

                params.forEach {
                    // Loop through each key-value pair and get class and/or primitive type information for the value.
                    val nullCheckedValue = it.second
                    val associatedClass = nullCheckedValue?.javaClass
                    // Boxed values report isPrimitive false, so the explicit type checks are
                    // needed.
                    val isPrimitive = nullCheckedValue is String ||
                        associatedClass?.isPrimitive == true ||
                        nullCheckedValue is Long ||
                        nullCheckedValue is Int ||
                        nullCheckedValue is Short ||
                        nullCheckedValue is Byte ||
                        nullCheckedValue is Float ||
                        nullCheckedValue is Double ||
                        nullCheckedValue is Char ||
                        nullCheckedValue is Boolean

                    // If the value is not any of the above, convert object to class name and unique hash reference instance.
                    val value = if (isPrimitive) {
                        nullCheckedValue
                    } else {
                        // A null value yields null and prints "key=null". Other objects print as
                        // name and hash, e.g. "Foo@1234", never their contents.
                        associatedClass?.let {
                            "${it.simpleName}@${nullCheckedValue.hashCode()}"
                        }
                    }

                    sb.append("${it.first}=$value") // Append 'key'='value'.
                    sb.append(", ") // Append a comma.
                }

                // Drops the trailing ", ", so "a=1, b=2, " becomes "a=1, b=2". With no params the
                // signature stays bare.
                if (sb.isNotEmpty()) {
                    // Remove last comma(,) and append the parameter.
                    sb.setLength(sb.length - 2)
                    methodSignature += ": $sb"
                }

                // Return a message containing the calling method and the parameter list.
                methodSignature
            }
        }

        /**
         * Log a message with `VERBOSE` priority.
         *
         * @param tag A tag for the log entry.
         * @param crash `true` to truncate messages longer than 100 characters, otherwise `false`.
         * @param message Lazily evaluated message body.
         */
        fun logVerbose(tag: String, crash: Boolean = false, message: () -> String) {
            logInternal(Log.VERBOSE, Log.VERBOSE, tag, null, crash, message)
        }

        /**
         * Log a message with `DEBUG` priority.
         *
         * @param tag A tag for the log entry.
         * @param crash `true` to truncate messages longer than 100 characters, otherwise `false`.
         * @param message Lazily evaluated message body.
         */
        fun logDebug(tag: String, crash: Boolean = false, message: () -> String) {
            logInternal(Log.DEBUG, Log.DEBUG, tag, null, crash, message)
        }

        /**
         * Log a message with `INFO` priority.
         *
         * @param tag A tag for the log entry.
         * @param crash `true` to truncate messages longer than 100 characters, otherwise `false`.
         * @param message Lazily evaluated message body.
         */
        fun logInfo(tag: String, crash: Boolean = false, message: () -> String) {
            logInternal(Log.INFO, Log.INFO, tag, null, crash, message)
        }

        /**
         * Log a message with `WARN` priority.
         */
        fun logWarning(tag: String, throwable: Throwable? = null, crash: Boolean = false, message: () -> String) {
            logInternal(Log.WARN, Log.WARN, tag, throwable, crash, message)
        }

        /**
         * Log a message with `ERROR` priority without a throwable.
         *
         * @param tag A tag for the log entry.
         * @param crash `true` to truncate messages longer than 100 characters, otherwise `false`.
         * @param message Lazily evaluated message body.
         */
        fun logError(tag: String, crash: Boolean = false, message: () -> String) {
            logError(tag, null, crash, message)
        }

        /**
         * Log a message with `ERROR` priority.
         *
         * @param tag A tag for the log entry.
         * @param throwable An exception to be logged; if `null`, it will not append any stack trace to the log message.
         * @param crash `true` to truncate messages longer than 100 characters, otherwise `false`.
         * @param message Lazily evaluated message body.
         */
        fun logError(tag: String, throwable: Throwable? = null, crash: Boolean = false, message: () -> String) {
            logInternal(Log.ERROR, Log.ERROR, tag, throwable, crash, message)
        }

        private fun logInternal(
            level: Int,
            priority: Int,
            tag: String,
            throwable: Throwable?,
            crash: Boolean,
            message: () -> String
        ) {
            // Checked first so the message lambda, and any stack walk inside it, never runs for
            // filtered levels.
            if (!isLoggable(level)) {
                return
            }

            val logMessage = throwable?.let {
                "${message().toString()}\n${Log.getStackTraceString(it)}"
            } ?: message().toString()

            // For example, flavor "qa" with tag "Koin" gives "qa:Koin".
            val logTag = if (BuildConfig.FLAVOR.isNullOrBlank()) {
                tag
            } else {
                "${BuildConfig.FLAVOR}:$tag"
            }

            val formattedMessage = if (logMessage.isNotEmpty()) {
                // Matching runs on a lowercased copy so "Password" keys are found. The match
                // indices are then applied to the original text.
                val matcher = passwordRegexPattern.matcher(logMessage.lowercase(Locale.getDefault()))

                if (matcher.find()) {
                    val stringBuilder = StringBuilder(logMessage)
                    // Only one value is masked per message, e.g. "password" : "abc" becomes
                    // "password" : "******".
                    stringBuilder.replace(matcher.start(3), matcher.end(3), "******")
                    stringBuilder.toString()
                } else {
                    logMessage
                }
            } else {
                logMessage
            }

            // Truncate long messages when requested.
            val crashMessage = if (crash && formattedMessage.length > 100) {
                "${formattedMessage.take(100)}..."
            } else {
                formattedMessage
            }

            // Truncation happens before chunking, so a message with crash set never exceeds 103
            // characters and is never split.
            printChunked(priority, logTag, crashMessage)
        }

        /**
         * Used to split up log message if it exceeds max length.
         */
        private fun printChunked(priority: Int, tag: String, msg: String) {
            // Keeps each entry within logcat's per-entry size limit.
            if (msg.length > Companion.maxLogLength) {
                // For example, 8500 characters gives 3 chunks, [1/3] 0-4000, [2/3] 4000-8000 and
                // [3/3] 8000-8500.
                val chunks = (msg.length + maxLogLength - 1) / maxLogLength

                for (i in 0 until chunks) {
                    val max = maxLogLength * (i + 1)
                    val part = if (max >= msg.length) {
                        msg.substring(i * maxLogLength)
                    } else {
                        msg.substring(i * maxLogLength, max)
                    }

                    Log.println(priority, tag, "[${i + 1}/$chunks] $part")
                }
            } else {
                Log.println(priority, tag, msg)
            }
        }

        /**
         * The pattern is compiled on the first non-empty message only.
         */
        private val passwordRegexPattern: Pattern by lazy {
            // 0: whole match
            // 1: password/passwd
            // 2: (or)
            // 3: password value
            Pattern.compile(".*\"(passw(or)?d)\"[ ]*:[ ]*\"(.*?)\".*")
        }
    }
}
