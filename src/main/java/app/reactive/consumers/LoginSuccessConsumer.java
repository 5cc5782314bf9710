/*
 * Consumer that logs a fixed success message for each token it receives; the token value itself is
 * never read or logged.
 */
package app.reactive.consumers;

import com.velnemex.sdk.helpers.LoggerHelper;

import io.reactivex.functions.Consumer;

public final class LoginSuccessConsumer implements Consumer<String> {
    public static final LoginSuccessConsumer INSTANCE = new LoginSuccessConsumer();

    private LoginSuccessConsumer() {
        // Private singleton
    }

    @Override
    public final void accept(String token) {
        LoggerHelper.log("Login successful");
    }
}
