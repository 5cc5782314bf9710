package app.auth.login

import app.ui.text.Optional
import y.b.j0.b.y_2

/**
 * Holds the sign-in result as a value wrapped in Optional.
 */
interface SignInResultSource {
    val signInResult: y_2<Optional<String>>
}
