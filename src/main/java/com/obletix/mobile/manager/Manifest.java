/*
 * Declares an empty final class that cannot be subclassed and has no members or state.
 */
package com.obletix.mobile.manager;

public final class Manifest {
}
