/*
 * Reads a configuration value for a key.
 */
package app.config.keys

interface ConfigReader {

    /**
     * Nothing in the signature ties T to the key, so the caller's expected type alone chooses T.
     */
    fun <T> read(key: ConfigKey): T
}
