/*
 * Models one load result as Loading, as Success or Obsolete carrying a value, or as Error carrying
 * a throwable.
 */
package app.resource.state

sealed class ResourceState<out T> {
    /**
     * Loading holds no data, so all Loading instances compare equal and share one hash code.
     */
    class Loading<out T>: ResourceState<T>() {
        override fun equals(other: Any?) = other is Loading<*>
        override fun hashCode() = Loading::class.java.hashCode()
    }

    data class Success<out T>(val value: T): ResourceState<T>() {
        override fun toString() = "Present(data=$value"
    }
    data class Obsolete<out T>(val value: T): ResourceState<T>() {
        override fun toString() = "Obsolete(data=$value"
    }
    data class Error<T>(val throwable: Throwable) : ResourceState<T>()

}
