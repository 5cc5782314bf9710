/*
 * Source of the CompletableSource that bounds a subscription. Its interface constant forces the
 * default provider to be created when the interface loads.
 */
package app.scoping;

import io.reactivex.rxjava3.core.CompletableSource;

public interface ScopeProvider {

    // Loading this interface also creates DefaultScopeProvider.INSTANCE.
    boolean INITIALIZED = initialize();

    /**
     * Reads INSTANCE only for the class-loading side effect, then returns true.
     */
    static boolean initialize() {
        DefaultScopeProvider unbound = DefaultScopeProvider.INSTANCE;
        return true;
    }

    CompletableSource getScope() throws Exception;
}
