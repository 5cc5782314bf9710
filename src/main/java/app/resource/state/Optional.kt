package app.resource.state

/**
 * A container object which may or may not contain a value.
 */
sealed class Optional<out T> {
    /** The held value, or null when absent. */
    open val value: T? get() = null

    data class Present<T>(override val value: T): Optional<T>() {
        override fun toString() = "Present(data=$value"
    }
    class Absent<T>: Optional<T>() {
        override fun equals(other: Any?) = other is Absent<*>
        override fun hashCode(): Int = Absent::class.java.hashCode()
    }

    companion object {
        /** `Optional(x)`: Present for a value, Absent for null. */
        @JvmStatic
        operator fun <T> invoke(value: T? = null): Optional<T> =
            if (value == null) Absent() else Present(value)
    }
}

fun <T> T?.toOptional(): Optional<T> = Optional(this)

fun <T> T?.optionalOf(): Optional<T> = Optional(this)
