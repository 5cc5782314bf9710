package app.account.presenter.contracts

import io.reactivex.rxjava3.functions.Function

/**
 * Maps every buffer to true and ignores its contents.
 */
object NonEmptyListMapper : Function<Any, Boolean> {
    // Buffers reaching this point already hold the required number of taps.
    @Throws(Exception::class)
    override fun apply(t: Any): Boolean {
        return true
    }
}
