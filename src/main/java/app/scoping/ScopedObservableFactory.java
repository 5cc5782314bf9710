package app.scoping;

import y.b.j0.b.r_2;
import y.b.j0.d.Consumer;

public class ScopedObservableFactory<T> implements ConsumerScoper<T> {

    public final ScopeConverter converter;
    public final r_2<T> source;

    public ScopedObservableFactory(ScopeConverter converter, r_2<T> source) {
        this.converter = converter;
        this.source = source;
    }

    @Override
    public y.b.j0.c.b a(Consumer<? super T> onNext) {
        return new ScopedObservable<>(source, converter.scope).a(onNext);
    }
}
