package app.scoping;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public interface TwoConsumerScoper<T> {

    /**
     * Subscribes with separate success and error handlers and returns the resulting Disposable.
     */
    Disposable subscribe(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError);
}
