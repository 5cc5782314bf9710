package app.resource

import app.resource.state.Optional
import io.reactivex.rxjava3.functions.Function

// Maps a present list to its first element, or to absent when the list is empty.
object ListStateMapper : Function<Optional<List<Any>>, Optional<Any>> {

    override fun apply(it: Optional<List<Any>>): Optional<Any> =
        when (it) {
            is Optional.Absent -> Optional.Absent()
            is Optional.Present -> it.value.firstOrNull()?.let { first ->
                Optional.Present(first)
            } ?: Optional.Absent()
        }
}
