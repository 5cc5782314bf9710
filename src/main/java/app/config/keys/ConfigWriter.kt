/*
 * Stores configuration values by key and can clear them all.
 */
package app.config.keys

interface ConfigWriter {

    /**
     * As with read, T comes only from the call site, and the key does not constrain it.
     */
    fun <T> write(key: ConfigKey, value: T)

    fun clear()
}
