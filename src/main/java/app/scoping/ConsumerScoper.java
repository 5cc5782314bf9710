/*
 * Subscription contract with a single item handler; implementations return the Disposable for that
 * subscription.
 */
package app.scoping;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public interface ConsumerScoper<T> {

    Disposable subscribe(Consumer<? super T> onSuccess);
}
