package app.scoping;

import y.b.j0.b.s_2;

/**
 * Joins both conversion interfaces so one object, such as ScopeConverter, handles both.
 */
public interface ScopeBridge extends y.b.j0.b.h, s_2 {
}
