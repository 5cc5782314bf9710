package app.scoping;

import y.b.j0.b.g;
import y.b.j0.b.r_2;

/**
 * One converter serves both upstream kinds; each overload returns a factory that keeps this
 * converter for its scope.
 */
public class ScopeConverter implements ScopeBridge {

    public final y.b.j0.b.e scope;

    public ScopeConverter(y.b.j0.b.e scope) {
        this.scope = scope;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object a(g upstream) {
        return new ScopedSingleFactory(this, upstream);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object a(r_2 upstream) {
        return new ScopedObservableFactory(this, upstream);
    }
}
