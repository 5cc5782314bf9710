package app.offers.activation

import app.result.Resource
import io.reactivex.rxjava3.functions.BiFunction

class ActivationStateReducer
    : BiFunction<HashMap<String, Resource>, Pair<String, Resource>, HashMap<String, Resource>>
{
    // A successful task is no longer tracked; any other state is stored per offer id.
    override fun apply(
        previousState: HashMap<String, Resource>,
        pair: Pair<String, Resource>
    ): HashMap<String, Resource> {
        // The previous map is changed in place and returned, so every emission is the same HashMap
        // instance.
        return when(pair.second) {
            is Resource.Success -> previousState.apply { remove(pair.first) }
            else -> previousState.apply {
                previousState[pair.first] = pair.second
            }
        }

    }
}
