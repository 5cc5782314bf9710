/*
 * Appends one line of timestamp, priority, tag and message to a debug file in a folder on external
 * storage, creating the folder first if it is absent. IOExceptions are printed rather than thrown,
 * and the writer is closed in finally whether or not the write succeeded.
 */
package com.obletix.ciapp.common.logger

import android.os.Environment
import android.text.format.DateFormat
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Date

private fun performLogMessage(priority: Int, tag: String, msg: String) {
    var bufferedWriter: BufferedWriter? = null

    try {
        val baseDirectory = File(Environment.getExternalStorageDirectory(), "Coupons")

        if (!baseDirectory.exists()) {
            baseDirectory.mkdir()
        }

        val logFile = File(baseDirectory, "DebugLogFile")
        // Append mode keeps earlier entries, and each call reopens the file.
        bufferedWriter = BufferedWriter(FileWriter(logFile, true))
        val logEntry = String.format(
            "%s %d %s %s\n",
            DateFormat.format(
                "yyyy-MM-dd HH:mm:ss.s",
                Date()
            ),
            priority,
            tag,
            msg
        )

        bufferedWriter.write(logEntry)
        bufferedWriter.flush()
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        // Still null when the FileWriter could not be opened, so there is nothing to close.
        bufferedWriter?.let {
            try {
                it.close()
            } catch (e: IOException) {
                // Ignore.
            }
        }
    }
}
