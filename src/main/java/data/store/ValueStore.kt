package data.store

interface ValueStore {

    /**
     * Reads the value stored under key and returns it as valueType.
     */
    fun <T> read(key: String, valueType: Class<T>): T?

    fun <T> keyOf(value: T): String

    /**
     * Converts the given throwable into the error to report for [valueType] and [key].
     */
    fun <T> wrapError(valueType: Class<T>, throwable: Throwable, key: String): Throwable

    fun toMap(key: String): Map<String, Any?>?
}
