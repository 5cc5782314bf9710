package app.scoping.lifecycle;

import autodispose2.OutsideScopeException;

import y.b.j0.d.Function;

public interface OutsideScopeFunction<E> extends Function<E, E> {

    @Override
    E apply(E e) throws OutsideScopeException;
}
