package app.offers.activation

import app.result.TaskState
import io.reactivex.rxjava3.functions.BiFunction

class ActivationStateReducer
    : BiFunction<HashMap<String, TaskState>, Pair<String, TaskState>, HashMap<String, TaskState>>
{
    // A successful task is no longer tracked; any other state is stored per offer id.
    override fun apply(
        previousState: HashMap<String, TaskState>,
        pair: Pair<String, TaskState>
    ): HashMap<String, TaskState> {
        // The previous map is changed in place and returned, so every emission is the same HashMap
        // instance.
        return when(pair.second) {
            is TaskState.Success -> previousState.apply { remove(pair.first) }
            else -> previousState.apply {
                previousState[pair.first] = pair.second
            }
        }

    }
}
