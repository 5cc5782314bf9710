package app.scoping;

import autodispose2.AutoDisposingSubscriberImpl;

import io.reactivex.rxjava3.core.Flowable;

public final class ScopedFlowable<T> extends Flowable<T> implements TwoConsumerScoper<T> {

    public final g0.e.b<T> source;
    public final y.b.j0.b.e scope;

    public ScopedFlowable(g0.e.b<T> source, y.b.j0.b.e scope) {
        this.source = source;
        this.scope = scope;
    }

    @Override
    public void b(g0.e.c<? super T> subscriber) {
        source.a(new AutoDisposingSubscriberImpl<>(scope, subscriber));
    }
}
