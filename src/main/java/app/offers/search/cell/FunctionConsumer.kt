package app.offers.search.cell

import io.reactivex.rxjava3.functions.Consumer

// Adapts a Kotlin function to an Rx Consumer, ignoring its result.
class FunctionConsumer<T : Any>(val function: (T) -> Any) : Consumer<T> {
    /**
     * The function's result is dropped, so any one-argument member reference fits.
     */
    override fun accept(t: T) {
        function(t)
    }
}
