package app.scoping;

import autodispose2.AutoDisposingObserverImpl;

import y.b.j0.b.r_2;
import y.b.j0.b.v_2;
import y.b.j0.b.w_2;

public final class ScopedObservable<T> extends r_2<T> implements ConsumerScoper<T> {

    public final v_2<T> source;
    public final y.b.j0.b.e scope;

    public ScopedObservable(final v_2<T> source, final y.b.j0.b.e scope) {
        this.source = source;
        this.scope = scope;
    }

    @Override
    public void b(w_2<? super T> observer) {
        source.a(new AutoDisposingObserverImpl<>(scope, observer));
    }
}
