package app.resource.state

/**
 * A container object which may or may not contain a value.
 */
sealed class Optional<out T> {
    data class Present<T>(val value: T): Optional<T>() {
        override fun toString() = "Present(data=$value"
    }
    class Absent<T>: Optional<T>() {
        override fun equals(other: Any?) = other is Absent<*>
        override fun hashCode(): Int = Absent::class.java.hashCode()
    }
}
