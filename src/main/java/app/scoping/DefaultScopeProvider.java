/*
 * Singleton ScopeProvider: the private constructor leaves INSTANCE as the only object, and
 * getScope returns the CompletableSource read from one static member, using no state of its own.
 */
package app.scoping;

import io.reactivex.rxjava3.core.CompletableSource;

public final class DefaultScopeProvider implements ScopeProvider {

    public static final DefaultScopeProvider INSTANCE = new DefaultScopeProvider();

    private DefaultScopeProvider() {
    }

    @Override
    public final CompletableSource getScope() {
        return y.b.j0.e.e.a.d.a;
    }
}
