package app.scoping;

public interface ScopeProvider {

    // Loading this interface also creates DefaultScopeProvider.INSTANCE.
    boolean INITIALIZED = initialize();

    /**
     * Always returns true; reading INSTANCE is the side effect that matters.
     */
    static boolean initialize() {
        DefaultScopeProvider unbound = DefaultScopeProvider.INSTANCE;
        return true;
    }

    y.b.j0.b.e getScope() throws Exception;
}
