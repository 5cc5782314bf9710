package com.obletix.ciapp.common.installation

import android.content.Context
import auth.key.KeyProvider
import com.obletix.ciapp.common.logger.QLog
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.UUID

/**
 * ApplicationInstallation ensures that a unique id will be used by
 * this installation of the application.
 */
class ApplicationInstallation(val context: Context) : KeyProvider {

    override fun getKey(): String = uniqueId

    /**
     * Computed once per instance; a read or write failure is logged and an empty key is cached, so
     * later calls never retry.
     */
    private val uniqueId: String by lazy {
        // We will store the installation ID in a file stored within the app's private data dir
        val installationFile = File(context.filesDir, APP_FILE)
        try {
            // Written only when absent, so the id survives restarts, and a fresh id goes through
            // the same read and normalize path as a stored one.
            if (!installationFile.exists()) {
                writeNewId(installationFile)
            }
            readNewId(installationFile)
        } catch (e: Exception) {
            QLog.logWarning("Utils", e) { "Unable to read/write installation ID" }
            ""
        }
    }

    private fun readNewId(installationFile: File): String {
        RandomAccessFile(installationFile, "r").use { f ->
            val bytes = ByteArray(f.length().toInt())
            f.readFully(bytes)
            return normalizeId(String(bytes))
        }
    }

    private fun writeNewId(installationFile: File) {
        FileOutputStream(installationFile).use { out ->
            val id = UUID.randomUUID().toString()
            out.write(id.toByteArray())
        }
    }

    /**
     * Normalizes the client id: removes the dashes ("-") and pads it with zeros to at least 32 characters.
     */
    private fun normalizeId(id: String): String {
        // A 36-character UUID with four dashes becomes 32 hex characters and gets no padding;
        // shorter content such as "ab-cd" becomes "abcd" plus 28 zeros.
        return id.replace("-", "").padEnd(32, '0')
    }

    companion object {
        private const val APP_FILE = "application.client"
    }
}
