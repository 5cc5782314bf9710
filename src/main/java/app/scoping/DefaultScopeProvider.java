package app.scoping;

/**
 * Stateless singleton; the private constructor leaves INSTANCE as the only instance.
 */
public final class DefaultScopeProvider implements ScopeProvider {

    public static final DefaultScopeProvider INSTANCE = new DefaultScopeProvider();

    private DefaultScopeProvider() {
    }

    @Override
    public final y.b.j0.b.e getScope() {
        return y.b.j0.e.e.a.d.a;
    }
}
