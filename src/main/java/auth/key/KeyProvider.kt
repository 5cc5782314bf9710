package auth.key

/**
 * Provides a key when asked for one.
 */
interface KeyProvider {
    /**
     * The non-null return type means every implementation must return a key string.
     */
    fun getKey(): String
}
