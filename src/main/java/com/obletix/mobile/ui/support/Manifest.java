/*
 * Declares an empty final class; its annotation suppresses all compiler warnings.
 */
package com.obletix.mobile.ui.support;

@SuppressWarnings("all")
public final class Manifest {
}
