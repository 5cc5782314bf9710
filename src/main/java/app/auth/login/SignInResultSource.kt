/*
 * Exposes a one-shot sign-in result that may hold a string.
 */
package app.auth.login

import app.resource.state.Optional
import io.reactivex.rxjava3.core.Single

interface SignInResultSource {
    val signInResult: Single<Optional<String>>
}
