/*
 * Flowable that ties each subscriber to a scope. Every subscription wraps the incoming subscriber
 * in AutoDisposingSubscriberImpl with the scope before reaching the source. Flowable's two-handler
 * subscribe satisfies TwoConsumerScoper.
 */
package app.scoping;

import autodispose2.AutoDisposingSubscriberImpl;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public final class ScopedFlowable<T> extends Flowable<T> implements TwoConsumerScoper<T> {

    public final Publisher<T> source;
    public final CompletableSource scope;

    public ScopedFlowable(Publisher<T> source, CompletableSource scope) {
        this.source = source;
        this.scope = scope;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> subscriber) {
        // A new wrapper per subscriber, so each subscription is bound to the scope on its own; the
        // wrapper goes to the source's a method.
        source.a(new AutoDisposingSubscriberImpl<>(scope, subscriber));
    }
}
